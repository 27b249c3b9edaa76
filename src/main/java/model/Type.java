package model;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import model.operation.Operation;
import model.operation.OperationList;

/**
 * A type that the model declares: a class or an interface,
 * with its own fields and operations.
 */
public abstract class Type extends SystemType {

	protected TypeModifier modifier;

	private FieldList fields = new FieldList();

	private OperationList operations = new OperationList();

	private TypeList directSubTypes = new TypeList();

	/**
	 * no and abstractNo are kept as numbers but handed out as decimal strings.
	 */
	private long no;

	private long abstractNo;

	public Type(TypeModifier modifier, NameStructure name, int endPosition, File file) {
		super(name, modifier.getStartPosition(), endPosition, file);
		this.modifier = modifier;
	}

	public Type(TypeModifier modifier, NameStructure name) {
		super(name);
		this.modifier = modifier;
	}

	public abstract void accept(ClassOrInterfaceVisitor visitor);

	public abstract void accept(TypeVisitor visitor);

	public abstract void tryAddImplementation(NameStructure typeName, boolean extern);

	/** The supertypes that the type names itself; for the view without the server-only ones. */
	public abstract Iterator<Type> iteratorOnDirectSuperTypes(boolean forPersistence);

	/** The reference to a supertype that the type names at the position. */
	public abstract AbstractReference getCurrentReference(int position, File file);

	/** The field or operation that stands at the position. */
	protected InTypeObject getConcreteInTypeObject(int position, File file) {
		// Fields are searched before operations; the first that contains the position wins, and
		// null means none does.
		for (Field current : fields) {
			if (current.containsPosition(position, file)) {
				return current;
			}
		}
		Iterator<Operation> iterator = operations.iterator();
		while (iterator.hasNext()) {
			Operation operation = iterator.next();
			if (operation.containsPosition(position, file)) {
				return operation;
			}
		}
		return null;
	}

	@Override
	public boolean isType() {
		return true;
	}

	/** Interfaces are abstract; a class is abstract if it is declared so. */
	public boolean isAbstract() {
		return true;
	}

	public boolean isServer() {
		return false;
	}

	@Override
	public boolean isServerOnly() {
		return modifier.isServerOnly();
	}

	@Override
	public boolean isTransient() {
		return modifier.isTransient();
	}

	@Override
	public boolean isSingleton() {
		return modifier.isSingleton();
	}

	@Override
	public boolean isDecorator() {
		return modifier.isDecorator();
	}

	public void setNo(long no) {
		this.no = no;
	}

	public String getNo() {
		return Long.toString(no);
	}

	public void setAbstractNo(long abstractNo) {
		this.abstractNo = abstractNo;
	}

	public String getAbstractNo() {
		return Long.toString(abstractNo);
	}

	public void addField(Field field) {
		fields.add(field);
		// The field learns its owner as it is added.
		field.setContainingType(this);
	}

	/** The fields the type declares itself; for the view without the field This and those of server-only types (observers stay). */
	public FieldList getTheFields(boolean forPersistence) {
		if (forPersistence) {
			// For persistence the own list itself is returned, not a copy, so callers share it.
			return fields;
		}
		FieldList result = new FieldList();
		for (Field current : fields) {
			// The field This is never in the view; an observer field stays there even when it is
			// server-only.
			if (!current.isThis() && (current.isObserver() || !current.isServerOnly())) {
				result.add(current);
			}
		}
		return result;
	}

	/** Adds those of the fields whose names are not in result yet. */
	protected static void addNew(FieldList result, FieldList fields) {
		for (Field current : fields) {
			// Duplicates are decided by name, and the field already in result is kept.
			if (!result.contains(current.getName())) {
				result.add(current);
			}
		}
	}

	/** The fields that can be read from objects of the type: those of the supertypes first, then its own. */
	public FieldList getAllAccessibleFields(boolean forPersistence) {
		FieldList result = new FieldList();
		Iterator<Type> superTypes = iteratorOnDirectSuperTypes(forPersistence);
		while (superTypes.hasNext()) {
			// Supertypes come first, so an inherited field wins over an own field of the same
			// name, and an earlier supertype wins over a later one.
			addNew(result, superTypes.next().getAllAccessibleFields(forPersistence));
		}
		addNew(result, getTheFields(forPersistence));
		return result;
	}

	public void addOperation(Operation operation) {
		operations.addOperation(operation, true);
	}

	/** The operations the type declares itself. */
	public Iterator<Operation> iteratorOnOperations() {
		return operations.iterator();
	}

