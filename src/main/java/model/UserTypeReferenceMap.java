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

	@Override
	public void accept(UserTypeReferenceManyVisitor visitor) {
		visitor.handleMap(this);
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleUserTypeReferenceMap(this);
	}
}
