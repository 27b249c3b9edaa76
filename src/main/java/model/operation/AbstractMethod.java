package model.operation;

/**
 * A method body that the generator produces for an operation.
 */
public abstract class AbstractMethod {

	public abstract String getMethod();
}
