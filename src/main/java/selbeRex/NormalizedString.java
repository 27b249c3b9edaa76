package selbeRex;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class removes the white space characters of the given code-string.
 * The original string is saved in a private field bruttoString and can
 * be requested via getBruttoString(). The code without whitespaces is
 * the private field nettoString. The whitespaces are saved as their
 * original index-positions.
 *
 *
 */
public class NormalizedString {

	/**
	 * The code string with no whitespaces in between.
	 */
	private StringBuffer nettoString;

	/**
	 * The original code string.
	 */
	private String bruttoString;

	/**
	 * The positions of the whitespace characters in the original code string.
	 */
	private Vector<Integer> whiteSpacePositions;



	/**
	 * Constructor for the class, needs a String given as the bruttostring.
	 * @param s the original code string.
	 */
	public NormalizedString(String s) {
		// Positions are added in ascending order. The index mapping in getEndPosition and
		// getStartPosition depends on this order.
		bruttoString = s;
		nettoString = new StringBuffer();
		whiteSpacePositions = new Vector<Integer>();
		for	(int i=0; i<s.length(); i++) {
			if	(Character.isWhitespace(s.charAt(i))) {
				whiteSpacePositions.add(new Integer(i)); //add each whitespace to whiteSpaces list
			} else {
				nettoString.append(s.charAt(i)); //add to nettostring if its no whitespace
			}
		}
	}

	/**
	 * This method returns the bruttostring which is set in the instance's constructor.
	 * @return the original code string.
	 */
	public String getBruttoString() {
		return bruttoString;
	}

	/**
	 * This method returns the position of the first opening curly brace after
	 * the first match of the given search pattern. If nothing was found, -1 is returned.
	 * @param s the search pattern.
	 * @return the position of the curly brace in the original string or -1.
	 */
	public int getEndPosition(final NormalizedString s) {
		// The search text has its whitespace removed and is then compiled as a regex. For example,
		// "long f\(" becomes "longf\(", which also matches "longf(" in the stripped class text.
		Pattern opPattern = Pattern.compile(s.nettoString.toString());
		Matcher matcher = opPattern.matcher(nettoString);
		int position = -1;
		if	 (matcher.find()) {
			position = matcher.end();
			// Maps a stripped index back to the original text. Each whitespace at or before the
			// running position pushes it one further, and the ascending order lets these shifts
			// accumulate. Example: original "a b{", stripped "ab{"; a match of "ab" ends at 2,
			// whitespace at 1 moves it to 3, and '{' is found at 3.
			Iterator<Integer> whites = whiteSpacePositions.iterator();
			while	 (whites.hasNext()) {
				int current = whites.next().intValue();
				if	 (current <= position)
					position++;	//neue stelle modifizieren = (aktuelle stelle + 1)
			}
			// Any text between the match and the next '{' is skipped over.
			return bruttoString.indexOf("{", position);
		}
		return position;
	}

	/**
	 * Returns the start position of the method signature, which could also
	 * have whitespaces in betweeen.
	 *
	 * @param s the search pattern.
	 * @return the start position in the original string or -1.
	 */
	public int getStartPosition(final NormalizedString s) {
		Pattern opPattern = Pattern.compile(s.nettoString.toString());
		Matcher matcher = opPattern.matcher(nettoString);
		int position = -1;
		if	 (matcher.find()) {
			// Same mapping for the match start. Example: original " ab" gives start 0 in "ab";
			// whitespace at 0 moves it to 1.
			position = matcher.start();
			if	 (position >= 0) {
				Iterator<Integer> whites = whiteSpacePositions.iterator();
				while	 (whites.hasNext()) {
					int current = whites.next().intValue();
					if	 (current <= position)
						position++;	//neue stelle modifizieren = (aktuelle stelle + 1)
				}
				return position;
			}
		}
		return position;
	}

	/**
	 * Same backward comment scan as MethodFinder.findComment, applied to this string.
	 */
	public String findComment(String operation) {
		final int bodyStart = getStartPosition(new NormalizedString(operation));
		if (bodyStart >= 0) {
			StringBuffer inFrontOf = new StringBuffer(getBruttoString().substring(0, bodyStart));
			StringBuffer comment = new StringBuffer();
			//move whitespaces
			while (inFrontOf.length() > 0 && Character.isWhitespace(inFrontOf.charAt(inFrontOf.length() - 1))) {
				comment.insert(0, inFrontOf.charAt(inFrontOf.length() - 1));
				inFrontOf.deleteCharAt(inFrontOf.length() - 1);
			}
			//maybe a comment is in front of the operation now
			if	 (inFrontOf.length() > 0 &&
							inFrontOf.substring(inFrontOf.length() - 2, inFrontOf.length()).equals("*/")) {
				comment.insert(0, "*/");
				inFrontOf.delete(inFrontOf.length() - 2, inFrontOf.length());
				while (inFrontOf.length() > 1) {
					if	 (inFrontOf.substring(inFrontOf.length() - 2, inFrontOf.length()).equals("/*")) {
						return "/*" + comment.toString();
					}
					if	 (inFrontOf.substring(inFrontOf.length() - 3, inFrontOf.length()).equals("/**")) {
						return "/**" + comment.toString();
					}
					comment.insert(0, inFrontOf.substring(inFrontOf.length() - 1, inFrontOf.length()));
					inFrontOf.deleteCharAt(inFrontOf.length() - 1);
				}
				return "";
			}
		}
		return "";
	}


}
