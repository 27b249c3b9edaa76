package selbeRex;

import model.operation.Operation;

/** Generates the operations of a proxi: each hands the call to the object that the proxi stands for. */
public class OperationsInProxiGenerator extends OperationsInInterfaceGenerator {

	private String object;

	public OperationsInProxiGenerator(model.Class clss, boolean allParametersFinal) {
		super(clss, allParametersFinal);
		object = "((" + JavaTypesGenerator.generateAbstractName(clss, true) + ")this.getTheObject())";
	}

	/** The operations that the class adds to those of its superclass; the superclass' proxi delegates the others. */
	@Override
	protected void generateOperations() {
		generateOperations(withProxi(OperationsInRealClassGenerator.getAddedOperations((model.Class) type).iterator()).iterator());
	}

	@Override
	protected void generateOperationBody(Operation operation) {
		generateDelegation(operation, object, operation.getName());
	}

	@Override
	protected void generateEventImplementationBody(Operation operation) {
		generateDelegation(operation, object, Operation.generateEventOperationImplementationName(operation.getName()));
	}
}
