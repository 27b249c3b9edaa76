/*
 * Models one operation of a model type, and its static helpers build the names, marks and source
 * text that the generators use for the operations they derive. An instance holds the result type
 * reference, the parameter list, the declared exception references and an optional generated
 * method. Its boolean flags can only be switched on, never back off. When the model file's text is
 * edited, the positions of the operation and of all its parts are moved together.
 */
package model.operation;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import model.Field;
import model.Hierarchy;
import model.InTypeObject;
import model.NameStructure;
import model.ParameterOrFieldOrOperation;
import model.ResultTypeReference;
import model.Server;
import model.UserTypeReference;
import modelChanges.OperationEditStatus;
import selbeRex.JavaTypesGenerator;

public class Operation extends InTypeObject implements ParameterOrFieldOrOperation {

	public static final NameStructure FinalTransportParameterName = new NameStructure("final$$Fields");
	public static final NameStructure FinalTransportParameterType = new NameStructure("java.util.HashMap<String,Object>");
	public static final NameStructure ThisParameterName = new NameStructure("This");
	public static final NameStructure HierarchyStrategyName = new NameStructure("Strategy");
	public static final NameStructure HierarchyStrategyParameterName = new NameStructure("strategy");
	public static final NameStructure HierarchyParameterParameterName = new NameStructure("parameter");

	/**
	 * Separates the name from the parameter types in the internal key; when the other form is
	 * asked for, getKey uses "PRMTR" instead.
	 */
	static final String KeySeparator = "\u00a7\u00a7\u00a7";
	private static final NameStructure Separator = new NameStructure("$$");
	private static final NameStructure HierarchySuffix = new NameStructure("Hierarchy");

	/**
	 * Builds a NameStructure from the prefix and appends name to it, so the prefix always comes
	 * first in the names built with it.
	 */
	private static NameStructure prefixed(String prefix, NameStructure name) {
		return new NameStructure(prefix).concat(name);
	}

	/**
	 * Gives the pieces in this order: prefix, first, the "$$" separator, second. For example,
	 * generateHierarchyInitializationOperationName passes "initialize$$", so its name ends with
	 * "$$" right after the prefix and has another "$$" between the class name and the field name.
	 */
	private static NameStructure joined(String prefix, NameStructure first, NameStructure second) {
		return prefixed(prefix, first).concat(Separator).concat(second);
	}

	public static NameStructure generateEventOperationImplementationName(NameStructure operationName) {
		return operationName.concat(new NameStructure("$Implementation"));
	}

	public static NameStructure generatePreInitializeOperationName(NameStructure fieldName) {
		return prefixed("preInitialize", fieldName.firstToUpperCase());
	}

	public static NameStructure getCheckOperationName(Operation operation) {
		return prefixed("check", operation.getName().firstToUpperCase());
	}

	/**
	 * Joins "provide", the operation's name and the parameter's name, the last two
	 * first-upper-cased, so each parameter of one operation gets its own provider name.
	 */
	public static NameStructure generatePathProviderOperationName(Operation operation, Parameter parameter) {
		return prefixed("provide", operation.getName().firstToUpperCase()).concat(parameter.getName().firstToUpperCase());
	}

	public static NameStructure generateGetTheGwtObjectOperationName(model.Class clss) {
		return prefixed("getTheGwtObject", clss.getName());
	}

	public static NameStructure getHierarchyContainsOperationName(Hierarchy hierarchy) {
		return prefixed("contains", hierarchy.getName().firstToUpperCase()).concat(HierarchySuffix);
	}

	public static NameStructure getHierarchyStrategyOperationName(Hierarchy hierarchy) {
		return prefixed("strategy", hierarchy.getName().firstToUpperCase()).concat(HierarchySuffix);
	}

	public static NameStructure generateHierarchyInitializationOperationName(model.Class clss, Field field) {
		return joined("initialize$$", clss.getName(), field.getName());
	}

	public static NameStructure generateHierarchyConsolidateOperationName(model.Class clss, Field field) {
		return joined("consolidate$$", clss.getName(), field.getName());
	}

	public static NameStructure generateHierarchyFinalizationOperationName(model.Class clss) {
		return prefixed("finalize$$", clss.getName());
	}

	/**
	 * Unlike the other name generators, this returns a plain String, built by concatenating the
	 * text form of the name.
	 */
	public static String generateSortVectorOperationName(Field field) {
		return "sort" + field.getName().firstToUpperCase();
	}

	/**
	 * The mark is a single comment line naming the field; the begin and end marks differ only in
	 * the word Start or End, so the two lines bracket one field's sort method.
	 */
	private static Vector<String> generateSortVectorMethodMark(Field field, String startOrEnd) {
		Vector<String> result = new Vector<String>();
		result.add("/* " + startOrEnd + " of sort method for field " + field.getName() + " */");
		return result;
	}

	public static Vector<String> generateSortVectorMethodBeginMark(Field field) {
		return generateSortVectorMethodMark(field, "Start");
	}

	public static Vector<String> generateSortVectorMethodEndMark(Field field) {
		return generateSortVectorMethodMark(field, "End");
	}

	/**
	 * The head of the operation of a server's view object that connects a client to the server:
	 * it answers a new connection (in package viewClient) to the server at url.
	 */
	public static String generateConnectOperationHead(Server server, boolean client) {
		// With client true, the head gains the reporter as a third parameter.
		// generateConnectOperationBody must get the same flag, so that the body passes reporter
		// exactly when the head declares it.
		return "public " + JavaTypesGenerator.generateConnectionName(server) + " connect" + server.getName()
				+ "(String url, final ExceptionAndEventHandler handler" + (client ? ", final ClientReporter reporter" : "")
				+ ") throws ModelException";
	}

