package selbeRex;

import model.Type;
import model.operation.Operation;

/** Regenerates the operation declarations of an interface and keeps the comments written in front of them in the old text. */
public class OperationsInInterfaceRefreshGenerator extends OperationsInInterfaceGenerator {

	private MethodFinder methodFinder;

	public OperationsInInterfaceRefreshGenerator(Type type, boolean allParametersFinal, String oldJavaText) {
		super(type, allParametersFinal);
		methodFinder = new MethodFinder(oldJavaText);
	}

	@Override
	protected void generateOperationComment(Operation operation) {
		append(methodFinder.findComment(getOperationHeadForMethodAndCommentSearch(operation)));
	}
}
