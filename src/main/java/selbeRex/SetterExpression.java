package selbeRex;

import model.Field;
import model.ModelConstants;

/**
 * Generates the statements of a setter of a real class after the checks: the new value is stored in the field
 * (an object as a proxi, unless for debugging) and, unless the object's persistence is delayed, written through
 * the facade of the field's class after the new object has been stored. Transient fields, fields of exceptions
 * and fields in the view only take the value.
 */
public class SetterExpression extends Printer {

	private model.Class clss;
	private Field field;

	public SetterExpression(model.Class clss, Field field) {
		this.clss = clss;
		this.field = field;
		// The generated statements start two standard tabs deep.
		pushStandardTab();
		pushStandardTab();
	}

	public String generate(boolean forPersistence, boolean forDebug) {
		String fieldAccess = "this." + field.getName();
		String newValue = GetterSetterGenerator.NewValueName.toString();
		// Without persistence, and for transient fields and fields of exceptions, the field only
		// takes the value and no facade call is generated.
		if (!forPersistence || field.isTransient() || clss.isException()) {
			append(fieldAccess + " = " + newValue + ";");
			return result.toString() + currentLine;
		}
		boolean object = !field.getType().isBaseTypeReference();
		// A field marked as This must not refer to its own object, so the generated setter turns
		// such a value into null.
		if (object && field.isThis()) {
			append("if (this.equals(" + newValue + ")) {");
			pushStandardTabAndNewline();
			append(newValue + " = null;");
			popTab();
			newline();
			append("}");
			newline();
		}
		// Outside debugging the field holds a proxi made from the id and class id of the new
		// value, and null stays null.
		if (object && !forDebug) {
			append(fieldAccess + " = " + newValue + " == null ? null : (" + new JavaFieldTypeGenerator(field, true, true).generate()
					+ ")PersistentProxi.createProxi(" + newValue + ".getId(), " + newValue + ".getClassId());");
		} else {
			append(fieldAccess + " = " + newValue + ";");
		}
		newline();
		append("if (!this." + ModelConstants.DelayedPersistenceTestName + "()) {");
		pushStandardTabAndNewline();
		// The referenced object is stored before the facade setter receives it.
		if (object) {
			append("if (" + fieldAccess + " != null) " + fieldAccess + "." + ModelConstants.StoreOperationName + "();");
			newline();
		}
		append("ConnectionHandler.getTheConnectionHandler()." + JavaFacadeVariableDeclarationGenerator.generateFacadeVariableName(clss) + "."
				+ OraclePackageGenerator.generateSetterName(field.getName()) + "(this.getId(), " + fieldAccess + ");");
		popTab();
		newline();
		append("}");
		return result.toString() + currentLine;
	}
}
