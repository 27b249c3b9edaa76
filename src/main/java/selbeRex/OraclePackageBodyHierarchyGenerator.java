/*
 * Supplies generateUnit with SQL for per-class tables: one object spans one row per class of its
 * hierarchy, all with the same id, so reads join those rows and inserts write each of them.
 */
package selbeRex;

import java.util.Vector;

import model.Field;

/** The package body working on the tables of the class hierarchy (see OracleHierarchySchemaGenerator). */
public class OraclePackageBodyHierarchyGenerator extends OraclePackageGenerator implements OraclePackageGenerator.Storage {

	public OraclePackageBodyHierarchyGenerator(model.Class clss) {
		super(clss);
	}

	protected void generatePackage() {
		generateUnit(this);
	}

	public String getObjectTable() {
		return OracleHierarchySchemaGenerator.generateTableName(hierarchy.firstElement());
	}

	public String getSequence() {
		return OracleHierarchySchemaGenerator.generateSequenceName(clss);
	}

	public String getFromWhere() {
		String tables = "";
		String joins = "";
		// Example: a three-class hierarchy gives FROM <table0> t0, <table1> t1, <table2> t2 WHERE
		// t1.id = t0.id AND t2.id = t0.id AND; the text always ends in WHERE or AND, so a
		// condition must follow.
		for (int i = 0; i < hierarchy.size(); i++) {
			tables += (i == 0 ? "" : ", ") + OracleHierarchySchemaGenerator.generateTableName(hierarchy.get(i)) + " t" + i;
			joins += i == 0 ? "" : "t" + i + ".id = t0.id AND ";
		}
		return " FROM " + tables + " WHERE " + joins;
	}

	public String getValue(Field field, boolean classId) {
		// The alias index is the position of the field's declaring class in hierarchy, matching
		// the aliases of getFromWhere.
		return "t" + hierarchy.indexOf(field.getContainingType()) + "." + OracleSchemaGenerator.generateColumnName(field)
				+ (classId ? OracleSchemaGenerator.ClassIdSuffix : "");
	}

	public String getNew(Vector<Field> fields, Vector<String> values) {
		String result = "";
		for (int i = 0; i < hierarchy.size(); i++) {
			String columns = i == 0 ? "id, Cls" : "id";
			String columnValues = i == 0 ? "result, " + clss.getNo() : "result";
			for (int j = 0; j < fields.size(); j++) {
				// Each field goes to the insert of its declaring class' table; a class without own
				// fields still gets an id-only row, so the join finds it.
				if (hierarchy.indexOf(fields.get(j).getContainingType()) == i) {
					columns += ", " + OracleSchemaGenerator.generateColumnName(fields.get(j));
					columnValues += ", " + values.get(j);
				}
			}
			result += (i == 0 ? "" : "\n") + "INSERT INTO " + OracleHierarchySchemaGenerator.generateTableName(hierarchy.get(i))
					+ " (" + columns + ") VALUES (" + columnValues + ");";
		}
		return result;
	}

	public String getSet(Field field, String objectId, String value) {
		String column = OracleSchemaGenerator.generateColumnName(field);
		// For a reference, value is a prefix: value v sets the column to vId and the class column
		// to vCls.
		String assignment = OracleSchemaGenerator.getKind(field) == OracleSchemaGenerator.ReferenceKind
				? column + " = " + value + "Id, " + column + OracleSchemaGenerator.ClassIdSuffix + " = " + value + "Cls"
				: column + " = " + value;
		return "UPDATE " + OracleHierarchySchemaGenerator.generateTableName(clss) + " SET " + assignment + " WHERE id = " + objectId + ";";
	}

	public String getAdd(Field field) {
		// The entry id is drawn from the hierarchy's sequence and returned, so getRemove can later
		// delete that row by entryId.
		return "SELECT " + getSequence() + ".NEXTVAL INTO result FROM DUAL;\nINSERT INTO " + OracleHierarchySchemaGenerator.generateEntryTableName(field)
				+ " (id, frm, toId, toCls) VALUES (result, objId, valId, valCls);\nRETURN result;";
	}

	public String getRemove(Field field) {
		return "DELETE FROM " + OracleHierarchySchemaGenerator.generateEntryTableName(field) + " WHERE id = entryId;";
	}

	public String getEntries(Field field) {
		return "OPEN result FOR SELECT toId, toCls, id FROM " + OracleHierarchySchemaGenerator.generateEntryTableName(field)
				+ " WHERE frm = objId ORDER BY id;\nRETURN result;";
	}
}
