package selbeRex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import model.ClassReference;
import model.Type;

/**
 * Generates the accept methods of a concrete class (or of its proxi): for the visitors of the class and of each of
 * its supertypes the four accept methods, each handing the object to the visitor's handle operation for the class;
 * then those for the visitors of its covered classes' delegatee classes, which handle the object as the delegatee class.
 */
public class AcceptMethodsGenerator extends AcceptAbstractOperationsGenerator {

	private model.Class handled;

	public AcceptMethodsGenerator(Printer printer, model.Class clss, boolean forPersistence) {
		super(printer, clss, forPersistence);
	}

	@Override
	public void generate() {
		Set<Type> done = new LinkedHashSet<Type>();
		generate(clss, done);
		Iterator<ClassReference> covered = clss.getCoveredClasses().iterator();
		while (covered.hasNext()) {
			generate(covered.next().getDefinition().getDelegateeClass(), done);
		}
	}

	/** The accepts for the visitors of handled and its supertypes that are not done yet. */
	private void generate(model.Class handled, Set<Type> done) {
		this.handled = handled;
		Set<Type> types = new LinkedHashSet<Type>();
		collectTypesWithVisitors(handled, types);
		types.removeAll(done);
		done.addAll(types);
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
		printer.append((withResult ? "return " : "") + "visitor." + VisitorGenerator.generateHandleOperationName(handled) + "(this);");
		printer.popTab();
		printer.newline();
		printer.append("}");
		printer.newline();
	}
}
