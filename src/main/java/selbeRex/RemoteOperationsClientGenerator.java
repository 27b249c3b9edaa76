/*
 * Generates Java source for the client side of remote operations by overriding the hooks of
 * RemoteOperationsServerGenerator, writing text through append, newline and tab pushes and pops.
 * Two inherited flags steer the output. In client mode, generated methods return results and throw
 * ModelException plus the declared exceptions; in gwt mode, they return void and report through a
 * final AsyncInvoker parameter inside an anonymous AsyncExecuteInvoker callback. generateCall
 * drives the core path: it emits the execute call, decodes the reply hashtable's success flag and
 * error number into exceptions or invoker failures, and then converts the result field by the
 * operation's result type through a visitor. generateAsyncResultHandling and
 * generateAsyncHandlingEnd open and close matching braces, so they must run as a pair around the
 * decoding code.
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
import model.Type;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;
import model.operation.Operation;
import model.operation.Parameter;

/**
 * This generator generates the client side of the
 * remote operations.
 *
 */
public class RemoteOperationsClientGenerator extends RemoteOperationsServerGenerator {

    public RemoteOperationsClientGenerator(Server server, Model model, int server1client2gwt3) {
        super(server, model, server1client2gwt3);
    }

    /**
     * Only a client-mode function declares a real return type; in all other cases the generated
     * method is declared JavaVoid.
     */
    @Override
    protected NameStructure generateResultType(ResultTypeReference type) {
        if (client && currentIsFunction) return generateType(type, false);
        else return JavaFacadeGenerator.JavaVoid;
    }

    /**
     * Type argument for the AsyncInvoker parameter. Functions get the template form of the result
     * type; otherwise JavaVoidType is used, so a procedure still gets a complete generic
     * signature.
     */
    private NameStructure generateInvokerType(ResultTypeReference type){
        if(currentIsFunction) return generateType(type, true);
        else return JavaFacadeGenerator.JavaVoidType;
    }

    /**
     * A many-valued result maps to one fixed generic view-many type, whatever its element
     * definition. A single result uses the abstract name of its definition, in template or plain
     * form.
     */
    private NameStructure generateType(ResultTypeReference type, boolean forTemplate){
        if(type.isMany()) return JavaTypesGenerator.ViewManyTypeNameGenericInAbstractViewRoot;
        else{
            return forTemplate?JavaTypesGenerator.generateAbstractNameForTemplate(type.getDefinition(), false):
                JavaTypesGenerator.generateAbstractName(type.getDefinition(), false);
        }
    }

    /**
     * In gwt mode, the invoker replaces the superclass's ending of the parameter list, giving
     * "final AsyncInvoker<T,U> invoker". T comes from generateInvokerType and U is the configured
     * user exception name.
     */
    protected void generateFormalParameterListEnd(Operation operation){
        if(gwt){
            append("final AsyncInvoker<" + generateInvokerType(operation.getType()) + "," + GeneratorConstants.UserExceptionName + "> invoker");
        }else{
            super.generateFormalParameterListEnd(operation);
        }
    }

    protected void generateFormalParameter(Parameter parameter) {
        RemoteClientFormalParameterGenerator generator = new RemoteClientFormalParameterGenerator(parameter);
        append(generator.generate());
    }

    /**
     * Emits nothing outside client mode. For an operation declaring exceptions A and B, the clause
     * reads " throws ModelException, A, B". Extern exceptions are listed here too, although
     * generateExceptionThrowsOrFailures emits no checks for them.
     */
    protected void generateExceptions(Operation operation) {
        if (client) {
            append(" throws ModelException");
            Iterator<UserTypeReference> exceptions = operation.getThrownExceptions().iterator();
            while (exceptions.hasNext()) {
                UserTypeReference current = exceptions.next();
                append(", " + current.getName());
            }
        }
    }

    /**
     * The vector is declared in every mode, after any client-mode prefix from the superclass,
     * because generateCall always passes the variable named parameters to execute.
     */
    @Override
    protected void generatePreBody() {
        if(client) super.generatePreBody();
        append("Vector<Object> parameters = new Vector<Object>();");
        newline();
    }

