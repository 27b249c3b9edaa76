/*
 * The scanner token for ")", which the parser recognizes through isCloseParenthesisSymbolToken.
 */
package scanner;

public class CloseParenthesisSymbolToken extends RealSymbolToken {

	protected CloseParenthesisSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isCloseParenthesisSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return ")";
	}

}
