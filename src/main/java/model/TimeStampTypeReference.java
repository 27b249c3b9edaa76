/*
 * A type reference bound at construction to the shared time stamp type and handed to visitors
 * through their time stamp handler.
 */
package model;

public class TimeStampTypeReference extends TypeReference {

	public TimeStampTypeReference() {
		super(TimeStampType.getTheTimeStampType().getName(), false);
		setDefinition(TimeStampType.getTheTimeStampType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleTimeStampTypeReference(this);
	}
}
