/*
 * The "(" token; its one-character contents "(" set its length through RealSymbolToken's
 * getBruttoLength.
 */
package scanner;

public class OpenParenthesisSymbolToken extends RealSymbolToken {

	protected OpenParenthesisSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isOpenParenthesisSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return "(";
	}

}
