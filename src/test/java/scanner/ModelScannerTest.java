/*
 * Checks the scanner's lexical faults with their positions, and the tokens it yields for a line
 * mixing comments, a string and identifiers.
 */
package scanner;

import static model.ModelReading.FILE;
import static model.ModelReading.assertFault;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ModelScannerTest {

	@Test
	void lexicalFaultsReportFileAndPosition() {
		assertFault("model M; class A { # }", "#", "Unexpected character '#'!");
		assertFault("model M; class A { / }", "/", "Unexpected character '/'!");
		// An unclosed comment is reported where it starts.
		assertFault("model M; /* open\nclass A {}", "/*", "Comment not closed!");
		assertFault("model M; string S = \"[0-9]\n\";", "\"", "String not closed in its line!");
	}

	@Test
	void tokensKeepTheirPositionsAcrossStringsAndComments() throws Exception {
		// Comments are tokens too. The string loses its quotes and turns its doubled quote into
		// one, modelx is an identifier rather than the keyword model, and end of file sits at the
		// text's length, 50.
		String text = "model M;//c\n string S=\"a\"\"b\\d\"; /*x\n*/_x1 modelx//";
		StringBuilder seen = new StringBuilder();
		for (Token token : new ModelScanner(text, FILE).scan()) {
			seen.append(token.getPosition()).append(token.isKeyword(token.getContents()) ? "K" : token.isIdentifierToken() ? "I" : "")
					.append(token.getContents()).append(' ');
		}
		assertEquals("0Kmodel 6IM 7; 8//c 13Kstring 20IS 21= 22a\"b\\d 30; 32/*x\n*/ 38I_x1 42Imodelx 48// 50end of file ", seen.toString());
	}
}
