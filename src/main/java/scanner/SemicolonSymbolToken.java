/*
 * The ";" token; its contents ";" give it a length of one through RealSymbolToken.
 */
package scanner;

public class SemicolonSymbolToken extends RealSymbolToken {

	protected SemicolonSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isSemicolonSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return ";";
	}

}
