package selbeRex;

import model.Field;
import model.StringType;

/**
 * Generates the statement that rejects a value of a stored string field that is longer than its database column
 * (VARCHAR2(2000), see OracleSchemaGenerator) allows, or "" if there is nothing to check. The value is the
 * parameter of the create operation (forCreate; only for fields given to it) or the setter's new value.
 */
public class StringFieldExceptionGenerator {

	private static final int MaximalStringLength = 2000;

	private Field field;

	public StringFieldExceptionGenerator(Field field) {
		this.field = field;
	}

	public String generate(boolean forCreate) {
		if (!(field.getType().getDefinition() instanceof StringType) || field.isTransient()
				|| field.getContainingType().isException() || (forCreate && !field.isParameterInConstructor())) {
			return "";
		}
		String value = forCreate ? field.getName().toString() : GetterSetterGenerator.NewValueName.toString();
		return "if (" + value + " != null && " + value + ".length() > " + MaximalStringLength + ") throw new "
				+ GeneratorConstants.PersistenceExceptionName + "(\"Field " + field.getName() + " in type " + field.getContainingType().getName()
				+ " has been restricted to " + MaximalStringLength + " characters!\", 0);";
	}
}
