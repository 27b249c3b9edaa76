/*
 * Double dispatch over classes, exception classes and interfaces, one handler each.
 */
package model;

public interface TypeVisitor {

	public void handleClass(Class clss);

	public void handleException(ExceptionClass exception);

	public void handleInterface(Interface anInterface);
}
