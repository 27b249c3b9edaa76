/*
 * Visitor that gives a result of type T for a field or a parameter.
 */
package model;

import model.operation.Parameter;

public interface ParameterOrFieldVisitor<T> {

	public T handleField(Field field);

	public T handleParameter(Parameter parameter);
}
