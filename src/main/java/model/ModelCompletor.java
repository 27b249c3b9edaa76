/*
 * Works in a fixed order on the one Model it is given. Exceptions and the Anything interface come
 * first, then a Checker pass binds references to their definitions. Next come hierarchies, then
 * each class's specializations, fields and covered classes, then the error display and the
 * per-class operations and fields, and a final Checker pass covers everything the completion
 * created. provideClass, provideInterface and addField look up the name before creating anything,
 * so an existing type or field is reused rather than duplicated. reference() sets the definition
 * on every reference it builds, so new references work before the final pass.
 */
package model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import model.expression.AttributeSelection;
import model.expression.SequenceExpression;
import model.operation.AbstractMethod;
import model.operation.ContainsMethod;
import model.operation.InitialInitializeMethod;
import model.operation.Operation;
import model.operation.Parameter;
import model.operation.ParameterList;
import model.operation.PathProviderMethod;
import model.operation.StrategyMethod;
import selbeRex.GeneratorConstants;
import selbeRex.GetterSetterGenerator;
import selbeRex.JavaTypesGenerator;

/**
 * Completes a checked model with what the generators expect besides what the model file states:
 * the classes for mapped fields, observer fields, delegation to abstract covered classes and the error service,
 * the fields This, the delegatee fields and the servers' user and password, the specialization families,
 * the private inverse fields of symmetric fields, the interface Anything above all types,
 * the operations that every class has and the servers' path providers.
 */
public class ModelCompletor {

	private static final NameStructure ErrorsFieldName = new NameStructure("errors");
	private static final NameStructure ObserveeFieldName = new NameStructure("observee");
	private static final NameStructure MapFieldName = new NameStructure("map");
	private static final NameStructure CopyParameterName = new NameStructure("copy");
	/**
	 * Joined with concat to an abstract covered class's name to name that class's concrete shadow.
	 */
	private static final NameStructure ShadowSuffix = new NameStructure("_Shadow");
	/**
	 * Ends an observer adapter's name, after the class name and the field name with its first
	 * letter upper case.
	 */
	private static final NameStructure ObserverSuffix = new NameStructure("Observer");
	private static final NameStructure BooleanName = new NameStructure("boolean");
	private static final NameStructure PartParameterName = new NameStructure("part");
	private static final NameStructure ResultParameterName = new NameStructure("result");
	private static final NameStructure CurrentParameterName = new NameStructure("current");

	/**
	 * The completion changes this model in place, and complete returns this same object.
	 */
	private final Model model;

	public ModelCompletor(Model model) {
		this.model = model;
	}

	/** Completes the model and identifies what the completion added; withErrorService gives the servers the errors to display. */
	public Model complete(boolean withErrorService) throws CheckerException {
		// Takes a snapshot of the classes and interfaces present now. Exception classes are not
		// among them, so this loop gives them no Anything implementation.
		Vector<Type> types = new Vector<Type>(getClasses());
		for (Iterator<Type> interfaces = model.iteratorOnInterfaces(); interfaces.hasNext();) {
			types.add(interfaces.next());
		}
		// Every exception class other than UserException that has no superclass is made to extend
		// UserException.
		completeExceptions();
		for (Type current : types) {
			// Hierarchy and generic interfaces stay outside Anything.
			boolean hierarchy = current.isInterface() && (((Interface) current).isHierarchy() || ((Interface) current).isGeneric());
			// Only types with no direct supertype get Anything, so it sits above each such chain.
			// Anything itself is excluded so that it does not implement itself.
			if (!current.iteratorOnDirectSuperTypes(true).hasNext() && !hierarchy && current != model.getType(ModelConstants.AnythingInterfaceName)
					&& current != model.getType(ModelConstants.DecorateeInterfaceName)) {
				current.tryAddImplementation(ModelConstants.AnythingInterfaceName, false);
			}
		}
		// Binds the references read so far to their definitions. completeHierarchies and
		// completeField call getDefinition on field types and rely on these bindings.
		new Checker(model).identifyAndCheck(false, false);
		completeHierarchies();
		for (Class current : getClasses()) {
			// Runs first for each class, because it may move fields out of getTheFields(true) into
			// the special fields before those fields are completed.
			completeSpecializations(current);
			for (Field field : current.getTheFields(true)) {
				completeField(current, field);
			}
			completeCoveredClasses(current);
		}
		Class errorDisplay = null;
		// The error display class is made only on request and only if some class is a server.
		// Otherwise errorDisplay stays null and completeClass adds no errors field.
		if (withErrorService && model.hasServer()) {
			errorDisplay = provideClass(GeneratorConstants.ErrorDisplayName, null, false);
			errorDisplay.modifier.setTransient(0);
			// Modifier flags go in as a bit set, one shifted bit per flag, combined with |.
			addField(errorDisplay, 1 << Modifier.ParameterInConstructor, GeneratorConstants.ErrorDisplayMessageFieldName, new StringTypeReference());
		}
		// Calls getClasses again, so the classes created above (wrappers, mapping classes,
		// adapters, shadows and the error display) are completed too.
		for (Class current : getClasses()) {
			completeClass(current, errorDisplay);
		}
		// This second pass binds and checks the classes, fields and operations the completion
		// created.
		new Checker(model).identifyAndCheck(false, false);
		return model;
	}

