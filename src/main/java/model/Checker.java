/*
 * Resolves every name a model uses to its definition and, when asked, checks the model's rules,
 * raising the first fault as a CheckerException at the file position of the offending element.
 * identifyAndCheck runs fixed phases over one list of all types: name checks, supertype
 * identification, a cycle test with member identification, type checks, derived paths, and finally
 * ParameterModifierAndPathChecker. Each phase relies on the definitions set by the phases before
 * it. lookUp reads the priorBasetypes flag that each identifyAndCheck call sets, and the static
 * BaseTypes table is shared by all checkers.
 */
package model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import model.expression.AdditionalExpressionCheck;
import model.expression.ExpressionChecker;
import model.expression.SequenceExpression;
import model.operation.Operation;
import model.operation.Parameter;

/**
 * Identifies the names the model uses with their definitions (supertypes, covered classes, the types of fields,
 * parameters and results, thrown exceptions and the steps of the paths) and checks the rules of the model.
 * References that already have a definition stay as they are, so the completed model can be identified again.
 */
public class Checker {

	/**
	 * Base types by the name a model writes for them; built once and shared by all instances.
	 */
	private static final Map<String, BaseType> BaseTypes = new HashMap<String, BaseType>();
	static {
		BaseType[] baseTypes = {IntegerType.getTheIntegerType(), StringType.getTheStringType(), FractionType.getTheFractionType(),
				TextType.getTheTextType(), DateType.getTheDateType(), TimeStampType.getTheTimeStampType()};
		for (BaseType current : baseTypes) {
			BaseTypes.put(current.getName().getShortName(), current);
		}
		// Puts the key "TimeStamp" as well, so a model's "TimeStamp" finds the type whatever short
		// name it reports.
		BaseTypes.put("TimeStamp", TimeStampType.getTheTimeStampType());
	}

	private final Model model;

	/**
	 * Set anew by each identifyAndCheck call and read by lookUp when a name is both a base type
	 * and a user type.
	 */
	private boolean priorBasetypes;

	public Checker(Model model) {
		this.model = model;
	}

	/**
	 * Identifies all names; with check the context checks follow. With priorBasetypes a name that is
	 * both a base type and a user type means the base type, otherwise the user type.
	 */
	public void identifyAndCheck(boolean check, boolean priorBasetypes) throws CheckerException {
		this.priorBasetypes = priorBasetypes;
		Vector<Type> types = getAllTypes(model);
		if (check) {
			for (Type current : types) {
				checkNames(current);
			}
		}
		// All supertypes must be identified before any cycle test, because reaches follows
		// definitions set here.
		for (Type current : types) {
			identifySuperTypes(current);
		}
		for (Type current : types) {
			// Example: if A extends B and B extends A, reaches(A, A) steps to B, whose supertype
			// is A, the target, so the fault is thrown before the members of A are identified.
			if (reaches(current, current, new HashSet<Type>())) {
				throw fault("Cycle in the supertypes or covered classes of " + current.getName() + "!", current);
			}
			identifyMembers(current);
		}
		// checkType reads field type definitions and inherited fields, so it runs only after every
		// type's members are identified.
		if (check) {
			for (Type current : types) {
				checkType(current);
			}
		}
		// Derived paths come last, since ExpressionChecker navigates through field types that must
		// all be identified.
		for (Type current : types) {
			for (Field field : current.getTheFields(true)) {
				if (field.isDerived()) {
					identifyDerivedPath(current, field);
				}
			}
		}
		new ParameterModifierAndPathChecker(model).check();
	}

	/** The classes, the exception classes and the interfaces, each kind ordered by name. */
	static Vector<Type> getAllTypes(Model model) {
		Vector<Type> result = new Vector<Type>();
		for (Iterator<Type> kind : Arrays.asList(model.iteratorOnClasses(), model.iteratorOnExceptions(), model.iteratorOnInterfaces())) {
			while (kind.hasNext()) {
				result.add(kind.next());
			}
		}
		return result;
	}

	private static CheckerException fault(String message, SyntaxObject at) {
		// Returns the exception rather than throwing it, so callers write throw fault(...) and the
		// method still ends there.
		return new CheckerException(message, at.getFile(), at.getStartPosition());
	}

	/** The definition for a reference that is neither extern nor identified yet, null for the others. */
	private SystemType lookUp(ResultTypeReference reference) throws CheckerException {
		// null means nothing to do; skipping references that already have a definition is what
		// lets a completed model be identified again.
		if (reference.isExtern() || reference.getDefinition() != null) {
			return null;
		}
		NameStructure name = reference.getName();
		// User types are searched before restrictions of the same name.
		SystemType user = model.getType(name);
		if (user == null) {
			user = model.getRestriction(name);
		}
		BaseType base = BaseTypes.get(name.getLongName());
		// Example: a model class named String gives the base String when priorBasetypes is set and
		// the user class otherwise; with no user type the base type always wins.
		SystemType result = base != null && (priorBasetypes || user == null) ? base : user;
		if (result == null) {
			throw fault("Type " + name + " not found!", reference);
		}
		return result;
	}

