/*
 * Marks a model class as an exception class, which Model.addClass files among the exceptions
 * rather than the classes, and which a type visitor reaches through its exception handler.
 */
package model;

import java.io.File;

/**
 * A class whose objects the operations throw.
 */
public class ExceptionClass extends Class {

	public ExceptionClass(TypeModifier modifier, NameStructure name, int endPosition, File file,
			ClassReference extension, InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name, endPosition, file, extension, implementations, coveredClasses);
	}

	public ExceptionClass(TypeModifier modifier, NameStructure name, ClassReference extension,
			InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name, extension, implementations, coveredClasses);
	}

	@Override
	public boolean isException() {
		return true;
	}

	/**
	 * Calls handleException, so a type visitor can handle exception classes apart from other
	 * types.
	 */
	@Override
	public void accept(TypeVisitor visitor) {
		visitor.handleException(this);
	}
}
