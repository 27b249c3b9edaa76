/*
 * Holds a growable list of sequence expressions that iterates in insertion order; like the
 * underlying Vector, it accepts duplicates and nulls.
 */
package model;

import java.util.Iterator;
import java.util.Vector;

import model.expression.SequenceExpression;

public class ProviderPathList implements Iterable<SequenceExpression> {

	private Vector<SequenceExpression> paths = new Vector<SequenceExpression>();
	
	public void add(SequenceExpression current) {
		paths.add(current);
	}

	public Iterator<SequenceExpression> iterator() {
		return paths.iterator();
	}
	
}
