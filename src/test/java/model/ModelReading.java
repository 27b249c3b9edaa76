/*
 * Runs a model text through the same stages as reading a model file: scanning, parsing into a new
 * Model, checking, then completing, each helper building on the previous one. It also asserts how
 * reading fails. All text is attributed to the fixed file Test.goja, which the fault assertions
 * compare against.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import parser.Parser;
import parser.ParserTokenStream;
import scanner.ModelScanner;
import selbeRex.GeneratorException;

/** Reads a model text the way Generator.generate() reads the model file. */
public final class ModelReading {

	/**
	 * Every fault raised through these helpers must report this file.
	 */
	public static final File FILE = new File("Test.goja");

	private ModelReading() {
	}

	public static Model parse(String text) throws GeneratorException {
		return new Parser(new ParserTokenStream(new ModelScanner(text, FILE).scan()), FILE).parse(new Model());
	}

	public static Model check(String text, boolean priorBasetypes) throws GeneratorException {
		Model model = parse(text);
		// The priorBasetypes flag is passed through, and complete always passes false.
		new Checker(model).identifyAndCheck(true, priorBasetypes);
		return model;
	}

	public static Model complete(String text, boolean withErrorService) throws GeneratorException {
		return new ModelCompletor(check(text, false)).complete(withErrorService);
	}

	public static Field field(Type type, String name) {
		// Fields are looked up by their name as a string, so null means the type has no such
		// field.
		return type.getTheFields(true).get(name);
	}

	/** Asserts that reading the text fails with the message, at the first occurrence of at. */
	public static void assertFault(String text, String at, String message) {
		// If at does not occur, indexOf gives -1, and the position check then expects -1.
		assertFault(text, text.indexOf(at), message);
	}

	public static void assertFault(String text, int position, String message) {
		// Only check is run, so faults raised during completion are not reached here. The message
		// also labels each assertion failure.
		GeneratorException fault = assertThrows(GeneratorException.class, () -> check(text, false), message);
		assertEquals(message, fault.getMessage());
		assertEquals(FILE, fault.getFile());
		assertEquals(position, fault.getPosition(), message);
	}
}
