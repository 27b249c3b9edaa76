package model;

import java.io.File;

/** A hierarchy named at the fields that build it (e.g. the parts of a composite); the classes get contains and strategy operations for it. */
public class Hierarchy extends SyntaxObject {

	public Hierarchy(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}
}
