/*
 * The scanner token for "}", recognized by the parser through isCloseBraceSymbolToken.
 */
package scanner;

public class CloseBraceSymbolToken extends RealSymbolToken {

	protected CloseBraceSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isCloseBraceSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return "}";
	}

}
