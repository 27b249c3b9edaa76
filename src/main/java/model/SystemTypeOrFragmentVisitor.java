/*
 * Callback for that dispatch; only system types have a handler here.
 */
package model;

public interface SystemTypeOrFragmentVisitor {

	public void handleSystemType(SystemType systemType);
}
