/*
 * A type reference's accept calls the handle method for its kind, which stores the default as Java
 * source text, and generate hands that text out afterwards. Integers give "0", strings and texts
 * the empty string literal, and fractions, dates and time stamps named constants. Every user type,
 * observed, many and map reference gives null.
 */
package selbeRex;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.ModelConstants;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/** Generates the Java value that a field of the visited type gets when nothing is given for it: null for objects. */
public class DefaultValueGenerator implements TypeReferenceVisitor {

	private static final String NullValue = "null";

	/**
	 * Starts as "null", so generate called before any reference was visited returns "null"; each
	 * visit replaces the value.
	 */
	private String result = NullValue;

	public String generate() {
		return result;
	}

	public void handleIntegerTypeReference(IntegerTypeReference reference) {
		result = "0";
	}

	public void handleFractionTypeReference(FractionTypeReference reference) {
		// Refers to the fraction class's null-value constant rather than to a literal.
		result = JavaFacadeGenerator.JavaFraction + "." + ModelConstants.FractionNullValueConstantName;
	}

	public void handleStringTypeReference(StringTypeReference reference) {
		result = "\"\"";
	}

	public void handleTextTypeReference(TextTypeReference reference) {
		result = "\"\"";
	}

	public void handleDateTypeReference(DateTypeReference reference) {
		result = GeneratorConstants.DefaultDate;
	}

	public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
		result = GeneratorConstants.DefaultTimeStamp;
	}

	public void handleUserTypeReference(UserTypeReference reference) {
		result = NullValue;
	}

	public void handleObserveManyReference(ObserveManyReference reference) {
		result = NullValue;
	}

	public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
		result = NullValue;
	}

	public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
		result = NullValue;
	}
}
