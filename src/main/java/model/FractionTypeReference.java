/*
 * A non-extern reference bound at construction to the fraction type's definition; visitors
 * dispatch to handleFractionTypeReference.
 */
package model;

public class FractionTypeReference extends TypeReference {

	public FractionTypeReference() {
		super(FractionType.getTheFractionType().getName(), false);
		setDefinition(FractionType.getTheFractionType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleFractionTypeReference(this);
	}
}
