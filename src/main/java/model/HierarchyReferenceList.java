/*
 * Holds hierarchies in the order they were added and allows duplicates. Looking up a name scans
 * the list with equals on each hierarchy's name, and iteration yields the hierarchies in insertion
 * order.
 */
package model;

import java.util.Iterator;
import java.util.Vector;

/** The hierarchies a field belongs to. */
public class HierarchyReferenceList implements Iterable<Hierarchy> {

	private Vector<Hierarchy> hierarchies = new Vector<Hierarchy>();

	public void add(Hierarchy hierarchy) {
		hierarchies.add(hierarchy);
	}

	public boolean contains(NameStructure hierarchyName) {
		for (Hierarchy current : hierarchies) {
			if (current.getName().equals(hierarchyName)) return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return hierarchies.isEmpty();
	}

	public Iterator<Hierarchy> iterator() {
		return hierarchies.iterator();
	}
}
