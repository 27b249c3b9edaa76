/*
 * Generates Java source for the server side of remote operations: one public method for each
 * non-internal operation of the server's complete interface. generate walks the operations, and
 * generateOperation writes the signature. It then writes a try block that rebuilds the parameters,
 * signals a change for procedures, calls the server object and wraps its result, followed by a
 * catch that returns an exception result. The nested Transport visitor maps each type to its
 * transport formal parameter, the actual argument and the result expression. currentIsFunction is
 * set for each operation before the protected step methods run, and generateTransientHook and
 * generateCall read it.
 */
package selbeRex;

import java.util.Iterator;

import model.DateTypeReference;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.ResultTypeReference;
import model.Server;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;
import model.operation.Operation;
import model.operation.Parameter;

/**
 * This generator generates the server side of the remote operations:
 * each operation of the server's interface takes its parameters in their transport form,
 * calls the server object and returns the result table.
 */
public class RemoteOperationsServerGenerator extends Printer {

    public static String ProxiStringSuffix = "Proxi";

    protected Server server;
    protected Model theModel;
    /**
     * Which side the code is generated for, compared with RealClassGenerator.Client and
     * RealClassGenerator.GWT; it is also handed to each ParameterReconstructionGenerator.
     */
    protected int server1client2gwt3;
    protected boolean client;
    protected boolean gwt;
    /**
     * Set at the start of each generateOperation; true when the operation's type is not void.
     * generateTransientHook and generateCall read it, so they must run after it is set.
     */
    protected boolean currentIsFunction;
    private boolean forPersistence;

    public RemoteOperationsServerGenerator(Server server, Model model, int server1client2gwt3) {
        this.server = server;
        this.theModel = model;
        this.server1client2gwt3 = server1client2gwt3;
        this.client = server1client2gwt3 == RealClassGenerator.Client;
        this.gwt = server1client2gwt3 == RealClassGenerator.GWT;
    }

    public String generate(boolean forPersistence) {
        // Kept in a field so that each parameter reconstruction receives it.
        this.forPersistence = forPersistence;
        pushStandardTab();
        produceNextIndentation();
        Iterator<Operation> operations = server.iteratorOnCompleteInterface(true);
        while (operations.hasNext()) {
            Operation current = operations.next();
            // Internal operations get no remote method.
            if (!current.isInternal()) generateOperation(current);
        }
        return result.toString();
    }

    private void generateOperation(Operation operation) {
        currentIsFunction = !operation.getType().isVoidTypeReference();
        append("public " + generateResultType(operation.getType()) + " " + operation.getName() + "(");
        Iterator<Parameter> parameters = operation.getParameters().iterator();
        while (parameters.hasNext()) {
            generateFormalParameter(parameters.next());
            // Every parameter, the last one included, is followed by ", ";
            // generateFormalParameterListEnd strips the trailing separator.
            append(", ");
        }
        generateFormalParameterListEnd(operation);
        append(")");
        generateExceptions(operation);
        append("{");
        pushStandardTabAndNewline();
        generatePreBody();
        parameters = operation.getParameters().iterator();
        while (parameters.hasNext()) {
            generateParameterReconstruction(parameters.next());
        }
        generateTransientHook(operation);
        generateCall(operation);
        generatePostBody(operation);
        // Avoids a blank line before the closing brace when the last step has already ended its
        // line.
        if (currentLine.toString().trim().length() > 0) newline();
        popTab();
        produceNextIndentation();
        append("}");
        newline();
        newline();
    }

    protected NameStructure generateResultType(ResultTypeReference type) {
        // Every remote method returns the generic hashtable, whatever the operation's type; the
        // value itself is passed through createOKResult.
        return JavaTypesGenerator.HashtableNameGeneric;
    }

    protected void generateFormalParameter(Parameter parameter) {
        append(new Transport(parameter.getType(), parameter.getName().toString()).formal);
    }

    /** Removes the separator behind the last formal parameter. */
    protected void generateFormalParameterListEnd(Operation operation) {
        // Example: integer a and string b give "String aAsString, String b, ", and the two removed
        // characters are the final comma and space. With no parameters nothing was appended, so
        // nothing is removed.
        if (operation.getParameters().getLength() > 0) {
            removeLastCharacter();
            removeLastCharacter();
        }
    }

    /**
     * Empty here: the generated methods declare no exceptions, because the catch turns every
     * Exception into a result.
     */
    protected void generateExceptions(Operation operation) {
    }

    protected void generatePreBody() {
        append("try {");
        pushStandardTabAndNewline();
    }

