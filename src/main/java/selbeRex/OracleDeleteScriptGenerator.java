package selbeRex;

import model.Model;

/**
 * Generates the drops of the packages (Generator.DeletePackagesOnly), of the tables and sequences (Generator.DeleteTablesOnly)
 * or of both (Generator.DeleteComplete), which then also drops the packages shared by all schemas unless the
 * generation is incremental.
 */
public abstract class OracleDeleteScriptGenerator extends Printer {

	protected Model model;
	private int deleteKind;
	private boolean incrementalGeneration;

	protected OracleDeleteScriptGenerator(Model model, int deleteKind, boolean incrementalGeneration) {
		this.model = model;
		this.deleteKind = deleteKind;
		this.incrementalGeneration = incrementalGeneration;
	}

	public String generate() {
		reset();
		if (deleteKind != Generator.DeleteTablesOnly) {
			generatePackageDrops();
		}
		if (deleteKind != Generator.DeletePackagesOnly) {
			result.append(createSchemaGenerator().generateDrops());
		}
		return result.toString();
	}

	private void generatePackageDrops() {
		for (model.Class current : OracleSchemaGenerator.getPersistentClasses(model)) {
			if (!current.isCompletelyPersistentEmpty()) {
				generatePackageDrop(OraclePackageGenerator.generateFacadeName(current.getName()).getShortName());
			}
		}
		generatePackageDrop(GeneratorConstants.ClassFacadeName.getShortName());
		if (deleteKind == Generator.DeleteComplete && !incrementalGeneration) {
			generatePackageDrop(GeneratorConstants.ManyServicesName);
			generateInstancePackageDrops();
		}
	}

	protected void generatePackageDrop(String name) {
		append("DROP PACKAGE " + name + ";");
		newline();
	}

	protected abstract OracleSchemaGenerator createSchemaGenerator();

	/** Drops the packages that Generator.copyOracleInstanceFiles installs. */
	protected abstract void generateInstancePackageDrops();
}
