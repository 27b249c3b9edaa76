package model;

import selbeRex.ResultTypeReferenceVisitor;

/** The result type of an operation that returns nothing. */
public class VoidTypeReference extends ResultTypeReference {

	public VoidTypeReference() {
		super(VoidType.getTheVoidType().getName(), false);
		setDefinition(VoidType.getTheVoidType());
	}

	@Override
	public boolean isVoidTypeReference() {
		return true;
	}

	@Override
	public void accept(ResultTypeReferenceVisitor visitor) {
		visitor.handleVoidTypeReference(this);
	}
}
