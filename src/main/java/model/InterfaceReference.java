/*
 * A user type reference to an interface that may be extern, whose definition comes back already
 * cast to Interface.
 */
package model;

import java.io.File;

public class InterfaceReference extends UserTypeReference {

	public InterfaceReference(NameStructure name, int startPosition, int endPosition, File file, boolean extern) {
		super(name, startPosition, endPosition, file, extern);
	}

	public InterfaceReference(NameStructure name, boolean extern) {
		super(name, extern);
	}

	@Override
	public Interface getDefinition() {
		return (Interface) super.getDefinition();
	}
}
