/*
 * Drops the per-class schema: the schema generator built here supplies the table and sequence
 * drops, and a complete delete finds no instance packages to drop.
 */
package selbeRex;

import model.Model;

public class OracleHierarchyDeleteScriptGenerator extends OracleDeleteScriptGenerator {

	public OracleHierarchyDeleteScriptGenerator(Model model, int deleteKind, boolean incrementalGeneration) {
		super(model, deleteKind, incrementalGeneration);
	}

	protected OracleSchemaGenerator createSchemaGenerator() {
		return new OracleHierarchySchemaGenerator(model, true, false, false);
	}

	protected void generateInstancePackageDrops() {
		// HierarchyGenerator installs no instance packages
	}
}
