package selbeRex;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class helps finding a java method in a class text by its head and
 * fetching the manual comment found before.
 *
 */
public class MethodFinder {

	/**
	 * This constant contains the characters which indicated a java doc comment.
	 */
	final static String JavaDocsStart = "/**";
	/**
	 * Used to recognise block comments when searching for comments and skipping them inside
	 * bodies.
	 */
	final static String JavaCommentStart = "/*";
	final static String JavaCommentEnd = "*/";
	/**
	 * This field contains the original text where to search for the method.
	 */
	private NormalizedString classText;
	/**
	 * This field contains the position of the end of the operation body.
	 */
	private int bodyEnd;

	/**
	 * This constructor initializes the instance with the Java class text
	 * in which operations need to be found.
	 *
	 * @param oldJavaClassText
	 *            the old version of the Java class text in which operations
	 *            should be found.
	 */
	public MethodFinder(final String oldJavaClassText) {
		classText = new NormalizedString(oldJavaClassText);
	}

	/**
	 * The given operation variants are trie one by one. The first one found is
	 * chosen and the comment of this method is returned. If the comment could not be found
	 * the result is "".
	 *
	 * @param operationVariants a collection of strings containing basically the same operation head as it could look.
	 * @return A comment for the version found or "" if nothing could be found.
	 */
	public String findComment(final Collection<String> operationVariants) {
		// Variants are tried in order. A variant that is found but has no comment in front of it
		// does not stop the search.
		for (String current: operationVariants) {
			String result = findComment(current);
			if	 (!result.equals(""))
				return result;
		}
		return "";
	}

	/**
	 * Searches the given operation in the class text and returns the comment
	 * directly in front of it. If the comment could not be found the result is "".
	 *
	 * @param operation is the string containing the operation whose comment you want.
	 * @return The comment of the operation or "" if nothing could be found.
	 */
	public String findComment(final String operation) {
		// The operation is compiled as a regular expression, so callers must escape regex
		// characters in it, such as parentheses.
		final int bodyStart = classText.getStartPosition(new NormalizedString(operation));
		if (bodyStart >= 0) {
			StringBuffer inFrontOf = new StringBuffer(classText.getBruttoString().substring(0, bodyStart));
			// Filled backwards, so the whitespace between the comment and the head is kept in the
			// result.
			StringBuffer comment = new StringBuffer();
			//move whitespaces
			while (inFrontOf.length() > 0 && Character.isWhitespace(inFrontOf.charAt(inFrontOf.length() - 1))) {
				comment.insert(0, inFrontOf.charAt(inFrontOf.length() - 1));
				inFrontOf.deleteCharAt(inFrontOf.length() - 1);
			}
			//maybe a comment is in front of the operation now
			if	 (inFrontOf.length() > 0 &&
							inFrontOf.substring(inFrontOf.length() - 2, inFrontOf.length()).equals(JavaCommentEnd)) {
				comment.insert(0, JavaCommentEnd);
				inFrontOf.delete(inFrontOf.length() - 2, inFrontOf.length());
				while (inFrontOf.length() > 1) {
					if	 (inFrontOf.substring(inFrontOf.length() - 2, inFrontOf.length()).equals(JavaCommentStart)) {
						return JavaCommentStart + comment.toString();
					}
					if	 (inFrontOf.substring(inFrontOf.length() - 3, inFrontOf.length()).equals(JavaDocsStart)) {
						return JavaDocsStart + comment.toString();
					}
					comment.insert(0, inFrontOf.substring(inFrontOf.length() - 1, inFrontOf.length()));
					inFrontOf.deleteCharAt(inFrontOf.length() - 1);
				}
				return "";
			}
		}
		return "";
	}


	/**
	 * Finds the body of the method starting at the opening curly brace after
	 * the head until the closing curly brace. If there are other nested curly
	 * braces in the method, the inner pairs of curly braces are considered,
	 * too. If nothing is found the empty String is returned.
	 *
	 * @param head This parameter holds the head or beginning of the method to fetch
	 * which must be found in the class text which was defined to belong to
	 * this MethodFinder in the MethodFinder's constructor.
	 * @return The found method body or the empty string.
	 */
	public String findMethod(final String head) {
		// Reset so a failed search leaves no stale end position from an earlier call.
		bodyEnd = -1;
		String result = "";
		// bodyStart is the index of the first '{' after the head, not the start of the head.
		final int bodyStart = classText.getEndPosition(new NormalizedString(head));
		if	 (bodyStart < 0) {
			return result;
		}
		if	 (bodyStart < classText.getBruttoString().length()) {
			result = getMethod(bodyStart);
		}
		return result;
	}

	/**
	 * Returns the substring between the body position and the end of the
	 * current method. Sets the field bodyEnd to the last position of the
	 * method.
	 *
	 * @param bodyStart the position of the opening curly brace of the method body.
	 * @return The method substring.
	 */
	private String getMethod(final int bodyStart) {
		// stacked is -1 until the first '{' is seen, so reaching depth 0 only ends the loop after
		// a brace has opened. Example: "{a{b}}" gives depths 1, 2, 1, 0.
		bodyEnd = bodyStart - 1;
		int stacked = -1;
		while	 (stacked != 0) {
			bodyEnd++;
			if	 (bodyEnd == classText.getBruttoString().length()) {
				// Unbalanced braces or text that ends before the body closes yield "".
				return "";
			}
			String next = classText.getBruttoString().substring(bodyEnd, bodyEnd + 1);
			if	 (next.equals("{")) {
				if	 (stacked >= 0) {
					stacked++;
				} else {
					stacked = 1;
				}
			}
			if	 (next.equals("}")) {
				stacked--;
			}
			String current = classText.getBruttoString().substring(bodyEnd);
			// Braces inside block and line comments are skipped so they do not change the depth.
			if	 (current.startsWith("/*")) {
				final int commentEnd = classText.getBruttoString().indexOf(JavaCommentEnd, bodyEnd);
				if	 (commentEnd < 0) {
					return "";
				}
				bodyEnd = commentEnd + JavaCommentEnd.length() - 1;
			}
			if	 (current.startsWith("//")) {
				final int commentEnd = classText.getBruttoString().indexOf("\n", bodyEnd);
				if	 (commentEnd < 0) {
					return "";
				}
				bodyEnd = commentEnd;
			}
		}
		// The result includes both the opening and the closing brace.
		return classText.getBruttoString().substring(bodyStart, bodyEnd + 1);
	}

	/**
	 * Finds and returns the start position within the class text of the given operation.
	 * If the operation is not found, -1 is returned.
	 * @param operationHead The operation whose start position shall be found.
	 * @return The start position of the operation in the class text contained
	 * in this MethodFinder.
	 */
	public int getHeadStartPosition(final String operationHead) {
		return classText.getStartPosition(new NormalizedString(operationHead));
	}

	/**
	 * Finds and returns the position of the opening curly brace following the
	 * given operation head within the class text. If nothing is found, -1 is returned.
	 * @param operationHead The operation head to search for.
	 * @return The position of the body start of the operation in the class text.
	 */
	public int getHeadEndPosition(final String operationHead) {
		return classText.getEndPosition(new NormalizedString(operationHead));
	}
}
