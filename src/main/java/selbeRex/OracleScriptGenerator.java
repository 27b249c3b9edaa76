/*
 * Builds one Oracle script. Unless only packages are wanted, it starts with the schema generator's
 * tables and sequences. Then, for each persistent class that stores something, it adds the package
 * specification and the package body; subclasses pick the storage layout by returning matching
 * generators.
 */
package selbeRex;

import java.io.IOException;

import model.Model;

/** Generates the script with the tables, sequences and the packages of the persistent classes. */
public abstract class OracleScriptGenerator {

	protected Model model;

	protected OracleScriptGenerator(Model model) {
		this.model = model;
	}

	public String generate(boolean packagesOnly) throws IOException {
		StringBuffer result = new StringBuffer(packagesOnly ? "" : createSchemaGenerator().generate());
		for (model.Class current : OracleSchemaGenerator.getPersistentClasses(model)) {
			if (!current.isCompletelyPersistentEmpty()) {
				result.append(createSpecificationGenerator(current).generate());
				// The body comes after its specification because Oracle compiles a package body
				// against an existing specification.
				result.append(createBodyGenerator(current).generate());
			}
		}
		return result.toString();
	}

	protected abstract OracleSchemaGenerator createSchemaGenerator();

	protected abstract OraclePackageGenerator createSpecificationGenerator(model.Class clss);

	protected abstract OraclePackageGenerator createBodyGenerator(model.Class clss);
}
