/*
 * Visitor over the two kinds of path step, whose handlers may throw a checked exception of type T.
 */
package model.expression;

import model.OperationApplication;

public interface ExpressionStepExceptionVisitor<T extends Exception> {

	public void handleGetterStep(AttributeSelection expressionGetterStep) throws T;

	public void handleOperationStep(OperationApplication expressionOperationStep) throws T;

}
