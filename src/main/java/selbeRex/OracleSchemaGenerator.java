package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/** Generates the tables and sequences of the persistent classes (or, for the delete scripts, their drops). */
public abstract class OracleSchemaGenerator extends Printer {

	/** Kinds of stored fields: index into ColumnTypes and ParameterTypes. */
	protected static final int NumberKind = 0;
	protected static final int StringKind = 1;
	protected static final int TextKind = 2;
	protected static final int DateKind = 3;
	protected static final int TimestampKind = 4;
	/** A reference to one object, stored as object id and class id. */
	protected static final int ReferenceKind = 5;
	/** A many or map field, stored as list entries. */
	protected static final int EntriesKind = 6;

	protected static final String[] ColumnTypes = {"NUMBER", "VARCHAR2(2000)", "CLOB", "DATE", "TIMESTAMP", "NUMBER"};
	protected static final String[] ParameterTypes = {"NUMBER", "VARCHAR2", "CLOB", "DATE", "TIMESTAMP", "NUMBER"};
	/** Suffix of the column holding the class id of an object-valued field. */
	protected static final String ClassIdSuffix = "Cls";

	protected Model model;
	private boolean withTables;
	private boolean oldScriptExists;
	private boolean incrementalGeneration;
	private boolean drop = false;

	protected OracleSchemaGenerator(Model model, boolean withTables, boolean oldScriptExists, boolean incrementalGeneration) {
		this.model = model;
		this.withTables = withTables;
		this.oldScriptExists = oldScriptExists;
		this.incrementalGeneration = incrementalGeneration;
	}

	/** Without clearing the whole database (incremental generation) the tables of the last generation are dropped first. */
	public String generate() throws IOException {
		reset();
		if (incrementalGeneration && oldScriptExists) {
			result.append(FileManagement.openFile(new File(FileManagement.getLastOracleTarget(), GeneratorConstants.DeleteScriptTablesOnlyName + ".sql")));
		}
		generateSequences();
		if (withTables) {
			generateTables();
		}
		return result.toString();
	}

	/** The drops of the tables and sequences that generate() creates. */
	protected String generateDrops() {
		drop = true;
		reset();
		generateTables();
		generateSequences();
		return result.toString();
	}

	protected abstract void generateSequences();

	protected abstract void generateTables();

	protected void generateSequence(String name) {
		append((drop ? "DROP" : "CREATE") + " SEQUENCE " + name + ";");
		newline();
	}

	protected void generateTable(String name, String... columns) {
		if (drop) {
			append("DROP TABLE " + name + ";");
			newline();
			return;
		}
		append("CREATE TABLE " + name + " (");
		pushStandardTab();
		for (int i = 0; i < columns.length; i++) {
			newline();
			append(columns[i] + (i < columns.length - 1 ? "," : ""));
		}
		popTabAndNewline();
		append(");");
		newline();
	}

	public static NameStructure generateFieldName(NameStructure fieldName, NameStructure className) {
		return className.concat(fieldName.firstToUpperCase());
	}

	/** The column (or attribute) name of the field in Oracle. */
	protected static String generateColumnName(Field field) {
		return generateFieldName(field.getName(), field.getContainingType().getName()).getShortName();
	}

	protected static Vector<model.Class> getPersistentClasses(Model model) {
		Vector<model.Class> result = new Vector<model.Class>();
		Iterator<Type> classes = model.getPersistentClasses().iterator();
		while (classes.hasNext()) {
			result.add((model.Class) classes.next());
		}
		return result;
	}

	/** The classes from the root of the hierarchy down to clss. */
	protected static Vector<model.Class> getHierarchy(model.Class clss) {
		Vector<model.Class> result = clss.isRootClass() ? new Vector<model.Class>() : getHierarchy(clss.getExtension().getDefinition());
		result.add(clss);
		return result;
	}

	protected static int getKind(Field field) {
		final int[] kind = new int[1];
		field.getType().accept(new TypeReferenceVisitor() {
			public void handleIntegerTypeReference(IntegerTypeReference reference) {
				kind[0] = NumberKind;
			}

			public void handleFractionTypeReference(FractionTypeReference reference) {
				kind[0] = StringKind;
			}

			public void handleStringTypeReference(StringTypeReference reference) {
				kind[0] = StringKind;
			}

			public void handleTextTypeReference(TextTypeReference reference) {
				kind[0] = TextKind;
			}

			public void handleDateTypeReference(DateTypeReference reference) {
				kind[0] = DateKind;
			}

			public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
				kind[0] = TimestampKind;
			}

			public void handleUserTypeReference(UserTypeReference reference) {
				kind[0] = ReferenceKind;
			}

			public void handleObserveManyReference(ObserveManyReference reference) {
				kind[0] = ReferenceKind;
			}

			public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
				kind[0] = EntriesKind;
			}

			public void handleUserTypeReferenceMap(UserTypeReferenceMap reference) {
				kind[0] = EntriesKind;
			}
		});
		return kind[0];
	}
}
