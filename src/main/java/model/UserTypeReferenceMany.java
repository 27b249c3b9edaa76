/*
 * A set-valued reference to objects of a named user type, as the parser builds it for "many Name".
 * It is never extern, answers true to isMany, and goes to handleCollection or
 * handleUserTypeReferenceMany depending on the visitor.
 */
package model;

import java.io.File;

public class UserTypeReferenceMany extends UserTypeReferenceAbstractMany {

	public UserTypeReferenceMany(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}

	public UserTypeReferenceMany(NameStructure name) {
		super(name);
	}

	@Override
	public boolean isMany() {
		return true;
	}

	@Override
	public void accept(UserTypeReferenceManyVisitor visitor) {
		visitor.handleCollection(this);
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleUserTypeReferenceMany(this);
	}
}
