/*
 * A lexer token for the "." symbol, one character long.
 */
package scanner;

public class DotSymbolToken extends RealSymbolToken {

	protected DotSymbolToken(final int position) {
		super(position);
	}

	@Override
	public int getBruttoLength() {
		return ".".length();
	}

	@Override
	public boolean isDotSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return ".";
	}

}
