package selbeRex;

import model.Model;

/**
 * Generates the initialisations of the facade variables of the connection handler.
 * Fake facades and the facades of transient hierarchies keep their objects in the cache only.
 */
public class JavaFacadeVariableInitializationGenerator extends JavaFacadeVariableDeclarationGenerator {

	private boolean fake;

	public JavaFacadeVariableInitializationGenerator(Model model) {
		super(model);
	}

	public String generate(boolean fake) {
		this.fake = fake;
		return generate();
	}

	@Override
	protected String generate(model.Class clss) {
		return "        this." + generateFacadeVariableName(clss) + " = new " + OraclePackageGenerator.generateFacadeName(clss.getName()) +
				(this.fake || clss.isTransientHierarchy() ? "()" : "(this.schemaName, this.con)") + ";\n";
	}
}
