/*
 * An ordered collection of types that keeps duplicates and iterates in insertion order.
 */
package model;

import java.util.Iterator;
import java.util.Vector;

public class TypeList implements Iterable<Type> {

	private Vector<Type> types = new Vector<Type>();

	public void add(Type type) {
		types.add(type);
	}

	public int length() {
		return types.size();
	}

	public Iterator<Type> iterator() {
		return types.iterator();
	}
}
