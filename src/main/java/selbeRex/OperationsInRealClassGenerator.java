package selbeRex;

import java.util.Iterator;
import java.util.Vector;

import fileAndDatabaseServices.FileManagement;

import model.ClassReference;
import model.ModelConstants;
import model.operation.Operation;
import model.operation.OperationList;

/**
 * Generates the methods of a class: those of the operations that the class adds to its superclass' and, in their
 * own section, those of the operations it redeclares. A method is the one the model gives, the one kept by a
 * clip generation, or a stub for the user to implement. The implementation of an event operation, which the
 * event's message calls, executes the operation.
 */
public class OperationsInRealClassGenerator extends OperationsInInterfaceGenerator {

	private model.Class clss;

	public OperationsInRealClassGenerator(model.Class clss, boolean allParametersFinal) {
		super(clss, allParametersFinal);
		this.clss = clss;
	}

	/**
	 * The operations of the class' complete interface that its superclass' complete interface does not hold, then those
	 * with proxi of its covered classes' delegatee classes that neither holds.
	 */
	static Vector<Operation> getAddedOperations(model.Class clss) {
		OperationList inherited = clss.isRootClass() ? new OperationList() : clss.getExtension().getDefinition().getCompleteInterface();
		OperationList complete = clss.getCompleteInterface();
		Vector<Operation> result = new Vector<Operation>();
		Iterator<Operation> operations = complete.iterator();
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (!inherited.contains(current)) {
				result.add(current);
			}
		}
		Iterator<ClassReference> covered = clss.getCoveredClasses().iterator();
		while (covered.hasNext()) {
			for (Operation current : withProxi(covered.next().getDefinition().getDelegateeClass().getCompleteInterface().iterator())) {
				if (!inherited.contains(current) && !complete.contains(current)) {
					complete.addOperation(current, true);
					result.add(current);
				}
			}
		}
		return result;
	}

	/** The covered class whose delegatee executes the operation for the class, null if the class' complete interface holds it. */
	private static model.Class getCoveredClass(model.Class clss, Operation operation) {
		if (!clss.getCompleteInterface().contains(operation)) {
			Iterator<ClassReference> covered = clss.getCoveredClasses().iterator();
			while (covered.hasNext()) {
				model.Class current = covered.next().getDefinition();
				if (current.getDelegateeClass().getCompleteInterface().contains(operation)) {
					return current;
				}
			}
		}
		return null;
	}

	@Override
	protected void generateOperations() {
		generateOperations(getAddedOperations(clss).iterator());
		boolean first = true;
		Iterator<Operation> own = clss.iteratorOnOperations();
		while (own.hasNext()) {
			Operation current = own.next();
			if (!clss.isRootClass() && clss.getExtension().getDefinition().getCompleteInterface().contains(current)) {
				if (first) {
					append(JavaTypesGenerator.OverriddenPartBegin);
					newline();
					newline();
					first = false;
				}
				generateOperation(current);
			}
		}
	}

	@Override
	protected void markUserSectionStart() {
		append(JavaTypesGenerator.UserOperationPartBegin);
		newline();
		newline();
	}

	/** A method that the user may change is taken from a clip generation before the model's. */
	@Override
	protected void generateOperationBody(Operation operation) {
		model.Class covered = getCoveredClass(clss, operation);
		if (covered != null) {
			generateDelegation(operation, "this." + GetterSetterGenerator.generateGetterName(ModelConstants.generateDelegateeName(covered)) + "()",
					operation.getName());
			return;
		}
		String kept = operation.hasConstantMethod() ? "" : getKeptMethod(operation);
		if (!kept.equals("")) {
			append(kept);
			newline();
			newline();
			return;
		}
		openBody();
		if (operation.hasMethod()) {
			append(operation.getMethod().getMethod());
		} else {
			append("//TODO: implement method: " + operation.getName());
			if (!operation.getType().isVoidTypeReference()) {
				newline();
				append("throw new java.lang.UnsupportedOperationException(\"Method \\\"" + operation.getName() + "\\\" not implemented yet.\");");
			}
		}
		closeBody();
	}

	@Override
	protected void generateEventImplementationBody(Operation operation) {
		generateDelegation(operation, "this", operation.getName());
	}

	/** The method of the operation that a clip generation kept, "" if none. */
	public String getGojaMethod(Operation operation) {
		return getKeptMethod(operation);
	}

	private String getKeptMethod(Operation operation) {
		return FileManagement.tryOpenGojaMethod(type, operation);
	}
}
