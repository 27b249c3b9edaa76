package scanner;

/** A string literal in double quotes; a doubled quote stands for one quote, nothing else is escaped. */
public class StringToken extends Token {

	private final String contents;

	private final int bruttoLength;

	protected StringToken(final int position, final String contents, final int bruttoLength) {
		super(position);
		this.contents = contents;
		this.bruttoLength = bruttoLength;
	}

	@Override
	public int getBruttoLength() {
		return bruttoLength;
	}

	@Override
	public boolean isStringToken() {
		return true;
	}

	/** The text between the quotes, without the doubling of quotes. */
	@Override
	public String getContents() {
		return contents;
	}

}
