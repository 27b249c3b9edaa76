/*
 * Holds the ordered argument paths of an operation step as a syntax object with a fixed name.
 */
package model;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import model.expression.SequenceExpression;

public class StepProduct extends SyntaxObject implements Iterable<SequenceExpression> {

	private static final NameStructure StepProductName = new NameStructure("StepProduct");

	private List<SequenceExpression> pathes = new Vector<SequenceExpression>();
	
	public StepProduct(int startPosition, File file) {
		// The same position is passed as start and end, so the object spans no text of its own.
		super(StepProductName, startPosition, startPosition, file);
	}

	public void add(SequenceExpression path) {
		pathes.add(path);
	}

	public Iterator<SequenceExpression> iterator() {
		return pathes.iterator();
	}

}
