package selbeRex;

import java.util.Vector;

import model.Field;
import model.NameStructure;

/**
 * Generates the package specification or body of the facade of a persistent class,
 * whose operations the generated Java facade calls.
 */
public abstract class OraclePackageGenerator extends Printer {

	/** The statements of the package body that depend on how the objects are stored. */
	protected interface Storage {
		/** The table holding id and Cls of every object of the class. */
		String getObjectTable();

		String getSequence();

		/** " FROM ... WHERE " followed by the joins, each ending with " AND "; t0 is the object table. */
		String getFromWhere();

		/** The value stored for the field (or its class id) of the object t0. */
		String getValue(Field field, boolean classId);

		/** Stores the new object with id "result" and the given values of the given stored fields. */
		String getNew(Vector<Field> fields, Vector<String> values);

		/** Sets the field of the object to the value; for an object-valued field value + "Id" and value + "Cls" are its id and class id. */
		String getSet(Field field, String objectId, String value);

		String getAdd(Field field);

		String getRemove(Field field);

		String getEntries(Field field);
	}

	private static final NameStructure NewPrefix = new NameStructure("new");
	private static final NameStructure DelayedNewPrefix = new NameStructure("newDelayed");
	private static final NameStructure GetPrefix = new NameStructure("get");
	private static final NameStructure TheGetterPrefix = new NameStructure("getThe");
	private static final NameStructure IndexSeparator = new NameStructure("By");
	private static final NameStructure SetSuffix = new NameStructure("Set");

	protected model.Class clss;
	/** The classes from the root of the hierarchy down to clss. */
	protected Vector<model.Class> hierarchy;
	private Storage storage;

	protected OraclePackageGenerator(model.Class clss) {
		this.clss = clss;
		this.hierarchy = OracleSchemaGenerator.getHierarchy(clss);
	}

	public static NameStructure generateFacadeName(NameStructure className) {
		return className.concat(JavaFacadeGenerator.FacadeSuffix);
	}

	public static NameStructure generateNewName(NameStructure className) {
		return NewPrefix.concat(className);
	}

	public static NameStructure generateDelayedNewName(NameStructure className) {
		return DelayedNewPrefix.concat(className);
	}

	public static NameStructure generateTheGetterName(NameStructure className) {
		return TheGetterPrefix.concat(className);
	}

	public static NameStructure generateGeneralGetterName(NameStructure className) {
		return GetPrefix.concat(className);
	}

	public static NameStructure generateIndexedGetterName(NameStructure className, NameStructure fieldName) {
		return GetPrefix.concat(className).concat(IndexSeparator).concat(fieldName.firstToUpperCase());
	}

	public static NameStructure generateSetterName(NameStructure fieldName) {
		return fieldName.concat(SetSuffix);
	}

	public String generate() {
		reset();
		generatePackage();
		return result.toString();
	}

	protected abstract void generatePackage();

	/** Generates the specification if storage is null, else the body. */
	protected void generateUnit(Storage storage) {
		this.storage = storage;
		String name = generateFacadeName(clss.getName()).getShortName();
		append("CREATE OR REPLACE PACKAGE " + (storage == null ? "" : "BODY ") + name + " AS");
		pushStandardTab();
		if (storage != null) {
			newline();
			append(JavaTypesGenerator.ProtectedPartBeginNew);
			newline();
			append(JavaTypesGenerator.ProtectedPartEndNew);
		}
		generateOperations();
		popTabAndNewline();
		append("END " + name + ";");
		newline();
		append("/");
		newline();
	}

	private void generateOperations() {
		NameStructure className = clss.getName();
		if (clss.isRootClass() && generateHead("FUNCTION getClass(objId NUMBER) RETURN NUMBER")) {
			generateBody("SELECT Cls INTO result FROM " + storage.getObjectTable() + " WHERE id = objId;", "RETURN result;");
		}
		if (!clss.isAbstract()) {
			String nulls = generateNew();
			if (generateHead("FUNCTION " + generateDelayedNewName(className).getShortName() + " RETURN NUMBER")) {
				generateBody("SELECT " + storage.getSequence() + ".NEXTVAL INTO result FROM DUAL;", "RETURN result;");
			}
			generateGeneralGetter();
			if (clss.isSingleton() && generateHead("FUNCTION " + generateTheGetterName(className).getShortName() + " RETURN NUMBER")) {
				generateBody("SELECT MIN(id) INTO result FROM " + storage.getObjectTable() + " WHERE Cls = " + clss.getNo() + ";",
						"IF result IS NULL THEN\n    result := -" + generateNewName(className).getShortName() + "(" + nulls + "-1);\nEND IF;",
						"RETURN result;");
			}
		}
		for (Field current : clss.getOwnReachableFields(true, false)) {
			if (current.isIndexed()) {
				generateIndexedGetter(current);
			}
		}
		for (Field current : clss.getOwnReachableFields(true, false)) {
			generateFieldOperations(current);
		}
	}

	/** Appends the head (and in the body the declaration of a function's result); true if the body follows. */
	private boolean generateHead(String head) {
		newline();
		if (storage == null) {
			append(head + ";");
			return false;
		}
		newline();
		append(head + " IS");
		if (head.startsWith("FUNCTION")) {
			pushStandardTabAndNewline();
			append("result " + head.substring(head.lastIndexOf(" RETURN ") + 8) + ";");
			popTab();
		}
		return true;
	}

