/*
 * Keeps class references in insertion order and allows duplicates. contains compares each
 * reference's name with equals, so looking up a name scans the whole list.
 */
package model;

import java.util.Iterator;
import java.util.Vector;

public class ClassReferenceList implements Iterable<ClassReference> {

	private Vector<ClassReference> references = new Vector<ClassReference>();

	public void add(ClassReference reference) {
		references.add(reference);
	}

	public boolean contains(NameStructure name) {
		for (ClassReference current : references) {
			if (current.getName().equals(name)) return true;
		}
		return false;
	}

	public Iterator<ClassReference> iterator() {
		return references.iterator();
	}
}
