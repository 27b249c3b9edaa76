package model;

import java.io.File;

/**
 * A named element of the model together with its place in the model file:
 * start and end are 0-based character offsets into the file's text.
 */
public class SyntaxObject {

	private final NameStructure name;

	private int startPosition;

	private int endPosition;

	private final File file;

	public SyntaxObject(NameStructure name, int startPosition, int endPosition, File file) {
		this.name = name;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.file = file;
	}

	public SyntaxObject(NameStructure name) {
		this(name, 0, 0, null);
	}

	public NameStructure getName() {
		return name;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public File getFile() {
		return file;
	}

	public boolean isType() {
		return false;
	}

	private boolean isIn(File file) {
		return this.file != null && this.file.equals(file);
	}

	public boolean containsPosition(int position, File file) {
		return isIn(file) && startPosition <= position && position <= endPosition;
	}

	/** Moves the positions behind offset, where length characters have been inserted into file. */
	public void adaptToInsert(int offset, int length, File file) {
		if (isIn(file)) {
			if (startPosition >= offset) startPosition += length;
			if (endPosition >= offset) endPosition += length;
		}
	}

	/** Moves the positions behind offset, where length characters have been removed from file. */
	public void adaptToRemove(int offset, int length, File file) {
		if (isIn(file)) {
			startPosition = positionAfterRemove(startPosition, offset, length);
			endPosition = positionAfterRemove(endPosition, offset, length);
		}
	}

	private static int positionAfterRemove(int position, int offset, int length) {
		if (position >= offset + length) return position - length;
		return Math.min(position, offset);
	}

	@Override
	public String toString() {
		return getName().toString();
	}
}
