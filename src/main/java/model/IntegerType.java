/*
 * Models the base type named Integer as one shared instance with type number 1. Both visitor kinds
 * reach it through handleInteger, and provideReference builds references bound to the shared
 * instance.
 */
package model;

public class IntegerType extends BaseType {

	private static final IntegerType theIntegerType = new IntegerType();
	
	public static IntegerType getTheIntegerType() {
		return theIntegerType;
	}

	
	public IntegerType() {
		super(new NameStructure("Integer"));
	}
	
	/**
	 * Type number 1 as a string, distinct from the other base types' numbers.
	 */
	public String getNo() {
		return (new Long(1)).toString();
	}
	
	/* (non-Javadoc)
	 * @see model.BaseType#getAbstractNo()
	 */
	@Override
    public String getAbstractNo() {
		return "1";
	}


	public void accept(SystemTypeVisitor visitor) {
		visitor.handleInteger(this);
	}

	/**
	 * The new reference is bound to the shared instance, not to this, so every reference points at
	 * the same definition.
	 */
	public IntegerTypeReference provideReference() {
		IntegerTypeReference result = new IntegerTypeReference();
		result.setDefinition(IntegerType.getTheIntegerType());
		return result;
	}

	public <T extends Exception> void accept(
			SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleInteger(this);
	}
}
