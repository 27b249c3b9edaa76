/*
 * Represents one field or parameter access step in a path. ExpressionChecker sets its definition.
 * After that, the result type and the getter-call suffix can be read, and visitors send it to
 * their getter-step handler.
 */
package model.expression;

import java.io.File;

import model.Field;
import model.NameStructure;
import model.ParameterOrField;
import model.ParameterOrFieldVisitor;
import model.TypeReference;
import model.operation.Parameter;

public class AttributeSelection extends SimpleExpression {
			
	public AttributeSelection(NameStructure name, int startPosition, File file) {
		// The end position is the start plus the length of the long name; for example, start 10
		// with a five-character name gives 15.
		super(name, startPosition, startPosition + name.getLongName().length(), file);
	}
	
	public ParameterOrField getDefinition() {
		return (ParameterOrField) definition;
	}

	public TypeReference getResultType() {
		// For a Field the type from before the observer adapter is used, and a parameter yields
		// its declared type; both need the definition the checker sets.
		return definition instanceof Field ? ((Field) definition).getOriginalTypeBeforeObserverAdapter() : getDefinition().getType();
	}

	@Override
	/**
	 * For a derived field or a parameter, returns the empty string.
	 * For a non-derived set-valued field, returns .getList(), 
	 * for any other non-derived field .getValues().
	 */
	public String getManyAdjustment() {
		return getDefinition().accept(new ParameterOrFieldVisitor<String>() {
			@Override
			public String handleField(Field field) {
				return field.isDerived() ? "" : (field.isMany() ? ".getList()" : ".getValues()");
			}

			@Override
			public String handleParameter(Parameter parameter) {
				return "";
			}});
	}

	@Override
	public void accept(ExpressionStepVisitor visitor) {
		visitor.handleGetterStep(this);
	}

	@Override
	public <T extends Exception> void accept(ExpressionStepExceptionVisitor<T> visitor) throws T {
		visitor.handleGetterStep(this);		
	}

}
