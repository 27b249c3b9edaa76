/*
 * Builds the text of one assignment line per singleton class of the model, in the order the model
 * yields its classes, each setting reset$For$Test on the class's server-side qualified name. A
 * model without singletons gives an empty string.
 */
package selbeRex;

import java.util.Iterator;

import model.Model;
import model.Type;

/**
 * Generates the statements of TestSupport that make all singletons be fetched anew.
 */
public class SingletonResetGenerator {

	private Model model;

	public SingletonResetGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			model.Class current = (model.Class) classes.next();
			if (current.isSingleton()) {
				result.append("        " + GeneratorConstants.calculateQualifiedName(current, RealClassGenerator.Server) + ".reset$For$Test = true;\n");
			}
		}
		return result.toString();
	}
}
