/*
 * Pairs the meta schema with the meta package generators, so the tables and the package bodies
 * that use them share one storage layout.
 */
package selbeRex;

import model.Model;

public class OracleScriptMetaGenerator extends OracleScriptGenerator {

	public OracleScriptMetaGenerator(Model model) {
		super(model);
	}

	protected OracleSchemaGenerator createSchemaGenerator() {
		// Tables are included, and no earlier delete script is read because incremental generation
		// is off.
		return new OracleMetaSchemaGenerator(model, true, false, false);
	}

	protected OraclePackageGenerator createSpecificationGenerator(model.Class clss) {
		return new OraclePackageSpecificationMetaGenerator(clss);
	}

	protected OraclePackageGenerator createBodyGenerator(model.Class clss) {
		return new OraclePackageBodyMetaGenerator(clss);
	}
}
