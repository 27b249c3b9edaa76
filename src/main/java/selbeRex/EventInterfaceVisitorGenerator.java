package selbeRex;

import java.util.Iterator;

import model.Type;
import model.operation.Operation;

/**
 * Generates the visitor of a type's message interface. The DOWN visitor handles the
 * messages of the type and of its sub types, the UP visitor those of the type and of its super types.
 */
public class EventInterfaceVisitorGenerator extends EventInterfaceGenerator {

	public EventInterfaceVisitorGenerator(Type type) {
		super(type);
	}

	public String generate(boolean messagesForEventsOnly) {
		generateHead("Visitor");
		generatePart(true, messagesForEventsOnly);
		generatePart(false, messagesForEventsOnly);
		return result.toString();
	}

	private void generatePart(boolean down, boolean messagesForEventsOnly) {
		String extensions = relatives(type, !down, down, "Visitor");
		append("interface " + name(type, down) + "Visitor" + (extensions.equals("") ? "" : " extends " + extensions.substring(2)) + "{");
		pushStandardTab();
		Iterator<Operation> operations = type.iteratorOnOperations();
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (EventGenerator.hasMessage(type, current, messagesForEventsOnly)) {
				String event = JavaTypesGenerator.generateEventName(type, current, false);
				newline();
				append("public void handle" + event + "(" + event + " event) throws " + GeneratorConstants.PersistenceExceptionNameQualified + ";");
			}
		}
		popTab();
		newline();
		append("}");
		newline();
		newline();
	}
}
