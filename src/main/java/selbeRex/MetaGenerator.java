/*
 * Runs the inherited Generator workflow in meta mode by overriding its factory methods. The Oracle
 * schema, delete script, existence check, package specification and body, script and Java facade
 * generators are replaced with meta variants, and the facade is built with meta set to true.
 * Oracle setup copies the ObjectFacade package specification and body from resources into the
 * current Oracle target and executes each against the database. Missing connections are reported
 * through the observer instead of aborting. New tables are always reported as needed.
 */
package selbeRex;

import fileAndDatabaseServices.Database;
import fileAndDatabaseServices.FileManagement;
import fileAndDatabaseServices.NotConnectedException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import model.Model;

public class MetaGenerator extends Generator {

	public MetaGenerator(final GeneratorObserver observer, final boolean withGWT,
			final boolean secure, final boolean incrementalGeneration,
			final boolean priorBasetypes, final boolean withErrorService, final boolean test) {
		super(observer, withGWT, false, false, secure, incrementalGeneration, priorBasetypes, withErrorService, test);
	}

	@Override
	protected OracleSchemaGenerator createOracleSchemaGenerator(final Model model,
			final boolean create, final boolean oldScriptExists, final boolean incrementalGeneration) {
		// The create argument is ignored; the meta schema generator always receives true.
		return new OracleMetaSchemaGenerator(model, true, oldScriptExists, incrementalGeneration);
	}

	@Override
	protected OracleDeleteScriptGenerator createOracleDeleteScriptGenerator(final Model model,
			final int howMuch, final boolean incrementalGeneration) {
		return new OracleMetaDeleteScriptGenerator(model, howMuch, incrementalGeneration);
	}

	@Override
	protected ObjectExistsGenerator createObjectExistsGenerator(final Model model) {
		return new ObjectExistsMetaGenerator(model);
	}

	@Override
	protected OraclePackageGenerator createOraclePackageBody(final model.Class clss) {
		return new OraclePackageBodyMetaGenerator(clss);
	}

	@Override
	protected void copyOracleInstanceFiles() throws IOException {
		// The specification is installed before the body, since Oracle compiles a package body
		// against its existing specification.
		copyObjectFacadePKS();
		copyObjectFacadePKB();
	}

	private void copyObjectFacadePKB() throws IOException {
		final String objectFacadePKBName = GeneratorConstants.ObjectFacadeName + ".pkb";
		final String contents = FileManagement.openResourceFile(objectFacadePKBName);
		final File target = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + GeneratorConstants.ObjectFacadeName + ".pkb");
		// The file is saved before execution, so the script is on disk even when no database
		// connection exists.
		FileManagement.saveFile(target, contents, false);
		try {
			Database.executeStatement(contents, observer);
		} catch (final NotConnectedException e) {
			// Only NotConnectedException is caught and reported; IOException from reading or
			// saving still propagates to the caller.
			observer.sendMessage(e.getMessage());
		}
	}

	private void copyObjectFacadePKS() throws IOException {
		final String objectFacadePKSName = GeneratorConstants.ObjectFacadeName + ".pks";
		final String contents = FileManagement.openResourceFile(objectFacadePKSName);
		final File target = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + GeneratorConstants.ObjectFacadeName + ".pks");
		FileManagement.saveFile(target, contents, false);
		try {
			Database.executeStatement(contents, observer);
		} catch (final NotConnectedException e) {
			observer.sendMessage(e.getMessage());
		}
	}

	@Override
	protected OraclePackageGenerator createOraclePackageSpecificationGenerator(final model.Class clss) {
		return new OraclePackageSpecificationMetaGenerator(clss);
	}

	@Override
	protected OracleScriptGenerator createOracleScriptGenerator(final Model model) {
		return new OracleScriptMetaGenerator(model);
	}

	@Override
	protected JavaFacadeGenerator createJavaFacadeGenerator(final model.Class clss) {
		// fake and forDebug come from the inherited fields, while meta is always true here.
		return new JavaFacadeGenerator(clss, fake, true, forDebug);
	}

	@Override
	protected boolean newTablesNeeded(final Vector<String> statements, final GeneratorObserver observer)
		throws IOException {
		// Returns true without inspecting the statements, so table creation is never skipped in
		// meta mode.
		return true;
	}



}