	public static String generateConnectOperationBody(Server server, boolean client) {
		return "return new " + JavaTypesGenerator.generateConnectionName(server) + "(url, handler"
				+ (client ? ", reporter" : "") + ", this);";
	}

	private ResultTypeReference type;
	private ParameterList parameters;
	/**
	 * Starts empty; addThrownException appends in the order of the calls and does not filter
	 * duplicates.
	 */
	private Vector<UserTypeReference> thrownExceptions = new Vector<UserTypeReference>();
	private AbstractMethod method;
	private boolean constantMethod;
	private boolean internal;
	private boolean noView;
	private boolean event;
	private boolean databaseOperation;
	private boolean withoutProxiAndPersistenceException;
	/**
	 * Null means not generic, and isGeneric tests exactly that.
	 */
	private String generic;
	/**
	 * Stays Unchanged until setEditStatus replaces it, for example with an OperationChanged that
	 * keeps the old version.
	 */
	private OperationEditStatus editStatus = OperationEditStatus.Unchanged;

	/**
	 * The positioned constructor ties the operation to a range of a file; the other one creates it
	 * without positions.
	 */
	public Operation(NameStructure name, int startPosition, int endPosition, File file, ResultTypeReference type,
			ParameterList parameters) {
		super(name, startPosition, endPosition, file);
		this.type = type;
		this.parameters = parameters;
	}

	public Operation(NameStructure name, ResultTypeReference type, ParameterList parameters) {
		super(name);
		this.type = type;
		this.parameters = parameters;
	}

	@Override
	public void adaptToInsert(int offset, int length, File file) {
		// The result type, the parameters and each thrown exception reference carry their own
		// positions, so each is shifted too; skipping one would leave it pointing at text that has
		// moved.
		super.adaptToInsert(offset, length, file);
		type.adaptToInsert(offset, length, file);
		parameters.adaptToInsert(offset, length, file);
		for (UserTypeReference current : thrownExceptions) {
			current.adaptToInsert(offset, length, file);
		}
	}

	@Override
	public void adaptToRemove(int offset, int length, File file) {
		// Mirrors adaptToInsert: the same parts are shifted, in the same order, for removed text.
		super.adaptToRemove(offset, length, file);
		type.adaptToRemove(offset, length, file);
		parameters.adaptToRemove(offset, length, file);
		for (UserTypeReference current : thrownExceptions) {
			current.adaptToRemove(offset, length, file);
		}
	}

	public ResultTypeReference getType() {
		return type;
	}

	public ParameterList getParameters() {
		return parameters;
	}

	/**
	 * The key that identifies the operation within a type: its (view) name and
	 * the type names of its parameters.
	 */
	public String getKey(boolean sortedByViewName, boolean internalKeySeparator) {
		// Example: with sortedByViewName false and internalKeySeparator false, the key is the long
		// name, then "PRMTR", then the parameter list's key for the same flag, so the parameter
		// types use the matching name form.
		return (sortedByViewName ? getName().getViewName() : getName().getLongName())
				+ (internalKeySeparator ? KeySeparator : "PRMTR") + parameters.getkey(internalKeySeparator);
	}

	public void addThrownException(UserTypeReference exception) {
		thrownExceptions.add(exception);
	}

	public Vector<UserTypeReference> getThrownExceptions() {
		return thrownExceptions;
	}

	public boolean hasExceptions() {
		return !thrownExceptions.isEmpty();
	}

	/**
	 * Gives the operation a generated method; a constant one replaces
	 * whatever the user wrote, the others are only the initial body.
	 */
	public void setMethod(AbstractMethod method, boolean constant) {
		// The flag is stored even when method is null; hasConstantMethod checks hasMethod first,
		// so a null method never counts as constant.
		this.method = method;
		this.constantMethod = constant;
	}

	public AbstractMethod getMethod() {
		return method;
	}

	public boolean hasMethod() {
		return method != null;
	}

	public boolean hasConstantMethod() {
		return hasMethod() && constantMethod;
	}

	public boolean isNotUserImplemented() {
		// Has the same value as hasConstantMethod: only a constant generated method makes an
		// operation not user-implemented.
		return hasConstantMethod();
	}

	/**
	 * An operation is checked, if the server checks some of its parameters
	 * before it is called.
	 */
	public boolean isChecked() {
		// An empty parameter list yields false, and the loop stops at the first checked parameter.
		Iterator<Parameter> iterator = parameters.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isChecked()) {
				return true;
			}
		}
		return false;
	}

	public void setInternal() {
		internal = true;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setNoView() {
		noView = true;
	}

	public boolean isNoView() {
		return noView;
	}

	public void setEvent() {
		event = true;
	}

	public boolean isEvent() {
		return event;
	}

	public void setDatabaseOperation() {
		databaseOperation = true;
	}

	public boolean isDatabaseOperation() {
		return databaseOperation;
	}

	public void setWithoutProxiAndPersistenceException() {
		withoutProxiAndPersistenceException = true;
	}

	public boolean isWithoutProxiAndPersistenceException() {
		return withoutProxiAndPersistenceException;
	}

	public void setGeneric(String generic) {
		this.generic = generic;
	}

	public boolean isGeneric() {
		return generic != null;
	}

	public String getGeneric() {
		return generic;
	}

	public void setEditStatus(OperationEditStatus editStatus) {
		this.editStatus = editStatus;
	}

	public OperationEditStatus getEditStatus() {
		return editStatus;
	}
}
