package model.expression;

/**
 * Supplies the caller's context to ExpressionChecker. It decides whether observer fields or
 * operation steps may appear, and gives a fallback error position.
 */
public interface AdditionalExpressionCheck {
	/**
	 * Only false, if expression is used for internal types/operations, i.e. those
	 * types/operations cannot be modified by a client without affecting further sessions.
	 * Otherwise the expression is used for the types/operations exposed by the 
	 * server to the client.
	 */
	public boolean isClientPath();

	/**
	 * Returns the position in the file from where the expression was called. Used as
	 * fallback value for diagnosing error, if no more specific position is available.
	 */
	public int getContextPosition();

}
