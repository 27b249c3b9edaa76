/*
 * Keeps interface references in order and forwards text edits to each of them, so their positions
 * follow changes in the file. A position lookup returns the first reference whose range contains
 * that position in that file.
 */
package model;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class InterfaceReferenceList implements Iterable<InterfaceReference> {

	private Vector<InterfaceReference> references = new Vector<InterfaceReference>();

	public void add(InterfaceReference reference) {
		references.add(reference);
	}

	/**
	 * Appends all of the other list's references and keeps any duplicates.
	 */
	public void add(InterfaceReferenceList list) {
		references.addAll(list.references);
	}

	public boolean isEmpty() {
		return references.isEmpty();
	}

	public Iterator<InterfaceReference> iterator() {
		return references.iterator();
	}

	/**
	 * The list keeps no positions of its own; each reference receives the edit together with its
	 * file.
	 */
	public void adaptToInsert(int offset, int length, File file) {
		for (InterfaceReference current : references) {
			current.adaptToInsert(offset, length, file);
		}
	}

	public void adaptToRemove(int offset, int length, File file) {
		for (InterfaceReference current : references) {
			current.adaptToRemove(offset, length, file);
		}
	}

	public boolean containsPosition(int position, File file) {
		return getCurrentReference(position, file) != null;
	}

	/** The reference written at position in file, or null. */
	public AbstractReference getCurrentReference(int position, File file) {
		for (InterfaceReference current : references) {
			if (current.containsPosition(position, file)) return current;
		}
		return null;
	}
}
