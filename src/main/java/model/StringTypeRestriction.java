package model;

/** A string type whose values match a regular expression, declared with a name in the model. */
public class StringTypeRestriction extends StringType {

	private final String regularExpression;

	public StringTypeRestriction(NameStructure name, String regularExpression) {
		super(name);
		this.regularExpression = regularExpression;
	}

	/** The regular expression as written in the model (Java regular expression, without quotes). */
	public String getRegularExpression() {
		return regularExpression;
	}

	@Override
	public boolean isStringRestriction() {
		return true;
	}

	@Override
	public StringTypeReference provideReference() {
		StringTypeReference result = new StringTypeReference();
		result.setDefinition(this);
		return result;
	}

	public void accept(StringTypeRestrictionVisitor visitor) {
		visitor.handleStringTypeRestriction(this);
	}
}
