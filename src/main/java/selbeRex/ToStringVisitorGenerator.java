package selbeRex;

import java.util.Iterator;

import model.Interface;
import model.Model;
import model.ModelConstants;
import model.Type;

/**
 * Generates the abstract visitor ToString$Visitor of the model's visitor package that gives the text of an object:
 * it starts from the standard visitor of Anything and gives each concrete class its view name. The class
 * ToString$Visitor of the model package, which the user completes, extends it.
 */
public class ToStringVisitorGenerator extends Printer {

	private Model model;

	public ToStringVisitorGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		Interface anything = ModelConstants.getAnythingInterface();
		String exception = " throws " + GeneratorConstants.PersistenceExceptionName + " {";
		append("package " + GeneratorConstants.ModelVisitorPackageName + ";");
		newline();
		newline();
		append("import " + GeneratorConstants.PersistencePackageName + ".*;");
		newline();
		newline();
		append("public abstract class " + GeneratorConstants.ToStringVisitorName + " extends "
				+ JavaTypesGenerator.generateStandardVisitorName(anything, true) + " {");
		pushStandardTabAndNewline();
		newline();
		append("protected String result;");
		newline();
		newline();
		append("public synchronized String toString(" + JavaTypesGenerator.generateAbstractName(anything, true) + " anything)" + exception);
		pushStandardTabAndNewline();
		append("this.result = null;");
		newline();
		append("anything.accept(this);");
		newline();
		append("return this.result;");
		closeMethod();
		Iterator<Type> classes = model.iteratorOnClasses();
		while (classes.hasNext()) {
			Type current = classes.next();
			if (!current.isAbstract() && !current.isException()) {
				append("public void " + VisitorGenerator.generateHandleOperationName(current) + "(" + JavaTypesGenerator.generateAbstractName(current, true)
						+ " " + VisitorGenerator.generateParameterName(current) + ")" + exception);
				pushStandardTabAndNewline();
				append("this.result = \"" + current.getName().getViewName() + "\";");
				closeMethod();
			}
		}
		popTab();
		newline();
		append("}");
		newline();
		return result.toString();
	}

	private void closeMethod() {
		popTab();
		newline();
		append("}");
		newline();
		newline();
	}
}
