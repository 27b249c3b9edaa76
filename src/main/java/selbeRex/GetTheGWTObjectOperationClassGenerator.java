/*
 * Emits the get-the-GWT-object method for a class, with a body that passes the object itself to
 * the invoker's `onSuccess` callback.
 */
package selbeRex;

import model.NameStructure;

public class GetTheGWTObjectOperationClassGenerator
        extends GetTheGWTObjectOperationGenerator{

    public GetTheGWTObjectOperationClassGenerator(model.Class clss, Printer printer, NameStructure modelName){
        super(clss, printer, modelName);
    }

    public void generate() {
        super.generate();
        // The inherited header ends at the parameter list, so the braces and body are added here.
        this.append("{");
        this.pushStandardTabAndNewline();
            this.append("invoker.onSuccess(this);");
        this.popTab();
        this.newline();
        this.append("}");
        this.newline();
    }
}
