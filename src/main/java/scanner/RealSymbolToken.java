package scanner;

/** A token made of punctuation characters. */
public abstract class RealSymbolToken extends Token {

	protected RealSymbolToken(final int position) {
		super(position);
	}

	@Override
	public int getBruttoLength() {
		return getContents().length();
	}

}