    /**
     * Client mode only. The leading popTab and "}" end a block opened earlier in the body. Both
     * IOException and XmlRpcException are then rethrown as ModelException with number 0.
     */
    @Override
    protected void generatePostBody(Operation operation) {
        if(client){
            popTab();newline();
            append("}catch(IOException ioe){");
            pushStandardTabAndNewline();
            append("throw new ModelException(ioe.getMessage(),0);");
            popTab();newline();
            append("}catch(XmlRpcException xre){");
            pushStandardTabAndNewline();
            append("throw new ModelException(xre.getMessage(),0);");
            popTab();newline();
            append("}");newline();
        }
    }

    /**
     * Delegates to ParameterConstructionGenerator, giving it this generator, the parameter, the
     * model and the mode value; the result of generate() is ignored.
     */
    @Override
    protected void generateParameterReconstruction(Parameter parameter){
        ParameterConstructionGenerator generator = new ParameterConstructionGenerator(this, parameter, theModel, server1client2gwt3);
        generator.generate();
    }

    /**
     * Overridden to emit nothing, so the client side gets no transient-hook output from the
     * superclass.
     */
    @Override
    protected void generateTransientHook(Operation operation){

    }

    /**
     * Completes the execute call. Outside gwt, it just closes the argument list with ");". In gwt
     * mode, it appends an anonymous AsyncExecuteInvoker as the last argument and opens its
     * onSuccess(success) method and a try block. These three open blocks are later closed by
     * generateAsyncHandlingEnd, so the error and result code generated in between lands inside the
     * try.
     */
    private void generateAsyncResultHandling(){
        if(gwt){
            append(", new AsyncExecuteInvoker(invoker) {");
            pushStandardTabAndNewline();
            append("public void onSuccess(" + JavaTypesGenerator.HashtableStandardGeneric + " success){");
            pushStandardTabAndNewline();
            append("try {");
            pushStandardTabAndNewline();
        }else{
            append(");");newline();
        }
    }

    /**
     * Closes, in reverse order, the try (adding a catch that forwards ModelException to
     * invoker.onFatalFailure), the onSuccess method, and the anonymous class together with the
     * execute call via "});". Emits nothing outside gwt mode.
     */
    private void generateAsyncHandlingEnd(){
        if(gwt){
            popTab();newline();
            append("} catch (ModelException me){");
            pushStandardTabAndNewline();
            append("invoker.onFatalFailure(me);");
            popTab();newline();
            append("}");
            popTab();newline();
            append("}");
            popTab();newline();
            append("});");
        }
    }

