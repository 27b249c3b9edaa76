package selbeRex;

import model.Model;

/** Regenerates the interface of a class and keeps the comments of its operations from the old text. */
public class AbstractInterfaceRefreshGenerator extends AbstractInterfaceGenerator {

	private String oldJavaText;

	public AbstractInterfaceRefreshGenerator(model.Class clss, Model model, String oldJavaText) {
		super(clss, model);
		this.oldJavaText = oldJavaText;
	}

	@Override
	protected OperationsInInterfaceGenerator getOperationsGenerator() {
		return new OperationsInInterfaceRefreshGenerator(clss, owningModel.areAllParametersFinal(), oldJavaText);
	}
}
