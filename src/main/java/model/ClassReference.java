/*
 * A user type reference to a class, never extern, whose definition comes back already cast to
 * model.Class.
 */
package model;

import java.io.File;

public class ClassReference extends UserTypeReference {

	public ClassReference(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file, false);
	}

	@Override
	public model.Class getDefinition() {
		return (model.Class) super.getDefinition();
	}
}
