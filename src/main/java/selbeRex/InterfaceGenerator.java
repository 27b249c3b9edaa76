/*
 * Writes the Java source of one model interface into the printer's buffer and returns it from
 * generate. The mode is taken by comparing server1client2gwt3 with the RealClassGenerator Server,
 * Client and GWT constants. The output is written in this order: package line, mode-dependent
 * imports, header with generics and extends clause, operations (server mode only), then the four
 * visitor accept declarations when the interface has subtypes.
 */
package selbeRex;

import java.util.Iterator;

import model.Interface;
import model.InterfaceReference;
import model.Model;

public class InterfaceGenerator extends Printer {

    protected Interface interfce;
    protected boolean forPersistence;
    protected Model model;
    private boolean clip;

    protected boolean isClip() {
        return clip;
    }
    private boolean client;
    private boolean gwt;

    public InterfaceGenerator(Interface interfce, Model model, int server1client2gwt3, boolean clip) {
        this.interfce = interfce;
        this.model = model;
        // Each flag is set by its own comparison, so a value matching none of the constants leaves
        // all three false. The package line then falls through to the GWT view package.
        forPersistence = server1client2gwt3 == RealClassGenerator.Server;
        client = server1client2gwt3 == RealClassGenerator.Client;
        gwt = server1client2gwt3 == RealClassGenerator.GWT;
        this.clip = clip;

    }

    private void generatePackageDeclaration()	{
    	append("package " + (forPersistence ? GeneratorConstants.PersistencePackageName : 
    								client ? GeneratorConstants.ViewPackageName 
    								: GeneratorConstants.getGwtViewViewPackageName(model.getName())) + ";");
    }

    private void generateImports()	{

    	// Root interfaces in client or GWT mode import the view objects package; in client mode
    	// the path is unqualified, in GWT mode it is prefixed with the model's GWT client package.
    	if(interfce.isRootInterface(forPersistence) && !forPersistence)
	    	{
    			append("import " + (client ? "" : GeneratorConstants.getGwtClientPackage(model.getName()) + ".") 
    							+ GeneratorConstants.ViewPackageName + "." + GeneratorConstants.ViewObjectsPackageName + ".*;");
    			newline();
	    		newline();
    		}
	    if(interfce.hasAccepts())	{
	    	append("import " + (forPersistence ? GeneratorConstants.ModelVisitorPackageName : (client ? "" : GeneratorConstants.getGwtClientPackage(model.getName()) + ".") + GeneratorConstants.ViewVisitorPackageName )+ 
	    			".*;");
	    	newline();
	    }
	    if(forPersistence)	{
	    	// In server mode the model package is imported only when operations throw exceptions
	    	// or accept methods exist. The additional-import end marker is always appended after
	    	// the server imports.
	    	if(interfce.hasOperationsWithExceptions() || interfce.hasAccepts()) {
		    	append("import " + GeneratorConstants.ModelPackageName + ".*;");
	    		newline();
	    		newline();   
		    }
	    	newline();
	    	append(JavaTypesGenerator.AdditionalImportEndNew);
	    	newline();
	    }
	    if(gwt)	{
	    	newline();
	    	append("import " + GeneratorConstants.getGwtSharedPackage(model.getName()) + ".*;");
	    }
	    newline();
    }

   

    /** Generiert ein Interface
    */
    public String generate() {
    	
    	generatePackageDeclaration();
    	newline();
    	newline();
    	generateImports();
    	
        append("public interface " + interfce.getName());
      if(interfce.isGeneric())
    	  append(interfce.getGeneric());
 
      // Hierarchy interfaces get no extends clause.
      if(!interfce.isHierarchy())
    	  generateExtends();
    	
    	
        append(" {");
        pushStandardTabAndNewline();

        if( forPersistence)
        	generateOperations();

 
        newline();
       
        generateAccepts();
        
        popTab();
        newline();
        append("}");
        newline();
        newline();
    	return result.toString();
    }
    
    
    
    private void generateAccepts() {
    	// Interfaces without subtypes get no accept methods. Otherwise the plain, returning,
    	// exception and returning-exception visitor variants are written one per line. Each throws
    	// the persistence exception in server mode and ModelException in the other modes.
    	if(!interfce.hasSubTypes())
    		return;
		generateAccept();
		newline();
		generateReturnAccept();
		newline();
		generateExceptionAccept();
		newline();
		generateReturnExceptionAccept();
	}
    

	private void generateReturnAccept() {
		append("public " + ReturnVisitorGenerator.generateActualGenericType() + "R" + " accept(" 
				+ JavaTypesGenerator.generateReturnVisitorName(interfce) + ReturnVisitorGenerator.generateActualGenericType() + " visitor) throws " 
					+ (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + ";");
		
	}
    private void generateReturnExceptionAccept() {
		append("public " + ReturnExceptionVisitorGenerator.getGenericType() + "R" + " accept(" 
				+ JavaTypesGenerator.generateReturnExceptionVisitorName(interfce) + ReturnExceptionVisitorGenerator.generateActualGenericType() + " visitor) throws " 
					+ (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + ", " + 
						"E" + ";");
	}
	private void generateExceptionAccept() {
		append("public " + ExceptionVisitorGenerator.getGenericType() + " void accept(" 
				+ JavaTypesGenerator.generateExceptionVisitorName(interfce) + ExceptionVisitorGenerator.generateActualGenericType() + " visitor) throws " 
					+ (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + ", " + 
						"E" + ";");
	}

	private void generateAccept() {
		append("public void accept(" 
				+ JavaTypesGenerator.generateVisitorName(interfce) + " visitor) throws " 
					+ (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + ";");
	}

	private void generateExtends() {
    	
    	append(" extends ");
    	// Every extension is written followed by a comma; extern references use their bare name,
    	// the others the abstract name for the current mode.
    	Iterator<InterfaceReference> implementations = interfce.getExtensions(forPersistence).iterator();
        while (implementations.hasNext()) {
            InterfaceReference current = implementations.next();

        	if(current.isExtern())
        		append(" " + current.getName() + ",");
        	else
        		append(" " + 
        			JavaTypesGenerator.generateAbstractName(current.getDefinition(), 
        					forPersistence) +",");
        }
        // A root interface ends the list with AbstractPersistentProxi or AbstractViewRoot, which
        // takes the last comma. Otherwise the trailing comma is removed, for example " extends  A,
        // B," becomes " extends  A, B".
        if(interfce.isRootInterface(forPersistence))
        	append(forPersistence ? "AbstractPersistentProxi" : "AbstractViewRoot");
        else
        	removeLastCharacter();
    }

    /**
     * Subclasses can override this hook to change how the operations are written.
     */
    protected void generateOperations() {
        OperationsInInterfaceGenerator generator = new OperationsInInterfaceGenerator(interfce, model.areAllParametersFinal());
        append(generator.generate());
    }

}
