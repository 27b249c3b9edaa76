/*
 * Writes, through the shared printer, the statements of a class' toHashtable for one field at a
 * time. generate skips server-only non-observer fields, builds the field access expression and,
 * for a single observer, swaps it for its observee. It then writes a string entry directly or
 * dispatches on the field's type reference to a handle method, which reads the field and value
 * that generate just set. Object fields get a null-guarded block that adds proxi information and
 * may recurse into the object's own toHashtable; lists go through getVector.
 */
package selbeRex;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/**
 * Generates the statements of a class' toHashtable that put the value of a field into the result table in the form
 * the view reads it back (FieldFromHashtableGenerator): base values as they are or as string, objects as their proxi
 * information, whose tables are added to allResults up to the given depth, and lists as vectors of proxi informations.
 */
public class HashtableEntryGenerator implements TypeReferenceVisitor {

	private RealClassGenerator printer;
	private Field field;
	private String value;

	public HashtableEntryGenerator(RealClassGenerator printer) {
		this.printer = printer;
	}

	public void generate(Field field) {
		// Observers are kept even when their type is server-only; other server-only fields get no
		// table entry at all.
		if (!field.isObserver() && field.getType().isServerOnly()) {
			return;
		}
		this.field = field;
		this.value = "this." + printer.generateFieldAccess(field);
		// Only single observers (not client many) are unwrapped here, and the null check keeps an
		// unset observer from calling getObservee on null.
		if (field.isObserver() && !field.isClientMany()) {
			this.value = "(" + value + " == null ? null : " + value + ".getObservee())";
		}
		// Client-as-string fields bypass the type dispatch, and a null value becomes the empty
		// string.
		if (field.isClientAsString()) {
			put(value + " == null ? \"\" : " + value + ".toString()");
		} else {
			field.getType().accept(this);
		}
	}

	private void put(String entry) {
		printer.append("result.put(\"" + field.getName() + "\", " + entry + ");");
		printer.newline();
	}

	/**
	 * The generated getVector call forwards the caller's depth and essential level unchanged,
	 * together with allResults, forGUI and tdObserver.
	 */
	private void putVector(String list) {
		put(list + ".getVector(allResults, " + RealClassGenerator.DepthParameterName + ", " + RealClassGenerator.EssentialLevelParameterName
				+ ", forGUI, tdObserver)");
	}

	public void handleStringTypeReference(StringTypeReference reference) {
		put(value);
	}

	public void handleTextTypeReference(TextTypeReference reference) {
		put(value);
	}

	public void handleDateTypeReference(DateTypeReference reference) {
		put(value);
	}

	public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
		put(value);
	}

	/**
	 * Integers go into the table as strings; fractions use their toString.
	 */
	public void handleIntegerTypeReference(IntegerTypeReference reference) {
		put("String.valueOf(" + value + ")");
	}

	public void handleFractionTypeReference(FractionTypeReference reference) {
		put(value + ".toString()");
	}

	public void handleUserTypeReference(UserTypeReference reference) {
		String depth = RealClassGenerator.DepthParameterName;
		String level = RealClassGenerator.EssentialLevelParameterName;
		// The local variable is the field name followed by "$$", so field owner gives owner$$.
		String object = field.getName() + "$$";
		printer.append(GeneratorConstants.AbstractPersistentProxiInterfaceName + " " + object + " = (" + GeneratorConstants.AbstractPersistentProxiInterfaceName + ")" + value + ";");
		printer.newline();
		printer.append("if (" + object + " != null) {");
		printer.pushStandardTabAndNewline();
		put(object + "." + GeneratorConstants.CreateProxiInformationOperationName + "()");
		// Above depth 1 the referenced object's table is added to allResults with depth one less,
		// so depth 3 becomes depth 2.
		printer.append("if (" + depth + " > 1) {");
		printer.pushStandardTabAndNewline();
		printer.append(object + ".toHashtable(allResults, " + depth + " - 1, " + level + ", forGUI, true, tdObserver);");
		printer.popTab();
		printer.newline();
		// At depth 1 or less, a GUI request still serialises an object with essential fields, at
		// the same depth and one essential level higher. It passes forGUI false, so neither branch
		// fires again in that nested call.
		printer.append("} else if (forGUI && " + object + ".hasEssentialFields()) {");
		printer.pushStandardTabAndNewline();
		printer.append(object + ".toHashtable(allResults, " + depth + ", " + level + " + 1, false, true, tdObserver);");
		printer.popTab();
		printer.newline();
		printer.append("}");
		printer.popTab();
		printer.newline();
		printer.append("}");
		printer.newline();
	}

	public void handleObserveManyReference(ObserveManyReference reference) {
		// An observed map contributes its values and an observed list is used as is.
		putVector(value + ".getObservee()" + (reference.getManyReference().isMap() ? ".getValues()" : ""));
	}

	public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
		putVector(value);
	}

	/**
	 * Only the map's values reach the table, as a vector; the keys are not put.
	 */
	public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
		putVector(value + ".getValues()");
	}
}
