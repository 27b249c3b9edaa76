/*
 * Builds, as a String, the Java declarations that turn one received operation parameter back from
 * its transport form into a typed local variable. generate(forPersistence) stores the flag for the
 * user-type handler, visits the parameter's type unless it is extern, and returns result. For
 * extern, string, text, date and timestamp types no handler writes result, so it stays the empty
 * string and the received value is used unchanged. Integer and fraction values are parsed from a
 * variable named with an AsString suffix, user types are rebuilt as proxies, and map types raise
 * an Error.
 */
package selbeRex;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.SystemType;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.operation.Parameter;

class ParameterReconstructionGenerator implements TypeReferenceVisitor{

	private Parameter parameter; 
	/**
	 * Handlers overwrite this rather than append to it, so each generate call yields at most one
	 * declaration block.
	 */
	private String result=""; //$NON-NLS-1$
	/**
	 * Set by every generate call before visiting; only handleUserTypeReference reads it, to choose
	 * the abstract type name.
	 */
	private boolean forPersistence;
	private Model model; 
	private int server1client2gwt3; 
	
	public ParameterReconstructionGenerator(Parameter parameter, Model model, int server1client2gwt3){
		this.parameter = parameter; 
		this.model=model; 
		this.server1client2gwt3=server1client2gwt3; 
	}
	
	public String generate(boolean forPersistence){
		this.forPersistence=forPersistence; 
		if (!parameter.getType().isExtern())
			parameter.getType().accept(this);
		return result;
	}

	public void handleStringTypeReference(StringTypeReference stringTypeReference) {
	}

	public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
		// For a parameter named count this declares count as JavaInteger assigned new
		// Long(countAsString).longValue(); a string that is not a number makes the generated code
		// throw NumberFormatException at run time.
		result = JavaFacadeGenerator.JavaInteger + " " + parameter.getName() + " = " + "new Long(" + parameter.getName() + "AsString" + ").longValue();" ;  //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	}
	
	public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
		result = JavaFacadeGenerator.JavaFraction + " " + parameter.getName() + " = " + JavaFacadeGenerator.JavaFraction + "." + ModelConstants.FractionStaticParseOperationName + "(" + parameter.getName() + "AsString" + ");" ;  //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	}


	public void handleUserTypeReference(UserTypeReference userTypeReference) {
		NameStructure name = parameter.getName();
		TypeReference type = parameter.getType(); 
		// The received string is read from the parameter name plus ProxiStringSuffix, turned into
		// proxi information by the RPC constants class and into a proxy by
		// PersistentProxi.createProxi, then cast to the abstract type chosen by forPersistence.
		result = JavaTypesGenerator.generateAbstractName(type.getDefinition(), forPersistence) + " " + name + " = (" + JavaTypesGenerator.generateAbstractName(type.getDefinition(), forPersistence) + ")" + "PersistentProxi" + ".createProxi(" + GeneratorConstants.getRPCConstantsAndServicesNameQualified(model.getName(), server1client2gwt3)+ ".createProxiInformation(" + name + RemoteOperationsServerGenerator.ProxiStringSuffix + ")" + ");"; //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void handleObserveManyReference(ObserveManyReference reference) {
		// Maybe change representation ... in the IPD interface
		handleUserTypeReference(reference);
		
	}



	/**
	 * Rebuilds a search list from the string collection nameTrnsprt, creating and casting one
	 * proxy per string in iteration order; an empty collection yields an empty list.
	 */
	public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
		NameStructure parameterName = parameter.getName(); 
		SystemType type = userReferenceTypeMany.getDefinition();
		NameStructure parameterType = JavaTypesGenerator.generateSearchListName(type);
		// Entries always use the persistence variant of the abstract name, whatever forPersistence
		// was passed to generate.
		NameStructure parameterEntryType = JavaTypesGenerator.generateAbstractName(type, true);
		String iteratorName = parameterName + "Itrtr"; 
		String transportVectorName = parameterName + "Trnsprt";  
		// Line breaks and tabs are built into the string because this class has no Printer; the
		// indentation is fixed at three and four tabs.
		result = parameterType + " " + parameterName + " = new " + parameterType + "();" +  //$NON-NLS-1$ //$NON-NLS-2$
		         "\n\t\t\t" + //$NON-NLS-1$
            "java.util.Iterator<String> " + iteratorName + " = " + transportVectorName + ".iterator();" + //$NON-NLS-1$ //$NON-NLS-2$
            "\n\t\t\t" + //$NON-NLS-1$
            "while (" + iteratorName + ".hasNext()){" + //$NON-NLS-1$  //$NON-NLS-2$
            "\n\t\t\t\t" + //$NON-NLS-1$
            parameterEntryType + " currentProxi = (" +  //$NON-NLS-1$
            parameterEntryType + ")" + "PersistentProxi"+ //$NON-NLS-1$ //$NON-NLS-2$
            ".createProxi("  +  //$NON-NLS-1$
            GeneratorConstants.getRPCConstantsAndServicesNameQualified(model.getName(), server1client2gwt3)+  //$NON-NLS-1$
            ".createProxiInformation(" + iteratorName + ".next()));" + //$NON-NLS-1$ //$NON-NLS-2$
            "\n\t\t\t\t" + //$NON-NLS-1$
            parameterName + ".add(currentProxi);" + //$NON-NLS-1$
            "\n\t\t\t" +   //$NON-NLS-1$
            "}"; //$NON-NLS-1$
	}

    public void handleDateTypeReference(DateTypeReference reference) {
        // rien a faire !
    }

    public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
        // rien a faire !
    }

    public void handleTextTypeReference(TextTypeReference reference) {
        // rien a faire
    }

    /**
     * No declaration is produced for a map parameter; the Error propagates to the caller of
     * generate.
     */
    public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
        throw new Error("Map types are not allowed in operations!"); //$NON-NLS-1$
    }

}
