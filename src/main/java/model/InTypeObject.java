package model;

import java.io.File;

/** An element declared in a type: a field or an operation. */
public abstract class InTypeObject extends SyntaxObject {

	public InTypeObject(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}

	public InTypeObject(NameStructure name) {
		super(name);
	}
}
