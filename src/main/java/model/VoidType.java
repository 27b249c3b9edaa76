package model;

/** The result type of operations that return nothing; no field or parameter has it. */
public class VoidType extends BaseType {

	private static final VoidType theVoidType = new VoidType();

	public static VoidType getTheVoidType() {
		return theVoidType;
	}

	public VoidType() {
		super(new NameStructure("void"));
	}

	public String getNo() {
		return "0";
	}

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleVoid(this);
	}

	public VoidTypeReference provideReference() {
		return new VoidTypeReference();
	}

	public <T extends Exception> void accept(SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleVoid(this);
	}
}
