package scanner;

/** A line comment ("//" to the end of the line) or a block comment, its delimiters included. */
public class CommentToken extends Token {

	private final String text;

	protected CommentToken(final int position, final String text) {
		super(position);
		this.text = text;
	}

	@Override
	public int getBruttoLength() {
		return text.length();
	}

	@Override
	public boolean isCommentToken() {
		return true;
	}

	@Override
	public String getContents() {
		return text;
	}

}
