package model;

import java.util.Iterator;

/**
 * The restriction the model completion makes for a type whose objects the string factory creates:
 * its strings are the names of the type's concrete subtypes.
 */
public class GeneratedStringTypeRestriction extends StringTypeRestriction {

	private final Type type;

	private final boolean needsParameter;

	public GeneratedStringTypeRestriction(NameStructure name, Type type, boolean needsParameter) {
		super(name, null);
		this.type = type;
		this.needsParameter = needsParameter;
	}

	public Type getType() {
		return type;
	}

	public boolean needsParameter() {
		return needsParameter;
	}

	/** The alternatives of the names of the type's concrete subtypes, e.g. Sub1|Sub2. */
	@Override
	public String getRegularExpression() {
		String result = "";
		Iterator<Type> subTypes = type.iteratorOnAllSubClasses(true, true);
		while (subTypes.hasNext()) {
			Type current = subTypes.next();
			if (!current.isAbstract()) {
				result += (result.isEmpty() ? "" : "|") + current.getName().getLongName();
			}
		}
		return result;
	}

	@Override
	public void accept(StringTypeRestrictionVisitor visitor) {
		visitor.handleGeneratedStringTypeRestriction(this);
	}
}
