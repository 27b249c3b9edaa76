/*
 * A non-extern reference bound at construction to the date type's definition; visitors dispatch to
 * handleDateTypeReference.
 */
package model;

public class DateTypeReference extends TypeReference {

	public DateTypeReference() {
		super(DateType.getTheDateType().getName(), false);
		setDefinition(DateType.getTheDateType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleDateTypeReference(this);
	}
}
