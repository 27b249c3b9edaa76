/*
 * Specializes visitor generation for exception visitors. The visitor type gets a type parameter E
 * bounded by the user exception type, extended visitors are referred to with <E>, and ", E" is
 * supplied as the exceptional type.
 */
package selbeRex;

import model.NameStructure;
import model.SystemType;
import model.Type;

public class ExceptionVisitorGenerator extends AbstractSpecialVisitorGenerator
{
	static String getGenericType()
	{
		return "<E extends " + GeneratorConstants.UserExceptionName + "> ";
	}

	public ExceptionVisitorGenerator(Type type, int server1client2gwt3, NameStructure modelName)
	{
		super(type, server1client2gwt3, modelName);
	}

	public static String generateActualGenericType()
	{
		return "<E>";
	}

	@Override
	protected String generateExtendedVisitorTypeName(SystemType type)
	{
		return JavaTypesGenerator.generateExceptionVisitorName(type) + generateActualType();
	}

	@Override
	protected String generateActualType()
	{
		return generateActualGenericType();
	}

	@Override
	protected String generateFormalType()
	{
		return getGenericType();
	}

	@Override
	protected NameStructure generateVisitorTypeName()
	{
		return JavaTypesGenerator.generateExceptionVisitorName(type);
	}

	@Override
	protected String generateExceptionalType()
	{
		return ", E";
	}

	@Override
	protected void generateImportOfUserException()
	{
		// The user exception's complete name, prefixed by the model's GWT client package when
		// generating for GWT.
		append("import "
				+
				(gwt ? GeneratorConstants.getGwtClientPackage(modelName) + "." : "")
				+
				GeneratorConstants
						.getCompleteUserExceptionName(forPersistence) + ";");
	}
}
