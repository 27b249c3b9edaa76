/*
 * The "=" token; its contents "=" make RealSymbolToken report a length of one character.
 */
package scanner;

public class EqualsSymbolToken extends RealSymbolToken {

	protected EqualsSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isEqualsSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return "=";
	}

}
