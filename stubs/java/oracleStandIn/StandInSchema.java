// A stand-in for an Oracle server, not the real thing: one schema kept in a folder, one file for each table, sequence,
// package and package body that executed statements create. It reads CREATE [OR REPLACE] and DROP of these, ALTER TABLE, and
// answers SELECTs on user_objects, user_tables and user_source; any other statement is refused with an SQLException.
package oracleStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInSchema {

	private static final List<String> Kinds = List.of("TABLE", "SEQUENCE", "PACKAGE", "PACKAGE BODY");
	private static final List<String> PLSQLKinds = List.of("PACKAGE", "PACKAGE BODY");
	private static final Map<String, List<String>> Views = Map.of(
			"USER_OBJECTS", List.of("OBJECT_NAME", "OBJECT_TYPE", "GENERATED"),
			"USER_TABLES", List.of("TABLE_NAME", "DROPPED"),
			"USER_SOURCE", List.of("NAME", "TYPE", "LINE", "TEXT"));

	private static final Pattern Comments = Pattern.compile("(?s)(\\s*(--[^\\n]*|/\\*.*?\\*/))*\\s*");
	private static final Pattern Definition = Pattern.compile(
			"(?is)(CREATE(\\s+OR\\s+REPLACE)?|ALTER|DROP)\\s+(PACKAGE\\s+BODY|\\w+)\\s+(\"[^\"]+\"|[a-z][\\w$#]*)(.*)");
	private static final Pattern Select = Pattern.compile(
			"(?is)SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?(?:\\s+ORDER\\s+BY\\s+(\\w+))?");
	private static final Pattern Condition = Pattern.compile("(?s)(\\w+)\\s*=\\s*('[^']*'|\\?)");

	private final File folder;

	StandInSchema(File folder) throws SQLException {
		this.folder = folder;
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new SQLException("The Oracle stand-in cannot keep a schema in " + folder);
	}

	void execute(String statement) throws SQLException {
		String text = Comments.matcher(statement).replaceFirst("").trim();
		Matcher definition = Definition.matcher(text);
		if (!definition.matches())
			throw refused();
		String verb = definition.group(1).toUpperCase().replaceAll("\\s+", " ");
		String kind = definition.group(3).toUpperCase().replaceAll("\\s+", " ");
		String name = definition.group(4).startsWith("\"") ? definition.group(4).replace("\"", "") : definition.group(4).toUpperCase();
		boolean plsql = PLSQLKinds.contains(kind);
		boolean create = verb.startsWith("CREATE");
		if (!Kinds.contains(kind) || (verb.endsWith("REPLACE") && !plsql) || (verb.equals("ALTER") && !kind.equals("TABLE"))
				|| (kind.equals("TABLE") && create && !definition.group(5).trim().startsWith("(")))
			throw refused();
		if (text.endsWith(";") != (create && plsql))
			throw new SQLException(create && plsql ? "PLS-00103: Encountered the symbol \"end-of-file\"" : "ORA-00911: invalid character");
		File file = file(kind, name);
		String holder = create ? holder(kind, name) : null;
		if (holder != null && !(holder.equals(kind) && verb.endsWith("REPLACE")))
			throw new SQLException("ORA-00955: name is already used by an existing object: " + name);
		if (create ? kind.endsWith("BODY") && !file(kind.replace(" BODY", ""), name).exists() : !file.exists())
			throw new SQLException("ORA-04043: object " + name + " does not exist");
		String source = plsql ? text.substring(definition.start(3)) : text;
		try {
			if (verb.equals("DROP")) {
				Files.delete(file.toPath());
				Files.deleteIfExists(file(kind + " BODY", name).toPath());
			} else {
				Files.createDirectories(file.getParentFile().toPath());
				// An ALTER TABLE only appends its text to the table's file, and a CREATE is stored
				// as written without checks: Oracle checks the clauses of an ALTER and compiles
				// each package or body, recording compile errors in USER_ERRORS, while this stub
				// neither checks nor compiles anything.
				Files.writeString(file.toPath(), create ? source : Files.readString(file.toPath()) + "\n" + source);
			}
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		}
	}

	/** The kind of the object that holds the name already, if any (a body shares its name only with other bodies). */
	private String holder(String kind, String name) {
		for (String other : kind.endsWith("BODY") ? List.of(kind) : Kinds)
			if ((other.equals(kind) || !other.endsWith("BODY")) && file(other, name).exists())
				return other;
		return null;
	}

	private File file(String kind, String name) {
		return new File(new File(this.folder, kind), name);
	}

	List<String[]> query(String query, Map<Integer, String> parameters) throws SQLException {
		Matcher select = Select.matcher(query.trim());
		if (!select.matches())
			throw refused();
		String view = select.group(2).toUpperCase();
		if (!Views.containsKey(view))
			throw new SQLException("ORA-00942: table or view does not exist: " + view);
		List<String> columns = Views.get(view);
		List<String[]> rows = rows(view);
		int parameter = 0;
		if (select.group(3) != null)
			for (String condition : select.group(3).split("(?i)\\s+AND\\s+")) {
				Matcher comparison = Condition.matcher(condition.trim());
				if (!comparison.matches())
					throw refused();
				int column = column(columns, comparison.group(1));
				String value = comparison.group(2).equals("?") ? parameters.get(++parameter) : comparison.group(2).replace("'", "");
				rows.removeIf(row -> !row[column].equals(value));
			}
		if (select.group(4) != null) {
			int column = column(columns, select.group(4));
			rows.sort(Comparator.comparing(row -> row[column].matches("\\d+") ? String.format("%20s", row[column]) : row[column]));
		}
		List<String[]> result = new ArrayList<>();
		String[] selected = select.group(1).split(",");
		for (String[] row : rows) {
			String[] values = new String[selected.length];
			for (int i = 0; i < selected.length; i++)
				values[i] = row[column(columns, selected[i])];
			result.add(values);
		}
		return result;
	}

	private static int column(List<String> columns, String name) throws SQLException {
		int column = columns.indexOf(name.trim().toUpperCase());
		if (column < 0)
			throw new SQLException("ORA-00904: invalid identifier: " + name.trim());
		return column;
	}

	/** The rows of a dictionary view, made from the files of the schema. */
	private List<String[]> rows(String view) throws SQLException {
		List<String[]> rows = new ArrayList<>();
		for (String kind : Kinds) {
			String[] names = new File(this.folder, kind).list();
			Arrays.sort(names = names == null ? new String[0] : names);
			for (String name : names)
				if (view.equals("USER_OBJECTS"))
					rows.add(new String[] {name, kind, "N"});
				else if (view.equals("USER_TABLES") && kind.equals("TABLE"))
					rows.add(new String[] {name, "NO"});
				else if (view.equals("USER_SOURCE") && PLSQLKinds.contains(kind)) {
					String[] lines = read(file(kind, name)).split("(?<=\n)");
					for (int line = 0; line < lines.length; line++)
						rows.add(new String[] {name, kind, String.valueOf(line + 1), lines[line]});
				}
		}
		return rows;
	}

	private static String read(File file) throws SQLException {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		}
	}

	private static SQLException refused() {
		return new SQLException("ORA-00900: invalid SQL statement (the Oracle stand-in cannot read it)");
	}
}
