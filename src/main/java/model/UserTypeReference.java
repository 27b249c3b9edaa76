package model;

import java.io.File;

/**
 * A reference to a type by the name written in the model. The Checker identifies it with a class or interface,
 * or with a base type or string restriction, in which case it is visited as the reference that type provides.
 */
public class UserTypeReference extends TypeReference {

	public UserTypeReference(NameStructure name, int startPosition, int endPosition, File file, boolean extern) {
		super(name, startPosition, endPosition, file, extern);
	}

	public UserTypeReference(NameStructure name, boolean extern) {
		super(name, extern);
	}

	@Override
	public boolean isUserTypeReferenceBeforeIdentifcation() {
		return !isExtern() && getDefinition() == null;
	}

	@Override
	public boolean isUserTypeReferenceAfterIdentifcation() {
		return getDefinition() != null && !isBaseTypeReference();
	}

	/** The package qualified name of the type, or the name as written for an extern type. */
	public NameStructure getCompleteName(boolean forServer) {
		return isExtern() ? getName() : getDefinition().getCompleteNameInModelPackageOrForTransactionParts(forServer);
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		if (isBaseTypeReference()) {
			((TypeReference) getDefinition().provideReference()).accept(visitor);
		} else {
			visitor.handleUserTypeReference(this);
		}
	}
}
