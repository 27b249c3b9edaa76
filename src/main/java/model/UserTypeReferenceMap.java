package model;

import java.io.File;

public class UserTypeReferenceMap extends UserTypeReferenceAbstractMany {

	public UserTypeReferenceMap(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}

	@Override
	public boolean isMap() {
		return true;
	}

	/** A map of a base type (a mapped field) is one base value, visited as its base type, that a mapping object maps. */
	@Override
	public boolean isManyOrMap() {
		return !isBaseTypeReference();
	}

	@Override
	public void accept(UserTypeReferenceManyVisitor visitor) {
		visitor.handleMap(this);
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		if (isBaseTypeReference()) {
			super.accept(visitor);
		} else {
			visitor.handleUserTypeReferenceMap(this);
		}
	}
}