	/** The classes and servers, without the exception classes. */
	private Vector<Class> getClasses() {
		Vector<Class> result = new Vector<Class>();
		for (Iterator<Type> classes = model.iteratorOnClasses(); classes.hasNext();) {
			result.add((Class) classes.next());
		}
		return result;
	}

	private static Class getSuperClass(Class clss) {
		// Null for a root class; otherwise the definition the extension reference has been bound
		// to.
		return clss.isRootClass() ? null : clss.getExtension().getDefinition();
	}

	/** A reference to the type: one object, many objects or a map of them. */
	private static TypeReference reference(SystemType type, boolean many, boolean map) {
		// Map takes precedence over many: with both flags true the result is a map reference. The
		// map reference gets positions 0 and 0 and no file.
		TypeReference result = map ? new UserTypeReferenceMap(type.getName(), 0, 0, null)
				: many ? new UserTypeReferenceMany(type.getName()) : new UserTypeReference(type.getName(), false);
		// Because the definition is set here, the reference can be used before the next Checker
		// pass.
		result.setDefinition(type);
		return result;
	}

	/** The class of that name; made anew (a subclass of superClass if given) if the model lacks it. */
	private Class provideClass(NameStructure name, Class superClass, boolean serverOnly) {
		// Looks up both classes and exception classes, so an existing exception class with this
		// name is returned as is.
		Class result = model.getClass(name);
		if (result == null) {
			TypeModifier modifier = new TypeModifier(0);
			if (serverOnly) {
				modifier.setServerOnly();
			}
			// The superclass is given only by name; this ClassReference has no definition set.
			result = new Class(modifier, name, superClass == null ? null : new ClassReference(superClass.getName(), 0, 0, null),
					new InterfaceReferenceList(), new ClassReferenceList());
			model.addClass(result);
			// A new root class implements Anything directly, because it was created after the
			// Anything loop in complete. A subclass gets Anything through its superclass.
			if (superClass == null) {
				result.tryAddImplementation(ModelConstants.AnythingInterfaceName, false);
			}
		}
		return result;
	}

	private Interface provideInterface(NameStructure name) {
		// An existing type of that name, whether class or interface, prevents creation; the result
		// is looked up again after adding.
		if (model.getType(name) == null) {
			model.addInterface(new Interface(new TypeModifier(0), name, new InterfaceReferenceList()));
		}
		return (Interface) model.getType(name);
	}

	private static void addField(Type type, int modifiers, NameStructure name, TypeReference fieldType) {
		// A field whose name the type already has is left untouched. Repeated calls therefore add
		// nothing, and a field the user declared under that name is kept.
		if (!type.getTheFields(true).contains(name)) {
			type.addField(new Field(new Modifier(modifiers), name, fieldType, new HierarchyReferenceList()));
		}
	}

	private static Operation addOperation(Type type, NameStructure name, ParameterList parameters, AbstractMethod method) {
		// Operations given no result type get a void result.
		return addOperation(type, name, new VoidTypeReference(), parameters, method);
	}

