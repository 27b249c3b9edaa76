/*
 * Lets a system type or fragment be dispatched to a SystemTypeOrFragmentVisitor.
 */
package model;

public interface SystemTypeOrFragment {

	public void accept(SystemTypeOrFragmentVisitor visitor);
}
