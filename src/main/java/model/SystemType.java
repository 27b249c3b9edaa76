/*
 * Serves as the abstract root of model types, with visitor dispatch, numbering and name-based
 * identity: equals and hashCode both go by the name, so instances with equal names are
 * interchangeable in sets and maps. Kind queries default to false for subclasses to override. An
 * optional Part decides the package in the generated complete name.
 */
package model;

import java.io.File;

import selbeRex.GeneratorConstants;

public abstract class SystemType extends SyntaxObject implements SystemTypeOrFragment {
	public SystemType(NameStructure name, int startPosition,
			int endPosition, File file) {
		super(name, startPosition, endPosition, file);		
	}
	
	public SystemType(NameStructure name) {
		super(name);
	}

	public abstract void accept(SystemTypeVisitor visitor);

	public abstract <T extends Exception> void accept(SystemTypeExceptionVisitor<T> visitor) throws T;
	
	public boolean isInterface() {
		return false;
	}

	public boolean hasActiveParts() {
		return false;
	}

	public boolean isException() {
		return false;
	}

	public boolean isSingleton() {
		return false;
	}

	public boolean isTransient() {
		return false;
	}

	public abstract String getNo();
	
	public abstract String getAbstractNo();
	
	/**
	 * An argument that is not a SystemType gives false through the caught ClassCastException, and
	 * a null argument gives false; two distinct instances with equal names compare equal.
	 */
	public boolean equals(Object argument) {
		if (argument == null) {
			return false;
		}
		try {
			return getName().equals(((SystemType)argument).getName());
		} catch (ClassCastException e) {
			return false;
		}
	}
	/**
	 * When the argument reports isType, the Type overload handles it and subclasses may override
	 * that; for other system types only identity counts, so a base type is a subtype only of
	 * itself.
	 */
	public boolean isSubTypeOf(SystemType type) {
		if (type.isType()) {
			return this.isSubTypeOf((Type)type);
		} else {
			if (this == type)
			{
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean isSubTypeOf(Type type) {
		if(this == type)
		{
			return true;
		}
		return false;
	}

	public int hashCode() {
		return getName().hashCode();
	}

	public boolean isServerOnly() {
		return false;
	}

	public boolean isStringRestriction() {
		return false;
	}
	
	public abstract ResultTypeReference provideReference();

	private Part part;
	public void setPart(Part part) {
		this.part = part;
	}
	public Part getPart() {
		return part;
	}
	
	public boolean isTransactionSystem() {
		return false;
	}

	/**
	 * Gives the plain name for client use; for the server, the name is prefixed by the meta or
	 * model package and the part name, e.g. type Order in part Sales gives the model package, then
	 * Sales, then Order.
	 */
	public NameStructure getCompleteNameInModelPackageOrForTransactionParts(boolean forServer) {
		if (!forServer) {
			return getName();
		}
		NameStructure packageName = isTransactionSystem() ? GeneratorConstants.CompleteMetaPackageName : GeneratorConstants.ModelPackageName;
		if (getPart() != null) {
			packageName = new NameStructure(packageName + "." + getPart().getName());
		}
		return new NameStructure(packageName + "." + getName());
	}

	public void accept(SystemTypeOrFragmentVisitor visitor) {
		visitor.handleSystemType(this);		
	}

	public boolean isDecorator() {
		return false;
	}
	
	public boolean isTransientAndNotDecorator() {
		return isTransient();
	}
	
}
