/*
 * Emits the Java source of a visitor interface for one model type, as text appended to the buffer
 * inherited from Printer. generate runs the whole emission: package line, an optional
 * user-exception import hook, imports, the interface header with an extends list, then one handle
 * method per concrete class, in a fixed order. The int mode passed to the constructor selects
 * server, client or GWT output, which changes the packages, the thrown exception and whether
 * server-only subtypes appear. Protected hooks default to a plain void visitor so that subclasses
 * can change the name, type parameters, return type and exceptions.
 */
package selbeRex;

import java.util.Iterator;

import model.ExceptionClass;
import model.Interface;
import model.NameStructure;
import model.SystemType;
import model.Type;
import model.TypeVisitor;

public class VisitorGenerator extends  Printer
	implements TypeVisitor {

	private static final String HandleExtension = "handle";

	/**
	 * For a type named Person this gives "handlePerson".
	 */
	protected static String generateHandleOperationName(final Type clss) {
		return HandleExtension + clss.getName();
	}

	protected Type type;

	protected boolean forPersistence;

	protected boolean client;

	protected boolean gwt;

	protected NameStructure modelName;

	/**
	 * The mode is matched against the RealClassGenerator constants, so at most one of the three
	 * flags is set.
	 */
	public VisitorGenerator(
			final Type type,
			final int server1client2gwt3,
			final NameStructure modelName) {
		this.type = type;
		this.modelName = modelName;
		forPersistence = server1client2gwt3 == RealClassGenerator.Server;
		client = server1client2gwt3 == RealClassGenerator.Client;
		gwt = server1client2gwt3 == RealClassGenerator.GWT;
	}

	protected String generate() {
		generateVisitor();
		return result.toString();
	}

	/**
	 * The server form is the model package plus the visitor package; the other modes use the
	 * client view package or the GWT view package, also followed by the visitor package.
	 */
	private void generatePackageDeclaration() {
		append(
			"package " +
					(forPersistence ? GeneratorConstants.ModelPackageName + "."
							+ GeneratorConstants.VisitorPackageName
							: (client ? GeneratorConstants.ViewPackageName
									: GeneratorConstants.getGwtViewViewPackageName(modelName))
					+ "."
					+ GeneratorConstants.VisitorPackageName) + ";");
	}

	private void generateImports() {
		// Imports are left out only for an abstract type that has no direct implementing classes.
		if(!type.isAbstract() || type.hasDirectImplementingClasses()){
			append("import " + (forPersistence ? GeneratorConstants.PersistencePackageName
					: client ? GeneratorConstants.ViewPackageName
					: GeneratorConstants.getGwtViewViewPackageName(modelName)
							) + ".*;");
			newline();
			newline();
		}
		if(gwt){
			append("import " + GeneratorConstants.getGwtSharedPackage(modelName) + ".*;");
			newline();
			newline();
		}
	}

	private void generateVisitor() {
		newline();
		generatePackageDeclaration();
		newline();
		generateImportOfUserException();
		newline();
		generateImports();
		append("public interface " + generateVisitorTypeName()
				+ generateFormalType());
		final String visitorExtends = generateExtends();
		if (!visitorExtends.equals("")) {
			append("extends " + visitorExtends);
			// Drops the comma that generateExtends writes after every name.
			removeLastCharacter();
		}
		append("{");
		pushStandardTabAndNewline();
		newline();
		generateHandleOperations();
		popTab();
		newline();
		append("}");
		newline();
	}

	protected void generateImportOfUserException() {
	}

	protected NameStructure generateVisitorTypeName() {
		return JavaTypesGenerator.generateVisitorName(type);
	}

	/**
	 * The default single space separates the interface name from "extends" or "{".
	 */
	protected String generateFormalType() {
		return " ";
	}

	protected String generateActualType() {
		return "";
	}

	/**
	 * Visits each direct subtype and then the type itself, and accept dispatches back to
	 * handleClass, handleInterface or handleException. In client and GWT modes, subtypes marked
	 * server-only get no method.
	 */
	private void generateHandleOperations() {
		final Iterator<Type> subTypes = type.getDirectSubTypes().iterator();
		while (subTypes.hasNext()) {
			final Type current = subTypes.next();
			if (forPersistence || !current.isServerOnly()) {
				current.accept(this);
			}
		}
		type.accept(this);
	}

	@Override
	public void handleClass(final model.Class clss) {
		// Abstract classes get no handle method.
		if (!clss.isAbstract()) {
			append("public "
					+ generateReturnType()
					+ generateHandleOperationName(clss)
					+ "("
					+ JavaTypesGenerator.generateAbstractName(clss, forPersistence)
					+ " "
					+ generateParameterName(clss) + ")" + " throws "
					+ (forPersistence ? GeneratorConstants.PersistenceExceptionName
							: "ModelException")
					+ generateExceptionalType() + ";");
			newline();
		}
	}

	protected String generateExceptionalType() {
		return "";
	}

	protected String generateReturnType() {
		return "void ";
	}

	// Interfaces get no handle operation of their own.
	@Override
	public void handleInterface(final Interface interfce) {
	}

	@Override
	public void handleException(final ExceptionClass e) {
		handleClass(e);
	}

	protected static NameStructure generateParameterName(final Type clss) {
		final NameStructure name = clss.getName();
		return name.firstToLowerCase();
	}

	private String generateExtends() {
		String result = "";
		final Iterator<Type> subTypes = type.getDirectSubTypes().iterator();
		while (subTypes.hasNext()) {
			final Type current = subTypes.next();
			// Only subtypes that have subtypes of their own are added, because their handle
			// methods live in their own visitor, which this one extends.
			if (current.hasSubTypes() && (forPersistence || !current.isServerOnly())) {
				result += generateExtendedVisitorTypeName(current) + ",";
			}
		}
		return result;
	}

	protected String generateExtendedVisitorTypeName(final SystemType type) {
		return JavaTypesGenerator.generateVisitorName(type).toString();
	}

}
