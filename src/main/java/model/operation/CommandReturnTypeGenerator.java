/*
 * Visits a result type reference and builds a Java source fragment that holds a default value
 * followed by ", ", ready to be spliced in front of further arguments in generated code.
 * generate() dispatches through accept, and the matching handler overwrites the single result
 * field. User types, many-references, observe-many references and void leave it empty, and map
 * types raise an Error.
 */
package model.operation;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.ModelConstants;
import model.ObserveManyReference;
import model.ResultTypeReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;

import selbeRex.JavaFacadeGenerator;
import selbeRex.ResultTypeReferenceVisitor;

class CommandReturnTypeGenerator implements ResultTypeReferenceVisitor{
	private ResultTypeReference type;
	/**
	 * Starts empty, so handlers that set nothing make generate() return "".
	 */
	private String result;
	
	public CommandReturnTypeGenerator(ResultTypeReference type){
		super();
		this.type=type;
		result="";
	}
	
	/**
	 * Each call runs the visit again and the handler overwrites result, so repeated calls give the
	 * same text.
	 */
	public String generate(){
		type.accept(this);
		return result;
	}
	
	@Override
	public void handleStringTypeReference(StringTypeReference stringTypeReference) {
		handleStringTypes();
	}
	
	@Override
	public void handleTextTypeReference(TextTypeReference reference) {
		handleStringTypes();
	}

	/**
	 * String and text types share the empty literal, e.g. result becomes "\"\", ".
	 */
	private void handleStringTypes() {
		result="\"\", ";
	}

	@Override
	public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
		result="0, ";
	}

	@Override
	public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
		// Fractions use the named null-value constant of the generated fraction class rather than
		// a literal.
		result=JavaFacadeGenerator.JavaFraction+"."+ModelConstants.FractionNullValueConstantName+", ";
	}
	
	@Override
	public void handleDateTypeReference(DateTypeReference reference) {
		// The date is an expression that the generated code evaluates, so it yields the current
		// time when that code runs.
		result="new java.sql.Date(System.currentTimeMillis()), ";
	}

	@Override
	public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
		result="new java.sql.Timestamp(System.currentTimeMillis()), ";
	}

	@Override
	public void handleUserTypeReference(UserTypeReference userTypeReference) {
	}

	@Override
	public void handleObserveManyReference(ObserveManyReference reference) {
		// Observe-many references are treated as plain user types, so they also contribute
		// nothing.
		handleUserTypeReference(reference);
	}

	@Override
	public void handleUserTypeReferenceMany(
			UserTypeReferenceMany userReferenceTypeMany) {
	}

	@Override
	public void handleVoidTypeReference(VoidTypeReference reference) {
	}

	@Override
	public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
		// Thrown as an Error, so generation stops instead of emitting a fragment.
		throw new Error("Map types are not allowed as operation parameter types or return types");
	}

}
