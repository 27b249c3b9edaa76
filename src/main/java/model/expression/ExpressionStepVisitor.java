/*
 * Visitor over the two kinds of path step, field selection and operation application, without
 * checked exceptions.
 */
package model.expression;

import model.OperationApplication;

public interface ExpressionStepVisitor {

	public void handleGetterStep(AttributeSelection expressionGetterStep);

	public void handleOperationStep(OperationApplication expressionOperationStep);

}
