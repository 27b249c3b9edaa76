package scanner;

import java.util.Iterator;
import java.util.Vector;

/** The tokens of a model file in their order, comments included, closed by an EndToken. */
public class TokenStream implements Iterable<Token> {

	private final Vector<Token> tokens = new Vector<Token>();

	void add(final Token token) {
		tokens.add(token);
	}

	public Iterator<Token> iterator() {
		return tokens.iterator();
	}

}
