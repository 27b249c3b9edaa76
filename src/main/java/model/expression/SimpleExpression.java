/*
 * Abstract base for one step of a path, keeping the parsed name and the definition the checker
 * resolves. Subclasses derive their result type and getter-call suffix from that definition and
 * dispatch themselves to visitors.
 */
package model.expression;

import java.io.File;

import model.NameStructure;
import model.ParameterOrFieldOrOperation;
import model.ResultTypeReference;
import model.SyntaxObject;

public abstract class SimpleExpression extends SyntaxObject {
	
	protected NameStructure name;
	protected int position;
	protected ParameterOrFieldOrOperation definition;

	public SimpleExpression(NameStructure name, int startpPosition, int endPosition, File file) {
		super(name, startpPosition, endPosition, file);
	}

	public abstract ResultTypeReference getResultType();

	public void setDefinition(ParameterOrFieldOrOperation definition) {
		this.definition = definition;		
	}

	public abstract ParameterOrFieldOrOperation getDefinition();

	public abstract String getManyAdjustment();

	public abstract void accept(ExpressionStepVisitor expressionStepVisitor);

	public abstract <T extends Exception> void accept(ExpressionStepExceptionVisitor<T> expressionStepExceptionVisitor) throws T;
}
