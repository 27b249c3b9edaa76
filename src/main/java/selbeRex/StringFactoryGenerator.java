/*
 * Walks the model's string type restrictions as their visitor, and only the generated kind adds a
 * static factory operation to the operations buffer. generate then wraps the collected operations
 * in the StringFACTORY class text. The handler writes into the buffer that generate creates, so it
 * is meant to run only while generate iterates.
 */
package selbeRex;

import java.util.Iterator;

import model.GeneratedStringTypeRestriction;
import model.Model;
import model.StringTypeRestriction;
import model.StringTypeRestrictionVisitor;
import model.Type;

/**
 * Generates the class StringFACTORY: for each generated string type restriction an operation that
 * creates an object of the concrete sub class of the restriction's type named by the given string.
 * The result is empty if there is no generated string type restriction.
 */
public class StringFactoryGenerator implements StringTypeRestrictionVisitor {

	private Model model;
	private StringBuffer operations;

	public StringFactoryGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		// A fresh buffer on each call keeps a second generate from repeating the operations of the
		// first.
		this.operations = new StringBuffer();
		Iterator<StringTypeRestriction> restrictions = this.model.getRestrictions().iterator();
		while (restrictions.hasNext()) {
			restrictions.next().accept(this);
		}
		// Without any generated restriction there is no file text at all, not an empty class.
		if (this.operations.length() == 0) {
			return "";
		}
		return "package " + GeneratorConstants.CompleteMetaPackageName + ";\n\n" +
				"import " + GeneratorConstants.PersistencePackageName + ".*;\n\n" +
				"public class " + GeneratorConstants.StringFactoryName + " {\n" + this.operations + "}\n";
	}

	@Override
	public void handleGeneratedStringTypeRestriction(GeneratedStringTypeRestriction restriction) {
		Type type = restriction.getType();
		boolean withParameter = restriction.needsParameter();
		this.operations.append("\n    public static " + JavaTypesGenerator.generateAbstractName(type, true) + " " +
				GeneratorConstants.generateStringFactoryName(type.getName()) + "(String name" +
				(withParameter ? ", " + GeneratorConstants.generateStringSwitchParameterType(type) + " switchParameter" : "") +
				") throws " + GeneratorConstants.PersistenceExceptionName + " {\n");
		Iterator<model.Class> classes = StringFactoryParameterGenerator.concreteClasses(type).iterator();
		while (classes.hasNext()) {
			model.Class current = classes.next();
			// Each concrete class of the type or its sub types gets one test on its name, and the
			// first match returns. With a switch parameter, the caller's object creates the chosen
			// class. Otherwise the class's own create operation on the server is called. For
			// example, concrete classes X and Y give two tests, on "X" and on "Y".
			this.operations.append("        if(name.equals(\"" + current.getName() + "\")) return " +
					(withParameter ? "switchParameter." + GeneratorConstants.generateSwitchParameterHandler(current) :
						GeneratorConstants.calculateQualifiedName(current, RealClassGenerator.Server) + "." + RealClassGenerator.generateCreateName(current.getName())) + "();\n");
		}
		// A name that matches no concrete class ends in a PersistenceException that names both the
		// name and the type.
		this.operations.append("        throw new " + GeneratorConstants.PersistenceExceptionName + "(\"No sub class \" + name + \" of " + type.getName() + "!\", 0);\n    }\n");
	}

	@Override
	public void handleStringTypeRestriction(StringTypeRestriction restriction) {
	}
}
