package selbeRex;

import java.util.Iterator;

import model.NameStructure;
import model.SystemType;
import model.Type;

/**
 * Generates an abstract standard visitor class that routes all handle operations to one standard handling operation
 */
public class StandardVisitorGenerator extends Printer
{
  
  /**
   * Name of the single abstract method that every generated handle operation forwards to.
   */
  private static final String StandardHandlingName = "standardHandling";
  // From constructor
  protected Type type;
  protected boolean forPersistence;             // True iff used in pers build
  protected boolean client;                     // True iff used in view client build
  protected boolean gwt;                        // True iff used in gwt build
  protected NameStructure modelName;            // Name of the current model
  
  /*
   * Methods
   */

  /**
   * Constructor
   * @param type The type the visitor refers to
   */
  public StandardVisitorGenerator(
      Type type,
      int server1client2gwt3,
      NameStructure modelName)
  {
    this.type = type;
    this.modelName = modelName;
    // Same mode mapping as the proxy generator: at most one flag is true.
    this.forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    this.client = server1client2gwt3 == RealClassGenerator.Client;
    this.gwt = server1client2gwt3 == RealClassGenerator.GWT;
  }
  
  /**
   * Generate visitor and return result
   */
  protected String generate()
  {
    // Generate visitor class itself
    this.generateVisitor();
    return this.result.toString();  // Return generated result
  }

  /**
   * Generate the package declaration for the visitor
   */
  protected void generatePackageDeclaration()
  {
    this.append("package "); 
    // Both branches end in the visitor package. The persistence branch appends it itself, and the
    // concatenation after the parenthesis applies only to the view/GWT branch.
    this.append(this.forPersistence ? 
        GeneratorConstants.ModelPackageName +  "." + GeneratorConstants.VisitorPackageName :
          (this.client ? 
              (GeneratorConstants.ViewPackageName) :
                (GeneratorConstants.getGwtViewViewPackageName(this.modelName)))
            + "." + GeneratorConstants.VisitorPackageName); 
    this.append(";"); 
  }
  
  private void generateImports()
  {
    this.append("import " + (this.forPersistence ? 
        GeneratorConstants.PersistencePackageName :
          (this.client ? 
              (GeneratorConstants.ViewPackageName) : 
                (GeneratorConstants.getGwtViewViewPackageName(this.modelName)))) + ".*;"); 
    if (this.gwt)
    {
      this.newline();
      this.newline(); 
      this.append("import " + GeneratorConstants.getGwtSharedPackage(this.modelName) + ".*;");
    }
  }
  
  protected void generateVisitor()
  {
    this.newline();
    // Generate package declaration
    this.generatePackageDeclaration();
    // Generate imports:
    this.newline();
    this.newline();
    this.generateImports();
    this.newline();
    this.newline();
    this.append("public abstract class " + JavaTypesGenerator.generateStandardVisitorName(this.type, this.forPersistence) + " implements " + JavaTypesGenerator.generateVisitorName(this.type) + " {");
    this.pushStandardTabAndNewline();     // Class body
    this.newline();
    
    // Generate handle operations
    this.generateHandleOperations();
    // Generate standard handling operation
    this.generateStandardHandlingOperation();
    this.popTab();                        // Class body
    this.newline();
    this.append("}");                     // End class
    this.newline();
  }


  /**
   * Generate standard handling operation
   */
  protected void generateStandardHandlingOperation()
  {
    // The parameter is typed with the visited type, so every subclass passed from a handle
    // operation fits.
    this.append("protected abstract void " +  StandardHandlingName + "(" + JavaTypesGenerator.generateAbstractName(this.type, this.forPersistence) + " " + this.generateParameterName(this.type) + ") throws " + (this.forPersistence ? GeneratorConstants.PersistenceExceptionName: "ModelException") + ";");
  }


  /**
   * Generate the handle operations for all concrete subclasses of the type, including the type itself
   */
  private void generateHandleOperations()
  {
    for (Iterator<Type> itSubClasses = this.type.iteratorOnAllSubClasses(true, true); itSubClasses.hasNext(); )          // Iterate over all subclasses
    {
      Type subClass = itSubClasses.next();      
      // Abstract classes never get a handle operation. Server-only classes get one only in the
      // persistence build.
      if (!subClass.isAbstract() && (this.forPersistence || !subClass.isServerOnly()))
      {
        this.generateOperation(subClass);
      }
    }
  }

  /**
   * Generate an operation for the Class clss
   * @param clss
   */
  protected void generateOperation(Type clss)
  {
    // Generate operation header
    this.append("public void " + VisitorGenerator.generateHandleOperationName(clss) + "(" + 
        JavaTypesGenerator.generateAbstractName(clss, this.forPersistence) + " " + 
        this.generateParameterName(clss) + ") throws " +
        (this.forPersistence ? GeneratorConstants.PersistenceExceptionName: "ModelException") + "{");
    this.pushStandardTabAndNewline();
    // Forwarding makes standardHandling the default behaviour. A concrete visitor overrides it
    // and, where needed, single handle operations.
    this.append("this." + StandardHandlingName + "(" + this.generateParameterName(clss) + ");");
    this.popTab();                        // Operation body
    this.newline();
    this.append("}");                     // End generating operation
    this.newline();    
  }

  /**
   * Generate the name of the parameter of an operation for Class clss.
   */
  protected NameStructure generateParameterName(SystemType clss)
  {
    NameStructure className = clss.getName();
    // For example, a class named Person gives the parameter name person.
    return className.firstToLowerCase();
  }

}
