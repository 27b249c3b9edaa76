package selbeRex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import model.Type;

/**
 * Generates the accept methods of a concrete class (or of its proxi): for the visitors of the class and of each of
 * its supertypes the four accept methods, each handing the object to the visitor's handle operation for the class.
 */
public class AcceptMethodsGenerator extends AcceptAbstractOperationsGenerator {

	public AcceptMethodsGenerator(Printer printer, model.Class clss, boolean forPersistence) {
		super(printer, clss, forPersistence);
	}

	@Override
	public void generate() {
		Set<Type> types = new LinkedHashSet<Type>();
		collectTypesWithVisitors(clss, types);
		Iterator<Type> iterator = types.iterator();
		while (iterator.hasNext()) {
			generateAccepts(iterator.next());
		}
	}

	private void collectTypesWithVisitors(Type type, Set<Type> types) {
		if (hasVisitors(type)) {
			types.add(type);
		}
		Iterator<Type> superTypes = type.iteratorOnDirectSuperTypes(forPersistence);
		while (superTypes.hasNext()) {
			collectTypesWithVisitors(superTypes.next(), types);
		}
	}

	@Override
	protected void generateAccept(boolean withResult, String head) {
		printer.append("public " + head + " {");
		printer.pushStandardTabAndNewline();
		printer.append((withResult ? "return " : "") + "visitor." + VisitorGenerator.generateHandleOperationName(clss) + "(this);");
		printer.popTab();
		printer.newline();
		printer.append("}");
		printer.newline();
	}
}
