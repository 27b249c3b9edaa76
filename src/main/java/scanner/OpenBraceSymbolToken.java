/*
 * The "{" token; its contents "{" give it a length of one through RealSymbolToken.
 */
package scanner;

public class OpenBraceSymbolToken extends RealSymbolToken {

	protected OpenBraceSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isOpenBraceSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return "{";
	}

}
