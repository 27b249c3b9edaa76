/*
 * Double dispatch over type references: a reference's accept calls the handler for its own kind,
 * so visitors branch on the kind without instanceof tests. A user type reference that names a base
 * type is passed on as the reference that base type provides, so it arrives at that base type's
 * handler rather than at handleUserTypeReference.
 */
package model;

public interface TypeReferenceVisitor {

	public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference);

	public void handleFractionTypeReference(FractionTypeReference fractionTypeReference);

	public void handleStringTypeReference(StringTypeReference stringTypeReference);

	public void handleTextTypeReference(TextTypeReference reference);

	public void handleDateTypeReference(DateTypeReference reference);

	public void handleTimeStampTypeReference(TimeStampTypeReference reference);

	public void handleUserTypeReference(UserTypeReference userTypeReference);

	public void handleObserveManyReference(ObserveManyReference reference);

	public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany);

	public void handleUserTypeReferenceMap(UserTypeReferenceMap map);
}
