/*
 * Models the date base type as one shared instance that reports its type number and abstract
 * number. It dispatches to the date handler of both system-type visitor kinds and builds
 * references bound to the shared instance.
 */
package model;

public class DateType extends BaseType {

	/**
	 * Shared instance that provideReference binds references to; since SystemType equality goes by
	 * name, other instances compare equal to it.
	 */
	private static final DateType theDateType = new DateType();
	
	public static DateType getTheDateType() {
		return theDateType;
	}

	public DateType() {
		super(ModelConstants.JavaServerDate);
	}
	
	/* (non-Javadoc)
	 * @see model.BaseType#toString()
	 */
	@Override
    public String toString() {
		return ModelConstants.JavaServerDate.getShortName();
	}

	/**
	 * Type number 3 as a string; FractionType uses 6, IntegerType 1 and StringType 2.
	 */
	public String getNo() {
		return (new Long(3)).toString();
	}
	/* (non-Javadoc)
	 * @see model.BaseType#getAbstractNo()
	 */
	@Override
    public String getAbstractNo() {
		return "1";
	}


	public void accept(SystemTypeVisitor visitor) {
		visitor.handleDate(this);
	}


	public DateTypeReference provideReference() {
		DateTypeReference result = new DateTypeReference();
		result.setDefinition(DateType.getTheDateType());
		return result;
	}

	public <T extends Exception> void accept(
			SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleDate(this);
	}

}
