/*
 * The scanner token for ",", recognized by the parser through isCommaSymbolToken.
 */
package scanner;

public class CommaSymbolToken extends RealSymbolToken {

	protected CommaSymbolToken(final int position) {
		super(position);
	}

	@Override
	public boolean isCommaSymbolToken() {
		return true;
	}

	@Override
	public String getContents() {
		return ",";
	}

}
