package selbeRex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import model.GeneratedStringTypeRestriction;
import model.Type;

/**
 * Generates the switch parameter interface of a generated string type restriction:
 * it creates an object of the concrete sub class whose name was chosen.
 */
public class StringFactoryParameterGenerator {

	private GeneratedStringTypeRestriction restriction;

	public StringFactoryParameterGenerator(GeneratedStringTypeRestriction restriction) {
		this.restriction = restriction;
	}

	public String generate() {
		Type type = this.restriction.getType();
		StringBuffer result = new StringBuffer("package " + GeneratorConstants.CompleteMetaPackageName + ";\n\n" +
				"public interface " + GeneratorConstants.generateStringSwitchParameterType(type) + " {\n");
		Iterator<model.Class> classes = concreteClasses(type).iterator();
		while (classes.hasNext()) {
			model.Class current = classes.next();
			result.append("    " + GeneratorConstants.PersistencePackageName + "." + JavaTypesGenerator.generateAbstractName(current, true) + " " +
					GeneratorConstants.generateSwitchParameterHandler(current) + "() throws " + GeneratorConstants.PersistenceExceptionNameQualified + ";\n");
		}
		return result.append("}\n").toString();
	}

	/** The concrete classes among the given type and its sub types, in the order of the restriction's alternatives. */
	static Set<model.Class> concreteClasses(Type type) {
		Set<model.Class> result = new LinkedHashSet<model.Class>();
		Iterator<Type> classes = type.iteratorOnAllSubClasses(true, true);
		while (classes.hasNext()) {
			Type current = classes.next();
			if (!current.isAbstract()) {
				result.add((model.Class) current);
			}
		}
		return result;
	}
}
