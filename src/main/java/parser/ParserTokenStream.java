package parser;

import java.util.Vector;

import scanner.Token;
import scanner.TokenStream;

/** The tokens the parser reads: those of the scanner without the comments. The EndToken stays current at the end. */
public class ParserTokenStream {

	private final Vector<Token> tokens = new Vector<Token>();

	private int index = 0;

	public ParserTokenStream(final TokenStream tokens) {
		for (Token current : tokens) {
			if (!current.isCommentToken()) {
				this.tokens.add(current);
			}
		}
	}

	public Token current() {
		return tokens.get(index);
	}

	/** Consumes the current token and returns it. */
	public Token next() {
		Token result = current();
		if (!result.isEndToken()) {
			index++;
		}
		return result;
	}

	/** The last consumed token. */
	public Token previous() {
		return tokens.get(index - 1);
	}

}
