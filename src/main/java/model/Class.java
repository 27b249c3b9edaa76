package model;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import model.operation.Operation;

/**
 * A class of the model: it extends at most one class, implements interfaces and
 * covers classes, whose objects it holds as delegatees.
 */
public class Class extends Type {

	private ClassReference extension;

	private InterfaceReferenceList implementations;

	private ClassReferenceList coveredClasses;

	private Class delegateeClass;

	private FieldList specialFields = new FieldList();

	private FieldList privateInverseFields = new FieldList();

	private boolean concreteShadowForDelegation;

	private boolean observerAdapter;

	private boolean command;

	private boolean internal;

	private boolean transactionOrMetaSystem;

	private String protectedPersistencePart = "";

	private String protectedViewPart = "";

	private Vector<Operation> methodsFound = new Vector<Operation>();

	/** extension is null for a root class. */
	public Class(TypeModifier modifier, NameStructure name, int endPosition, File file, ClassReference extension,
			InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name, endPosition, file);
		initialize(extension, implementations, coveredClasses);
	}

	public Class(TypeModifier modifier, NameStructure name, ClassReference extension,
			InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name);
		initialize(extension, implementations, coveredClasses);
	}

	private void initialize(ClassReference extension, InterfaceReferenceList implementations,
			ClassReferenceList coveredClasses) {
		this.extension = extension;
		this.implementations = implementations;
		this.coveredClasses = coveredClasses;
	}

	public void accept(TypeVisitor visitor) {
		visitor.handleClass(this);
	}

	public void accept(ClassOrInterfaceVisitor visitor) {
		visitor.handleClass(this);
	}

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleClass(this);
	}

	public <T extends Exception> void accept(SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleClass(this);
	}

	public ClassReference provideReference() {
		ClassReference result = new ClassReference(getName(), getStartPosition(), getEndPosition(), getFile());
		result.setDefinition(this);
		return result;
	}

	@Override
	public boolean isAbstract() {
		return modifier.isAbstract();
	}

	// Supertypes and delegation

	public boolean isRootClass() {
		return extension == null;
	}

	public ClassReference getExtension() {
		return extension;
	}

	public void setExtension(ClassReference extension) {
		this.extension = extension;
	}

	private Class getSuperClass() {
		return extension.getDefinition();
	}

	public InterfaceReferenceList getImplementations() {
		return implementations;
	}

	@Override
	public void tryAddImplementation(NameStructure typeName, boolean extern) {
		implementations.add(new InterfaceReference(typeName, extern));
	}

	@Override
	public Iterator<Type> iteratorOnDirectSuperTypes(boolean forPersistence) {
		Vector<Type> result = new Vector<Type>();
		if (!isRootClass()) {
			result.add(getSuperClass());
		}
		Iterator<InterfaceReference> interfaces = implementations.iterator();
		while (interfaces.hasNext()) {
			InterfaceReference current = interfaces.next();
			if (!current.isExtern() && (forPersistence || !current.getDefinition().isServerOnly())) {
				result.add(current.getDefinition());
			}
		}
		return result.iterator();
	}

	@Override
	public AbstractReference getCurrentReference(int position, File file) {
		if (implementations.containsPosition(position, file)) {
			return implementations.getCurrentReference(position, file);
		}
		Vector<ClassReference> references = new Vector<ClassReference>();
		if (!isRootClass()) {
			references.add(extension);
		}
		Iterator<ClassReference> covered = coveredClasses.iterator();
		while (covered.hasNext()) {
			references.add(covered.next());
		}
		for (ClassReference current : references) {
			if (current.containsPosition(position, file)) {
				return current;
			}
		}
		return null;
	}

	public ClassReferenceList getCoveredClasses() {
		return coveredClasses;
	}

	public boolean hasCoveredClasses() {
		return coveredClasses.iterator().hasNext();
	}

	/** The covered classes of this class and of its superclasses. */
	public ClassReferenceList getAllCoveredClasses() {
		ClassReferenceList result = isRootClass() ? new ClassReferenceList() : getSuperClass().getAllCoveredClasses();
		Iterator<ClassReference> covered = coveredClasses.iterator();
		while (covered.hasNext()) {
			result.add(covered.next());
		}
		return result;
	}

	/** The covered classes, those covered by them, and so on. */
	public ClassReferenceList getAllTransitiveCoveredClasses() {
		ClassReferenceList result = new ClassReferenceList();
		addTransitiveCoveredClasses(result);
		return result;
	}

	private void addTransitiveCoveredClasses(ClassReferenceList result) {
		Iterator<ClassReference> covered = getAllCoveredClasses().iterator();
		while (covered.hasNext()) {
			ClassReference current = covered.next();
			if (!result.contains(current.getName())) {
				result.add(current);
				current.getDefinition().addTransitiveCoveredClasses(result);
			}
		}
	}

	/** The class whose objects serve as delegatees for this covered class: itself or its concrete shadow. */
	public Class getDelegateeClass() {
		return delegateeClass == null ? this : delegateeClass;
	}

	public void setDelegateeClass(Class delegateeClass) {
		this.delegateeClass = delegateeClass;
	}

	/** Whether this covered class offers the field to the classes that cover it. */
	public boolean provides(Field field) {
		return getAllAccessibleFields(true).contains(field.getName());
	}

	public Collection<Class> getAllConcreteExtendingClassesInclThis() {
		Vector<Class> result = new Vector<Class>();
		Iterator<Type> classes = iteratorOnAllSubClasses(true, true);
		while (classes.hasNext()) {
			Type current = classes.next();
			if (!current.isAbstract()) {
				result.add((Class) current);
			}
		}
		return result;
	}

	// Fields

	public FieldList getClientFields() {
		return getTheFields(false);
	}

	public FieldList getAllTheFields() {
		return getAllFields(true);
	}

	public FieldList getAllClientFields() {
		return getAllFields(false);
	}

	/** The fields of the superclasses (root first) and the own ones. */
	private FieldList getAllFields(boolean forPersistence) {
		FieldList result = isRootClass() ? new FieldList() : getSuperClass().getAllFields(forPersistence);
		for (Field current : getTheFields(forPersistence)) {
			result.add(current);
		}
		return result;
	}

	/** Adds the fields that can be read through the delegatees. */
	@Override
	public FieldList getAllAccessibleFields(boolean forPersistence) {
		FieldList result = super.getAllAccessibleFields(forPersistence);
		Iterator<ClassReference> covered = coveredClasses.iterator();
		while (covered.hasNext()) {
			addNew(result, covered.next().getDefinition().getAllAccessibleFields(forPersistence));
		}
		return result;
	}

	public FieldList getAllAccessibleViewFields() {
		FieldList result = new FieldList();
		for (Field current : getAllAccessibleFields(false)) {
			if (!current.isNoView()) {
				result.add(current);
			}
		}
		return result;
	}

	/**
	 * The own fields, only those the database keeps (neither transient nor derived) if persistentOnly,
	 * and with those reachable through the covered classes if withCovered.
	 */
	public FieldList getOwnReachableFields(boolean persistentOnly, boolean withCovered) {
		FieldList result = new FieldList();
		for (Field current : getTheFields(true)) {
			if (!persistentOnly || !current.isTransient()) {
				result.add(current);
			}
		}
		if (withCovered) {
			Iterator<ClassReference> covered = coveredClasses.iterator();
			while (covered.hasNext()) {
				addNew(result, covered.next().getDefinition().getAllReachableFields(persistentOnly, true));
			}
		}
		return result;
	}

	/** The reachable fields of the superclasses (root first) and the own ones. */
	public FieldList getAllReachableFields(boolean persistentOnly, boolean withCovered) {
		FieldList result = isRootClass() ? new FieldList() : getSuperClass().getAllReachableFields(persistentOnly, withCovered);
		addNew(result, getOwnReachableFields(persistentOnly, withCovered));
		return result;
	}

	public void addSpecialField(Field field) {
		specialFields.add(field);
	}

	/** The fields that specialize the type of an inherited field. */
	public FieldList getSpecialFields() {
		return specialFields;
	}

	public void addPrivateInverseField(Field field) {
		privateInverseFields.add(field);
	}

	/** The fields that other classes hold on objects of this class and that the class keeps privately for navigating back. */
	public FieldList getPrivateInverseFields() {
		return privateInverseFields;
	}

	public Iterator<Field> iteratorOnCompleteHierarchy(Hierarchy hierarchy) {
		Vector<Field> result = new Vector<Field>();
		for (Field current : getAllTheFields()) {
			if (current.getHierarchies().contains(hierarchy.getName())) {
				result.add(current);
			}
		}
		return result.iterator();
	}

	public boolean noFields() {
		return !getAllTheFields().iterator().hasNext();
	}

	public boolean hasTransientFields() {
		for (Field current : getAllTheFields()) {
			if (current.isTransient()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasManyClientFields() {
		for (Field current : getAllClientFields()) {
			if (current.isClientMany()) {
				return true;
			}
		}
		return false;
	}

	/** Whether fields (with the inherited ones if withInherited) refer to single objects. */
	public boolean hasDirectObjectValuedFields(boolean withInherited) {
		for (Field current : withInherited ? getAllTheFields() : getTheFields(true)) {
			if (!current.getType().isBaseTypeReference() && current.getType().isNotManyOrMap()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the view shows objects below objects of this class. */
	public boolean hasObjectValuedFields() {
		for (Field current : getAllAccessibleFields(false)) {
			if (!current.isNoView() && !current.getType().isBaseTypeReference()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the database keeps fields of the objects. */
	public boolean hasEssentialFields() {
		return getAllReachableFields(true, false).iterator().hasNext();
	}

	/** Whether the database package of the class would be empty: abstract, not a root and without own stored fields. */
	public boolean isCompletelyPersistentEmpty() {
		return isAbstract() && !isRootClass() && !getOwnReachableFields(true, false).iterator().hasNext();
	}

	/** Whether a create parameter has a string restriction type. */
	public boolean hasStringRestriction() {
		for (Field current : getAllReachableFields(false, true)) {
			if (current.isParameterInConstructor() && current.getType().getDefinition().isStringRestriction()) {
				return true;
			}
		}
		return false;
	}

	/** Whether setting a create parameter of this class may close a cycle in a hierarchy. */
	public boolean canCreateProduceCycleWithoutSubclasses() {
		for (Field current : getAllReachableFields(false, true)) {
			if (current.isParameterInConstructor() && !current.getHierarchies().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	// Operations

	public boolean hasOwnExceptionalOperations() {
		return hasExceptionalOperations(iteratorOnOperations());
	}

	public boolean hasExceptionalOperations() {
		return hasExceptionalOperations(getCompleteInterface().iterator());
	}

	private static boolean hasExceptionalOperations(Iterator<Operation> operations) {
		while (operations.hasNext()) {
			if (operations.next().hasExceptions()) {
				return true;
			}
		}
		return false;
	}

	/** Whether objects of the class accept visitors: some type of its hierarchy has a visitor. */
	public boolean hasAccepts(boolean forPersistence) {
		return (hasSubTypes() && (forPersistence || !isServerOnly())) || iteratorOnDirectSuperTypes(forPersistence).hasNext();
	}

	public void resetMethodsFound() {
		methodsFound.clear();
	}

	/** Notes an operation whose method the refresh generation took from the old class text. */
	public void addMethodFound(Operation operation) {
		methodsFound.add(operation);
	}

	// Kinds

	public boolean isTransientHierarchy() {
		return isTransient() || (!isRootClass() && getSuperClass().isTransientHierarchy());
	}

	public void setTransactionOrMetaSystem() {
		transactionOrMetaSystem = true;
	}

	@Override
	public boolean isTransactionSystem() {
		return transactionOrMetaSystem;
	}

	public boolean belongsToTransactionOrMetaSystem() {
		return isTransactionSystem();
	}

	public void setConcreteShadowForDelegation() {
		concreteShadowForDelegation = true;
	}

	/** Whether the class is the concrete class made for delegating to an abstract covered class. */
	public boolean isConcreteShadowForDelegation() {
		return concreteShadowForDelegation;
	}

	public void setObserverAdapter() {
		observerAdapter = true;
	}

	public boolean isObserverAdapter() {
		return observerAdapter;
	}

	public void setCommand() {
		command = true;
	}

	public boolean isCommand() {
		return command;
	}

	public void setInternal() {
		internal = true;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setProtectedPart(boolean forPersistence, String protectedPart) {
		if (forPersistence) {
			protectedPersistencePart = protectedPart;
		} else {
			protectedViewPart = protectedPart;
		}
	}

	/** The text of the protected part that the generated class gets, "" if the user's one is kept. */
	public String getProtectedPart(boolean forPersistence) {
		return forPersistence ? protectedPersistencePart : protectedViewPart;
	}
}
