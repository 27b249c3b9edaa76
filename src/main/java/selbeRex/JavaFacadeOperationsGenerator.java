/*
 * Produces the Java text of a class facade's public methods: creation, retrieval, class lookup,
 * setters, list entry operations and indexed searches. Every method is framed by head and tail,
 * which, unless fake, wrap the body in a try that turns SQLException into the persistence
 * exception. In the JDBC mode, prepare writes a callable statement for a function or procedure of
 * the class' Oracle package. The nested Jdbc visitor chooses how each value is bound, and
 * generateNumberResult and generateCursorResult read the result back. In fake mode, ids come from
 * the root facade's getNextId and objects exist only in the Cache. All output accumulates in the
 * inherited result buffer that generate returns.
 */
package selbeRex;

import java.util.Iterator;
import java.util.Vector;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.SystemType;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/**
 * Generates the operations of a class' Java facade: creation, retrieval, class lookup,
 * field setters, list entries and searches. The facade calls the functions of the class'
 * Oracle package or, if fake, keeps all objects in the cache.
 */
public class JavaFacadeOperationsGenerator extends Printer {

	private model.Class clss;
	/**
	 * Chooses cache-only or JDBC code in every generator and decides whether head and tail emit
	 * the try and catch.
	 */
	private boolean fake;
	/**
	 * Used only by generateGetClass, which then calls the object facade's getClass instead of this
	 * class' package.
	 */
	private boolean meta;
	/**
	 * Qualifies every function name in prepare that has no dot of its own.
	 */
	private String packageName;
	private String abstractName;
	/**
	 * Name of the id parameter in the generated methods: the class name followed by Id.
	 */
	private String idName;

	public JavaFacadeOperationsGenerator(model.Class clss, boolean fake, boolean meta, boolean forDebug) {
		this.clss = clss;
		this.fake = fake;
		this.meta = meta;
		this.packageName = OraclePackageGenerator.generateFacadeName(clss.getName()).getShortName();
		this.abstractName = JavaTypesGenerator.generateAbstractName(clss, true).toString();
		this.idName = clss.getName() + "Id";
	}

