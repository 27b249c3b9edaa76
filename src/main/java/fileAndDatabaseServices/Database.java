package fileAndDatabaseServices;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Pattern;

import selbeRex.GeneratorException;
import selbeRex.GeneratorObserver;

/**
 * The Oracle database the generated scripts and packages are executed in.
 * The connection name is the JDBC URL of the database (e.g. jdbc:oracle:thin:@//host:1521/service).
 */
public class Database {

	/** Kinds of schema objects that generateAllSchemaDeleteScript drops: the schema's tables and sequences (the packages,
	 * which the generation copies before it clears the old database, are replaced as they are generated). */
	private static final String[] DroppedKinds = {"TABLE", "SEQUENCE"};

	/** The beginning of a PL/SQL unit, which ends with a line holding only '/' in a script. */
	private static final Pattern PLSQLUnit = Pattern.compile(
			"(?i)(\\s*(--[^\\n]*|/\\*(?s:.*?)\\*/))*\\s*(CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(PACKAGE|PROCEDURE|FUNCTION|TRIGGER|TYPE)|DECLARE|BEGIN)\\b");

	/**
	 * The single shared connection: every statement and query goes through it, so connect()
	 * switches it for all callers at once.
	 */
	private static Connection connection;
	private static String connectionName;
	private static String userName;

	public static void connect(String connectionName, String user, String password) throws SQLException {
		// The old connection is closed only after the new one is open, so a failing connect leaves
		// the previous connection in use.
		Connection old = connection;
		connection = DriverManager.getConnection(connectionName, user, password);
		Database.connectionName = connectionName;
		userName = user;
		if (old != null)
			old.close();
	}

	/**
	 * Throws instead of returning null, so callers fail before they build a statement.
	 */
	private static Connection getConnection() throws NotConnectedException {
		if (connection == null)
			throw new NotConnectedException();
		return connection;
	}

	public static String getDatabaseConnectionName() {
		return connectionName;
	}

	public static String getDatabaseUserName() {
		return userName;
	}

	/** Executes the statement; an error of the database is sent to the observer. */
	public static void executeStatement(String statement, GeneratorObserver observer) throws NotConnectedException {
		try {
			execute(statement, observer);
		} catch (SQLException e) {
			// The error is reported, not rethrown, so the caller carries on after a refused
			// statement.
			observer.sendError(new GeneratorException(e.getMessage(), null, 0));
		}
	}

	/** Executes the statements one by one, a step each, and stops at the first one the database refuses. */
	public static void executeStatementSequence(Vector<String> statements, GeneratorObserver observer)
			throws NotConnectedException, SQLException {
		for (String statement : statements) {
			// A refused statement leaves the loop before step(), so the observer counts only the
			// statements that ran.
			execute(statement, observer);
			observer.step();
		}
	}

	private static void execute(String statement, GeneratorObserver observer) throws NotConnectedException, SQLException {
		String text = withoutTerminator(statement);
		// Only the first line is added to messages, to show which statement a warning or error
		// belongs to.
		String firstLine = text.split("\\R", 2)[0];
		try (Statement jdbcStatement = getConnection().createStatement()) {
			jdbcStatement.execute(text);
			if (jdbcStatement.getWarnings() != null)
				observer.sendMessage(jdbcStatement.getWarnings().getMessage().trim() + ": " + firstLine);
		} catch (SQLException e) {
			// Keeps the SQL state, error code and cause; only the message gains the statement's
			// first line.
			throw new SQLException(e.getMessage().trim() + ": " + firstLine, e.getSQLState(), e.getErrorCode(), e);
		}
	}

	private static boolean isPLSQLUnit(CharSequence statement) {
		return PLSQLUnit.matcher(statement).lookingAt();
	}

	/** The statement as JDBC takes it: a PL/SQL unit without its '/' line, a plain statement without its ';'. */
	private static String withoutTerminator(String statement) {
		// Removes a last line that holds only '/', e.g. "BEGIN x; END;\n/" becomes "BEGIN x;
		// END;".
		String text = statement.trim().replaceFirst("(^|\\R)[ \\t]*/$", "").trim();
		// A PL/SQL unit keeps its closing ';' because "END;" belongs to it; a plain statement
		// loses its ';'.
		return !isPLSQLUnit(text) && text.endsWith(";") ? text.substring(0, text.length() - 1).trim() : text;
	}

