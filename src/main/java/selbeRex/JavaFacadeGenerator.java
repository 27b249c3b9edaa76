/*
 * Builds the Java source of a facade for one model class by loading a text template resource and
 * filling its placeholder markers. The constructor fixes the mode, and generate then picks the
 * plain or fake template, writes the class's long name into it, and inserts the operations text
 * produced by JavaFacadeOperationsGenerator with the same flags. It also inserts an import of the
 * class's package. In fake mode, root classes additionally get code for an in-memory id sequencer.
 * The constants map model types to Java type names and to Oracle JDBC return and in/out type
 * names.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.IOException;
import java.util.regex.Matcher;

import model.NameStructure;

public class JavaFacadeGenerator {

	public static final NameStructure FacadeSuffix = new NameStructure("Facade");

	/**
	 * The name of the resource file from which the facade is generated.
	 */
	private static final String FacadePatternName = "XXXXXFacade";

	/**
	 * The name of the resource file from which the fake facade is generated.
	 */
	private static final String FakeFacadePatternName = "XXXXXFakeFacade";

	public static final NameStructure JavaInteger = new NameStructure("long");
	public static final NameStructure JavaIntegerType = new NameStructure("Long");
	public static final NameStructure JavaIntegerObject = new NameStructure("Long");
	protected static final NameStructure JavaString = new NameStructure("String");
	protected static final NameStructure JavaText = JavaString;

	public static final NameStructure JavaClientDate = new NameStructure("java.util.Date");
	public static final NameStructure JavaClientTimestamp = JavaClientDate;
	public static final NameStructure JavaFraction = new NameStructure(GeneratorConstants.CommonConstantsPackageName
			+ "." + GeneratorConstants.FractionClassName);

	protected static final String JavaKey = "long";

	public static final NameStructure JavaVoid = new NameStructure("void");
	public static final NameStructure JavaVoidType = new NameStructure("Void");

	protected static final String IntegerOracleJDBCReturnType = "NUMBER";
	protected static final String KeyOracleJDBCReturnType = "NUMBER";
	protected static final String StringOracleJDBCReturnType = "VARCHAR";
	protected static final String FractionOracleJDBCReturnType = "VARCHAR";
	protected static final String TextOracleJDBCReturnType = "CLOB";
	protected static final String DateOracleJDBCReturnType = "DATE";
	protected static final String TimestampOracleJDBCReturnType = "TIMESTAMP";

	protected static final String IntegerOracleJDBCInOutType = "Long";
	protected static final String KeyOracleJDBCInOutType = "Long";
	protected static final String StringOracleJDBCInOutType = "String";
	protected static final String FractionOracleJDBCInOutType = "String";
	protected static final String TextOracleJDBCInType = "StringForClob";
	protected static final String TextOracleJDBCOutType = "String";
	protected static final String DateOracleJDBCInOutType = "Date";
	protected static final String TimestampOracleJDBCInOutType = "Timestamp";

	private model.Class clss;
	private boolean fake;
	private boolean meta;
	private boolean forDebug;

	public JavaFacadeGenerator(final model.Class clss, final boolean fake, final boolean meta, final boolean forDebug) {
		this.clss = clss;
		this.forDebug = forDebug;
		this.meta = meta;
		// A class in a transient hierarchy always gets the fake facade, even when fake was passed
		// as false.
		this.fake = fake || this.clss.isTransientHierarchy();
	}

	public String generate() throws IOException {
		// The resource name is the pattern name plus ".txt", so the template is chosen by the fake
		// flag alone.
		String contents = FileManagement.openResourceFile(((fake ? FakeFacadePatternName : FacadePatternName) + ".txt"));
		// replaceAll replaces every "#####1" marker, while the other markers below are replaced
		// only at their first remaining occurrence.
		contents = contents.replaceAll("#####1", clss.getName().getLongName());
		// quoteReplacement is needed because generated code may contain "$" or "\", which
		// replaceFirst would otherwise read as group references or escapes.
		contents = contents.replaceFirst("#####2", Matcher.quoteReplacement(generateOperations()));
		// Abstract classes get an empty string here, so no import line is emitted for them.
		final String modelImport = clss.isAbstract() ? "" : "import " + GeneratorConstants.calculateCompletePackageName(clss, true)
				+ ".*;";
		contents = contents.replaceFirst("#####3", modelImport);
		if (fake) {
			// The first "#####3" was already consumed by the import, so this fills the next one;
			// non-root classes get an empty string there.
			contents = contents.replaceFirst("#####3", (clss.isRootClass()) ? getFakeManagement() : "");
		}
		return contents;
	}

	private String getFakeManagement() {
		// The emitted code keeps a static counter guarded by a lock, so ids start at 1 and rise by
		// one per call across all instances.
		return "\tstatic private Long sequencer = new Long(0);\n" +
					"\tstatic private final Object sequencerLock = new Object();\n" +
					"\n" +
					"\tstatic protected long getTheNextId(){\n" +
					"\t\tlong result = -1;\n" +
					"\t\tsynchronized (sequencerLock) { \n" +
					"\t\t\tresult = sequencer.longValue() + 1;\n" +
					"\t\t\tsequencer = new Long(result);\n" +
					"\t\t}\n" +
					"\t\treturn result;\n" +
					"\t}\n" +
					"\n" +
					"\tprotected long getNextId(){\n" +
					"\t\treturn getTheNextId();\n" +
					"\t}\n\n\t";
	}

	private String generateOperations() {
		final JavaFacadeOperationsGenerator generator = new JavaFacadeOperationsGenerator(clss, fake, meta, forDebug);
		return generator.generate();
	}
}
