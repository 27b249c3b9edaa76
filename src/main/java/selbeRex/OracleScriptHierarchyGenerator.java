/*
 * Pairs the hierarchy schema with the hierarchy package generators, so the tables and the package
 * bodies that use them share one storage layout.
 */
package selbeRex;

import model.Model;

public class OracleScriptHierarchyGenerator extends OracleScriptGenerator {

	public OracleScriptHierarchyGenerator(Model model) {
		super(model);
	}

	protected OracleSchemaGenerator createSchemaGenerator() {
		// Tables are included, and no earlier delete script is read because incremental generation
		// is off.
		return new OracleHierarchySchemaGenerator(model, true, false, false);
	}

	protected OraclePackageGenerator createSpecificationGenerator(model.Class clss) {
		return new OraclePackageSpecificationHierarchyGenerator(clss);
	}

	protected OraclePackageGenerator createBodyGenerator(model.Class clss) {
		return new OraclePackageBodyHierarchyGenerator(clss);
	}
}
