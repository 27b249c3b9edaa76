/*
 * Tests Database in three ways: how a script splits into statements, how calls behave without a
 * connection, and how statements run against a connected database. Progress, errors and messages
 * go to a CollectingObserver. JUnit Jupiter creates a new test instance per method, so each test
 * collects into its own observer.
 */
package fileAndDatabaseServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selbeRex.CollectingObserver;

class DatabaseTest {

	/**
	 * Two plain statements end in semicolons and two PL/SQL units end at a line holding only a
	 * slash; these are the shapes the splitter must tell apart.
	 */
	private static final String Script = """
			-- Box

			CREATE TABLE Box (
			    id NUMBER PRIMARY KEY,
			    name VARCHAR2(100));
			CREATE SEQUENCE BoxSeq;
			CREATE OR REPLACE PACKAGE BoxFacade AS
			    FUNCTION boxes RETURN NUMBER;
			END BoxFacade;
			/

			CREATE OR REPLACE PACKAGE BODY BoxFacade AS
			    FUNCTION boxes RETURN NUMBER IS
			    BEGIN
			        RETURN 0;
			    END;
			END BoxFacade;
			/
			""";

	private final CollectingObserver observer = new CollectingObserver();

	@Test
	void aScriptSplitsIntoPlainStatementsAndPLSQLUnits() {
		Vector<String> statements = Database.produceStatementSequence(Script);
		// Plain statements lose their trailing semicolon and the comment line before them. A
		// package unit keeps the semicolon after END and drops only the slash line.
		assertEquals(List.of("CREATE TABLE Box (\n    id NUMBER PRIMARY KEY,\n    name VARCHAR2(100))", "CREATE SEQUENCE BoxSeq",
				"CREATE OR REPLACE PACKAGE BoxFacade AS\n    FUNCTION boxes RETURN NUMBER;\nEND BoxFacade;"), statements.subList(0, 3));
		assertEquals(4, statements.size());
		assertTrue(statements.get(3).startsWith("CREATE OR REPLACE PACKAGE BODY BoxFacade AS\n") && statements.get(3).endsWith("RETURN 0;\n    END;\nEND BoxFacade;"));
	}

	@Test
	void withoutAConnectionTheDatabaseCannotBeUsed() throws Exception {
		// The static connection field is cleared through reflection, so the result does not depend
		// on an earlier connect in the same JVM.
		java.lang.reflect.Field connection = Database.class.getDeclaredField("connection");
		connection.setAccessible(true);
		connection.set(null, null);
		assertThrows(NotConnectedException.class, () -> Database.executeStatement("CREATE SEQUENCE BoxSeq", observer));
		assertThrows(NotConnectedException.class, () -> Database.executeStatementSequence(new Vector<String>(List.of("CREATE SEQUENCE BoxSeq")), observer));
		assertThrows(NotConnectedException.class, () -> Database.generateAllSchemaDeleteScript(observer));
		// The other three calls throw, while getTableNames returns an empty list. The observer
		// ends with exactly one message, the NotConnectedException text.
		assertTrue(Database.getTableNames(observer).isEmpty());
		assertEquals(List.of(new NotConnectedException().getMessage()), observer.messages);
	}

	@Test
	void aScriptRunsIntoTheDatabaseAndARefusalReachesTheObserver(@TempDir File schema) throws Exception {
		Database.connect("jdbc:standin:" + schema, "user", "password");
		Database.executeStatementSequence(Database.produceStatementSequence(Script), observer);
		// Four steps match the four statements of the split script.
		assertEquals(4, observer.steps);
		assertEquals(List.of("BOX"), Database.getTableNames(observer));
		assertEquals(List.of("BOXFACADE"), Database.getPackageNames(observer));
		assertTrue(Database.getPackageBodyText("BoxFacade", observer).contains("    BEGIN\n        RETURN 0;\n"));
		assertNull(Database.getPackageBodyText("Other", observer));
		// clearing drops the tables and sequences, not the packages
		assertEquals("DROP TABLE \"BOX\" CASCADE CONSTRAINTS PURGE;\nDROP SEQUENCE \"BOXSEQ\";\n", Database.generateAllSchemaDeleteScript(observer));
		// Passing the errors as the assertion message shows in a failure what the database
		// refused.
		assertTrue(observer.errors.isEmpty(), observer.errors.toString());

		Database.executeStatement("CREATE TABLE Box (\n    id NUMBER);", observer);
		assertEquals(1, observer.errors.size());
		// Box already exists, so this CREATE TABLE is refused. executeStatement does not throw; it
		// hands the observer an error text ending with the statement's first line.
		assertTrue(observer.errors.get(0).matches("ORA-00955: .*: CREATE TABLE Box \\("), observer.errors.get(0));
		// a sequence stops at the first statement the database refuses
		assertThrows(SQLException.class, () -> Database.executeStatementSequence(
				new Vector<String>(List.of("CREATE SEQUENCE BoxSeq", "CREATE SEQUENCE Later")), observer));
		// The repeated BoxSeq stops the sequence first, so Later is never created.
		assertFalse(Database.generateAllSchemaDeleteScript(observer).contains("LATER"));
	}
}
