/*
 * References the shared string type and is bound to it on construction.
 */
package model;

public class StringTypeReference extends TypeReference {

	public StringTypeReference() {
		super(StringType.getTheStringType().getName(), false);
		// StringTypeRestriction.provideReference later rebinds this reference to the restriction
		// itself.
		setDefinition(StringType.getTheStringType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleStringTypeReference(this);
	}
}
