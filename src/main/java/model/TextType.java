/*
 * The base type Text; getTheTextType gives the shared instance.
 */
package model;

public class TextType extends BaseType {

	private static final TextType theTextType = new TextType();

	public static TextType getTheTextType() {
		return theTextType;
	}

	public TextType() {
		super(new NameStructure("Text"));
	}

	public String getNo() {
		return "4";
	}

	public void accept(SystemTypeVisitor visitor) {
		visitor.handleText(this);
	}

	/**
	 * Each call yields a new reference that is bound to the shared instance, not to this one.
	 */
	public TextTypeReference provideReference() {
		return new TextTypeReference();
	}

	public <T extends Exception> void accept(SystemTypeExceptionVisitor<T> visitor) throws T {
		visitor.handleText(this);
	}
}
