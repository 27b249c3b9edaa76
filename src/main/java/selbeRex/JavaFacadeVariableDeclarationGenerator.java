/*
 * Generates the connection handler's facade variable declarations as source lines, one public
 * variable for each class of the model, named from each class' facade. Subclasses reuse the
 * iteration and the naming and override only the per-class line.
 */
package selbeRex;

import java.util.Iterator;

import model.Model;
import model.Type;

/**
 * Generates the declarations of the facade variables of the connection handler, one for each class.
 */
public class JavaFacadeVariableDeclarationGenerator {

	protected Model model;

	public JavaFacadeVariableDeclarationGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			result.append(generate((model.Class) classes.next()));
		}
		return result.toString();
	}

	protected String generate(model.Class clss) {
		return "    public " + OraclePackageGenerator.generateFacadeName(clss.getName()) + " " + generateFacadeVariableName(clss) + ";\n";
	}

	/**
	 * The facade name prefixed by "the"; generateNextId of the operations generator uses it to
	 * reach the root facade.
	 */
	protected static String generateFacadeVariableName(model.Class clss) {
		return "the" + OraclePackageGenerator.generateFacadeName(clss.getName());
	}
}