	private void identify(ResultTypeReference reference) throws CheckerException {
		SystemType definition = lookUp(reference);
		if (definition != null) {
			reference.setDefinition(definition);
		}
	}

	/**
	 * Identifies a supertype or covered class: a class (an exception class if exception) if clss, otherwise an interface.
	 * A supertype gets the type as subtype.
	 */
	private void identifySuperType(Type type, UserTypeReference reference, boolean clss, boolean exception, boolean superType)
			throws CheckerException {
		SystemType definition = lookUp(reference);
		if (definition == null) {
			return;
		}
		// For clss the definition must be a Class whose exception flag equals exception; otherwise
		// it must be an interface. A class extending an exception class, for instance, fails with
		// "is not a class".
		if (clss ? !(definition instanceof Class) || definition.isException() != exception : !definition.isInterface()) {
			throw fault(reference.getName() + " is not " + (clss ? exception ? "an exception" : "a class" : "an interface") + "!", reference);
		}
		reference.setDefinition(definition);
		// Only supertypes record the subtype; covered classes get no back link.
		if (superType) {
			((Type) definition).addSubType(type);
		}
	}

	private void identifySuperTypes(Type type) throws CheckerException {
		Iterator<InterfaceReference> interfaces;
		if (type instanceof Class) {
			Class clss = (Class) type;
			if (!clss.isRootClass()) {
				identifySuperType(type, clss.getExtension(), true, clss.isException(), true);
			}
			for (Iterator<ClassReference> covered = clss.getCoveredClasses().iterator(); covered.hasNext();) {
				identifySuperType(type, covered.next(), true, false, false);
			}
			interfaces = clss.getImplementations().iterator();
		} else {
			// An interface's supertypes are its extensions, taken with the persistence-only ones.
			interfaces = ((Interface) type).getExtensions(true).iterator();
		}
		while (interfaces.hasNext()) {
			identifySuperType(type, interfaces.next(), false, false, true);
		}
	}

	/** Whether target lies above from, following supertypes and covered classes. */
	private static boolean reaches(Type from, Type target, Set<Type> visited) {
		Vector<Type> next = new Vector<Type>();
		// Supertypes are taken with the persistence-only interfaces too, so no cycle can hide
		// behind them.
		for (Iterator<Type> superTypes = from.iteratorOnDirectSuperTypes(true); superTypes.hasNext();) {
			next.add(superTypes.next());
		}
		if (from instanceof Class) {
			for (Iterator<ClassReference> covered = ((Class) from).getCoveredClasses().iterator(); covered.hasNext();) {
				next.add(covered.next().getDefinition());
			}
		}
		for (Type current : next) {
			// visited.add is false for a type seen before, which stops the recursion on diamonds
			// and on cycles that do not pass through target.
			if (current == target || visited.add(current) && reaches(current, target, visited)) {
				return true;
			}
		}
		return false;
	}

	private void identifyMembers(Type type) throws CheckerException {
		for (Field field : type.getTheFields(true)) {
			identify(field.getType());
		}
		for (Iterator<Operation> operations = type.iteratorOnOperations(); operations.hasNext();) {
			Operation operation = operations.next();
			identify(operation.getType());
			for (Parameter parameter : operation.getParameters()) {
				identify(parameter.getType());
			}
			// Thrown exceptions are identified separately, because their definition must be an
			// exception class.
			for (UserTypeReference exception : operation.getThrownExceptions()) {
				SystemType definition = lookUp(exception);
				if (definition != null) {
					if (!definition.isException()) {
						throw fault(exception.getName() + " is not an exception!", exception);
					}
					exception.setDefinition(definition);
				}
			}
		}
	}

	/** The generators need distinct names for types, restrictions and parts, and a server named Server if there are servers. */
	private void checkNames(Type type) throws CheckerException {
		// If the model maps the name to a different type, two types share it; a restriction with
		// the same name is a clash as well.
		if (model.getType(type.getName()) != type || model.getRestriction(type.getName()) != null) {
			throw fault("Type name " + type.getName() + " is declared twice!", type);
		}
		// A part named like a type would collide with it in the generated names.
		if (type.getPart() != null && model.getType(type.getPart().getName()) != null) {
			throw fault("Part " + type.getPart().getName() + " has the name of a type!", type.getPart());
		}
		// Any server type requires the class named ServerName to exist and to be a Server.
		if (type.isServer() && !(model.getClass(ModelConstants.ServerName) instanceof Server)) {
			throw fault("A model with servers needs a server named " + ModelConstants.ServerName + "!", type);
		}
	}