	private static Operation addOperation(Type type, NameStructure name, ResultTypeReference result, ParameterList parameters,
			AbstractMethod method) {
		// An operation given no method stays without one; every operation made here is marked
		// internal.
		Operation operation = new Operation(name, result, parameters);
		if (method != null) {
			operation.setMethod(method, true);
		}
		operation.setInternal();
		type.addOperation(operation);
		return operation;
	}

	/** The parameters of the names and types given in turn. */
	private static ParameterList parameters(Object... namesAndTypes) {
		ParameterList result = new ParameterList();
		// Reads the arguments as pairs, name then type; an odd count makes namesAndTypes[i + 1]
		// throw ArrayIndexOutOfBoundsException. For example, parameters(part, ref) gives one
		// parameter.
		for (int i = 0; i < namesAndTypes.length; i += 2) {
			result.add(new Parameter((NameStructure) namesAndTypes[i], (TypeReference) namesAndTypes[i + 1]));
		}
		return result;
	}

	private static TypeReference extern(NameStructure name) {
		// An extern reference with no definition set, used here for boolean, the generic type name
		// and the final transport type.
		return new UserTypeReference(name, true);
	}

	/** Makes UserException the root of the exceptions, with CycleException and RestrictionException, unless the model declares them. */
	private void completeExceptions() {
		// Each of the three exception classes is created only if it is absent, and then without a
		// superclass.
		for (NameStructure name : Arrays.asList(GeneratorConstants.UserExceptionName, GeneratorConstants.CycleExceptionName,
				GeneratorConstants.RestrictionExceptionName)) {
			if (model.getClass(name) == null) {
				model.addClass(new ExceptionClass(new TypeModifier(0), name, null, new InterfaceReferenceList(), new ClassReferenceList()));
			}
		}
		for (Iterator<Type> exceptions = model.iteratorOnExceptions(); exceptions.hasNext();) {
			Class current = (Class) exceptions.next();
			// UserException stays the root. Every other exception without a superclass, including
			// the ones created just above, is made to extend it.
			if (current.isRootClass() && !current.getName().equals(GeneratorConstants.UserExceptionName)) {
				current.setExtension(new ClassReference(GeneratorConstants.UserExceptionName, 0, 0, null));
			}
		}
	}

	/**
	 * For each hierarchy named at fields: the interface that the classes with such fields and the fields' types implement,
	 * with the operations contains and strategy, which every class below it defines, and the generic strategy interface
	 * with the operations that the strategy methods call.
	 */
	private void completeHierarchies() {
		// LinkedHashMap keeps hierarchies in the order first met. For a name met more than once,
		// the last Hierarchy object replaces the earlier one.
		Map<NameStructure, Hierarchy> hierarchies = new LinkedHashMap<NameStructure, Hierarchy>();
		Map<NameStructure, Set<Type>> participants = new HashMap<NameStructure, Set<Type>>();
		for (Class current : getClasses()) {
			for (Field field : current.getTheFields(true)) {
				for (Hierarchy hierarchy : field.getHierarchies()) {
					hierarchies.put(hierarchy.getName(), hierarchy);
					if (!participants.containsKey(hierarchy.getName())) {
						participants.put(hierarchy.getName(), new HashSet<Type>());
					}
					participants.get(hierarchy.getName()).add(current);
					// Both the declaring class and the field's type take part; the cast expects
					// the field type's definition to be a Type.
					participants.get(hierarchy.getName()).add((Type) field.getType().getDefinition());
				}
			}
		}
		// For each hierarchy, lists once each non-exception class that is a subtype of some
		// participant.
		Map<NameStructure, Vector<Class>> below = new HashMap<NameStructure, Vector<Class>>();
		for (NameStructure name : hierarchies.keySet()) {
			below.put(name, new Vector<Class>());
			for (Class current : getClasses()) {
				for (Type participant : participants.get(name)) {
					if (!current.isException() && current.isSubTypeOf(participant) && !below.get(name).contains(current)) {
						below.get(name).add(current);
					}
				}
			}
		}
		for (Hierarchy hierarchy : hierarchies.values()) {
			NameStructure interfaceName = JavaTypesGenerator.generateHierarchyName(hierarchy);
			// Both the hierarchy interface and the generic strategy interface are created once per
			// hierarchy and reused if they already exist.
			Interface hierarchyInterface = provideInterface(interfaceName);
			hierarchyInterface.setHierarchy();
			Interface strategy = provideInterface(JavaTypesGenerator.generateHierarchyStrategyTypeName(hierarchy));
			strategy.setHierarchy();
			// The generic parameter is the standard generic type name in angle brackets.
			strategy.setGeneric("<" + ModelConstants.StandardGenericTypeName + ">");
			for (Type current : participants.get(hierarchy.getName())) {
				current.tryAddImplementation(interfaceName, false);
			}
			// The interface gets the operations without methods, because clss and strategy are
			// null. Each class below it gets them with ContainsMethod and StrategyMethod, and also
			// adds its operations to the strategy interface.
			addHierarchyOperations(hierarchyInterface, hierarchy, null, null);
			for (Class current : below.get(hierarchy.getName())) {
				addHierarchyOperations(current, hierarchy, current, strategy);
			}
		}
	}

