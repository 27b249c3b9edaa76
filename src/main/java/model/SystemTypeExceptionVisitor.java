/*
 * Visits the system types with handlers that may throw a caller-chosen checked exception T, which
 * each accept method passes on. Each concrete kind has its own handler: classes, interfaces, and
 * the date, void, integer, string, text, timestamp and fraction base types.
 */
package model;

public interface SystemTypeExceptionVisitor<T extends Exception> {
	public void handleClass(Class clazz) throws T;

	public void handleDate(DateType date) throws T;
	
	public void handleVoid(VoidType voidType) throws T;

	public void handleInteger(IntegerType integer) throws T;

	public void handleString(StringType string) throws T;

	public void handleText(TextType text) throws T;

	public void handleTimeStamp(TimeStampType timeStamp) throws T;

	public void handleFraction(FractionType fraction) throws T;

	public void handleInterface(Interface anInterface) throws T;

}
