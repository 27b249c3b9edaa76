/*
 * Drives the main window's fields and actions as a user would, then reads back its message list,
 * the generated files and the database. generate fills in the model file and the generator choice,
 * waits for the generation to finish, then waits for the event thread to run what was queued
 * before. Only then does it join the messages into one string. Each test writes its model to
 * Shop.goja in a temporary folder, mostly copied from the example, and the output lands in a Shop
 * folder beside it.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fileAndDatabaseServices.Database;

/** The jobs a user runs in the main window: generating, with the database, again, and a faulty model. */
class ViewTest {

	@TempDir
	Path folder;

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh window.
	 */
	private View view = new View();

	private Path modelFile(String text) throws Exception {
		return Files.writeString(folder.resolve("Shop.goja"), text);
	}

	private static String example() throws Exception {
		// The path is resolved against the working directory the tests run in.
		return Files.readString(Path.of("examples/Shop.goja"));
	}

	private String generate(Path model, String generator) throws Exception {
		view.modelFile.setText(model.toString());
		view.generator.setSelectedItem(generator);
		// join waits until the work started by generate is done. The empty invokeAndWait then
		// waits until the event thread has run everything queued before it.
		view.generate().join();
		SwingUtilities.invokeAndWait(() -> {
		});
		// An empty string means no message was shown.
		return String.join("\n", Collections.list(view.messages.elements()));
	}

	private String read(String path) throws Exception {
		return Files.readString(folder.resolve("Shop").resolve(path));
	}

	@Test
	void generatesTheExampleWithEachGenerator() throws Exception {
		Path model = modelFile(example());
		// Both generators write into the same Shop folder one after the other, and each result
		// must compile.
		for (String generator : new String[] { View.HierarchyGeneratorName, View.MetaGeneratorName }) {
			assertEquals("", generate(model, generator));
			// The progress bar must end full.
			assertEquals(view.progress.getMaximum(), view.progress.getValue());
			String customer = read("src/model/Customer.java");
			assertTrue(customer.contains("class Customer") && customer.contains("getPurchases()"), customer);
			assertTrue(read("src/persistence/PersistentCustomer.java").contains("getZipCode()"));
			assertTrue(read("src/model/Server.java").contains(" buy("));
			assertTrue(read("src/model/NotAvailable.java").contains("class NotAvailable"));
			String[] sources = Files.walk(folder.resolve("Shop/src")).map(Path::toString).filter(name -> name
					.endsWith(".java")).toArray(String[]::new);
			String[] arguments = new String[] { "-nowarn", "-XDsuppressNotes", "-d", folder.resolve("classes").toString() };
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, Stream.concat(Arrays.stream(
					arguments), Arrays.stream(sources)).toArray(String[]::new)), "the generated application compiles");
		}
	}

	@Test
	void generatesIntoTheDatabase() throws Exception {
		// The unknown JDBC scheme must fail and be reported first. The second URL must then
		// connect.
		view.connectionName.setText("jdbc:unknown:" + folder);
		view.connect();
		view.connectionName.setText("jdbc:standin:" + folder.resolve("schema"));
		view.connect();
		// Waits until the messages queued by connect have reached the list.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(view.messages.get(0).startsWith("Connection failed: ") && view.messages.get(1).startsWith(
				"Connected to "), view.messages.toString());
		// With fake off and database output on, the tables and packages must appear in the
		// connected schema.
		view.fake.setSelected(false);
		view.withDatabase.setSelected(true);
		String messages = generate(modelFile(example()), View.HierarchyGeneratorName);
		assertEquals("", messages);
		assertTrue(Database.getTableNames(view).contains("CUSTOMERTAB"));
		assertTrue(Database.getPackageNames(view).contains("CUSTOMERFACADE"));
		assertTrue(read("oracle/current/CustomerFacade.pkb").contains("PACKAGE BODY CustomerFacade"));
	}

	@Test
	void generatingAgainKeepsTheUsersProtectedPart() throws Exception {
		Path model = modelFile(example());
		generate(model, View.HierarchyGeneratorName);
		Path customer = folder.resolve("Shop/src/model/Customer.java");
		String begin = "/* Start of protected part that is not overridden by persistence generator */";
		// Adds a method right after the protected-part marker of the generated Customer class.
		Files.writeString(customer, Files.readString(customer).replace(begin, begin + "\nint mine() {return 1;}"));
		generate(model, View.HierarchyGeneratorName);
		// The second generation must keep the added line.
		assertTrue(Files.readString(customer).contains(begin + "\nint mine() {return 1;}"));
	}

	@Test
	void showsAFaultWithItsLineAndColumn() throws Exception {
		// The misspelled type Fractio must be reported as not found, with its line and column.
		Path model = modelFile(example().replace("Fraction basePrice;", "Fractio basePrice;"));
		String messages = generate(model, View.HierarchyGeneratorName);
		assertEquals("Error: " + model + ":13:2: Type Fractio not found!", messages);
		// A faulty model must produce no sources.
		assertTrue(!new File(folder.toFile(), "Shop/src").exists());
	}

	@Test
	void showsAModelFileThatCannotBeRead() throws Exception {
		// Missing.goja is never written, so reading it fails and an error message is shown.
		assertTrue(generate(folder.resolve("Missing.goja"), View.HierarchyGeneratorName).startsWith("Error: "));
	}
}
