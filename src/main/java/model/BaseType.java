package model;

/** The types the model language brings along: Integer, String, Fraction, Text, Date, TimeStamp and void. */
public abstract class BaseType extends SystemType {

	public BaseType(NameStructure name) {
		super(name);
	}

	@Override
	public String getAbstractNo() {
		return "1";
	}
}
