package model;

/**
 * A name of the model or of the generated code. Besides its long name it has a short name
 * (at most MaxShortNameLength characters, for Oracle identifiers), which toString() gives while
 * Model.isShortNames() is on, and a view name shown to the users of the generated application.
 */
public class NameStructure {

	private static final int MaxShortNameLength = 20;

	private final String shortName;

	private final String longName;

	public NameStructure(String name) {
		this(shorten(name), name);
	}

	public NameStructure(String shortName, String longName) {
		this.shortName = shortName;
		this.longName = longName;
	}

	/** Keeps short names as they are; cuts longer ones and ends them with a code of the whole name, so that they stay distinct. */
	private static String shorten(String name) {
		if (name.length() <= MaxShortNameLength) {
			return name;
		}
		// The mask keeps the code non-negative; in base 36 it has at most 6 characters, so a
		// 30-character name keeps at least its first 14.
		String code = Integer.toString(name.hashCode() & Integer.MAX_VALUE, Character.MAX_RADIX);
		return name.substring(0, MaxShortNameLength - code.length()) + code;
	}

	public String getLongName() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}

	/** The long name as words: underscores become blanks, and a blank separates a lower case letter from a following upper case one. */
	public String getViewName() {
		// Example: "order_totalAmount" gives "order total Amount".
		return longName.replace('_', ' ').replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
	}

	public NameStructure concat(NameStructure name) {
		// Two short names together may exceed 20 characters, so the result is shortened again.
		return new NameStructure(shorten(shortName + name.shortName), longName + name.longName);
	}

	public NameStructure firstToUpperCase() {
		return new NameStructure(firstTo(shortName, true), firstTo(longName, true));
	}

	public NameStructure firstToLowerCase() {
		return new NameStructure(firstTo(shortName, false), firstTo(longName, false));
	}

	private static String firstTo(String name, boolean upper) {
		if (name.isEmpty()) {
			return name;
		}
		String first = name.substring(0, 1);
		return (upper ? first.toUpperCase() : first.toLowerCase()) + name.substring(1);
	}

	@Override
	public boolean equals(Object argument) {
		// Equality and hash use the long name only; names differing only in their short names are
		// equal.
		return argument instanceof NameStructure && longName.equals(((NameStructure) argument).longName);
	}

	@Override
	public int hashCode() {
		return longName.hashCode();
	}

	@Override
	public String toString() {
		return Model.isShortNames() ? shortName : longName;
	}
}
