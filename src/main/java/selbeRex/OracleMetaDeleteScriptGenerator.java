/*
 * Drops the generic schema; a complete, non-incremental delete also drops the ObjectFacade package
 * that the generic package bodies call.
 */
package selbeRex;

import model.Model;

public class OracleMetaDeleteScriptGenerator extends OracleDeleteScriptGenerator {

	public OracleMetaDeleteScriptGenerator(Model model, int deleteKind, boolean incrementalGeneration) {
		super(model, deleteKind, incrementalGeneration);
	}

	protected OracleSchemaGenerator createSchemaGenerator() {
		return new OracleMetaSchemaGenerator(model, true, false, false);
	}

	protected void generateInstancePackageDrops() {
		generatePackageDrop(GeneratorConstants.ObjectFacadeName.getShortName());
	}
}
