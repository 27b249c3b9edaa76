/*
 * A non-extern reference bound at construction to the integer type's definition; visitors dispatch
 * to handleIntegerTypeReference.
 */
package model;

public class IntegerTypeReference extends TypeReference {

	public IntegerTypeReference() {
		super(IntegerType.getTheIntegerType().getName(), false);
		setDefinition(IntegerType.getTheIntegerType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleIntegerTypeReference(this);
	}
}
