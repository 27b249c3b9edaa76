/*
 * Specializes VisitorGenerator for visitors that are generic only in a result type. The same
 * bracketed parameter is used as the formal type and in the names of extended visitors, and the
 * handle operations return it.
 */
package selbeRex;

import model.NameStructure;
import model.SystemType;
import model.Type;

/** Generates the visitor interface of a type whose handle operations return a result of the generic type R. */
public class ReturnVisitorGenerator extends VisitorGenerator {

	public ReturnVisitorGenerator(Type type, int server1client2gwt3, NameStructure modelName) {
		super(type, server1client2gwt3, modelName);
	}

	public static String generateActualGenericType() {
		return "<" + GeneratorConstants.StandardGenericResultName + ">";
	}

	@Override
	protected NameStructure generateVisitorTypeName() {
		return JavaTypesGenerator.generateReturnVisitorName(type);
	}

	@Override
	protected String generateFormalType() {
		// The result parameter has no bound, so the actual form plus a space also works as the
		// formal declaration.
		return generateActualGenericType() + " ";
	}

	@Override
	protected String generateExtendedVisitorTypeName(SystemType type) {
		return JavaTypesGenerator.generateReturnVisitorName(type) + generateActualGenericType();
	}

	@Override
	protected String generateReturnType() {
		return GeneratorConstants.StandardGenericResultName + " ";
	}
}
