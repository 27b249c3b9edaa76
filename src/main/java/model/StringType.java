/*
 * Models the base type named String as one shared instance with type number 2. Both visitor kinds
 * reach it through handleString, and provideReference builds references bound to the shared
 * instance.
 */
package model;

public class StringType extends BaseType {

	private static final StringType theStringType = new StringType();
	
	public static StringType getTheStringType() {
		return theStringType;
	}

	
	public StringType() {
		this(new NameStructure("String"));
	}
	
	/**
	 * Protected constructor that lets subclasses become string types under another name.
	 */
	protected StringType(NameStructure name) {
		super(name);
	}
	

	/**
	 * Type number 2 as a string, distinct from the other base types' numbers.
	 */
	public String getNo() {
		return new Long(2).toString();
	}
	/* (non-Javadoc)
	 * @see model.BaseType#getAbstractNo()
	 */
	@Override
    public String getAbstractNo() {
		return "1";
	}

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleString(this);
	}

	/**
	 * The new reference is bound to the shared instance even when called on a subclass instance.
	 */
	public StringTypeReference provideReference() {
		StringTypeReference result = new StringTypeReference();
		result.setDefinition(StringType.getTheStringType());
		return result;
	}

	public <T extends Exception> void accept(
			SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleString(this);
	}

}
