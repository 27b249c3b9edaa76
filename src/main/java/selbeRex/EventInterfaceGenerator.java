package selbeRex;

import java.util.Collection;
import java.util.Iterator;

import model.Type;

/**
 * Generates the message interface of a type. Messages for the operations of a type
 * are DOWN messages of the type and of its super types and UP messages of the type
 * and of its sub types.
 */
public class EventInterfaceGenerator extends Printer {

	protected Type type;

	public EventInterfaceGenerator(Type type) {
		this.type = type;
	}

	public String generate() {
		generateHead("");
		generatePart(true);
		generatePart(false);
		return result.toString();
	}

	/** Package declaration and the public interface joining the DOWN and the UP part. */
	protected void generateHead(String suffix) {
		append("package " + GeneratorConstants.CompleteMetaPackageName + ";");
		newline();
		newline();
		append("public interface " + JavaTypesGenerator.generateEventInterfaceName(type, false) + suffix + " extends " +
				name(type, true) + suffix + ", " + name(type, false) + suffix + "{}");
		newline();
		newline();
	}

	private void generatePart(boolean down) {
		append("interface " + name(type, down) + " extends " + GeneratorConstants.OperationEventSuperInterfaceName +
				relatives(type, down, down, "") + "{");
		pushStandardTabAndNewline();
		append("void accept(" + name(type, down) + "Visitor visitor) throws " + GeneratorConstants.PersistenceExceptionNameQualified + ";");
		popTab();
		newline();
		append("}");
		newline();
		newline();
	}

	static String name(Type type, boolean down) {
		return JavaTypesGenerator.generateEventInterfaceName(type, false, down);
	}

	static Iterator<Type> directRelatives(Type type, boolean supers) {
		return supers ? type.iteratorOnDirectSuperTypes(true) : type.getDirectSubTypes().iterator();
	}

	/** ", " separated names of the DOWN or UP interfaces of the direct super or sub types, each with the given suffix. */
	static String relatives(Type type, boolean supers, boolean down, String suffix) {
		String result = "";
		Iterator<Type> relatives = directRelatives(type, supers);
		while (relatives.hasNext()) {
			result += ", " + name(relatives.next(), down) + suffix;
		}
		return result;
	}

	static void collectAllRelatives(Type type, boolean supers, Collection<Type> into) {
		Iterator<Type> relatives = directRelatives(type, supers);
		while (relatives.hasNext()) {
			Type current = relatives.next();
			if (into.add(current)) {
				collectAllRelatives(current, supers, into);
			}
		}
	}
}