    protected void generateParameterReconstruction(Parameter parameter) {
        String reconstruction = new ParameterReconstructionGenerator(parameter, theModel, server1client2gwt3).generate(forPersistence);
        // the reconstruction indents its continuation lines with tabs for a method body of its own
        if (!reconstruction.equals("")) appendLines(reconstruction.replace("\t\t\t", "").replace("\t", "    ") + "\n");
    }

    /** Procedures change the server's state: the clients are told to refresh. */
    protected void generateTransientHook(Operation operation) {
        if (!currentIsFunction) {
            append("this.signalChanged();");
            newline();
        }
    }

    protected void generateCall(Operation operation) {
        String actuals = "";
        Iterator<Parameter> parameters = operation.getParameters().iterator();
        while (parameters.hasNext()) {
            Parameter current = parameters.next();
            actuals += new Transport(current.getType(), current.getName().toString()).actual + (parameters.hasNext() ? ", " : "");
        }
        // The server field is cast to the server's abstract class so the operation can be called
        // on it. The actuals come from Transport; for example, a date parameter d becomes new
        // followed by the server date type applied to d.getTime().
        String call = "((" + JavaTypesGenerator.generateAbstractName(server, true) + ")this.server)." + operation.getName() + "(" + actuals + ");";
        if (currentIsFunction) {
            // The result variable keeps the server-side Java type, and Transport then converts it;
            // for example, an integer result becomes String.valueOf(result).
            append(new JavaTypeGenerator(operation.getType()).generate(true) + " result = " + call);
            newline();
            append("return createOKResult(" + new Transport(operation.getType(), "result").result + ");");
        } else {
            append(call);
            newline();
            append("return createOKResult();");
        }
    }

    protected void generatePostBody(Operation operation) {
        // Closes the indentation of the try block opened in generatePreBody before the catch is
        // written.
        popTab();
        newline();
        append("}catch(Exception e){");
        generateExceptionResult();
        append("}");
        newline();
    }

    private void generateExceptionResult() {
        pushStandardTabAndNewline();
        append("return createExceptionResult(e);");
        popTab();
        newline();
    }

    /**
     * The server's formal parameter for a parameter in its transport form, the actual parameter
     * of the server object's operation and the result as passed to createOKResult.
     */
    private class Transport implements ResultTypeReferenceVisitor {

        private String name;
        String formal;
        String actual;
        String result;

        /**
         * actual and result default to the plain name, and only the visit methods change them.
         * Extern types pass unchanged as their Java type, so the visitor is skipped for them.
         */
        Transport(ResultTypeReference type, String name) {
            this.name = name;
            this.actual = name;
            this.result = name;
            if (type.isExtern()) {
                this.formal = new JavaTypeGenerator(type).generate(true) + " " + name;
            } else {
                type.accept(this);
            }
        }

        private void asString(String suffix) {
            this.formal = "String " + this.name + suffix;
        }

        private void asDate(NameStructure serverType) {
            this.formal = "java.util.Date " + this.name;
            this.actual = "new " + serverType + "(" + this.name + ".getTime())";
        }

        /**
         * Numbers travel as strings: parameter n becomes the formal "String nAsString", while the
         * actual stays n.
         */
        public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
            asString("AsString");
            this.result = "String.valueOf(" + this.name + ")";
        }

        public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
            // Fractions reuse the integer mapping, so they also travel as an AsString string and
            // are returned through String.valueOf.
            handleIntegerTypeReference(null);
        }

        public void handleStringTypeReference(StringTypeReference stringTypeReference) {
            asString("");
        }

        public void handleTextTypeReference(TextTypeReference reference) {
            asString("");
        }

        public void handleDateTypeReference(DateTypeReference reference) {
            asDate(ModelConstants.JavaServerDate);
        }

        public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
            asDate(ModelConstants.JavaServerTimestamp);
        }

        /**
         * A single object travels as a string named with the Proxi suffix, as in "String
         * ownerProxi".
         */
        public void handleUserTypeReference(UserTypeReference userTypeReference) {
            asString(ProxiStringSuffix);
        }

        public void handleObserveManyReference(ObserveManyReference reference) {
            handleUserTypeReference(reference);
        }

        public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
            // The formal is named with the Trnsprt suffix, while the actual stays the plain name.
            this.formal = JavaTypesGenerator.ViewManyTypeGenericInStringName + " " + this.name + "Trnsprt";
        }

        public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
            // Generation fails for any operation that has a map parameter or a map result.
            throw new Error("Map types are not allowed in operations!");
        }

        /**
         * Void leaves formal null; generateCall builds a Transport for the result only when the
         * operation is a function.
         */
        public void handleVoidTypeReference(VoidTypeReference reference) {
        }
    }
}
