/*
 * References a result type and records whether the referenced name is extern. Every type-kind
 * query here answers false, and subclasses override the ones that apply.
 */
package model;

import java.io.File;

import selbeRex.ResultTypeReferenceVisitor;

public abstract class ResultTypeReference extends AbstractReference {

	private boolean extern;

	public ResultTypeReference(NameStructure name, int startPosition, int endPosition, File file, boolean extern) {
		super(name, startPosition, endPosition, file);
		this.extern = extern;
	}
	
	public ResultTypeReference(NameStructure name, boolean extern) {
		super(name);
		this.extern = extern;
	}	

	public boolean isBaseTypeReference() {
		return false;
	}

	public boolean isUserTypeReferenceBeforeIdentifcation() {
		return false;
	}
	
	public boolean isUserTypeReferenceAfterIdentifcation() {
		return false;
	}	

	public boolean isMany() {
		return false;
	}
	
	public boolean isClientMany() {
		return false;
	}

	/**
	 * Derived from isMany and isMap, so subclasses only override those two; e.g. a map reference
	 * gives isManyOrMap true and isNotManyOrMap false.
	 */
	public boolean isNotManyOrMap() {
		return !isManyOrMap();
	}
	
	public boolean isManyOrMap() {
		if (isMany() || isMap()) {
			return true;
		}
		return false;
	}
	
	public boolean isMap() {
		return false;
	}
	
	
	public boolean isExtern() {
		return extern;
	}
	
	public boolean isVoidTypeReference() {
		return false;
	}
	
    @Override
	public String toString() {
		// Extern references print the long form of their name; all others delegate to the
		// definition, which must be set by then.
		return isExtern() ? getName().getLongName() : getDefinition().toString();
	}

	public abstract void accept(ResultTypeReferenceVisitor visitor);
}