	private void checkType(Type type) throws CheckerException {
		// Collects the fields already seen, so a second field with the same name is found.
		FieldList fields = new FieldList();
		for (Field field : type.getTheFields(true)) {
			if (fields.contains(field.getName())) {
				throw fault("Field " + field.getName() + " is declared twice in type " + type.getName() + "!", field);
			}
			fields.add(field);
			if (!field.getHierarchies().isEmpty() && field.getType().isBaseTypeReference()) {
				throw fault("Field " + field.getName() + " in a hierarchy must not be base-typed!", field);
			}
			if (field.getType().isMany() && field.getType().isBaseTypeReference()) {
				throw fault("Set-valued field " + field.getName() + " must not be base-typed!", field);
			}
			if (type.isInterface()) {
				throw fault("Interface " + type.getName() + " must not have fields!", field);
			}
			if (field.getType().isExtern()) {
				throw fault("Field " + field.getName() + " must not have an extern type!", field);
			}
			if (field.isDerived() && field.isMap()) {
				throw fault("Derived field " + field.getName() + " must not be a map!", field);
			}
			if (field.isParameterInConstructor() && field.isClientMany()) {
				throw fault("Set-valued field " + field.getName() + " cannot be a constructor parameter!", field);
			}
			// Only a non-root class can inherit; its field is looked up by long name among all
			// fields of the superclass chain.
			Field inherited = type instanceof Class && !((Class) type).isRootClass()
					? ((Class) type).getExtension().getDefinition().getAllTheFields().get(field.getName().getLongName()) : null;
			if (inherited != null && !matches(field.getType().getDefinition(), field.getType().isManyOrMap(), inherited.getType())) {
				throw fault("Field " + field.getName() + " does not specialize the type of the inherited field!", field);
			}
		}
		for (Iterator<Operation> operations = type.iteratorOnOperations(); operations.hasNext();) {
			Operation operation = operations.next();
			if (operation.getType().isMap()) {
				throw fault("Operation " + operation.getName() + " must not have a map type!", operation);
			}
			// Operations of a server type that are not internal are offered to clients, so their
			// result and parameter types must be known to clients.
			boolean remote = type.isServer() && !operation.isInternal();
			if (remote && isUnknownToClients(operation.getType())) {
				throw fault("Operation " + operation.getName() + " must be internal: the clients do not know its type!", operation);
			}
			// Parameter names must be unique within one operation only.
			Set<NameStructure> names = new HashSet<NameStructure>();
			for (Parameter parameter : operation.getParameters()) {
				if (!names.add(parameter.getName())) {
					throw fault("Parameter " + parameter.getName() + " is declared twice in operation " + operation.getName() + "!", parameter);
				}
				if (parameter.getType().isMap()) {
					throw fault("Parameter " + parameter.getName() + " must not have a map type!", parameter);
				}
				if (remote && isUnknownToClients(parameter.getType())) {
					throw fault("Operation " + operation.getName() + " must be internal: the clients do not know the type of "
							+ parameter.getName() + "!", parameter);
				}
			}
		}
	}

	/** Whether the type is extern or server-only. */
	private static boolean isUnknownToClients(ResultTypeReference type) {
		return type.isExtern() || type instanceof TypeReference && ((TypeReference) type).isServerOnly();
	}

	/** Whether a value of the type and multiplicity fits into target. */
	private static boolean matches(SystemType type, boolean many, TypeReference target) {
		SystemType targetType = target.getDefinition();
		// An unidentified definition on either side passes. Otherwise both sides must be single or
		// both many, and the value type must be a subtype of the target, or a string restriction
		// going into String.
		return targetType == null || type == null || many == target.isManyOrMap()
				&& (type.isSubTypeOf(targetType) || type.isStringRestriction() && targetType == StringType.getTheStringType());
	}

	private void identifyDerivedPath(Type type, final Field field) throws CheckerException {
		SequenceExpression path = field.getDerivedPath();
		// The anonymous check marks the path as not a client path and places the path's faults at
		// the field's start.
		SystemType result = new ExpressionChecker(model, type, null).check(path, new AdditionalExpressionCheck() {
			public boolean isClientPath() {
				return false;
			}

			public int getContextPosition() {
				return field.getStartPosition();
			}
		});
		// A null result from the path check skips the comparison with the declared type.
		if (result != null && !matches(result, path.hasManyResult(), field.getType())) {
			throw fault("Path of derived field " + field.getName() + " does not match its type!", field);
		}
	}
}
