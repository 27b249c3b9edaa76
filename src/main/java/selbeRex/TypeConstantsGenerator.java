/*
 * Builds, for each class and then each interface of the model, a line declaring a number constant
 * holding the type's number, by overriding TypeTableGenerator's per-type step.
 */
package selbeRex;

import model.Model;
import model.Type;

/**
 * Generates the type number constants of ClassFacade's specification.
 */
public class TypeConstantsGenerator extends TypeTableGenerator {

	public TypeConstantsGenerator(Model model) {
		super(model);
	}

	public String generate() {
		return generate(false);
	}

	@Override
	protected String generate(Type type, boolean extendsTable) {
		return "    " + GeneratorConstants.generateNumberRepForType(type.getName()) + " constant number := " + type.getNo() + ";\n";
	}
}
