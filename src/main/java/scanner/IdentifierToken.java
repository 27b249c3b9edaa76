package scanner;

/** A name: a letter or '_' followed by letters, digits and '_', that is no keyword. */
public class IdentifierToken extends Token {

	private final String name;

	protected IdentifierToken(final int position, final String name) {
		super(position);
		this.name = name;
	}

	@Override
	public int getBruttoLength() {
		return name.length();
	}

	@Override
	public boolean isIdentifierToken() {
		return true;
	}

	@Override
	public String getContents() {
		return name;
	}

}