	/** The operations contains and strategy of the hierarchy, with methods if for a class, and the operations of strategy they call. */
	private void addHierarchyOperations(Type type, Hierarchy hierarchy, Class clss, Interface strategy) {
		// An extern reference to the generic type name serves as both result type and parameter
		// type throughout.
		TypeReference generic = extern(ModelConstants.StandardGenericTypeName);
		addOperation(type, Operation.getHierarchyContainsOperationName(hierarchy), extern(BooleanName),
				parameters(PartParameterName, reference(model.getType(JavaTypesGenerator.generateHierarchyName(hierarchy)), false, false)),
				clss == null ? null : new ContainsMethod(hierarchy, clss));
		addOperation(type, Operation.getHierarchyStrategyOperationName(hierarchy), generic,
				parameters(Operation.HierarchyParameterParameterName, generic, Operation.HierarchyStrategyParameterName,
						extern(new NameStructure(JavaTypesGenerator.generateHierarchyStrategyTypeName(hierarchy) + "<" + generic.getName() + ">"))),
				clss == null ? null : new StrategyMethod(hierarchy, clss)).setGeneric("<" + generic.getName() + ">");
		if (clss != null) {
			ParameterList finalization = parameters(Operation.ThisParameterName, reference(clss, false, false), Operation.HierarchyParameterParameterName, generic);
			// For each field of the class's complete hierarchy, the strategy gets an
			// initialization operation, and a consolidate operation if the field is many or a map.
			// The finalization operation gets one more parameter named after the field.
			for (Iterator<Field> fields = clss.iteratorOnCompleteHierarchy(hierarchy); fields.hasNext();) {
				Field field = fields.next();
				addOperation(strategy, Operation.generateHierarchyInitializationOperationName(clss, field), generic,
						parameters(Operation.ThisParameterName, reference(clss, false, false), Operation.HierarchyParameterParameterName, generic), null);
				if (!field.isNotMapOrMany()) {
					addOperation(strategy, Operation.generateHierarchyConsolidateOperationName(clss, field), generic,
							parameters(Operation.ThisParameterName, reference(clss, false, false), ResultParameterName, generic, CurrentParameterName, generic), null);
				}
				// The finalization parameters follow This and the hierarchy parameter, in field
				// order.
				finalization.add(new Parameter(field.getName(), generic));
			}
			addOperation(strategy, Operation.generateHierarchyFinalizationOperationName(clss), generic, finalization, null);
		}
	}