	/** Appends the statements, whose lines are separated by "\n". */
	private void generateBody(String... statements) {
		newline();
		append("BEGIN");
		pushStandardTab();
		for (String statement : statements) {
			for (String line : statement.split("\n")) {
				newline();
				append(line);
			}
		}
		popTabAndNewline();
		append("END;");
	}

	/** Generates the creation with the base fields of the hierarchy as parameters; returns a NULL argument for each. */
	private String generateNew() {
		String parameters = "";
		String nulls = "";
		Vector<Field> fields = new Vector<Field>();
		Vector<String> values = new Vector<String>();
		int count = 0;
		for (model.Class current : hierarchy) {
			for (Field field : current.getOwnReachableFields(true, false)) {
				if (field.getType().isBaseTypeReference()) {
					String parameter = "p" + ++count;
					parameters += generateParameter(field, parameter) + ", ";
					nulls += "NULL, ";
					fields.add(field);
					values.add(parameter);
				}
			}
		}
		if (generateHead("FUNCTION " + generateNewName(clss.getName()).getShortName() + "(" + parameters + "createMinusStorePlus NUMBER) RETURN NUMBER")) {
			generateBody("IF createMinusStorePlus > 0 THEN\n    result := createMinusStorePlus;\nELSE\n    SELECT " + storage.getSequence()
					+ ".NEXTVAL INTO result FROM DUAL;\nEND IF;", storage.getNew(fields, values), "RETURN result;");
		}
		return nulls;
	}

	/** One row with the fields of the constructor (one column each, two for an object: id and class id) and the id. */
	private void generateGeneralGetter() {
		if (!generateHead("FUNCTION " + generateGeneralGetterName(clss.getName()).getShortName() + "(objId NUMBER) RETURN SYS_REFCURSOR")) {
			return;
		}
		String columns = "";
		for (model.Class current : hierarchy) {
			for (Field field : current.getOwnReachableFields(true, false)) {
				if (field.getType().isNotManyOrMap()) {
					String column = OracleSchemaGenerator.generateColumnName(field);
					columns += "\n    " + storage.getValue(field, false) + " " + column + ",";
					if (!field.getType().isBaseTypeReference()) {
						columns += "\n    " + storage.getValue(field, true) + " " + column + OracleSchemaGenerator.ClassIdSuffix + ",";
					}
				}
			}
		}
		generateBody("OPEN result FOR SELECT" + columns + "\n    t0.id" + storage.getFromWhere() + "t0.id = objId;", "RETURN result;");
	}

	/** The objects (id, class id) whose field matches, as in the secondary field if the field's modifier names one. */
	private void generateIndexedGetter(Field field) {
		Field secondary = field.getModifier().hasName(4) ? clss.getAllReachableFields(true, false).get(field.getModifier().getName(4).getLongName()) : null;
		String parameters = generateParameter(field, "val") + (secondary == null ? "" : ", " + generateParameter(secondary, "sec"));
		if (generateHead("FUNCTION " + generateIndexedGetterName(clss.getName(), field.getName()).getShortName() + "(" + parameters + ") RETURN SYS_REFCURSOR")) {
			generateBody("OPEN result FOR SELECT t0.id, t0.Cls" + storage.getFromWhere() + generateCondition(field, "val")
					+ (secondary == null ? "" : " AND " + generateCondition(secondary, "sec")) + ";", "RETURN result;");
		}
	}

	private void generateFieldOperations(Field field) {
		String name = field.getName().getShortName();
		if (OracleSchemaGenerator.getKind(field) != OracleSchemaGenerator.EntriesKind) {
			if (generateHead("PROCEDURE " + generateSetterName(field.getName()).getShortName() + "(objId NUMBER, " + generateParameter(field, "val") + ")")) {
				generateBody(storage.getSet(field, "objId", "val"));
			}
			return;
		}
		if (generateHead("FUNCTION " + name + "Add(objId NUMBER, valId NUMBER, valCls NUMBER) RETURN NUMBER")) {
			generateBody(storage.getAdd(field));
		}
		if (generateHead("PROCEDURE " + name + "Rem(entryId NUMBER)")) {
			generateBody(storage.getRemove(field));
		}
		if (generateHead("FUNCTION " + name + "Get(objId NUMBER) RETURN SYS_REFCURSOR")) {
			generateBody(storage.getEntries(field));
		}
	}

	private static String generateParameter(Field field, String name) {
		int kind = OracleSchemaGenerator.getKind(field);
		return kind == OracleSchemaGenerator.ReferenceKind ? name + "Id NUMBER, " + name + "Cls NUMBER" : name + " " + OracleSchemaGenerator.ParameterTypes[kind];
	}

	private String generateCondition(Field field, String name) {
		int kind = OracleSchemaGenerator.getKind(field);
		if (kind == OracleSchemaGenerator.ReferenceKind) {
			return storage.getValue(field, false) + " = " + name + "Id";
		}
		return storage.getValue(field, false) + (kind == OracleSchemaGenerator.StringKind || kind == OracleSchemaGenerator.TextKind ? " LIKE " : " = ") + name;
	}
}
