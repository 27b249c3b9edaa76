/*
 * Builds the Java source text of accessor bodies, the "this" getter and view accessors for one
 * model class, appending to the printer after the superclass has written each signature. Each
 * overridden generator first calls the superclass, then wraps the body in braces with one indent
 * level. A getter body returns the class's own field, with an optional pre-initialize call, a
 * specialization cast and decorator wrapping, or forwards through the getter of a delegatee
 * object. A setter body either runs a string-field exception check plus a SetterExpression
 * statement, or forwards newValue to one delegatee or to every covered class that provides the
 * field. View accessors are left out for server-only types unless the field is an observer, and
 * view setters are never generated in GWT mode.
 */
package selbeRex;

import java.util.Iterator;

import model.BaseType;
import model.ClassReference;
import model.Field;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.SystemType;
import model.Type;
import model.operation.Operation;

public class GetterSetterRealGenerator extends GetterSetterGenerator {

	public GetterSetterRealGenerator(Printer printer, Model model,
			model.Class clss, boolean forDebug,	int server1client2gwt3)	{
		super(printer, model, clss, forDebug, server1client2gwt3);
	}

	@Override
	protected void generateGetter(Field field, Type delegatee) {
		// The superclass writes only the signature, so this body must follow right after it; the
		// brace, indent, body, outdent and closing brace are written in that order so the
		// generated method stays balanced.
		super.generateGetter(field, delegatee);
		append("{");
		pushStandardTabAndNewline();
		if(delegatee == null)
			generateOwnGetter(field);
		else
			generateDelegatingGetter(delegatee, field, true);
		popTab();
		newline(1);
		append("}");
		newline(1);

	}
	
	@Override
	protected void generateMappedGetter(Field field)	{
		super.generateMappedGetter(field);
		append("{");
		pushStandardTabAndNewline();
		generateOwnMappedGetter(field);
		popTab();
		newline(1);
		append("}");
		newline(1);
	}
	
	private void generateOwnMappedGetter(Field field)	{
		SystemType fieldType = field.getType().getDefinition();
		// The generated getter reads the field into result, then looks up a wrapper for it in map;
		// if a wrapper is found, its value getter is returned, otherwise the raw field value is
		// returned. The null check on map keeps an absent map from failing.
		append(JavaTypesGenerator.generateAbstractName(fieldType, true) + " result = this." + field.getName() + ";");
		newline(1);
		append("if(map != null){");
		pushStandardTabAndNewline();
		append(JavaTypesGenerator.generateAbstractName(currentModel.getClass(ModelConstants.generateWrappingClassName((BaseType)fieldType)), forPersistence) + " mappedResultWrapper = map.getMap().get(result);");
		newline(1);
		append("if(mappedResultWrapper != null)return mappedResultWrapper."  +generateGetterName(ModelConstants.WrapperValueFieldName) + "();");
		popTab();
		newline(1);
		append("}");
		newline(1);
		append("return result;");
	}

	private void generateOwnGetter(Field field) {
		// The pre-initialize call is written before the return statement, so the generated getter
		// prepares the field before reading it.
		if(field.isPreInitialize())
			generatePreInitializeCall(field);
		// Only specializable fields get a cast, to the type the generalization specializes for
		// this class; for other fields cast stays empty and the plain field is returned.
		String cast = field.isSpecializable() ?
					"(" + JavaTypesGenerator.generateAbstractName(field.getGeneralization().getTypeForSpecializedField(clss), forPersistence) + ")" : "";
		String fieldAccess = "this." + field.getName();
		// Decorator fields that are neither maps nor many-valued are returned as the result of the
		// decorator's create operation, cast to the decorator type, for example "return
		// (D)this.f.<create>();".
		if(field.isDecorator() && field.isNotMapOrMany())	{
			fieldAccess = "(" + JavaTypesGenerator.generateAbstractName(field.getDecoratorType().getDefinition(), forPersistence)+ ")" +
				fieldAccess + "." + ModelConstants.CreateDecoratorOperationName + "()";
		}
		append("return " + cast + fieldAccess + ";");
	}

	private void generatePreInitializeCall(Field field) {
		append("this." + Operation.generatePreInitializeOperationName(field.getName()) + "();");
		newline(1);
	}

		/**
		 * Emits "return [cast]this.get<Delegatee>().get<Field>();". Here the cast depends on the
		 * field being a specialization root, not on it being specializable. Own getters pass true
		 * for the name mode and view getters pass false.
		 */
		private void generateDelegatingGetter(Type delegatee, Field field, boolean forPersistence) {
			String cast = field.isSpecializationRoot() ?  
						"(" + JavaTypesGenerator.generateAbstractName(field.getTypeForSpecializedField(clss), forPersistence) +
						")" : "";
			append("return " + cast + "this." + GetterSetterGenerator.generateGetterName(ModelConstants.generateDelegateeName(delegatee))
						+ "()." + generateGetterName(field.getName()) + "();");
		}
		
		/**
		 * Overload used by the view setter; it forwards newValue to the same-named setter on the
		 * delegatee object.
		 */
		private void generateDelegatingSetter(Type delegatee, Field field, boolean forPersistence) {
			append("this." + GetterSetterGenerator.generateGetterName(ModelConstants.generateDelegateeName(delegatee))
					+ "()." + GetterSetterGenerator.generateSetterName(field.getName()) + "(newValue);");
		
		}

