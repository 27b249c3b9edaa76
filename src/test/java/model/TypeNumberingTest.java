/*
 * Checks that numbering the types of a completed model is stable across runs and that adding a
 * type hands out a fresh number above all earlier ones. The model file is first set inside a
 * temporary folder, and every numbers run in the test shares that setting while saving with
 * numberTypesAndSaveNumbers.
 */
package model;

import static model.ModelReading.complete;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fileAndDatabaseServices.FileManagement;

class TypeNumberingTest {

	@Test
	void typesKeepTheirNumbersAndANewTypeGetsANewOne(@TempDir File directory) throws Exception {
		FileManagement.setTheModelFile(new File(directory, "M.goja"));
		String text = "model M; class B {} class C extends B {} interface I {} exception E {}";
		Map<String, Long> first = numbers(text);
		assertEquals(first, numbers(text));
		// Adding class A before B must leave every other number unchanged. A's two entries are
		// removed so that the rest compares equal to the first run.
		Map<String, Long> second = numbers(text.replace("class B", "class A {} class B"));
		second.remove("A_abstract");
		// A's number must exceed the largest number of the first run.
		assertTrue(second.remove("A") > first.values().stream().max(Long::compare).get());
		assertEquals(first, second);
		// C's abstract number equals its superclass B's number, and interface I's abstract number
		// is its own number.
		assertEquals(first.get("B"), first.get("C_abstract"));
		assertEquals(first.get("I"), first.get("I_abstract"));
	}

	/** Numbers the model of the text: the number and abstract number of each type. */
	private static Map<String, Long> numbers(String text) throws Exception {
		Model model = complete(text, false);
		new TypeNumbering(model).numberTypesAndSaveNumbers();
		Map<String, Long> result = new TreeMap<String, Long>();
		// Each type adds two entries, its name and its name with _abstract, both parsed from the
		// number strings.
		for (Type current : Checker.getAllTypes(model)) {
			result.put(current.getName().toString(), Long.parseLong(current.getNo()));
			result.put(current.getName() + "_abstract", Long.parseLong(current.getAbstractNo()));
		}
		// The model's maximal type number must equal the largest number handed out.
		assertEquals(result.values().stream().max(Long::compare).get(), model.getMaximalTypeNumber());
		return result;
	}
}
