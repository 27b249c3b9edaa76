/*
 * A scanned reserved word; its length is the word's length, and isKeyword is true only for that
 * exact, case-sensitive word.
 */
package scanner;

public class KeywordToken extends Token {

	private final String keyword;

	protected KeywordToken(final int position, final String keyword) {
		super(position);
		this.keyword = keyword;
	}

	@Override
	public int getBruttoLength() {
		return keyword.length();
	}

	@Override
	public boolean isKeyword(final String keyword) {
		return this.keyword.equals(keyword);
	}

	@Override
	public String getContents() {
		return keyword;
	}

}
