/*
 * Represents an expression step that applies an operation: it holds the argument paths as a
 * StepProduct and takes its result type from the bound Operation definition. Both expression
 * visitor kinds reach it through handleOperationStep.
 */
package model;

import java.io.File;

import model.expression.ExpressionStepExceptionVisitor;
import model.expression.ExpressionStepVisitor;
import model.expression.SimpleExpression;
import model.operation.Operation;

public class OperationApplication extends SimpleExpression {

	private StepProduct arguments;

	public OperationApplication(NameStructure name, int startpPosition, int endPosition, File file) {
		super(name, startpPosition, endPosition, file);
	}
	
	public void setArguments(StepProduct arguments) {
		this.arguments = arguments;
	}
	
	/**
	 * Relies on the inherited definition being an Operation; the cast in getDefinition fails for
	 * any other definition.
	 */
	public ResultTypeReference getResultType() {
		return getDefinition().getType();
	}
	
	public Operation getDefinition()
	{
		return (Operation)definition;
	}

	/**
	 * An operation step adds no many-adjustment text, so the empty string is returned.
	 */
	public String getManyAdjustment() {
		return "";
	}

	@Override
	public void accept(ExpressionStepVisitor visitor) {
		visitor.handleOperationStep(this);
	}

	/**
	 * Null until setArguments has been called.
	 */
	public StepProduct getArguments() {
		return arguments;
	}

	public <T extends Exception> void accept(ExpressionStepExceptionVisitor<T> visitor) throws T {
		visitor.handleOperationStep(this);
		
	}

}
