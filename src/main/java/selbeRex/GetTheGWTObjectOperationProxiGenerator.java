/*
 * Emits the get-the-GWT-object method for proxies, whose body forwards the invoker to
 * `getTheObject` instead of answering the callback directly.
 */
package selbeRex;

import model.NameStructure;

public class GetTheGWTObjectOperationProxiGenerator
        extends GetTheGWTObjectOperationGenerator {

    public GetTheGWTObjectOperationProxiGenerator(model.Class clss, Printer printer, NameStructure modelName) {
        super(clss, printer, modelName);
    }

    public void generate() {
        super.generate();
        this.append("{");
        this.pushStandardTabAndNewline();
            // The proxy resolves the real object asynchronously and reports it to the same
            // invoker.
            this.append("this.getTheObject(invoker);");
        this.popTab();
        this.newline();
        this.append("}");
        this.newline();
    }
}