    /**
     * Outside gwt, the reply is cast into a local hashtable named success. In gwt mode no local is
     * declared and success is the onSuccess parameter, so both forms share the decoding text that
     * follows. Only client mode passes this.connectionName as the first argument.
     */
    @Override
    protected void generateCall(Operation operation){
        String RPCConstantsNameQualified = GeneratorConstants.getRPCConstantsAndServicesNameQualified(theModel.getName(), server1client2gwt3);
        String ProxiInfNameQualified = GeneratorConstants.getProxiInformationNameQualified(theModel.getName(), server1client2gwt3);
        String ViewRootNameQualified = GeneratorConstants.getViewRootClassNameQualified(theModel.getName(), server1client2gwt3);
        String ViewProxiNameQualified = GeneratorConstants.getViewProxiClassNameQualified(theModel.getName(), server1client2gwt3);
        String ViewObjectNameQualified = GeneratorConstants.getViewObjectClassNameQualified(theModel.getName(), server1client2gwt3);
        String operationName = operation.getName().getLongName();
        String connectionParameter = client?"this.connectionName, ":"";
        String executeResultVariableName = "success";
        String resultContainer = gwt?"":JavaTypesGenerator.HashtableNameGeneric + " " +  executeResultVariableName + " = (" + JavaTypesGenerator.HashtableNameGeneric + ")";
        append(resultContainer + "this.execute(" + connectionParameter + "\"" + operationName + "\", parameters");
        generateAsyncResultHandling();
        // The generated failure handling works by error number. Number 0 rethrows the transmitted
        // message and exception number as a ModelException. A number matching a declared exception
        // class raises that exception. Any other number ends in a fatal ModelException naming the
        // code.
        append("if(!((Boolean)success.get(" + RPCConstantsNameQualified + ".OKOrNotOKResultFieldName)).booleanValue()){");
        pushStandardTabAndNewline();
        append("if (((Integer)success.get(" + RPCConstantsNameQualified + ".ErrorNumberFieldName)).intValue() == 0)");
        pushStandardTabAndNewline();
        append("throw new ModelException((String)success.get(" + RPCConstantsNameQualified + ".ExceptionMessageFieldName), ((Integer)success.get(" + RPCConstantsNameQualified + ".ExceptionNumberFieldName)).intValue());");
        // popTab ends the indentation of the one-statement if above. Each per-exception check then
        // starts on its own new line.
        popTab();generateExceptionThrowsOrFailures(operation);newline();
        append("throw new ModelException (\"Fatal error (unknown exception code:\" + (Integer)success.get(" + RPCConstantsNameQualified + ".ErrorNumberFieldName) + \")\",0);");
        popTab();newline();append("}");
        // Functions get an else branch that converts the result. gwt procedures still emit
        // invoker.onSuccess(null), while non-gwt procedures simply continue after the error check.
        if(currentIsFunction){
            append("else{");pushStandardTabAndNewline();
            ResultTypeReference type = operation.getType();
            // The same conversion expression is either returned or wrapped. A string result, for
            // example, becomes "return (String)success.get(...ResultFieldName);" or
            // "invoker.onSuccess((String)success.get(...ResultFieldName));".
            final String returnOrInvokeStart = gwt?"invoker.onSuccess(":"return ";
            final String returnOrInvokeEnd = gwt?")":"";
            type.accept(new ResultTypeReferenceVisitor() {
                // Reaching this is an internal error, because currentIsFunction was already
                // checked before the visitor runs.
                public void handleVoidTypeReference(VoidTypeReference reference) {
                    throw new Error("The return type 'void' for remote operations has been excluded prior to this call (currentisFunction)!");
                }
                public void handleObserveManyReference(ObserveManyReference reference){
                    throw new Error("The return type 'observe many' not possible for remote operations!");
                }
                // Generated code for a single object: it takes the hashtable of all transported
                // objects, resolves references among them and builds proxy information from the
                // root field. It then creates the proxy, copies its toString text, and attaches
                // the root view object stored under the proxy's hash key when one is found.
                public void handleUserTypeReference(UserTypeReference userTypeReference) {
                    NameStructure returnTypeName = JavaTypesGenerator.generateAbstractName(operation.getType().getDefinition(), false);
                    append(JavaTypesGenerator.HashtableStandardGeneric + " allResults = ("
                        + JavaTypesGenerator.HashtableStandardGeneric + ") success.get("
                        + RPCConstantsNameQualified + ".ResultFieldName);");newline();
                    append(ViewProxiNameQualified+".resolveReferences(allResults, getHandler());");newline();
                    append(ProxiInfNameQualified + " proxiInformation = " + RPCConstantsNameQualified + ".createProxiInformation((String) success.get(" + RPCConstantsNameQualified + ".RootFieldName));");newline();
                    append(returnTypeName + " result = (" + returnTypeName + ") " + ViewProxiNameQualified + ".createProxi(proxiInformation, getHandler());");newline();
                    append("if (result != null) ((" + ViewRootNameQualified + ")result).setToString(proxiInformation.getToString());");newline();
                    append(ViewObjectNameQualified + " root = (" + ViewObjectNameQualified + ") allResults.get(proxiInformation.getHashKey());");newline();
                    append("if (root != null) ((" + ViewProxiNameQualified + ")result).setObject(root);");newline();
                    append(returnOrInvokeStart + "result" + returnOrInvokeEnd + ";");
                }
                // Many-valued results arrive as a vector of strings under ResultListFieldName,
                // which getProxiVector turns into proxies.
                public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
                    append(returnOrInvokeStart + ViewProxiNameQualified + ".getProxiVector((Vector<String>)success.get(" + RPCConstantsNameQualified
                            + ".ResultListFieldName),getHandler())" + returnOrInvokeEnd + ";");
                }
                // Dates and timestamps are both read as java.util.Date from ResultFieldName.
                public void handleDateTypeReference(DateTypeReference reference) {
                    append(returnOrInvokeStart + "(java.util.Date)success.get(" + RPCConstantsNameQualified + ".ResultFieldName)" + returnOrInvokeEnd + ";");
                }
                public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
                    append(returnOrInvokeStart + "(java.util.Date)success.get(" + RPCConstantsNameQualified + ".ResultFieldName)" + returnOrInvokeEnd + ";");
                }
                // Integers travel as strings and are parsed to long, so a non-numeric string makes
                // the generated code throw NumberFormatException.
                public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
                    append(returnOrInvokeStart + "Long.parseLong((String)success.get(" + RPCConstantsNameQualified + ".ResultFieldName))" + returnOrInvokeEnd + ";");
                }
                // Fractions also travel as strings and are parsed by the fraction type's static
                // operation named in ModelConstants.
                public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
                    append(returnOrInvokeStart + JavaFacadeGenerator.JavaFraction + "." + ModelConstants.FractionStaticParseOperationName
                        + "((String)success.get(" + RPCConstantsNameQualified + ".ResultFieldName))" + returnOrInvokeEnd + ";");
                }
                public void handleStringTypeReference(StringTypeReference stringTypeReference) {
                    append(returnOrInvokeStart + "(String)success.get(" + RPCConstantsNameQualified + ".ResultFieldName)" + returnOrInvokeEnd + ";");
                }
                public void handleTextTypeReference(TextTypeReference reference) {
                    append(returnOrInvokeStart + "(String)success.get(" + RPCConstantsNameQualified + ".ResultFieldName)" + returnOrInvokeEnd + ";");
                }
                public void handleUserTypeReferenceMap(UserTypeReferenceMap map){
                    throw new Error("Map types are not allowed in operations!");
                }
            });
            popTab();newline();append("}");
        }else if(gwt){
            append("else{");pushStandardTabAndNewline();
            append("invoker.onSuccess(null);");
            popTab();newline();append("}");
        }
        generateAsyncHandlingEnd();
    }

    /**
     * Extern exceptions are skipped here. A reply carrying an extern exception's number therefore
     * reaches the fatal "unknown exception code" branch.
     */
    private void generateExceptionThrowsOrFailures(Operation operation){
        Iterator<UserTypeReference> exceptions = operation.getThrownExceptions().iterator();
        while(exceptions.hasNext()){
            UserTypeReference current = exceptions.next();
            if (!current.isExtern()) generateSpecializedExceptionThrowsOrFailures((model.Class)current.getDefinition());
        }
    }

    /**
     * Emits one check per class that getAllConcreteExtendingClassesInclThis returns. If it yields
     * E (number 3) and F (number 7), the generated code tests the error number against 3 and then
     * against 7.
     */
    private void generateSpecializedExceptionThrowsOrFailures(model.Class clss){
        Iterator<model.Class> concreteSubClasses = clss.getAllConcreteExtendingClassesInclThis().iterator();
        while(concreteSubClasses.hasNext()){
            Type current = concreteSubClasses.next();
            generateExceptionThrowOrFailure(current);
        }
    }

    /**
     * Rebuilds the exception from the hashtable in ResultFieldName through the class's
     * fromHashtableTo<Name> method. Client mode throws it. Otherwise it goes to
     * invoker.onUserFailure1 and a return leaves onSuccess, so the fatal-error throw emitted after
     * these checks is not reached.
     */
    private void generateExceptionThrowOrFailure(Type exception){
        String RPCConstantsAndServicesNameQualified = GeneratorConstants.getRPCConstantsAndServicesNameQualified(theModel.getName(), server1client2gwt3);
        newline();
        append("if(((Integer)success.get(" + RPCConstantsAndServicesNameQualified
                            + ".ErrorNumberFieldName)).intValue() == " + exception.getNo() + ")");
        pushStandardTabAndNewline();
        if(client){
            append("throw " + exception.getName() + ".fromHashtableTo" + exception.getName() + "((" + JavaTypesGenerator.HashtableName
                        + ")success.get(" + RPCConstantsAndServicesNameQualified + ".ResultFieldName), this.getHandler());");
            popTab();
        }else{
            append("{invoker.onUserFailure1(" + exception.getName() + ".fromHashtableTo" + exception.getName() + "((" + JavaTypesGenerator.HashtableName
                        + ")success.get(" + RPCConstantsAndServicesNameQualified + ".ResultFieldName), getHandler())); return;}");
            popTab();
        }
    }

}