	/**
	 * Makes each field that a class declares again a member of the specialization family of the most general field of that name,
	 * and one of the class' special fields instead of its own: the most general field keeps the value.
	 */
	private static void completeSpecializations(Class clss) {
		// Iterates a copy, because matching fields are removed from the class's field list inside
		// the loop.
		for (Field field : clss.getTheFields(true).copy()) {
			Field root = null;
			// Walks up to the root, and a farther superclass overwrites root, so the most distant
			// declaration wins. For example, with C extends B extends A, each declaring x,
			// completing C visits B and then A and settles on A's x.
			for (Class current = getSuperClass(clss); current != null; current = getSuperClass(current)) {
				Field inherited = current.getTheFields(true).get(field.getName().getLongName());
				root = inherited == null ? root : inherited;
			}
			// A field already in a family is left alone. The root becomes its own generalization
			// only once, which also adds it to its own family list.
			if (root != null && field.getGeneralization() == null) {
				if (!root.isSpecializable()) {
					root.setGeneralization(root);
				}
				field.setGeneralization(root);
				clss.getTheFields(true).remove(field);
				clss.addSpecialField(field);
			}
		}
	}

	private void completeField(Class clss, Field field) {
		TypeReference type = field.getType();
		// A map field over a base type gets a server-only wrapper class that holds the value, and
		// a mapping class that holds a map of wrappers. Both classes are reused if they exist.
		if (field.isMapped()) {
			BaseType baseType = (BaseType) type.getDefinition();
			Class wrapper = provideClass(ModelConstants.generateWrappingClassName(baseType), null, true);
			addField(wrapper, 0, ModelConstants.WrapperValueFieldName, (TypeReference) baseType.provideReference());
			addField(provideClass(ModelConstants.getMappingObjectClassName(field), null, true), 0, MapFieldName, reference(wrapper, false, true));
		}
		NameStructure adapterName = clss.getName().concat(field.getName().firstToUpperCase()).concat(ObserverSuffix);
		// If a class with the adapter's name exists, nothing here is repeated and the field's type
		// stays as it is.
		if (field.isObserver() && model.getClass(adapterName) == null) {
			Class adapter = provideClass(adapterName, null, true);
			adapter.setObserverAdapter();
			adapter.setInternal();
			// For an observe-many field, the adapter's observee is many or a map like the observed
			// reference and is not a constructor parameter. For a single observed object it is a
			// constructor parameter.
			UserTypeReferenceAbstractMany many = type instanceof ObserveManyReference ? ((ObserveManyReference) type).getManyReference() : null;
			addField(adapter, many == null ? 1 << Modifier.ParameterInConstructor : 0, ObserveeFieldName,
					reference(type.getDefinition(), many != null, many != null && many.isMap()));
			// The field's type becomes the adapter, wrapped in an ObserveManyReference for many,
			// while getOriginalTypeBeforeObserverAdapter still returns the written type.
			field.setObserverAdapterType(many == null ? reference(adapter, false, false) : new ObserveManyReference(many, adapter));
		}
		if (field.isDerived()) {
			// A derived field gets a getter whose method follows the derived path; its result has
			// the field's multiplicity.
			addOperation(clss, GetterSetterGenerator.generateGetterName(field.getName()), reference(type.getDefinition(), field.isMany(), field.isMap()),
					new ParameterList(), new PathProviderMethod(field.getDerivedPath(), true));
		}
		if (field.isPreInitialize()) {
			addOperation(clss, Operation.generatePreInitializeOperationName(field.getName()), new ParameterList(), null);
		}
		// Only a symmetric field whose type is a class gives that class a private inverse field.
		if (field.isSymmetric() && type.getDefinition() instanceof Class) {
			((Class) type.getDefinition()).addPrivateInverseField(field);
		}
	}

	/** Gives the class a delegatee field per covered class; an abstract covered class gets a concrete shadow as delegatee class. */
	private void completeCoveredClasses(Class clss) {
		for (Iterator<ClassReference> covered = clss.getCoveredClasses().iterator(); covered.hasNext();) {
			Class delegatee = covered.next().getDefinition();
			// The shadow is made only while the covered class is still its own delegatee class.
			// After setDelegateeClass the delegatee class is the shadow, so later covering classes
			// reuse it.
			if (delegatee.isAbstract() && delegatee.getDelegateeClass() == delegatee) {
				// The shadow is a subclass of the covered class and is not server-only.
				Class shadow = provideClass(delegatee.getName().concat(ShadowSuffix), delegatee, false);
				shadow.setConcreteShadowForDelegation();
				shadow.setPart(delegatee.getPart());
				delegatee.setDelegateeClass(shadow);
			}
			// The delegatee field is flagged DelegateeField and NoView; addField skips it if the
			// name exists.
			addField(clss, 1 << Modifier.DelegateeField | 1 << Modifier.NoView, ModelConstants.generateDelegateeName(delegatee),
					reference(delegatee, false, false));
		}
	}

