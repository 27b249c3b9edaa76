/*
 * Generates Java source for a method that folds a hierarchy strategy over every field of a class's
 * complete hierarchy. For each field, a result variable is set by the strategy's initialization
 * operation and then updated. A single-valued field calls the hierarchy operation on the field's
 * value. A set- or map-valued field runs that operation on each element and merges the outcome
 * through the strategy's consolidate operation. All result variables are then passed, in the same
 * field order, to the strategy's finalization operation, whose value is returned.
 */
package model.operation;

import java.util.Iterator;

import model.Field;
import model.Hierarchy;
import model.ModelConstants;
import model.NameStructure;
import model.Type;

import selbeRex.GetterSetterGenerator;
import selbeRex.JavaTypesGenerator;

public class StrategyMethod extends AbstractMethod {
	/**
	 * A result variable is this prefix + field name + "$$" + class name: field f of class C gives
	 * "result$$f$$C", one variable per field.
	 */
	private static final String StrategyResultName = "result$$";
	private static final String StrategyCurrentFieldName = "current$$Field";
	private static final String StrategyCurrentName = "current$$";
	private Hierarchy hierarchy;
	private model.Class clss;
	/**
	 * Makes only the first loop declare the shared variable iterator$$, and later loops reassign
	 * it. Two declarations in one method body would not compile. It is set false after that first
	 * declaration and never reset.
	 */
	private boolean firstSetValuedField;
	
	public StrategyMethod(Hierarchy hierarchy, model.Class clss){
		this.hierarchy = hierarchy;
		this.clss = clss;
		firstSetValuedField = true;
	}
	@Override
	public String getMethod() {
		// The field code must come first, because the finalize call reads the result variables it
		// declares.
		return getFields() + getFinalize();
	}

	private String getFinalize(){
		return "return " + Operation.HierarchyStrategyParameterName + "." + Operation.generateHierarchyFinalizationOperationName(clss) + "(getThis(), " + 
				Operation.HierarchyParameterParameterName + generateFinalizeParameters() + ");";
	}
	
	/**
	 * For fields a and b of class C this yields ",result$$a$$C,result$$b$$C". A class with no
	 * hierarchy fields gives "", so the call ends with the parameter argument.
	 */
	private String generateFinalizeParameters(){
		String result = "";
		final Iterator<Field> hierarchyFields = clss.iteratorOnCompleteHierarchy(hierarchy);
		while (hierarchyFields.hasNext()){
			Field current = hierarchyFields.next();
			result += "," + generateStrategyResultName(current, clss);
		}
		return result;
	}
	private static String generateStrategyResultName(Field field, Type clss) {
		return StrategyResultName + field.getName() + "$$" + clss.getName();
	}

	private String getFields(){
		String result = "";
		final Iterator<Field> fields = clss.iteratorOnCompleteHierarchy(hierarchy);
		while (fields.hasNext()){
			final Field current = fields.next();
			result += initializeField(current);
			result += getFields(current) + "\n" + "\t\t";
		}
		return result;
	}

	/**
	 * Declares the field's result variable with the standard generic type and fills it from the
	 * strategy's per-field initialization operation.
	 */
	private String initializeField(Field field) {
		final NameStructure initOperationName = Operation.generateHierarchyInitializationOperationName(clss, field);
		return ModelConstants.StandardGenericTypeName + " " + generateStrategyResultName(field, clss) + " = " + Operation.HierarchyStrategyParameterName + "." + initOperationName + 
				"(getThis(), " + Operation.HierarchyParameterParameterName + ");" + "\n" + "\t\t";
	}

	private String getFields(Field field){
		final NameStructure operationName = Operation.getHierarchyStrategyOperationName(hierarchy);
		final String resultName = generateStrategyResultName(field, clss);
		// For a single value, the getter's result runs the hierarchy operation with the current
		// result and the strategy, and its return replaces the result.
		if (field.isNotMapOrMany()){
			return resultName + " = this." + GetterSetterGenerator.generateGetterName(field.getName()) + "()." + operationName + "(" + generateStrategyResultName(field, clss) + ", " +
				Operation.HierarchyStrategyParameterName + ");";
		} else {
			final NameStructure fieldTypeName = JavaTypesGenerator.generateAbstractName(field.getType().getDefinition(), true);
			final NameStructure consolidateOperationName = Operation.generateHierarchyConsolidateOperationName(clss, field);
			final StringBuffer result = new StringBuffer();
			if (firstSetValuedField){
				result.append("java.util.Iterator<?> ");
				firstSetValuedField = false;
			}
			// A map is walked over getValues(), so only its values are visited.
			result.append("iterator$$ = getThis()." + GetterSetterGenerator.generateGetterName(field.getName()) + "()" + (field.isMap() ? ".getValues()" : "") + ".iterator();" + "\n" + "\t\t");
			result.append("while (iterator$$.hasNext()){" + "\n" + "\t\t\t");
			// Each element is cast to the abstract name of the field type's definition, since the
			// iterator is declared with a wildcard.
			result.append(fieldTypeName + " " + StrategyCurrentFieldName + " = ");
			result.append("(" + fieldTypeName + ")iterator$$.next();" + "\n" + "\t\t\t");
			result.append(ModelConstants.StandardGenericTypeName + " " + StrategyCurrentName + " = ");
			// Each element gets the accumulated result, and consolidate then merges that result
			// with the element's outcome into the new accumulated value.
			result.append(StrategyCurrentFieldName + "." + operationName + "(" + generateStrategyResultName(field, clss) + ", " + Operation.HierarchyStrategyParameterName + ");" + "\n" + "\t\t\t");
			result.append(resultName + " = " + Operation.HierarchyStrategyParameterName + "." + consolidateOperationName);
			result.append("(getThis(), " + resultName + ", " + StrategyCurrentName + ");" + "\n" + "\t\t");
			result.append("}");
			return result.toString();
		}
	}
}