	@Override
	protected void generateThisField() {
		super.generateThisField();
		if(clss.isAbstract())	{
			append(";");
		}
		else {
			NameStructure typeName = JavaTypesGenerator.generateAbstractName(clss, true);
			append("{");
			pushStandardTabAndNewline();
			if(!clss.isDecorator())	{
				// If the THIS field is still null, the generated code builds a new proxy from
				// this.getId(), calls getTheObject() on it and returns it instead of the field.
				append("if(this." + ModelConstants.THISFieldName + " == null){");
				pushStandardTabAndNewline();
				append(typeName + " result " + "= new " + JavaTypesGenerator.generateProxiName(clss, false) +
						"(this.getId());");
				newline(1);
				append("result.getTheObject();");
				newline(1);
				append("return result;");
				popTab();
				newline(1);
				append("}");
			}
		append("return (" + typeName + ")this." + ModelConstants.THISFieldName + ";");
		popTab();
		newline(1);
		append("}");
		}
		newline(1);
	}
	
	@Override
	protected void generateViewGetter(Field field, Type delegatee) {
		// When the type is server-only and the field is not an observer, nothing is written for
		// this field, not even the signature.
		if(!field.isObserver() && field.getType().isServerOnly())
			return;
		super.generateViewGetter(field, delegatee);
		append("{");
		pushStandardTabAndNewline();
		if(delegatee == null)
			generateOwnViewGetter(field);
		else
			generateDelegatingViewGetter(field, delegatee);
		popTab();
		newline(1);
		append("}");
		newline(1);
	}
	
	@Override
	protected void generateViewSetter(Field field, Type delegatee) {
		// In GWT mode no view setter is written, so GWT views get only view getters.
		if(gwt || (!field.isObserver() && field.getType().isServerOnly()))
			return;
		super.generateViewSetter(field, delegatee);
		append("{");
		pushStandardTabAndNewline();
		if(delegatee == null)
			generateOwnViewSetter(field);
		else
			generateDelegatingViewSetter(field, delegatee);
		popTab();
		newline(1);
		append("}");
		newline(1);
			
	}

	
	private void generateOwnViewGetter(Field field) {
		String cast = field.isSpecializable() ?
				"(" + JavaTypesGenerator.generateAbstractName(field.getGeneralization().getTypeForSpecializedField(clss), forPersistence) + ")" : "";
		append("return " + cast + "this." + field.getName() + ";"); 
	}
	
	private void generateOwnViewSetter(Field field) {
		append("this." + field.getName() + " = newValue;"); 
	}
	private void generateDelegatingViewGetter(Field field, Type delegatee) {
		generateDelegatingGetter(delegatee, field, false);
	}
	
	private void generateDelegatingViewSetter(Field field, Type delegatee) {
		generateDelegatingSetter(delegatee, field, false);
	}

	
	@Override
	protected void generateSetter(Field field, Type delegatee) {
		super.generateSetter(field, delegatee);
		append("{");
		pushStandardTabAndNewline();
		if(delegatee == null)
			generateOwnSetter(field);
		else
			generateDelegatingSetter(field, delegatee);
		popTab();
		newline(1);
		append("}");
		newline(1);
	}
	
	private void generateDelegatingSetter(Field field, Type delegatee) {
		// A delegatee field is set on every covered class that provides it; any other field goes
		// to the single delegatee's setter.
		if(field.isDelegateeField())
			generateDelegateeSetter(field);
		else
			generateRealDelegatingSetter(field, delegatee);
	}

	private void generateRealDelegatingSetter(Field field, Type delegatee) {
		append("this." + GetterSetterGenerator.generateGetterName(ModelConstants.generateDelegateeName(delegatee))
				+ "()." + GetterSetterGenerator.generateSetterName(field.getName()) + "(newValue);");
	}
	
	private void generateDelegateeSetter(Field field) {
		// The first flag puts a newline between generated statements but not before the first one.
		// Covered classes that do not provide the field are skipped, so if none provide it the
		// setter body is empty.
		Iterator<ClassReference> coveredClasses = clss.getCoveredClasses().iterator();
		boolean first = true;
		while(coveredClasses.hasNext())	{
			model.Class delegatee = coveredClasses.next().getDefinition();
			if(!delegatee.provides(field))
				continue;
			if(!first)
				newline(1);
			append("this." + generateGetterName(ModelConstants.generateDelegateeName(delegatee))
					+ "()." + generateSetterName(field.getName()) + "(newValue);");
			first = false;
		}	
	}
	
	private void generateOwnSetter(Field field)	{
		// forCreate is false because this is a plain setter, not a create method; the exception
		// check is written only when the generator returns non-empty text.
		StringFieldExceptionGenerator exceptionGenerator = new StringFieldExceptionGenerator(field);
		boolean forCreate = false;
		String exception = exceptionGenerator.generate(forCreate);
		if(! exception.equals(""))	{
			append(exception);
			newline(1);
		}

		// The assignment statement itself comes from SetterExpression, which depends on the
		// persistence and debug modes.
		SetterExpression generator = new SetterExpression(clss, field);
		append(generator.generate(forPersistence, forDebug));
	}
}
