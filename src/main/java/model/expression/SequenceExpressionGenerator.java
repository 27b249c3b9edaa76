/*
 * Prints a checked path as a Java expression into the inherited Printer buffer, which getResult
 * reads back. The head is either the path parameter's name or a getter on getThis(), and each
 * further step is chained with a dot. Once a many- or map-valued step has been passed, every later
 * step is wrapped in a product function over an anonymous function object so that it maps over the
 * collection. A set-valued path is wrapped in a search-list constructor, and operation arguments
 * are printed by nested generators at the current indentation.
 */
package model.expression;

import java.util.Iterator;

import model.NameStructure;
import model.OperationApplication;
import model.ResultTypeReference;
import model.SystemType;

import selbeRex.GeneratorConstants;
import selbeRex.GetterSetterGenerator;
import selbeRex.JavaTypesGenerator;
import selbeRex.Printer;

public class SequenceExpressionGenerator extends Printer {
	private static final String ProductFunctionName = "productFunction";
	private static final String ProductMultiValuedFunctionName = "productMultiValuedFunction";
	private static final String FunctionClassName = "Fnction";
	private static final String ApplyName = "apply";
	private SequenceExpression expression;
	/**
	 * Stays true until the path's first turn to many has been printed, and decides where a map's
	 * .getValues() suffix goes.
	 */
	private boolean firstMany;

	public SequenceExpressionGenerator(SequenceExpression sequenceExpression, int initialTabs) {
		this.expression = sequenceExpression;
		// Starts at the caller's indentation so that nested argument code lines up.
		for (int i = 0; i < initialTabs; i++) {
			pushStandardTab();
		}
	}

	private void setFirstMany(boolean b) {
		firstMany = b;
	}

	private boolean isFirstMany() {
		return firstMany;
	}

	public void generate() {
		generateExpression();
		newline();
	}

	private void generateExpression() {
		setFirstMany(true);
		boolean many = expression.hasManyResult();
		// When only the last step is many-valued, no product function is needed, and the plain
		// getter result is adjusted by getManyAdjustment instead.
		boolean onlyLastMany = many && ! expression.hasInnerMany();
		// wraps a set-valued result into a SearchList
		if (many) {
			append("new " + JavaTypesGenerator.generateSearchListName(expression.getResultType().getDefinition()));
			append("(");
		}
		// adds head of path
		SimpleExpression first = expression.getFirst();
		if (expression.isDependent()) {
			/*
			 * if dependent on parameter in the context of applying an operation
			 * to type or alike
			 */
			append(GeneratorConstants.generatePathParameterName((AttributeSelection) first).toString());
		} else {
			// if dependent on implicit parameter this in that type
			append("getThis().");
			generateSimpleExpression(first);
		}
		// generates the rest in the path and take care of inner construction of
		// SearchLists
		ResultTypeReference type = expression.getFirst().getResultType();
		// Passes whether the head is many- or map-valued, so the second step is already wrapped
		// when the head is a collection.
		generateRestPath(type, type.isManyOrMap(), expression.getRest());
		if (onlyLastMany) {
			//if a getter is the last step, get all elements
			append(expression.getLastStep().getManyAdjustment());
		}
		if (many) {
			append(")");
		}
	}
	
	private void generateSimpleExpression(SimpleExpression simpleExpression) {
		simpleExpression.accept(new ExpressionStepVisitor() {

			@Override
			public void handleGetterStep(AttributeSelection expressionGetterStep) {
				generateAttributeSelection(expressionGetterStep);
			}

			@Override
			public void handleOperationStep(OperationApplication expressionOperationStep) {
				generateOperationApplication(expressionOperationStep);
			}});	
	}

	protected void generateOperationApplication(OperationApplication expressionOperationStep) {
		append(expressionOperationStep.getName() + "(");
		pushStandardTab();
		for (Iterator<SequenceExpression> arguments = expressionOperationStep.getArguments().iterator(); arguments
				.hasNext();) {
			SequenceExpression current = arguments.next();
			SequenceExpressionGenerator argumentGenerator = 
					new SequenceExpressionGenerator(current, getCurrentTabs());
			argumentGenerator.generate();
			// The nested generator ends with a newline from generate; removing it keeps the comma
			// or closing parenthesis on the argument's line.
			argumentGenerator.removeLastNewline();
			append(argumentGenerator.getResult());
			if (arguments.hasNext()) {
				append(",");
				newline();
			}
		}
		append(")");
		popTab();
	}

	public String getResult() {
		return result.toString();
	}

	protected void generateAttributeSelection(AttributeSelection attributeSelection) {
		append(GetterSetterGenerator.generateGetterName(attributeSelection.getName()) + "()");
	}

	private void generateRestPath(ResultTypeReference lastType, boolean many, SequenceExpression rest) {
		if (rest.isEmpty())
			return;
		SimpleExpression step = rest.getFirst();
		ResultTypeReference type = step.getResultType();
		// This is computed before firstMany is cleared below, so a map-valued previous step gets
		// .getValues() only at the step where the path first turns many.
		String lastTypeFinish = lastType.isMap() && isFirstMany() ? ".getValues()" : "";
		if (many && isFirstMany()) {
			setFirstMany(false);
		}
		append(lastTypeFinish + ".");
		newline();
		if (many) {
			generateMany(lastType, step);
		} else {
			generateSimpleExpression(step);
		}
		// Once many, the path stays many, so every later step is mapped. For a.b.c with only b
		// set-valued, getA() and getB() are chained plainly, and c becomes productFunction(new
		// Fnction<...>(){... return d.getC(); }, true).
		generateRestPath(type, many || type.isManyOrMap(), rest.getRest());
	}

	private void generateMany(ResultTypeReference lastType, SimpleExpression step) {
		ResultTypeReference targetTypeReference = step.getResultType();
		SystemType targetType = targetTypeReference.getDefinition();
		NameStructure abstractTargetTypeName = JavaTypesGenerator.generateAbstractName(targetType, true);
		NameStructure abstractSourceTypeName = JavaTypesGenerator.generateAbstractName(lastType.getDefinition(), true);
		boolean many = targetTypeReference.isMany() || targetTypeReference.isMap();
		// A many- or map-valued target needs the multi-valued product function, whose function
		// object returns a SearchListRoot of the target type.
		String functionName = many ? ProductMultiValuedFunctionName : ProductFunctionName;
		String parameterTypeName = many ? "SearchListRoot<" + abstractTargetTypeName + ">"
				: abstractTargetTypeName.toString();

		append(functionName);
		append("(" + "new " + FunctionClassName + "<" + abstractSourceTypeName + "," + parameterTypeName + ">(){");
		pushStandardTabAndNewline();
		append("public " + parameterTypeName + " " + ApplyName + "(" + abstractSourceTypeName + " d"
				+ ") throws " + GeneratorConstants.PersistenceExceptionName + "," + GeneratorConstants.UserExceptionName + "{");
		pushStandardTabAndNewline();
		append("return d."); 
		generateSimpleExpression(step);
		// A map-valued getter is reduced to its values so that the function returns a collection.
		String endOfLine = (targetTypeReference.isMap() ? ".getValues()" : "") + ";";
		append(endOfLine);
		popTab();
		newline();
		append("}");
		popTab();
		newline();
		append("}, true)");
	}

}
