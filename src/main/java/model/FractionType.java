/*
 * Models the base type named Fraction as one shared instance with type number 6. Both visitor
 * kinds reach it through handleFraction, and provideReference builds references bound to the
 * shared instance.
 */
package model;

public class FractionType extends BaseType {

	private static final FractionType theFractionType = new FractionType();
	
	public static FractionType getTheFractionType() {
		return theFractionType;
	}

	public FractionType() {
		super(new NameStructure("Fraction"));
	}	

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleFraction(this);
	}

	/**
	 * Type number 6 as a string, distinct from the other base types' numbers.
	 */
	public String getNo() {
		return (new Long(6)).toString();
	}
	
	/* (non-Javadoc)
	 * @see model.BaseType#getAbstractNo()
	 */
	@Override
    public String getAbstractNo() {
		return "1";
	}

	/**
	 * Declared with the general ResultTypeReference return type, though it builds a
	 * FractionTypeReference; the reference is bound to the shared instance, not to this.
	 */
	public ResultTypeReference provideReference() {
		FractionTypeReference result = new FractionTypeReference();
		result.setDefinition(FractionType.getTheFractionType());
		return result;
	}

	public <T extends Exception> void accept(
			SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleFraction(this);
	}

}
