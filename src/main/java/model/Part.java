package model;

import java.io.File;

/** A part of the model: its types are generated into a sub-package named after the part. */
public class Part extends SyntaxObject {

	public Part(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}
}
