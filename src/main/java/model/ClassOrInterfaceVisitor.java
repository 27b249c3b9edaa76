/*
 * Callbacks for a visitor that treats classes and interfaces as separate cases.
 */
package model;

public interface ClassOrInterfaceVisitor {

	public void handleClass(Class clss);

	public void handleInterface(Interface anInterface);
}
