package model;

import java.io.File;

/** A reference to many objects of a user type: a set (many) or a map. */
public abstract class UserTypeReferenceAbstractMany extends UserTypeReference {

	public UserTypeReferenceAbstractMany(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file, false);
	}

	public UserTypeReferenceAbstractMany(NameStructure name) {
		super(name, false);
	}

	public abstract void accept(UserTypeReferenceManyVisitor visitor);

	@Override
	public boolean isClientMany() {
		return true;
	}
}
