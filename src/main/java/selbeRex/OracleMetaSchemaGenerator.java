package selbeRex;

import model.Model;

/**
 * Generic tables for the objects of all classes: the objects with their class ids, their attributes by name
 * and the entries of their many fields; the ObjectFacade package works on them.
 */
public class OracleMetaSchemaGenerator extends OracleSchemaGenerator {

	protected static final String ObjectTableName = "Obj";
	protected static final String AttributeTableName = "Att";
	protected static final String EntryTableName = "Ent";
	protected static final String SequenceName = "ObjSeq";
	/** The attribute column holding a value of each kind (index as in ColumnTypes). */
	protected static final String[] AttributeColumns = {"numVal", "strVal", "txtVal", "dtVal", "tsVal", "refId"};
	protected static final String AttributeClassColumn = "refCls";

	public OracleMetaSchemaGenerator(Model model, boolean withTables, boolean oldScriptExists, boolean incrementalGeneration) {
		super(model, withTables, oldScriptExists, incrementalGeneration);
	}

	protected void generateSequences() {
		generateSequence(SequenceName);
	}

	protected void generateTables() {
		generateTable(ObjectTableName, "id NUMBER PRIMARY KEY", "Cls NUMBER");
		String[] attributeColumns = new String[AttributeColumns.length + 4];
		attributeColumns[0] = "obj NUMBER";
		attributeColumns[1] = "nm VARCHAR2(128)";
		for (int i = 0; i < AttributeColumns.length; i++) {
			attributeColumns[i + 2] = AttributeColumns[i] + " " + ColumnTypes[i];
		}
		attributeColumns[AttributeColumns.length + 2] = AttributeClassColumn + " NUMBER";
		attributeColumns[AttributeColumns.length + 3] = "PRIMARY KEY (obj, nm)";
		generateTable(AttributeTableName, attributeColumns);
		generateTable(EntryTableName, "id NUMBER PRIMARY KEY", "frm NUMBER", "nm VARCHAR2(128)", "toId NUMBER", "toCls NUMBER");
	}
}
