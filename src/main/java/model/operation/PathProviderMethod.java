package model.operation;

import model.expression.SequenceExpression;
import model.expression.SequenceExpressionGenerator;

public class PathProviderMethod extends AbstractMethod{
	private SequenceExpression path;
	public PathProviderMethod(SequenceExpression path){
		this.path = path;	}
	@Override
	public String getMethod() {
		final StringBuffer result = new StringBuffer("\treturn ");
		result.append(generateSequenceExpression(path));
		result.append(";");
		return result.toString();	}
	private String generateSequenceExpression(SequenceExpression sequenceExpression) {
		final SequenceExpressionGenerator generator = new SequenceExpressionGenerator(sequenceExpression, 4);
		generator.generate();
		generator.removeLastNewline();
		return generator.getResult();	}}
