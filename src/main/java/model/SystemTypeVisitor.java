/*
 * Double-dispatch callbacks, one per kind of system type; the accept methods of TextType and
 * TimeStampType call handleText and handleTimeStamp.
 */
package model;

public interface SystemTypeVisitor {

	public void handleClass(Class clss);

	public void handleDate(DateType date);

	public void handleVoid(VoidType voidType);

	public void handleInteger(IntegerType integer);

	public void handleString(StringType string);

	public void handleText(TextType text);

	public void handleTimeStamp(TimeStampType timeStamp);

	public void handleFraction(FractionType fraction);

	public void handleInterface(Interface anInterface);
}
