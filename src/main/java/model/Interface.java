/*
 * Models an interface type: it keeps a list of references to the interfaces it extends, plus a
 * hierarchy flag and an optional generic string. Reading methods walk that list and skip extern
 * references, yielding direct super types, the complete set of implemented interfaces, or
 * extensions without server-only ones. Position edits in a source file are passed to both the base
 * type and the extension list so their offsets stay in step. Every visitor accept method
 * dispatches to handleInterface.
 */
package model;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import model.operation.Operation;

public class Interface extends Type {

	private InterfaceReferenceList extensions;

    private boolean hierarchy;
    
    private String generic;
    
	public Interface(TypeModifier modifier, NameStructure name, int endPosition, File file,
			InterfaceReferenceList extensions) {
		super(modifier, name, endPosition, file);
		this.extensions = extensions;        
        hierarchy = false;
	}

	public Interface(TypeModifier modifier, NameStructure name, InterfaceReferenceList extensions) {
		super(modifier, name);
		this.extensions = extensions;
        hierarchy = false;
	}
	@Override
	public void adaptToInsert(int offset, int length, File file) {
		super.adaptToInsert(offset, length, file);
		extensions.adaptToInsert(offset, length, file);
	}

	@Override
	public void adaptToRemove(int offset, int length, File file) {
		super.adaptToRemove(offset, length, file);
		extensions.adaptToRemove(offset, length, file);
	}

	
	public void accept(TypeVisitor visitor) {
		visitor.handleInterface(this);
	}
	
	public void accept(InterfaceOrHierarchyVisitor visitor) {
		visitor.handleInterface(this);
	}

	/**
	 * With forPersistence the stored list itself is returned, so changes to it change this
	 * interface. Otherwise a new list holds only non-extern references whose definitions are not
	 * server-only; e.g. extensions A (server-only), B (extern), C give [C].
	 */
	public InterfaceReferenceList getExtensions(boolean forPersistence) {
		if (forPersistence) {
			return extensions;
		}
		InterfaceReferenceList result = new InterfaceReferenceList();
		Iterator<InterfaceReference> references = extensions
				.iterator();
		while (references.hasNext()) {
			InterfaceReference current = references.next();
			if (!current.isExtern()) {
				if (forPersistence
						|| !current.getDefinition().isServerOnly()) {
					result.add(current);
				}
			}
		}
		return result;
	}	
	
	/**
	 * True when no non-extern super type remains under the chosen filter, so an interface that
	 * extends only extern interfaces, or, outside persistence, only server-only ones, counts as a
	 * root.
	 */
	public boolean isRootInterface(boolean forPersistence) {
		return !iteratorOnDirectSuperTypes(forPersistence).hasNext();
	}

	@Override
	public boolean isInterface() {
		return true;
	}
	@Override
	public void tryAddImplementation(NameStructure typeName, boolean extern) {
		extensions.add(new InterfaceReference(typeName, extern));
	}

	/**
	 * Builds a fresh list with the Anything and Decoratee interfaces from ModelConstants.
	 */
	public static TypeList getInitialInterfaces() {
		TypeList result = new TypeList();
		result.add(ModelConstants.getAnythingInterface());
		result.add(ModelConstants.getDecorateeInterface());
		return result;
	}

	/**
	 * Counts extern references too, unlike isRootInterface, so an interface with only extern
	 * extensions has super types here yet is a root there.
	 */
	public boolean hasSuperTypes() {
		return !extensions.isEmpty();
	}
	
	/**
	 * Recursively gathers the complete implementations of each non-extern extension, then appends
	 * a reference bound to this interface, so the result ends with itself; e.g. C extends B
	 * extends A yields A, B, C. Extensions must not form a cycle, or the recursion never ends.
	 */
	public InterfaceReferenceList getCompleteImplementations() {
		InterfaceReferenceList result = new InterfaceReferenceList();
		Iterator<InterfaceReference> extensions = this.extensions
				.iterator();
		while (extensions.hasNext()) {
			InterfaceReference current = extensions.next();
			if (!current.isExtern()) {
				result
						.add(current.getDefinition()
								.getCompleteImplementations());
			}
		}
		InterfaceReference me = new InterfaceReference(getName(), false);
		me.setDefinition(this);
		result.add(me);
		return result;
	}

	@Override
	public Iterator<Type> iteratorOnDirectSuperTypes(boolean forPersistemce) {
		Vector<Type> result = new Vector<Type>();
		Iterator<InterfaceReference> extensions = getExtensions(
				forPersistemce).iterator();
		while (extensions.hasNext()) {
			InterfaceReference current = extensions.next();
			if (!current.isExtern()) {
				result.add(current.getDefinition());
			}
		}
		return result.iterator();
	}


	/**
	 * Stops at the first operation declaring exceptions; an interface with no operations gives
	 * false.
	 */
	public boolean hasOperationsWithExceptions() {
		Iterator<Operation> operations = iteratorOnOperations();
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (current.hasExceptions()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected InTypeObject getConcreteInTypeObject(int position, final File file) {
		return null;
	}

	public boolean isAnythingInterface()
	{
		return this.getName().equals(ModelConstants.AnythingInterfaceName);
	}

	@Override
	public AbstractReference getCurrentReference(int position, final File file) {
		if (getExtensions(true).containsPosition(position, file)) {
			return getExtensions(true).getCurrentReference(position, file);
		}
		return null;
	}

	public void setTransient() {
		// Guarded so an interface that is already transient keeps its modifier unchanged.
		if (!this.isTransient()){
			modifier.setTransient(0);
		}
	}

	@Override
	public void accept(ClassOrInterfaceVisitor visitor) {
		visitor.handleInterface(this);		
	}


	@Override
	public void accept(SystemTypeVisitor visitor) {
		visitor.handleInterface(this);		
	}


	public <T extends Exception> void accept(
			SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleInterface(this);
	}

	public void setServerOnly() {
		modifier.setServerOnly();
		
	}

	public void setHierarchy() {
    	hierarchy = true;
    }
    public boolean isHierarchy() {
    	return hierarchy;
    }
 
    public void setGeneric(String generic) {
    	this.generic = generic;
    }
    
     /**
      * True whenever a generic string has been set, even an empty one.
      */
     public boolean isGeneric() {
    	if (getGeneric() != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public String getGeneric() {
    	return generic;
    }

	public boolean isAnything() {
        return getName().equals(ModelConstants.AnythingInterfaceName);
    }	
    
    public UserTypeReference provideReference() {
        UserTypeReference result = new UserTypeReference(getName(), false);
        result.setDefinition(this);
        return result;
    }

    /**
     * An interface needs accepts exactly when it has subtypes.
     */
    public boolean hasAccepts() {
        return hasSubTypes();
    }

    public boolean isTransientHierarchy() {
    	return isTransient();
    }
}
