package scanner;

/** A token of the model file; the position is the 0-based character offset of its first character. */
public abstract class Token {

	private final int position;

	protected Token(final int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public int getEndPosition() {
		return position + getBruttoLength();
	}

	/** The number of characters the token takes in the file. */
	public abstract int getBruttoLength();

	public abstract String getContents();

	public boolean isDotSymbolToken() {
		return false;
	}

	public boolean isCommaSymbolToken() {
		return false;
	}

	public boolean isSemicolonSymbolToken() {
		return false;
	}

	public boolean isEqualsSymbolToken() {
		return false;
	}

	public boolean isOpenParenthesisSymbolToken() {
		return false;
	}

	public boolean isCloseParenthesisSymbolToken() {
		return false;
	}

	public boolean isOpenBraceSymbolToken() {
		return false;
	}

	public boolean isCloseBraceSymbolToken() {
		return false;
	}

	public boolean isIdentifierToken() {
		return false;
	}

	public boolean isKeyword(final String keyword) {
		return false;
	}

	public boolean isStringToken() {
		return false;
	}

	public boolean isCommentToken() {
		return false;
	}

	public boolean isEndToken() {
		return false;
	}

	@Override
	public String toString() {
		return getContents();
	}

}