	/** Splits a script into its statements: a PL/SQL unit ends with a line holding only '/', a plain statement with ';'. */
	public static Vector<String> produceStatementSequence(String script) {
		Vector<String> statements = new Vector<String>();
		StringBuilder current = new StringBuilder();
		for (String line : script.split("\\R")) {
			String trimmed = line.trim();
			// Blank and comment lines before a statement are dropped; inside a statement they are
			// kept.
			if (current.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--")))
				continue;
			if (!trimmed.equals("/"))
				current.append(line).append('\n');
			// Inside a PL/SQL unit a ';' ends only an inner statement, so the unit runs on until
			// its '/' line; a plain statement ends at its first line ending in ';'.
			if (trimmed.equals("/") || (trimmed.endsWith(";") && !isPLSQLUnit(current))) {
				addStatement(statements, current);
			}
		}
		// Adds a last statement that has no terminator.
		addStatement(statements, current);
		return statements;
	}

	private static void addStatement(Vector<String> statements, StringBuilder current) {
		// Whitespace-only text is never added, so consecutive '/' lines produce no empty
		// statement.
		if (current.toString().trim().length() > 0)
			statements.add(withoutTerminator(current.toString()));
		current.setLength(0);
	}

	/** The first column of the query's rows; failures are sent to the observer. */
	private static Vector<String> query(String query, String parameter, GeneratorObserver observer) {
		Vector<String> result = new Vector<String>();
		try (PreparedStatement statement = getConnection().prepareStatement(query)) {
			// Queries without a '?' pass null and bind nothing.
			if (parameter != null)
				statement.setString(1, parameter);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next())
					result.add(rows.getString(1));
			}
		} catch (NotConnectedException e) {
			// Without a connection the result is empty and a message is sent instead of an
			// exception.
			observer.sendMessage(e.getMessage());
		} catch (SQLException e) {
			observer.sendError(new GeneratorException(e.getMessage(), null, 0));
		}
		return result;
	}

	private static Vector<String> getObjectNames(String kind, GeneratorObserver observer) {
		// generated = 'N' leaves out objects whose names the database made up itself.
		return query("SELECT object_name FROM user_objects WHERE object_type = ? AND generated = 'N'", kind, observer);
	}

	public static Vector<String> getTableNames(GeneratorObserver observer) {
		// Tables in the recycle bin (dropped = 'YES') are left out.
		return query("SELECT table_name FROM user_tables WHERE dropped = 'NO'", null, observer);
	}

	public static Vector<String> getPackageNames(GeneratorObserver observer) {
		return getObjectNames("PACKAGE", observer);
	}

	/** The source of the package body as the database keeps it, or null if there is none. */
	public static String getPackageBodyText(String packageName, GeneratorObserver observer) {
		// The name is upper-cased to match how the dictionary keeps unquoted names; each row is
		// one source line with its line end, so joining with "" restores the text.
		Vector<String> lines = query("SELECT text FROM user_source WHERE name = ? AND type = 'PACKAGE BODY' ORDER BY line",
				packageName.toUpperCase(), observer);
		return lines.isEmpty() ? null : String.join("", lines);
	}

	/** A script that drops the connected user's tables and sequences (DroppedKinds). */
	public static String generateAllSchemaDeleteScript(GeneratorObserver observer) throws NotConnectedException {
		// Called only for its exception: without a connection this throws rather than returning an
		// empty script.
		getConnection();
		StringBuilder script = new StringBuilder();
		for (String kind : DroppedKinds) {
			Vector<String> names = kind.equals("TABLE") ? getTableNames(observer) : getObjectNames(kind, observer);
			for (String name : names)
				script.append("DROP " + kind + " \"" + name + "\""
						+ (kind.equals("TABLE") ? " CASCADE CONSTRAINTS PURGE" : "") + ";\n");
		}
		return script.toString();
	}
}
