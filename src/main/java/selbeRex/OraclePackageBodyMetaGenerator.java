/*
 * Supplies generateUnit with SQL for the generic tables: an object is one row of the object table
 * and each field a row of the attribute table keyed by object and column name, read by subqueries
 * and written through ObjectFacade calls.
 */
package selbeRex;

import java.util.Vector;

import model.Field;

/** The package body working on the generic object tables (see OracleMetaSchemaGenerator) through the ObjectFacade package. */
public class OraclePackageBodyMetaGenerator extends OraclePackageGenerator implements OraclePackageGenerator.Storage {

	/** The ObjectFacade procedure setting an attribute of each kind (index as in OracleSchemaGenerator.ColumnTypes). */
	private static final String[] Setters = {"setNumber", "setString", "setText", "setDate", "setTimestamp", "setObject"};

	public OraclePackageBodyMetaGenerator(model.Class clss) {
		super(clss);
	}

	protected void generatePackage() {
		generateUnit(this);
	}

	private static String generateObjectFacadeCall(String operation, String objectId, Field field, String arguments) {
		// Example: operation setString, object id result, a field with column name N and arguments
		// ", v" give <ObjectFacade>.setString(result, 'N', v);
		return GeneratorConstants.ObjectFacadeName.getShortName() + "." + operation + "(" + objectId + ", '" + OracleSchemaGenerator.generateColumnName(field) + "'" + arguments + ");";
	}

	public String getObjectTable() {
		return OracleMetaSchemaGenerator.ObjectTableName;
	}

	public String getSequence() {
		return OracleMetaSchemaGenerator.SequenceName;
	}

	public String getFromWhere() {
		return " FROM " + OracleMetaSchemaGenerator.ObjectTableName + " t0 WHERE ";
	}

	public String getValue(Field field, boolean classId) {
		// The field's kind indexes AttributeColumns, or refCls is read when classId is set; a
		// missing attribute row makes the subquery NULL.
		return "(SELECT a." + (classId ? OracleMetaSchemaGenerator.AttributeClassColumn : OracleMetaSchemaGenerator.AttributeColumns[OracleSchemaGenerator.getKind(field)])
				+ " FROM " + OracleMetaSchemaGenerator.AttributeTableName + " a WHERE a.obj = t0.id AND a.nm = '" + OracleSchemaGenerator.generateColumnName(field) + "')";
	}

	public String getNew(Vector<Field> fields, Vector<String> values) {
		// fields and values pair by index, each pair becoming one setter call on the new id.
		String result = "INSERT INTO " + OracleMetaSchemaGenerator.ObjectTableName + " (id, Cls) VALUES (result, " + clss.getNo() + ");";
		for (int i = 0; i < fields.size(); i++) {
			result += "\n" + getSet(fields.get(i), "result", values.get(i));
		}
		return result;
	}

	public String getSet(Field field, String objectId, String value) {
		int kind = OracleSchemaGenerator.getKind(field);
		String arguments = kind == OracleSchemaGenerator.ReferenceKind ? ", " + value + "Id, " + value + "Cls" : ", " + value;
		return generateObjectFacadeCall(Setters[kind], objectId, field, arguments);
	}

	public String getAdd(Field field) {
		// Here ObjectFacade.addEntry supplies the returned entry id instead of a sequence read in
		// this body.
		return "RETURN " + generateObjectFacadeCall("addEntry", "objId", field, ", valId, valCls");
	}

	public String getRemove(Field field) {
		// The entry id alone suffices, as the entries of all fields share one table keyed by id.
		return GeneratorConstants.ObjectFacadeName.getShortName() + ".removeEntry(entryId);";
	}

	public String getEntries(Field field) {
		return "RETURN " + generateObjectFacadeCall("getEntries", "objId", field, "");
	}
}
