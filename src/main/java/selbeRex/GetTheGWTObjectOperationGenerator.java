/*
 * Base generator for the signature of the get-the-GWT-object method. It prints a public void
 * method, named by Operation for the class, that takes one invoker parameter. Subclasses call
 * `generate()` first and then add an abstract modifier, a semicolon or a body, and the protected
 * helpers forward formatting to the shared printer.
 */
package selbeRex;

import model.NameStructure;
import model.operation.Operation;

public class GetTheGWTObjectOperationGenerator {
    private Printer printer;

    protected model.Class clss;
    private NameStructure modelName;

    public GetTheGWTObjectOperationGenerator(model.Class clss, Printer printer
                                           , NameStructure modelName) {
        this.clss = clss;
        this.printer = printer;
        this.modelName = modelName;
    }

    protected void append(String string) {
        this.printer.append(string);
    }

    protected void newline() {
        this.printer.newline();
    }

    protected void pushStandardTabAndNewline() {
        this.printer.pushStandardTabAndNewline();
    }

    protected void popTab() {
        this.printer.popTab();
    }

    public void generate() {
        this.append("public void " +
                    Operation.generateGetTheGwtObjectOperationName(clss)
                    + "(" + this.generateInvokerType() + " invoker)");
    }

    /**
     * The invoker type is the model's async system invoker parameterized with the class name, for
     * example `<qualified invoker><Person>` for class Person.
     */
    protected String generateInvokerType() {
        return GeneratorConstants.getAsyncSystemInvokerNameQualified(modelName) +
                "<" + clss.getName() + ">";
    }
}
