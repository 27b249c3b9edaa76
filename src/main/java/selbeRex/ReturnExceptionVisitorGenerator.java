/*
 * Specializes ExceptionVisitorGenerator so the visitor is generic in a result type and a
 * user-exception type. The formal form declares both type parameters with the exception bound. The
 * actual form passes them on to extended visitors, and the handle operations return the result
 * type.
 */
package selbeRex;

import model.NameStructure;
import model.SystemType;
import model.Type;

/** Generates the visitor interface of a type whose handle operations return a result of type R and may throw a user exception E. */
public class ReturnExceptionVisitorGenerator extends ExceptionVisitorGenerator {

	public ReturnExceptionVisitorGenerator(Type type, int server1client2gwt3, NameStructure modelName) {
		super(type, server1client2gwt3, modelName);
	}

	/**
	 * The trailing space lets this declaration go straight in front of the next token.
	 */
	public static String getGenericType() {
		return "<" + GeneratorConstants.StandardGenericResultName + ", " + GeneratorConstants.StandardGenericExceptionName + " extends "
				+ GeneratorConstants.UserExceptionName + "> ";
	}

	public static String generateActualGenericType() {
		return "<" + GeneratorConstants.StandardGenericResultName + ", " + GeneratorConstants.StandardGenericExceptionName + ">";
	}

	@Override
	protected NameStructure generateVisitorTypeName() {
		return JavaTypesGenerator.generateReturnExceptionVisitorName(type);
	}

	@Override
	protected String generateFormalType() {
		return getGenericType();
	}

	@Override
	protected String generateActualType() {
		return generateActualGenericType();
	}

	@Override
	protected String generateExtendedVisitorTypeName(SystemType type) {
		// Each extended visitor is referenced with the same two type arguments, so the handle
		// operations it contributes use the same result and exception types.
		return JavaTypesGenerator.generateReturnExceptionVisitorName(type) + generateActualType();
	}

	@Override
	protected String generateReturnType() {
		return GeneratorConstants.StandardGenericResultName + " ";
	}
}
