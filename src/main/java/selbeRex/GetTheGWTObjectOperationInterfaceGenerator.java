/*
 * Emits the get-the-GWT-object signature as an abstract declaration. "abstract " is appended
 * before calling super so it prefixes the header, and the semicolon closes it.
 */
package selbeRex;

import model.NameStructure;

public class GetTheGWTObjectOperationInterfaceGenerator
        extends GetTheGWTObjectOperationGenerator {

    public GetTheGWTObjectOperationInterfaceGenerator(model.Class clss, Printer printer, NameStructure modelName) {
        super(clss, printer, modelName);
    }

    public void generate() {
        this.append("abstract ");
        super.generate();
        this.append(";");
    }
}
