package scanner;

/** Stands behind the last character of the file. */
public class EndToken extends Token {

	protected EndToken(final int position) {
		super(position);
	}

	@Override
	public int getBruttoLength() {
		return 0;
	}

	@Override
	public boolean isEndToken() {
		return true;
	}

	@Override
	public String getContents() {
		return "end of file";
	}

}
