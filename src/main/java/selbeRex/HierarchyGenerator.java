/*
 * Sets up a Generator variant for a hierarchy-based Oracle layout. Each factory override hands the
 * base generator a hierarchy-specific schema, delete-script, object-exists, package body, package
 * specification and script generator. The Java facade generator is built from this generator's
 * fake and debug flags. newTablesNeeded compares the previous and current generated Oracle outputs
 * to decide whether tables must be rebuilt.
 */
package selbeRex;

import fileAndDatabaseServices.Database;
import fileAndDatabaseServices.FileManagement;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import model.Model;

public class HierarchyGenerator extends Generator {

	public HierarchyGenerator(GeneratorObserver observer, boolean withGWT,
			boolean fake, boolean forDebug, boolean secure,
			boolean incrementalGeneration, boolean priorBasetypes,
			boolean withErrorService, boolean test) {
		super(observer, withGWT, fake, forDebug, secure, incrementalGeneration,
				priorBasetypes, withErrorService, test);
	}

	@Override
	protected OracleSchemaGenerator createOracleSchemaGenerator(Model model,
			boolean create, boolean oldScriptExists,
			boolean incrementalGeneration) {
		// The schema generator is always built with create set to true, whatever value the caller
		// passes.
		return new OracleHierarchySchemaGenerator(model, true, oldScriptExists,
				incrementalGeneration);
	}

	@Override
	protected OracleDeleteScriptGenerator createOracleDeleteScriptGenerator(
			Model model, int howMuch, boolean incrementalGeneration) {
		return new OracleHierarchyDeleteScriptGenerator(model, howMuch,
				incrementalGeneration);
	}

	@Override
	protected ObjectExistsGenerator createObjectExistsGenerator(Model model) {
		return new ObjectExistsHierarchyGenerator(model);
	}

	@Override
	protected OraclePackageGenerator createOraclePackageBody(
			model.Class theClass) {
		return new OraclePackageBodyHierarchyGenerator(theClass);
	}

	@Override
	protected void copyOracleInstanceFiles() {
	}

	@Override
	protected OraclePackageGenerator createOraclePackageSpecificationGenerator(
			model.Class theClass) {
		return new OraclePackageSpecificationHierarchyGenerator(theClass);
	}

	@Override
	protected OracleScriptGenerator createOracleScriptGenerator(Model model) {
		return new OracleScriptHierarchyGenerator(model);
	}

	@Override
	protected JavaFacadeGenerator createJavaFacadeGenerator(model.Class theClass) {
		return new JavaFacadeGenerator(theClass, fake, false, forDebug);
	}

	@Override
	protected boolean newTablesNeeded(Vector<String> statements,
			GeneratorObserver protocolObserver) throws IOException {
		if (Database.getTableNames(protocolObserver).size() == 0)
			return true;

		// Each output exists twice, once under the last Oracle target directory and once under the
		// current one: the model's .sql script and the class facade's .pks specification and .pkb
		// body.
		File fOldPersistenceScript = new File(FileManagement.getLastOracleTarget().getPath()
				+ File.separator + model.getName() + ".sql");
		File fNewPersistenceScript = new File(FileManagement.getCurrentOracleTarget().getPath()
				+ File.separator + model.getName() + ".sql");
		File fOldPackageFacadePackageSpecification = new File(
				FileManagement.getLastOracleTarget().getPath() + File.separator + GeneratorConstants.ClassFacadeName
						+ ".pks");
		File fNewPackageFacadePackageSpecification = new File(FileManagement.getCurrentOracleTarget().getPath()
				+ File.separator + GeneratorConstants.ClassFacadeName + ".pks");
		File fOldPackageFacadePackageBody = new File(FileManagement.getLastOracleTarget().getPath() + File.separator
				+ GeneratorConstants.ClassFacadeName + ".pkb");
		File fNewPackageFacadePackageBody = new File(FileManagement.getCurrentOracleTarget().getPath()
				+ File.separator + GeneratorConstants.ClassFacadeName + ".pkb");

		if (fOldPersistenceScript == null || fNewPersistenceScript == null
				|| fOldPackageFacadePackageSpecification == null || fNewPackageFacadePackageSpecification == null
				|| fOldPackageFacadePackageBody == null || fNewPackageFacadePackageBody == null)
			return true;
		// If any of the six files is missing, the two runs cannot be compared, so new tables are
		// requested.
		if (!fOldPersistenceScript.exists() || !fNewPersistenceScript.exists()
				|| !fOldPackageFacadePackageSpecification.exists() || !fNewPackageFacadePackageSpecification.exists()
				|| !fOldPackageFacadePackageBody.exists() || !fNewPackageFacadePackageBody.exists())
			return true;

		String newPersistenceScriptText = FileManagement.openFile(fNewPersistenceScript);
		String oldPersistenceScriptText = FileManagement.openFile(fOldPersistenceScript);

		// Texts are compared by exact string equality, so a difference even in whitespace counts
		// as a change.
		boolean sameScriptAsBefore = newPersistenceScriptText.equals(oldPersistenceScriptText);

		String newPackageSpecificationText = FileManagement.openFile(fNewPackageFacadePackageSpecification);
		String oldPackageSpecificationText = FileManagement.openFile(fOldPackageFacadePackageSpecification);

		boolean sameSpecificationAsBefore = newPackageSpecificationText.equals(oldPackageSpecificationText);

		String newPackageBodyText = FileManagement.openFile(fNewPackageFacadePackageBody);
		String oldPackageBodyText = FileManagement.openFile(fOldPackageFacadePackageBody);

		boolean sameBodyAsBefore = newPackageBodyText.equals(oldPackageBodyText);

		// False is returned only when all three pairs match. For example, if only the .pkb body
		// differs, sameBodyAsBefore is false and the method returns true.
		if (sameScriptAsBefore && sameSpecificationAsBefore && sameBodyAsBefore)
			return false;

		return true;
	}

}
