/*
 * Shared NameStructure constants, plus a few methods that build names from them. The two interface
 * getters both go through createInitialInterface, which makes a new Interface on every call, so
 * two callers never get the same object. The three name generators each join the name of a type or
 * field with a fixed suffix. The client date and timestamp names are the very objects held by
 * JavaFacadeGenerator, so that class and this one agree on them.
 */
package model;

import selbeRex.JavaFacadeGenerator;

/**
 * Names of the types, fields and operations that every model and the generated code know.
 */
public class ModelConstants {

	public static final NameStructure AnythingInterfaceName = new NameStructure("Anything");
	public static final NameStructure DecorateeInterfaceName = new NameStructure("Decoratee");
	public static final NameStructure ServerName = new NameStructure("Server");
	public static final NameStructure ServerUserFieldName = new NameStructure("user");
	public static final NameStructure ServerPasswordFieldName = new NameStructure("password");
	public static final NameStructure ServerExceptionFieldName = new NameStructure("server$Exception");
	public static final NameStructure ServerUserExceptionFieldName = new NameStructure("serverUser$Exception");
	public static final NameStructure CommandExceptionName = new NameStructure("command$Exception");
	/**
	 * Unlike the names above, this one also carries a fully qualified Java name as second
	 * argument, as do the two java.sql names below.
	 */
	public static final NameStructure ExternalExceptionName = new NameStructure("Exception", "java.lang.Exception");

	public static final NameStructure JavaServerDate = new NameStructure("Date", "java.sql.Date");
	public static final NameStructure JavaServerTimestamp = new NameStructure("Timestamp", "java.sql.Timestamp");
	public static final NameStructure JavaClientDate = JavaFacadeGenerator.JavaClientDate;
	public static final NameStructure JavaClientTimestamp = JavaFacadeGenerator.JavaClientTimestamp;

	public static final NameStructure THISFieldName = new NameStructure("This");
	public static final NameStructure DecorateeFieldName = new NameStructure("decoratee");
	public static final NameStructure WrapperValueFieldName = new NameStructure("value");
	public static final NameStructure CreateDecoratorOperationName = new NameStructure("createDecorator");
	public static final NameStructure CompleteCopyOperationName = new NameStructure("copyingPrivateUserAttributes");
	public static final NameStructure StoreOperationName = new NameStructure("store");
	public static final NameStructure InitializationOperationName = new NameStructure("initialize");
	public static final NameStructure ServerUserInitializationOnCreationOperationName = new NameStructure("initializeOnCreation");
	public static final NameStructure CreateOperationDelayedParametername = new NameStructure("delayed$Persistence");
	public static final NameStructure DelayedPersistenceSetterName = new NameStructure("setDelayed$Persistence");
	public static final NameStructure DelayedPersistenceTestName = new NameStructure("isDelayed$Persistence");
	public static final NameStructure TransientDerivedObserverName = new NameStructure("TDObserver");
	public static final NameStructure FractionNullValueConstantName = new NameStructure("Null");
	public static final NameStructure FractionStaticParseOperationName = new NameStructure("parse");
	public static final NameStructure StandardGenericTypeName = new NameStructure("T");

	/**
	 * Private suffixes, each used by exactly one of the generators below.
	 */
	private static final NameStructure DelegateeSuffix = new NameStructure("$Delegatee");
	private static final NameStructure MappingSuffix = new NameStructure("Mapping");

	/**
	 * Each call constructs a fresh Interface with a TypeModifier of 0 and a newly created
	 * InterfaceReferenceList.
	 */
	private static Interface createInitialInterface(NameStructure name) {
		return new Interface(new TypeModifier(0), name, new InterfaceReferenceList());
	}

	/** The interface that all types of a model implement. */
	public static Interface getAnythingInterface() {
		return createInitialInterface(AnythingInterfaceName);
	}

	/** The interface of the objects that decorators decorate. */
	public static Interface getDecorateeInterface() {
		return createInitialInterface(DecorateeInterfaceName);
	}

	/** The name of the field in which an object keeps its delegatee for the covered type. */
	public static NameStructure generateDelegateeName(Type type) {
		// The type's name goes through firstToLowerCase and then gets the $Delegatee suffix
		// appended, so a type named Person is expected to give person$Delegatee.
		return type.getName().firstToLowerCase().concat(DelegateeSuffix);
	}

	/** The class whose objects wrap a value of the base type in the maps of mapped fields. */
	public static NameStructure generateWrappingClassName(BaseType type) {
		// Only the short name is used, with the plain string Wrapper appended, so the Text base
		// type gives TextWrapper and the java.sql timestamp type gives TimestampWrapper; the
		// one-argument constructor builds the result, like the model-internal names above.
		return new NameStructure(type.getName().getShortName() + "Wrapper");
	}

	/** The class whose objects map the values of the mapped field. */
	public static NameStructure getMappingObjectClassName(Field field) {
		// Joins the full containing type name, the field name with its first letter upper-cased,
		// and Mapping, so a field items in a type Order is expected to give OrderItemsMapping.
		return field.getContainingType().getName().concat(field.getName().firstToUpperCase()).concat(MappingSuffix);
	}
}
