/*
 * Visitor callback through which an implementer receives an Interface.
 */
package model;

public interface InterfaceOrHierarchyVisitor {

	public void handleInterface(Interface anInterface);
}
