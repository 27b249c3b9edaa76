/*
 * Writes, through a Printer, the Java statements that turn one operation parameter into its
 * transport form and add it to a list that the generated code must already name parameters. The
 * constructor fixes the printer, parameter, model and server1client2gwt3 value. generate() then
 * either emits a plain add for extern types or dispatches through the type reference's accept to
 * the handle method for the parameter's type. Each handler ends its output with newline(), so
 * every statement is flushed into the printer before the next one is written, and map types stop
 * generation with an Error.
 */
package selbeRex;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.SystemType;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.operation.Parameter;

class ParameterConstructionGenerator implements TypeReferenceVisitor{

	private Printer printer; 
	private Parameter parameter; 
	private Model model;
	/**
	 * Passed unchanged to GeneratorConstants to pick the qualified names of the RPC constants
	 * class and the view proxi class; this class never tests its value itself.
	 */
	private int server1client2gwt3; 
	
	public ParameterConstructionGenerator(Printer printer, Parameter parameter, Model model, int server1client2gwt3){
		this.server1client2gwt3=server1client2gwt3; 
		this.printer = printer; 
		this.parameter = parameter; 
		this.model=model; 
	}
	
	/**
	 * Extern types skip the visitor entirely, so no handle method runs for them and the value is
	 * added without any conversion.
	 */
	public void generate(){
		if (parameter.getType().isExtern()){
            printer.append("parameters.add(" + parameter.getName() + ");"); 
            printer.newline(); 
		}else{
			parameter.getType().accept(this);
		}
	}

	/**
	 * String, text, date and timestamp parameters are added as they are, unlike the integer,
	 * fraction and user-type handlers, which convert first.
	 */
	public void handleStringTypeReference(StringTypeReference stringTypeReference) {
            printer.append("parameters.add(" + parameter.getName() + ");"); 
            printer.newline();
	}

    public void handleTextTypeReference(TextTypeReference reference) {
            printer.append("parameters.add(" + parameter.getName() + ");"); 
            printer.newline();
    }

    public void handleDateTypeReference(DateTypeReference reference) {
        printer.append("parameters.add(" + parameter.getName() + ");"); 
        printer.newline();
    }

    public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
        printer.append("parameters.add(" + parameter.getName() + ");"); //$NON-NLS-1$ //$NON-NLS-2$
        printer.newline();
    }

	public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
            // For a parameter whose name prints as count this emits parameters.add(new
            // Long(count).toString()); so the number travels as a decimal string, matching the
            // countAsString variable the reconstruction generator parses.
            printer.append("parameters.add(" + "new Long(" + parameter.getName() + ").toString()" +");"); 
            printer.newline();
	}

	public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
            printer.append("parameters.add(" + parameter.getName() + ".toString()" + ");"); 
            printer.newline();
	}

	/**
	 * The emitted code has two branches: a null reference becomes the null proxi representation
	 * from the RPC constants class, and any other value is cast to the view proxi class and
	 * replaced by its createProxiInformation() result.
	 */
	public void handleUserTypeReference(UserTypeReference userTypeReference) {
		// Maybe provide a different representation for this case in the IPD interface
		NameStructure parameterName= parameter.getName(); 
		// Unknown, return the representation as proxi!
		// The representation is as String from the client view
		// Every view is termed as proxi on server side and refers to such a view. 
        printer.append("if (" + parameterName + " == null){");
        printer.pushStandardTabAndNewline();
        printer.append("parameters.add(" + GeneratorConstants.getRPCConstantsAndServicesNameQualified(model.getName(), server1client2gwt3)+ ".createFromClientNullProxiRepresentation());"); //$NON-NLS-1$ //$NON-NLS-2$
        // popTab comes before newline because newline indents the next line from the top of the
        // tab stack; in the other order the } else { line would be indented as if it were inside
        // the branch.
        printer.popTab();
        printer.newline();
        printer.append("} else {"); //$NON-NLS-1$
        printer.pushStandardTabAndNewline();
        printer.append("parameters.add((("+ GeneratorConstants.getViewProxiClassNameQualified(model.getName(), server1client2gwt3) + ")"+ parameterName +").createProxiInformation());"); //$NON-NLS-1$ //$NON-NLS-2$
        printer.popTab();
        printer.newline();
        printer.append("}"); //$NON-NLS-1$
        printer.newline();		
		
	}

	/**
	 * Observe-many references get exactly the single-reference treatment: one proxi information
	 * value, not a collection.
	 */
	public void handleObserveManyReference(ObserveManyReference reference) {
	       // Maybe provide a different representation for this case in the IPD interface
        handleUserTypeReference(reference);
	}



    public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
        NameStructure parametername = parameter.getName(); 
        SystemType parameterType = userReferenceTypeMany.getDefinition(); 
        NameStructure parameterClientType = JavaTypesGenerator.generateAbstractName(parameterType, false); 
        // For a parameter named items these give itemsTrnsprt and itemsItrtr; the reconstruction
        // generator iterates a variable with the same Trnsprt suffix, so the suffixes must stay in
        // step.
        String transportVectorName = parametername + "Trnsprt"; 
        String transportIteratorName = parametername + "Itrtr"; 
        
        printer.append(JavaTypesGenerator.ViewManyTypeNameNotGeneric+"<String> " + transportVectorName + " = new " + JavaTypesGenerator.ViewManyTypeNameNotGeneric + "<String>();"); 
        printer.newline(); 
        printer.append("java.util.Iterator<" + parameterClientType + "> " + transportIteratorName + " = " + parametername + ".iterator();");
        printer.newline(); 
        printer.append("while (" + transportIteratorName + ".hasNext()){ "); //$NON-NLS-1$
        printer.pushStandardTabAndNewline(); 
        // The loop variable is always named current and is declared inside the emitted while
        // block.
        printer.append(parameterClientType + " current = " + transportIteratorName + ".next();");
        printer.newline(); 
        printer.append(transportVectorName + ".add(((" + GeneratorConstants.getViewProxiClassNameQualified(model.getName(), server1client2gwt3) + ")current).createProxiInformation());");//$NON-NLS-1$
        printer.popTab(); 
        printer.newline(); 
        printer.append("}"); //$NON-NLS-1$
        printer.newline();
        // The collection of proxi strings is added as one element after the loop, so an empty
        // parameter collection still adds an empty transport collection.
        printer.append("parameters.add(" + transportVectorName + ");"); //$NON-NLS-1$
        printer.newline();
    }

    public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
        // No statement is written for a map parameter; the Error propagates to whoever called
        // generate().
        throw new Error("Map types are not allowed in operations!"); //$NON-NLS-1$
    }

}
