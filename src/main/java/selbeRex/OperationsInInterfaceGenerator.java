package selbeRex;

import java.util.Iterator;
import java.util.Vector;

import model.Type;
import model.operation.Operation;
import model.operation.Parameter;

/**
 * Generates the declarations of the operations a type declares itself, for an event operation also the
 * declaration of its implementation that the event's message calls. Operations without proxi are left out.
 * Subclasses complete the heads with bodies.
 */
public class OperationsInInterfaceGenerator extends OperationsGenerator {

	public OperationsInInterfaceGenerator(Type type, boolean allParametersFinal) {
		super(type, allParametersFinal);
	}

	@Override
	protected void generateOperations() {
		generateOperations(withProxi(type.iteratorOnOperations()).iterator());
	}

	protected static Vector<Operation> withProxi(Iterator<Operation> operations) {
		Vector<Operation> result = new Vector<Operation>();
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (!current.isWithoutProxiAndPersistenceException()) {
				result.add(current);
			}
		}
		return result;
	}

	/** Interfaces have no section of operations to be implemented. */
	@Override
	protected void markUserSectionStart() {
	}

	@Override
	protected void generateOperation(Operation operation) {
		generateOperationComment(operation);
		generateTheOperation(operation);
		generateOperationBody(operation);
		if (operation.isEvent()) {
			append(getOperationHead(operation, true, true, false));
			generateEventImplementationBody(operation);
		}
	}

	/** The comment in front of the operation; a new text has none. */
	protected void generateOperationComment(Operation operation) {
	}

	protected void generateOperationBody(Operation operation) {
		append(";");
		newline();
	}

	protected void generateEventImplementationBody(Operation operation) {
		generateOperationBody(operation);
	}

	/** A body that calls the operation with the given name of the receiver with the same arguments. */
	protected void generateDelegation(Operation operation, String receiver, Object operationName) {
		openBody();
		append((operation.getType().isVoidTypeReference() ? "" : "return ") + receiver + "." + operationName + "(" + generateActualParameters(operation) + ");");
		closeBody();
	}

	protected void openBody() {
		append("{");
		pushStandardTabAndNewline();
	}

	protected void closeBody() {
		popTab();
		newline();
		append("}");
		newline();
		newline();
	}

	private static String generateActualParameters(Operation operation) {
		String result = "";
		Iterator<Parameter> parameters = operation.getParameters().iterator();
		while (parameters.hasNext()) {
			result += parameters.next().getName() + (parameters.hasNext() ? ", " : "");
		}
		return result;
	}
}
