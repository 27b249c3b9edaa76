/*
 * Builds the per-class schema from the model. The static name methods are also called by the
 * package body, objectExists and delete script generators, so those generators address exactly the
 * tables and sequences created here, and a name change here changes them all together.
 */
package selbeRex;

import java.util.Vector;

import model.Field;
import model.Model;
import model.NameStructure;

/** One table for each persistent class holding its own fields, one sequence for each hierarchy and one table for each many field. */
public class OracleHierarchySchemaGenerator extends OracleSchemaGenerator {

	private static final NameStructure TableSuffix = new NameStructure("Tab");
	private static final NameStructure SequenceSuffix = new NameStructure("Seq");
	private static final String EntryTableSuffix = "Lst";

	public OracleHierarchySchemaGenerator(Model model, boolean withTables, boolean oldScriptExists, boolean incrementalGeneration) {
		super(model, withTables, oldScriptExists, incrementalGeneration);
	}

	protected static String generateTableName(model.Class clss) {
		return clss.getName().concat(TableSuffix).getShortName();
	}

	/** The sequence of the hierarchy of clss. */
	protected static String generateSequenceName(model.Class clss) {
		// Every class of a hierarchy maps to the one sequence named after the hierarchy's first
		// class.
		return getHierarchy(clss).firstElement().getName().concat(SequenceSuffix).getShortName();
	}

	protected static String generateEntryTableName(Field field) {
		return generateColumnName(field) + EntryTableSuffix;
	}

	protected void generateSequences() {
		for (model.Class current : getPersistentClasses(model)) {
			if (current.isRootClass()) {
				generateSequence(generateSequenceName(current));
			}
		}
	}

	protected void generateTables() {
		for (model.Class current : getPersistentClasses(model)) {
			Vector<String> columns = new Vector<String>();
			Vector<String> entryTables = new Vector<String>();
			columns.add("id NUMBER PRIMARY KEY");
			if (current.isRootClass()) {
				// Only root tables get the Cls column, which objectExists matches against and the
				// first insert of a new object fills.
				columns.add("Cls NUMBER");
			}
			for (Field field : current.getOwnReachableFields(true, false)) {
				int kind = getKind(field);
				// A many field gets no column but its own entry table, whose rows point from the
				// owner id (frm) to a target id and class.
				if (kind == EntriesKind) {
					entryTables.add(generateEntryTableName(field));
				} else {
					columns.add(generateColumnName(field) + " " + ColumnTypes[kind]);
					// A reference takes a second column, the column name plus ClassIdSuffix,
					// holding the target's class number.
					if (kind == ReferenceKind) {
						columns.add(generateColumnName(field) + ClassIdSuffix + " NUMBER");
					}
				}
			}
			generateTable(generateTableName(current), columns.toArray(new String[0]));
			for (String entryTable : entryTables) {
				generateTable(entryTable, "id NUMBER PRIMARY KEY", "frm NUMBER", "toId NUMBER", "toCls NUMBER");
			}
		}
	}
}
