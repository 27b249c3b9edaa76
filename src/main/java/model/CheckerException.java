package model;

import java.io.File;

import selbeRex.GeneratorException;

/** A fault the Checker finds in the model, at a position of the model file. */
public class CheckerException extends GeneratorException {

	private static final long serialVersionUID = 1L;

	public CheckerException(String message, File file, int position) {
		super(message, file, position);
	}
}
