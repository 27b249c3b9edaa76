package model;

import java.io.File;

import selbeRex.ResultTypeReferenceVisitor;

/** A reference to the type of a field or parameter. */
public abstract class TypeReference extends ResultTypeReference {

	public TypeReference(NameStructure name, int startPosition, int endPosition, File file, boolean extern) {
		super(name, startPosition, endPosition, file, extern);
	}

	public TypeReference(NameStructure name, boolean extern) {
		super(name, extern);
	}

	public abstract void accept(TypeReferenceVisitor visitor);

	@Override
	public void accept(ResultTypeReferenceVisitor visitor) {
		accept((TypeReferenceVisitor) visitor);
	}

	@Override
	public boolean isBaseTypeReference() {
		return getDefinition() instanceof BaseType;
	}

	/**
	 * The type's name as a part of an operation's key: the long name for the internal key,
	 * otherwise the name as the generators write it (the short name while short names are on).
	 */
	public String getName(boolean internalKeySeparator) {
		return internalKeySeparator ? getName().getLongName() : getName().toString();
	}

	public boolean isServerOnly() {
		return !isExtern() && getDefinition().isServerOnly();
	}
}
