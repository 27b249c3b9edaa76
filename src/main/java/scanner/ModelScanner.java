/*
 * scan walks the contents from offset 0. It skips whitespace, lets scanToken build the token that
 * starts at the current offset, and continues at that token's end position, which is its start
 * plus its length. When only whitespace remains, it appends an EndToken at the contents' length
 * and returns, so empty contents yield just an EndToken at 0. A character that no token can start
 * with, an unclosed block comment or an unclosed string stops the scan with a GeneratorException
 * that carries the file and the offset.
 */
package scanner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import selbeRex.GeneratorException;

/** Cuts the contents of a model file into tokens. */
public class ModelScanner {

	/**
	 * Lookup is exact and case-sensitive: "model" is a keyword but "Model" is an identifier, and
	 * only the upper-case "PASSWORD" counts.
	 */
	private static final Set<String> Keywords = new HashSet<String>(Arrays.asList(
			"model", "part", "string", "class", "server", "exception", "interface", "extends", "implements", "covers",
			"abstract", "singleton", "transient", "decorator", "serverOnly", "hierarchy", "generic",
			"final", "sorted", "symmetric", "indexed", "oneToOne", "noView", "skipView", "asString", "preInitialize", "constructor",
			"internal", "event", "database", "noPersistenceException", "observe", "many", "map", "extern", "void", "throws",
			"checked", "PASSWORD", "preset", "provider", "dependent"));

	private final String contents;

	private final File file;

	public ModelScanner(final String contents, final File file) {
		this.contents = contents;
		this.file = file;
	}

	public TokenStream scan() throws GeneratorException {
		TokenStream result = new TokenStream();
		int position = 0;
		while (true) {
			while (position < contents.length() && Character.isWhitespace(contents.charAt(position))) {
				position++;
			}
			if (position == contents.length()) {
				result.add(new EndToken(position));
				return result;
			}
			Token token = scanToken(position);
			result.add(token);
			// Every token scanToken returns spans at least one character, so the position always
			// moves forward.
			position = token.getEndPosition();
		}
	}

	private Token scanToken(final int position) throws GeneratorException {
		char current = contents.charAt(position);
		// Character.isLetter accepts any Unicode letter; a leading digit is not accepted here and
		// ends in the unexpected-character error.
		if (Character.isLetter(current) || current == '_') {
			int end = position + 1;
			while (end < contents.length() && (Character.isLetterOrDigit(contents.charAt(end)) || contents.charAt(end) == '_')) {
				end++;
			}
			String word = contents.substring(position, end);
			return Keywords.contains(word) ? new KeywordToken(position, word) : new IdentifierToken(position, word);
		}
		switch (current) {
		case '.':
			return new DotSymbolToken(position);
		case ',':
			return new CommaSymbolToken(position);
		case ';':
			return new SemicolonSymbolToken(position);
		case '=':
			return new EqualsSymbolToken(position);
		case '(':
			return new OpenParenthesisSymbolToken(position);
		case ')':
			return new CloseParenthesisSymbolToken(position);
		case '{':
			return new OpenBraceSymbolToken(position);
		case '}':
			return new CloseBraceSymbolToken(position);
		case '"':
			return scanString(position);
		// A "/" followed by neither "/" nor "*" leaves the switch and is reported as unexpected.
		case '/':
			if (contents.startsWith("//", position)) {
				// The line comment stops before the newline, which the next round skips as
				// whitespace; on the last line it runs to the end of the contents.
				int end = contents.indexOf('\n', position);
				return new CommentToken(position, contents.substring(position, end < 0 ? contents.length() : end));
			}
			if (contents.startsWith("/*", position)) {
				int end = contents.indexOf("*/", position + 2);
				if (end < 0) {
					throw new GeneratorException("Comment not closed!", file, position);
				}
				return new CommentToken(position, contents.substring(position, end + 2));
			}
		}
		throw new GeneratorException("Unexpected character '" + current + "'!", file, position);
	}

	/**
	 * Starts at the opening quote; a doubled quote adds one quote, so "a""b" at offset 0 yields
	 * contents a"b and a length of 6. A newline or the end of the contents before the closing
	 * quote is reported at the opening quote.
	 */
	private StringToken scanString(final int position) throws GeneratorException {
		StringBuilder result = new StringBuilder();
		int end = position + 1;
		while (true) {
			if (end == contents.length() || contents.charAt(end) == '\n') {
				throw new GeneratorException("String not closed in its line!", file, position);
			}
			char current = contents.charAt(end++);
			if (current == '"') {
				// The quote just read closes the string unless another quote follows it; end -
				// position counts both delimiters and every doubled quote.
				if (!contents.startsWith("\"", end)) {
					return new StringToken(position, result.toString(), end - position);
				}
				end++;
			}
			result.append(current);
		}
	}

}