	public String generate() {
		// One tab is pushed for all method bodies. Abstract classes get no creation or general
		// getter, and singletons get the singleton getter in place of the two new operations.
		pushStandardTab();
		produceNextIndentation();
		if (!clss.isAbstract()) {
			if (clss.isSingleton()) {
				generateTheGetter();
			} else {
				generateNew(false);
				generateNew(true);
			}
			generateGeneralGetter();
		}
		if (clss.isRootClass()) {
			generateGetClass();
		}
		// List-kind fields get Add, Rem and Get operations and all other non-transient fields a
		// setter.
		Iterator<Field> fields = clss.getTheFields(true).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			if (!current.isTransient()) {
				if (new Jdbc(current.getType()).kind == Jdbc.Many) {
					generateListOperations(current);
				} else {
					generateSetter(current);
				}
			}
		}
		// Indexed searches cover only the class' own reachable fields, not inherited ones.
		fields = clss.getOwnReachableFields(true, false).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			if (current.isIndexed()) {
				generateIndexedGetter(current);
			}
		}
		return result.toString();
	}

	private void generateNew(boolean delayed) {
		NameStructure className = clss.getName();
		String formals = "";
		Vector<Object> parameters = new Vector<Object>();
		// Only base-type constructor fields become formal parameters; references are set later.
		Iterator<Field> baseFields = getConstructorFields(true).iterator();
		while (baseFields.hasNext()) {
			Field current = baseFields.next();
			formals += (formals.equals("") ? "" : ",") + new JavaTypeGenerator(current.getType()).generate(true) + " " + current.getName();
			parameters.add(current.getType());
			parameters.add(current.getName().toString());
		}
		// The null type makes prepare bind idCreateIfLessZero with setLong.
		parameters.add(null);
		parameters.add("idCreateIfLessZero");
		NameStructure name = delayed ? OraclePackageGenerator.generateDelayedNewName(className) : OraclePackageGenerator.generateNewName(className);
		// Only the non-delayed variant takes the extra idCreateIfLessZero parameter; the delayed
		// one passes no parameters to the database function.
		head(abstractName + " " + name + "(" + formals + (delayed ? "" : (formals.equals("") ? "" : ",") + "long idCreateIfLessZero") + ")");
		if (fake) {
			if (!delayed) {
				// In fake mode a positive id returns a proxi for that id at once, with no new
				// object and no cache entry.
				line("if(idCreateIfLessZero > 0) return " + createProxi("idCreateIfLessZero", clss.getNo()) + ";");
			}
			line("long id = " + generateNextId() + ";");
		} else {
			// The function's NUMBER result in out parameter 1 is the new object's id.
			prepare(name.getShortName(), "NUMBER", delayed ? new Object[0] : parameters.toArray());
			line("long id = callable.getLong(1);");
			line("callable.close();");
			if (!delayed) {
				// After the database call a positive idCreateIfLessZero likewise skips the cache
				// and returns a proxi for the id that the function returned.
				line("if(idCreateIfLessZero > 0) return " + createProxi("id", clss.getNo()) + ";");
			}
		}
		String actuals = "";
		Iterator<Field> fields = getConstructorFields(false).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			// Base fields pass their parameter and references pass null. Each actual ends with a
			// comma because generateCacheAndReturn appends id as the last constructor argument.
			actuals += (current.getType().isBaseTypeReference() ? current.getName().toString() : "null") + ",";
		}
		generateCacheAndReturn(actuals, createProxi("id", clss.getNo()));
	}

	private void generateCacheAndReturn(String actuals, String result) {
		line(clss.getName() + " result = new " + clss.getName() + "(" + actuals + "id);");
		line("Cache.getTheCache().put(result);");
		line("return " + result + ";");
		tail();
	}

	/** A singleton's getter gives the proxi with the negated id if it has just created the singleton. */
	private void generateTheGetter() {
		String proxiName = JavaTypesGenerator.generateProxiName(clss, false).toString();
		NameStructure name = OraclePackageGenerator.generateTheGetterName(clss.getName());
		head(proxiName + " " + name + "()");
		if (fake) {
			// Each fake call makes a new id and object; base fields get their type's default value
			// and references null.
			line("long id = " + generateNextId() + ";");
			String actuals = "";
			Iterator<Field> fields = getConstructorFields(false).iterator();
			while (fields.hasNext()) {
				TypeReference type = fields.next().getType();
				String actual = "null";
				if (type.isBaseTypeReference()) {
					DefaultValueGenerator defaultValue = new DefaultValueGenerator();
					type.accept(defaultValue);
					actual = defaultValue.generate();
				}
				actuals += actual + ",";
			}
			generateCacheAndReturn(actuals, "new " + proxiName + "(-id)");
		} else {
			prepare(name.getShortName(), "NUMBER");
			line("long id = callable.getLong(1);");
			line("callable.close();");
			// In the JDBC mode the id from the function is used as it is, without caching.
			line("return new " + proxiName + "(id);");
			tail();
		}
	}

	private void generateGeneralGetter() {
		NameStructure className = clss.getName();
		NameStructure name = OraclePackageGenerator.generateGeneralGetterName(className);
		head(className + " " + name + "(long " + idName + ")");
		if (fake) {
			// The fake getter always returns null, so callers must find fake objects in the cache.
			line("return null; // all objects are in the cache");
		} else {
			prepare(name.getShortName(), "CURSOR", null, idName);
			line("java.sql.ResultSet obj = callable.getCursor(1);");
			line("if(!obj.next()) {");
			pushStandardTab();
			produceNextIndentation();
			line("obj.close();");
			line("callable.close();");
			line("return null;");
			close("}");
			String actuals = "";
			// Base fields use one cursor column and references use two, id then class id. For
			// fields name (String), owner (reference) and age (Integer), the getter reads columns
			// 1, then 2 and 3, then 4.
			int column = 1;
			Iterator<Field> fields = getConstructorFields(false).iterator();
			while (fields.hasNext()) {
				Field current = fields.next();
				if (current.getType().isBaseTypeReference()) {
					actuals += new Jdbc(current.getType()).get(column) + ",";
					column++;
				} else {
					// A specialisation root field is cast to the type it has for this class
					// instead of its declared type.
					SystemType type = current.isSpecializationRoot() ? current.getTypeForSpecializedField(clss) : current.getType().getDefinition();
					actuals += "(" + JavaTypesGenerator.generateAbstractName(type, true) + ")PersistentProxi.createProxi(obj.getLong(" + column +
							"), obj.getLong(" + (column + 1) + ")),";
					column += 2;
				}
			}
			line(className + " result = new " + className + "(" + actuals + idName + ");");
			line("obj.close();");
			line("callable.close();");
			line("return result;");
		}
		tail();
	}

	private void generateGetClass() {
		head("long getClass(long objectId)");
		if (fake) {
			// Each concrete class of the hierarchy, this one included, is tested in the cache in
			// turn, and the first that holds the id gives the result. If none holds it, the
			// generated code throws.
			Iterator<model.Class> classes = clss.getAllConcreteExtendingClassesInclThis().iterator();
			while (classes.hasNext()) {
				String number = classes.next().getNo();
				line("if(Cache.getTheCache().contains(objectId, " + number + ")) return " + number + ";");
			}
			line("throw new " + GeneratorConstants.PersistenceExceptionName + "(\"No such object: \" + objectId, 0);");
		} else {
			// A name with a dot is used unchanged by prepare, so the object facade's getClass is
			// called without the package prefix.
			prepare((meta ? GeneratorConstants.ObjectFacadeName.getShortName() : packageName) + ".getClass", "NUMBER", null, "objectId");
			generateNumberResult();
		}
		tail();
	}

	private void generateSetter(Field field) {
		NameStructure name = OraclePackageGenerator.generateSetterName(field.getName());
		String value = field.getName() + "Val";
		head("void " + name + "(long " + idName + ", " + new JavaTypeGenerator(field.getType()).generate(true) + " " + value + ")");
		if (!fake) {
			// A procedure has no out result, so the value is bound from index 1. In fake mode the
			// setter body is empty.
			prepare(name.getShortName(), null, null, idName, field.getType(), value);
			line("callable.close();");
		}
		tail();
	}

	/** Add gives the id of the new list entry, Get the entries as list entry proxis. */
	private void generateListOperations(Field field) {
		SystemType entryType = field.getType().getDefinition();
		String entryName = JavaTypesGenerator.generateAbstractName(entryType, true).toString();
		String listName = JavaTypesGenerator.generateSearchListName(entryType).toString();
		String fieldName = field.getName().getLongName();
		String shortName = field.getName().getShortName();
		head("long " + fieldName + "Add(long " + idName + ", " + entryName + " entry)");
		if (fake) {
			// Fake list operations only hand out a fresh id; Rem does nothing and Get returns an
			// empty list.
			line("return " + generateNextId() + ";");
		} else {
			// The entry passes as two longs, its id and its class id, because both have null
			// types.
			prepare(shortName + "Add", "NUMBER", null, idName, null, "entry.getId()", null, "entry.getClassId()");
			generateNumberResult();
		}
		tail();
		head("void " + fieldName + "Rem(long entryId)");
		if (!fake) {
			prepare(shortName + "Rem", null, null, "entryId");
			line("callable.close();");
		}
		tail();
		head(listName + " " + fieldName + "Get(long " + idName + ")");
		line(listName + " result = new " + listName + "();");
		if (!fake) {
			prepare(shortName + "Get", "CURSOR", null, idName);
			// Each cursor row holds three longs, which are handed to createListEntryProxi.
			generateCursorResult("result.add((" + entryName + ")PersistentProxi.createListEntryProxi(obj.getLong(1), obj.getLong(2), obj.getLong(3)));");
		}
		line("return result;");
		tail();
	}

	/** The search for an indexed field, with the secondary field (modifier name 4) if there is one. */
	private void generateIndexedGetter(Field field) {
		NameStructure name = OraclePackageGenerator.generateIndexedGetterName(clss.getName(), field.getName());
		Vector<Field> keys = new Vector<Field>();
		keys.add(field);
		if (field.getModifier().hasName(4)) {
			// The secondary key is looked up by the long name of modifier name 4 among all
			// reachable fields.
			keys.add(clss.getAllReachableFields(true, false).get(field.getModifier().getName(4).getLongName()));
		}
		String formals = "";
		String condition = "";
		Vector<Object> parameters = new Vector<Object>();
		for (int i = 0; i < keys.size(); i++) {
			Field key = keys.get(i);
			String value = "current." + GetterSetterGenerator.generateGetterName(key.getName()) + "()";
			formals += (i == 0 ? "" : ", ") + new JavaTypeGenerator(key.getType()).generate(true) + " " + key.getName();
			// Reference keys are compared by id, with null counting as 0; other keys by their
			// String.valueOf forms.
			condition += (i == 0 ? "" : " && ") + (new Jdbc(key.getType()).kind == Jdbc.Reference ?
					"(" + value + " == null ? 0 : " + value + ".getId()) == (" + key.getName() + " == null ? 0 : " + key.getName() + ".getId())" :
					"String.valueOf(" + value + ").equals(String.valueOf(" + key.getName() + "))");
			parameters.add(key.getType());
			parameters.add(key.getName().toString());
		}
		String listName = JavaTypesGenerator.generateSearchListName(clss).toString();
		head(listName + " " + name + "(" + formals + ")");
		line(listName + " result = new " + listName + "();");
		if (fake) {
			Iterator<model.Class> classes = clss.getAllConcreteExtendingClassesInclThis().iterator();
			while (classes.hasNext()) {
				String number = classes.next().getNo();
				// The fake search scans the cached objects of each concrete class and makes a
				// proxi with that class' number for every match.
				line("for(java.util.Iterator<?> candidates = Cache.getTheCache().iterator(" + number + "); candidates.hasNext();){");
				pushStandardTab();
				produceNextIndentation();
				line(abstractName + " current = (" + abstractName + ")candidates.next();");
				line("if(" + condition + ") result.add(" + createProxi("current.getId()", number) + ");");
				close("}");
			}
		} else {
			prepare(name.getShortName(), "CURSOR", parameters.toArray());
			// Each cursor row gives the id in column 1 and the class number in column 2.
			generateCursorResult("result.add(" + createProxi("obj.getLong(1)", "obj.getLong(2)") + ");");
		}
		line("return result;");
		tail();
	}

	/** The constructor fields of the class' hierarchy (root first) or only those of base types. */
	private Vector<Field> getConstructorFields(boolean baseTypesOnly) {
		// The list comes from NewParameterGenerator and holds the constructor fields of the
		// hierarchy.
		Vector<Field> result = NewParameterGenerator.getConstructorFields(clss, true, false);
		if (baseTypesOnly) {
			result.removeIf(field -> !field.getType().isBaseTypeReference());
		}
		return result;
	}

	/** Fake ids come from the fake facade of the hierarchy's root class. */
	private String generateNextId() {
		model.Class root = clss;
		// Walks the extension chain up to the root class, so every class of a hierarchy draws ids
		// from the same root facade.
		while (!root.isRootClass()) {
			root = root.getExtension().getDefinition();
		}
		return "ConnectionHandler.getTheConnectionHandler()." + JavaFacadeVariableDeclarationGenerator.generateFacadeVariableName(root) + ".getNextId()";
	}

	private String createProxi(String id, String classNumber) {
		return "(" + abstractName + ")PersistentProxi.createProxi(" + id + ", " + classNumber + ")";
	}

	private void head(String signature) {
		// head must be paired with tail, which closes the try it may open and the method brace.
		line("public " + signature + " throws " + GeneratorConstants.PersistenceExceptionName + " {");
		pushStandardTab();
		produceNextIndentation();
		if (!fake) {
			line("try{");
			pushStandardTab();
			produceNextIndentation();
		}
	}

	private void tail() {
		if (!fake) {
			// Closes the try and writes the catch that rethrows as the persistence exception with
			// the SQL error code.
			close("}catch(java.sql.SQLException se) {");
			pushStandardTab();
			produceNextIndentation();
			line("throw new " + GeneratorConstants.PersistenceExceptionName + "(se.getMessage(), se.getErrorCode());");
			close("}");
		}
		close("}");
		newline();
	}

	private void line(String text) {
		append(text);
		newline();
	}

	private void close(String text) {
		// The tab is popped before the line is written, so the closing text lines up with its
		// opening line.
		popTab();
		produceNextIndentation();
		line(text);
	}

	/**
	 * Prepares and executes the call of a function (with the given Oracle result type) or, if resultType is null,
	 * of a procedure of the class' package (name as short name). The parameters are pairs of type (null for a long) and value.
	 */
	private void prepare(String name, String resultType, Object... parameters) {
		Vector<String> setters = new Vector<String>();
		// A function's result occupies placeholder 1, so its arguments start at 2. Add, with
		// NUMBER and three null-typed values, binds indexes 2, 3 and 4 and writes "? :=
		// ...(?,?,?)".
		int first = resultType == null ? 1 : 2;
		// Parameters must come in type and value pairs. A reference pair expands to two setters,
		// so indexes are counted from setters.size(), not from i.
		for (int i = 0; i < parameters.length; i += 2) {
			String value = (String) parameters[i + 1];
			Jdbc type = parameters[i] == null ? null : new Jdbc((TypeReference) parameters[i]);
			if (type == null) {
				setters.add("callable.setLong(" + (first + setters.size()) + ", " + value + ");");
			} else if (type.kind == Jdbc.Reference) {
				setters.add("callable.setLong(" + (first + setters.size()) + ", " + value + " == null ? 0 : " + value + ".getId());");
				setters.add("callable.setLong(" + (first + setters.size()) + ", " + value + " == null ? 0 : " + value + ".getClassId());");
			} else {
				setters.add(type.set(first + setters.size(), value));
			}
		}
		String marks = "";
		for (int i = 0; i < setters.size(); i++) {
			marks += (i == 0 ? "?" : ",?");
		}
		String function = name.indexOf('.') < 0 ? packageName + "." + name : name;
		// The generated call concatenates the runtime schemaName before the package function.
		line("oracle.jdbc.OracleCallableStatement callable = (oracle.jdbc.OracleCallableStatement)this.con.prepareCall(\"Begin " +
				(resultType == null ? "" : "? := ") + "\" + this.schemaName + \"." + function + "(" + marks + "); end;\");");
		if (resultType != null) {
			line("callable.registerOutParameter(1, oracle.jdbc.OracleTypes." + resultType + ");");
		}
		for (int i = 0; i < setters.size(); i++) {
			line(setters.get(i));
		}
		line("callable.execute();");
	}

	private void generateNumberResult() {
		line("long result = callable.getLong(1);");
		line("callable.close();");
		line("return result;");
	}

	private void generateCursorResult(String add) {
		line("java.sql.ResultSet obj = callable.getCursor(1);");
		line("while(obj.next()) " + add);
		line("obj.close();");
		line("callable.close();");
	}

	/** How a field's value passes JDBC: a base value with its JDBC setter and getter, an object as id and class id, or a list. */
	private static class Jdbc implements TypeReferenceVisitor {

		/**
		 * Kinds of transfer: Base has a JDBC setter and getter, Reference passes id and class id,
		 * and Many is served by list operations.
		 */
		static final int Base = 0;
		static final int Reference = 1;
		static final int Many = 2;

		/**
		 * Stays Base unless a reference or list handler changes it; setter and getter are set only
		 * for base types.
		 */
		int kind = Base;
		private String setter;
		private String getter;
		private boolean fraction = false;

		Jdbc(TypeReference type) {
			type.accept(this);
		}

		String set(int index, String value) {
			// A fraction is bound through its toString and read back through the fraction class'
			// static parse operation.
			return "callable.set" + setter + "(" + index + ", " + value + (fraction ? ".toString()" : "") + ");";
		}

		String get(int column) {
			String result = "obj.get" + getter + "(" + column + ")";
			return fraction ? JavaFacadeGenerator.JavaFraction + "." + ModelConstants.FractionStaticParseOperationName + "(" + result + ")" : result;
		}

		private void handle(String setter, String getter) {
			this.setter = setter;
			this.getter = getter;
		}

		public void handleIntegerTypeReference(IntegerTypeReference reference) {
			handle(JavaFacadeGenerator.IntegerOracleJDBCInOutType, JavaFacadeGenerator.IntegerOracleJDBCInOutType);
		}

		public void handleFractionTypeReference(FractionTypeReference reference) {
			handle(JavaFacadeGenerator.FractionOracleJDBCInOutType, JavaFacadeGenerator.FractionOracleJDBCInOutType);
			this.fraction = true;
		}

		public void handleStringTypeReference(StringTypeReference reference) {
			handle(JavaFacadeGenerator.StringOracleJDBCInOutType, JavaFacadeGenerator.StringOracleJDBCInOutType);
		}

		public void handleTextTypeReference(TextTypeReference reference) {
			// Text is the only base type with different in and out JDBC types.
			handle(JavaFacadeGenerator.TextOracleJDBCInType, JavaFacadeGenerator.TextOracleJDBCOutType);
		}

		public void handleDateTypeReference(DateTypeReference reference) {
			handle(JavaFacadeGenerator.DateOracleJDBCInOutType, JavaFacadeGenerator.DateOracleJDBCInOutType);
		}

		public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
			handle(JavaFacadeGenerator.TimestampOracleJDBCInOutType, JavaFacadeGenerator.TimestampOracleJDBCInOutType);
		}

		public void handleUserTypeReference(UserTypeReference reference) {
			this.kind = Reference;
		}

		public void handleObserveManyReference(ObserveManyReference reference) {
			this.kind = Reference;
		}

		public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
			this.kind = Many;
		}

		public void handleUserTypeReferenceMap(UserTypeReferenceMap reference) {
			this.kind = Many;
		}
	}
}
