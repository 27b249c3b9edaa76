/*
 * Regenerates an interface using the previously generated Java text: its operations come from a
 * refresh generator given that old text. In clip mode on the server, the imports from the old text
 * are saved after generation.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import model.Interface;
import model.Model;

/** Generiert ein Interface neu */
public class InterfaceRefreshGenerator extends InterfaceGenerator {

    private String oldJavaText;

    public InterfaceRefreshGenerator(Interface interfce, Model model, int server1client2gwt3, String oldJavatext, boolean clip) {
        super(interfce, model, server1client2gwt3, clip);
        oldJavaText = oldJavatext;
    }

    @Override
    protected void generateOperations() {
        OperationsInInterfaceRefreshGenerator generator = new OperationsInInterfaceRefreshGenerator(interfce, model.areAllParametersFinal(), oldJavaText);
        append(generator.generate());
    }
    
    @Override
    public String generate()	{
    	String result = super.generate();
    	// Imports are saved only after the full text is built, and only when clip is set and the
    	// mode is server.
    	if(isClip() && forPersistence)
    		FileManagement.saveImport(interfce, oldJavaText,  JavaTypesGenerator.getAdditionalImportEnd(), forPersistence);
    	return result;
    }

}
