/*
 * The base type for timestamps, named by the java.sql Timestamp constant of ModelConstants, with
 * one shared instance.
 */
package model;

public class TimeStampType extends BaseType {

	private static final TimeStampType theTimeStampType = new TimeStampType();

	public static TimeStampType getTheTimeStampType() {
		return theTimeStampType;
	}

	public TimeStampType() {
		super(ModelConstants.JavaServerTimestamp);
	}

	/**
	 * Prints the short name of that constant instead of relying on the default text of the name.
	 */
	@Override
	public String toString() {
		return ModelConstants.JavaServerTimestamp.getShortName();
	}

	public String getNo() {
		return "5";
	}

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleTimeStamp(this);
	}

	public TimeStampTypeReference provideReference() {
		return new TimeStampTypeReference();
	}

	public <T extends Exception> void accept(SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleTimeStamp(this);
	}
}
