/*
 * A reference bound on construction to the shared Text instance.
 */
package model;

public class TextTypeReference extends TypeReference {

	public TextTypeReference() {
		super(TextType.getTheTextType().getName(), false);
		setDefinition(TextType.getTheTextType());
	}

	@Override
	public void accept(TypeReferenceVisitor visitor) {
		visitor.handleTextTypeReference(this);
	}
}