	/** The own operations together with those the supertypes declare and the type does not redeclare. */
	public OperationList getCompleteInterface() {
		// Works on a copy, so the own operation list stays unchanged.
		OperationList result = operations.copy();
		Iterator<Type> superTypes = iteratorOnDirectSuperTypes(true);
		while (superTypes.hasNext()) {
			result.addOperationList(superTypes.next().getCompleteInterface(), false);
		}
		return result;
	}

	/** Whether the type declares the operation first, i.e. none of its supertypes has it. */
	public boolean defines(Operation operation) {
		// Uses the persistence view of the supertypes, so server-only supertypes count too.
		Iterator<Type> superTypes = iteratorOnDirectSuperTypes(true);
		while (superTypes.hasNext()) {
			if (superTypes.next().getCompleteInterface().contains(operation)) {
				return false;
			}
		}
		// False also when no supertype has the operation and the type does not declare it.
		return operations.contains(operation);
	}

	@Override
	public boolean isSubTypeOf(Type type) {
		// A type counts as a subtype of itself.
		if (this == type) {
			return true;
		}
		Iterator<Type> superTypes = iteratorOnDirectSuperTypes(true);
		while (superTypes.hasNext()) {
			if (superTypes.next().isSubTypeOf(type)) {
				return true;
			}
		}
		return false;
	}

	/** Registers a type that names this one as its supertype. */
	public void addSubType(Type subType) {
		directSubTypes.add(subType);
	}

	public TypeList getDirectSubTypes() {
		return directSubTypes;
	}

	public boolean hasSubTypes() {
		return directSubTypes.length() > 0;
	}

	/** Whether a concrete class is a direct subtype. */
	public boolean hasDirectImplementingClasses() {
		Iterator<Type> subTypes = directSubTypes.iterator();
		while (subTypes.hasNext()) {
			Type current = subTypes.next();
			// Interfaces and abstract classes do not count.
			if (!current.isInterface() && !current.isAbstract()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a class lies below the type. */
	public boolean hasImplementingClasses() {
		// With includingThis false, the type itself never counts.
		return iteratorOnAllSubClasses(true, false).hasNext();
	}

	/** A direct visitor is needed if the hierarchy below the type has more than one level. */
	public boolean requiresDirectVisitor() {
		Iterator<Type> subTypes = directSubTypes.iterator();
		while (subTypes.hasNext()) {
			// Looks one level down only: true if some direct subtype has subtypes of its own.
			if (subTypes.next().hasSubTypes()) {
				return true;
			}
		}
		return false;
	}

	/** All types below this one (only the classes if onlyClasses), each once, and this one too if includingThis. */
	public Iterator<Type> iteratorOnAllSubClasses(boolean onlyClasses, boolean includingThis) {
		Vector<Type> result = new Vector<Type>();
		// An interface leaves itself out when only classes are asked for.
		if (includingThis && !(onlyClasses && isInterface())) {
			result.add(this);
		}
		addAllSubTypes(result, onlyClasses);
		return result.iterator();
	}

	private void addAllSubTypes(Vector<Type> result, boolean onlyClasses) {
		Iterator<Type> subTypes = directSubTypes.iterator();
		while (subTypes.hasNext()) {
			Type current = subTypes.next();
			// Interfaces are skipped but still descended into, so the classes below them are
			// found; contains keeps each type once where branches join.
			if (!result.contains(current) && !(onlyClasses && current.isInterface())) {
				result.add(current);
			}
			current.addAllSubTypes(result, onlyClasses);
		}
	}

	/**
	 * The direct subtypes; if onlyClasses, an interface among them is replaced
	 * by the first classes below it.
	 */
	public Iterator<Type> iteratorOnFirstLevelSubClasses(boolean onlyClasses) {
		Vector<Type> result = new Vector<Type>();
		Iterator<Type> subTypes = directSubTypes.iterator();
		while (subTypes.hasNext()) {
			Type current = subTypes.next();
			// Nested interfaces are replaced in turn by the recursion.
			Iterator<Type> firstLevel = onlyClasses && current.isInterface() ? current.iteratorOnFirstLevelSubClasses(true)
					: Collections.singleton(current).iterator();
			while (firstLevel.hasNext()) {
				Type next = firstLevel.next();
				// A class reached through two interfaces appears once, where it was first found.
				if (!result.contains(next)) {
					result.add(next);
				}
			}
		}
		return result.iterator();
	}
}