	/**
	 * Gives a root class the field This and the interface Anything, a class the operations initialize (generated),
	 * initializeOnCreation and copyingPrivateUserAttributes (by the user), a root server its user and password
	 * (and the errors with the error service), a server the providers of its parameters' provider paths.
	 */
	private void completeClass(Class clss, Class errorDisplay) {
		if (clss.isException()) {
			return;
		}
		Interface anything = (Interface) model.getType(ModelConstants.AnythingInterfaceName);
		// Root classes get This unless they belong to the transaction or meta system.
		if (clss.isRootClass() && !clss.belongsToTransactionOrMetaSystem()) {
			addField(clss, 1 << Modifier.NoView, ModelConstants.THISFieldName, reference(clss, false, false));
		}
		// Only the topmost decorator of a chain gets the decoratee field: a root decorator, or a
		// decorator whose superclass is not a decorator.
		if (clss.isDecorator() && (clss.isRootClass() || !getSuperClass(clss).isDecorator())) {
			addField(clss, 0, ModelConstants.DecorateeFieldName, reference(model.getType(ModelConstants.DecorateeInterfaceName), false, false));
		}
		// Internal classes, such as observer adapters, get none of these operations.
		if (!clss.isInternal()) {
			addOperation(clss, ModelConstants.InitializationOperationName, parameters(Operation.ThisParameterName, reference(anything, false, false),
					Operation.FinalTransportParameterName, extern(Operation.FinalTransportParameterType)), new InitialInitializeMethod(clss));
			// Concrete shadows get initialize but not the two operations the user writes.
			if (!clss.isConcreteShadowForDelegation()) {
				addOperation(clss, ModelConstants.ServerUserInitializationOnCreationOperationName, new ParameterList(), null);
				addOperation(clss, ModelConstants.CompleteCopyOperationName, parameters(CopyParameterName, reference(anything, false, false)), null);
			}
		}
		if (clss.isServer()) {
			// Only a server without a parent server gets user, password and, with the error
			// service, errors; every server gets provider operations.
			if (((Server) clss).getParentServer() == null) {
				if (errorDisplay != null) {
					// errors is transient and many, so the database does not keep the messages.
					addField(clss, 1 << Modifier.Transient, ErrorsFieldName, reference(errorDisplay, true, false));
				}
				addField(clss, 1 << Modifier.ParameterInConstructor, ModelConstants.ServerUserFieldName, new StringTypeReference());
				addField(clss, 1 << Modifier.ParameterInConstructor, ModelConstants.ServerPasswordFieldName, new StringTypeReference());
			}
			addProviderOperations(clss);
		}
	}

	private static void addProviderOperations(Class server) {
		// Adds one provider operation for each parameter with a non-empty provider path. A
		// dependent path also gets a parameter named after its first selection and typed as what
		// it depends on.
		for (Iterator<Operation> operations = server.iteratorOnOperations(); operations.hasNext();) {
			Operation operation = operations.next();
			for (Parameter parameter : operation.getParameters()) {
				SequenceExpression path = parameter.getProviderPath();
				if (!path.isEmpty()) {
					ParameterList parameters = new ParameterList();
					if (path.isDependent()) {
						parameters.add(new Parameter(GeneratorConstants.generatePathParameterName((AttributeSelection) path.getFirst()),
								path.getDependentOf().getType()));
					}
					// The provider returns the path's result type, many when the path has many
					// results, never a map. It is marked no-view and declares UserException.
					Operation provider = new Operation(Operation.generatePathProviderOperationName(operation, parameter),
							reference(path.getResultType().getDefinition(), path.hasManyResult(), false), parameters);
					provider.setMethod(new PathProviderMethod(path), true);
					provider.setNoView();
					provider.addThrownException(new UserTypeReference(GeneratorConstants.UserExceptionName, false));
					server.addOperation(provider);
				}
			}
		}
	}
}
