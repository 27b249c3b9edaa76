package selbeRex;

import java.io.File;

/** A fault found during generation, with the file and the character position where it lies (file may be null). */
public class GeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	private File file;

	private int position;

	public GeneratorException(String message, File file, int position) {
		super(message);
		this.file = file;
		this.position = position;
	}

	public File getFile() {
		return file;
	}

	public int getPosition() {
		return position;
	}
}
