/*
 * Generates the body of a getter that returns the value of a sequence expression, rendered by
 * SequenceExpressionGenerator at indentation 4 with its last newline removed. For a derived getter
 * whose path has an inner many step, the return is wrapped so that a model.UserException is
 * rethrown as a PersistenceException with the same message and code 0.
 */
package model.operation;

import model.expression.SequenceExpression;
import model.expression.SequenceExpressionGenerator;

public class PathProviderMethod extends AbstractMethod{
	private SequenceExpression path;
	/**
	 * Stays false with the one-argument constructor, so no wrapping is generated.
	 */
	private boolean derived;
	public PathProviderMethod(SequenceExpression path){
		this.path = path;	}
	/** For the getter of a derived field, which must not throw user exceptions. */
	public PathProviderMethod(SequenceExpression path, boolean derived){
		this(path);
		this.derived = derived;	}
	@Override
	public String getMethod() {
		final StringBuffer result = new StringBuffer("\treturn ");
		result.append(generateSequenceExpression(path));
		result.append(";");
		if (derived && path.hasInnerMany())
			return "\ttry{\n\t" + result + "\n\t\t}catch(model.UserException e){\n\t\t\tthrow new PersistenceException(e.getMessage(), 0);\n\t\t}";
		return result.toString();	}
	private String generateSequenceExpression(SequenceExpression sequenceExpression) {
		final SequenceExpressionGenerator generator = new SequenceExpressionGenerator(sequenceExpression, 4);
		generator.generate();
		generator.removeLastNewline();
		return generator.getResult();	}}
