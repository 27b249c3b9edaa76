/*
 * Generates the Java source text of a proxy class for one model class, in one of three builds
 * chosen by server1client2gwt3: persistence (server), view client or gwt. generate() writes the
 * package, imports, class header, constructors and then the members for that build, and returns
 * the accumulated Printer buffer. Helper generators get `this` and write into the same buffer.
 * Indentation is managed with push/pop tab calls, so every push must be matched by a pop before
 * the closing brace is written. As a TreeModelGeneratorClient, the object also exposes its class
 * and an isLeaf fragment to the tree model generator.
 */
package selbeRex;

import model.Field;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.Server;
import model.Type;
import model.TypeReference;
import model.operation.Operation;

public class StandardProxiGenerator extends Printer implements TreeModelGeneratorClient
{
  /**
   * The same name is used in the field declared inside the protected part and in the body of
   * getRemoteDepth(), so both pieces of generated code agree.
   */
  private static final String RemoteDepthConstantName = "RemoteDepth";

  /*
   * Attributes
   */
  protected model.Class clss;               // Current class
  /**
   * Set to false by the constructor; it selects the proxy class name and, for persistence root
   * classes, which in-cache superclass is used.
   */
  protected boolean inCache;                // True iff the object is in a cache
  private boolean fake;
  private boolean useIconVisitor;
  private boolean forPersistence;           // Iff true, this module is used in the persistence build.
  private Model model;                      // Current model 
  
  private boolean client;                   // true iff used for client viewRoot classes
  private boolean gwt;                      // true iff used for gwt (mode 3)
  /**
   * Build selector, compared against RealClassGenerator.Server, Client and GWT to derive the three
   * flags below, and passed unchanged to the field, getter/setter and RPC-constant helpers.
   */
  private int server1client2gwt3;

  /*
   * Methods
   */

  /**
   * Generate equals method for decorators that fails if some decorated object is not filled
   */
  protected static void generateDecoratorEquals(
      boolean forPersistence, 
      Printer pr, 
      Type clss)
  {
    // The generated equals first defers to super.equals. It then compares decoratees only when the
    // argument implements the abstract type, returning false if either decoratee is null or if a
    // getter throws. The caught exception type follows forPersistence.
    NameStructure otherClassRef = JavaTypesGenerator.generateAbstractName(clss, forPersistence);
    NameStructure getDecorateeRef = GetterSetterGenerator.generateGetterName(ModelConstants.DecorateeFieldName);
    pr.append("public boolean equals(Object argument){");
    pr.pushStandardTabAndNewline();
    pr.append("if (super.equals(argument)) return true;");
    pr.newline();
    pr.append("if(argument instanceof "+otherClassRef+")");
    pr.pushStandardTabAndNewline();    
    pr.append("try {");
    pr.pushStandardTabAndNewline();
    pr.append("if (this."+getDecorateeRef+"() == null) return false;");
    pr.newline();
    pr.append("if (((" +otherClassRef+")argument)."+getDecorateeRef+"() == null) return false;");
    pr.newline();
    pr.append("return this."+getDecorateeRef+"().equals(((" +otherClassRef+")argument)."+getDecorateeRef+"());");
    // popTab comes before newline so that the closing brace of the try block lands at the outer
    // indentation; the same pattern closes the catch, the if and the method.
    pr.popTab();pr.newline();         // try {
    pr.append("} catch (" + (forPersistence?GeneratorConstants.PersistenceExceptionNameQualified:"ModelException") + " e) {");
    pr.pushStandardTabAndNewline();    
    pr.append("return false;");
    pr.popTab();pr.newline();         // } catch (PersistenceException e) {
    pr.append("}");
    pr.popTab();pr.newline();         // if(argument instanceof class)
    pr.append("return false;");
    pr.popTab();pr.newline();         // }
    pr.append("}");
    pr.newline();
  }
 

  public StandardProxiGenerator(
      model.Class clss, 
      Model model, 
      boolean fake,
      boolean useIconVisitor,
      int server1client2gwt3)
  {
    this.server1client2gwt3 = server1client2gwt3;
    // A value matching none of the three constants leaves all flags false, and later branches that
    // test client before falling back then take their gwt path.
    this.forPersistence = this.server1client2gwt3 == RealClassGenerator.Server;
    this.client = this.server1client2gwt3 == RealClassGenerator.Client;
    this.gwt = this.server1client2gwt3 == RealClassGenerator.GWT;
    this.clss = clss;
    this.model = model;
    this.inCache = false;
    this.fake = fake;
    this.useIconVisitor = useIconVisitor;
  }
  
  
  /**
   * These overrides only delegate to Printer; helper generators given `this` emit text through
   * them, so any change here alters all generated output.
   */
  @Override
  public void append(String string)
  {
    super.append(string);
  }
  
  @Override
  public void pushStandardTab()
  {
    super.pushStandardTab();
  }

  @Override
  public model.Class getClss() {return this.clss;}


  @Override
  public void popTab()
  {
    super.popTab();
  }

  @Override
  public void newline()
  {
    super.newline();
  }

  @Override
  public void pushStandardTabAndNewline()
  {
    super.pushStandardTabAndNewline();
  }

  
  private void generatePackageDeclaration()
  {
    this.append("package "); 
    // Persistence uses the persistence package, client uses view.objects, and any other mode uses
    // the gwt package derived from the model name.
    this.append(this.forPersistence ? 
        GeneratorConstants.PersistencePackageName.toString() :
          (this.client ? 
              (GeneratorConstants.ViewPackageName + "." + GeneratorConstants.ViewObjectsPackageName) :
              GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()))); 
    this.append(";"); 
  }
  
  private void generateImports()
  {
    if (this.forPersistence)
    {
      // The user exception is imported only when the class has exceptional operations or accept
      // methods.
      if (this.clss.hasExceptionalOperations() || this.clss.hasAccepts(false))
      {
        // Generate import of exception class(es) 
        this.append("import " + GeneratorConstants.ModelPackageName + "." + GeneratorConstants.UserExceptionName + ";");
      }
    }
    else
    { /* When generating the gwt or view part, get the necessary information from the view part. */
      // Both the view and client packages are imported with wildcards; the client build uses the
      // fixed package name viewClient.
      this.append("import " + (this.client ? GeneratorConstants.ViewPackageName : GeneratorConstants.getGwtViewViewPackageName(model.getName())) + ".*;");
      this.newline();
      this.append("import " + (this.client ? "viewClient" : GeneratorConstants.getGwtViewClientPackageName(model.getName())) + ".*;");
    }
    this.newline();
    this.newline();
    // A visitor import is needed only when accept methods will be generated, and the package
    // depends on the build.
    if (this.clss.hasAccepts(false))
    {
      // There is a visitor
      this.append("import " + (this.forPersistence ? 
          GeneratorConstants.ModelVisitorPackageName :
          (this.client ? GeneratorConstants.ViewVisitorPackageName : GeneratorConstants.getGwtViewVisitorPackageName(model.getName()))
          ) + ".*;");
      this.newline();
      this.newline();
    }
    if (this.gwt)
    {
      this.append("import " + GeneratorConstants.getGwtSharedPackage(this.model.getName()) + ".*;");
      this.newline();
      this.newline();
    }
  }
  public String generate()
  {
    // Generate package declaration
    this.generatePackageDeclaration();
    // Generate imports
    this.newline();
    this.newline();
    this.generateImports();
    this.append("public ");
    // If the class is abstract, add abstract keyword
    if (this.clss.isAbstract())
    {
      this.append("abstract ");
    }
    this.append ("class " + JavaTypesGenerator.generateProxiName(this.clss, this.inCache));
    // Generate extends
    this.generateExtends();
    this.generateImplements();

    this.append("{");
    this.pushStandardTabAndNewline();

    // Generate constructor that takes the identity
    this.newline();
    this.generateConstructor();
    this.newline();


    // Abstract classes get no remote-loading, depth or tree-model members; these are generated
    // only for concrete proxies.
    if (!this.clss.isAbstract())
    {
      if (this.forPersistence)
      {
        this.generateFromRemote(); // Generate from remote operation
      }
      else
      { // For the client and gwt version, use a different operation to return an object and extend related operations
        this.generateGetRemoteObject();
        this.generateGetDepth();
        this.generateTreeModelOperations();
      }
    }
    this.newline();
    // For a concrete class, generate an operation to retrieve the class identity
    if (this.forPersistence && !this.clss.isAbstract())
    {
      this.generateClassGetter();
      this.newline();
    }

    // Decorators get the generated equals from generateDecoratorEquals, which compares decoratees
    // rather than identity alone.
    if (this.clss.isDecorator())
    {
      StandardProxiGenerator.generateDecoratorEquals(this.forPersistence, this, this.clss);
    }

    // Generate getters and setters
    if (!gwt)
    {
      // The gwt build gets no getters and setters from this generator.
      this.generateGetterSetter();
    }
    this.newline();

    if (!this.clss.isAbstract())
    {
      this.generateAccepts(); // Generate accept operations
    }
    this.newline();

    // Only the persistence build gets proxy versions of the class's operations, which
    // OperationsInProxiGenerator returns as a string.
    if (this.forPersistence)
    {
      OperationsInProxiGenerator operations =
          new OperationsInProxiGenerator(this.clss, this.model.areAllParametersFinal());
      this.append(operations.generate());
    }
    
    if (!this.forPersistence && this.clss.isServer()) // generate the methods xxxConnect with the string representation
    {
      // This cast relies on isServer() being true only for Server instances; otherwise it throws
      // ClassCastException.
      Server server = (Server)this.clss;
      this.newline();
      this.append(Operation.generateConnectOperationHead(server, this.client));
      this.append("{");
      this.pushStandardTabAndNewline();
      this.append(Operation.generateConnectOperationBody(server, this.client));
      this.popTab();
      this.newline();
      this.append("}");
    }
    
    // The condition excludes persistence, exceptions and abstract classes, so hasTransientFields
    // is emitted only for concrete view and gwt proxies.
    if (!this.forPersistence && !this.clss.isException() && !this.clss.isAbstract())
    {
      StandardProxiGenerator.generateHasTransientFields(this, this.clss);
    }
        
    if (this.gwt)
    {
      this.generateGetTheObjectOperation();
    }
    this.newline();
    
    // If not in persistence generate protected part
    if (!this.forPersistence)
    {
      this.append(JavaTypesGenerator.ProtectedPartBeginNew);
      this.newline();
      if (!this.clss.isAbstract())
      {
        this.newline();
        // Generate remote depth constant field 
        this.append("private final int " + RemoteDepthConstantName + " = 1;");
        this.newline();
      }
      this.newline();
      this.append(JavaTypesGenerator.ProtectedPartEndNew);
      this.newline();
    }
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
    return this.result.toString();  // Return generated result
  }
  
  
  private void generateGetTheObjectOperation()
  {
    GetTheGWTObjectOperationProxiGenerator generator =
        new GetTheGWTObjectOperationProxiGenerator(this.clss, this, this.model.getName());
    generator.generate();
  }
  
  /**
   * Generate an operation that tells whether the class has transient fields
   */
  public static void generateHasTransientFields(Printer pr, model.Class clss)
  {
    pr.append("public boolean hasTransientFields(){");
    pr.pushStandardTabAndNewline();
    // The answer is fixed when the code is generated; the emitted method just returns a literal
    // true or false.
    pr.append("return " + (clss.hasTransientFields() ? "true" : "false") + ";");
    pr.popTab();
    pr.newline();
    pr.append("}");
    pr.newline();
  }
  
  
  /**
   * Generate tree model operations.
   */
  private void generateTreeModelOperations()
  {
    // The tree model generator receives `this` as its client and the client flag, which
    // distinguishes the view client from gwt output.
    TreeModelGenerator treeModelClss = 
        new TreeModelGenerator(this, this.model.getName());
    treeModelClss.generate(this.client, true);
  }

  private void generateGetDepth()
  {
    this.append("public int getRemoteDepth() {");
    this.pushStandardTabAndNewline();
    this.append("return " + RemoteDepthConstantName + ";");
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
  }

  /**
   * Generate accept operations for normal object and primitive object with one of its interfaces
   */
  protected void generateAccepts()
  {
    // The accept operations are written through this printer; generate() only calls this method
    // for non-abstract classes.
    AcceptMethodsGenerator acceptMethodsGenerator = 
        new AcceptMethodsGenerator(this, this.clss, this.forPersistence);
    acceptMethodsGenerator.generate();
  }

  /*
   * Generate extends part of proxi
   */
  private void generateExtends()
  {
    // For a root class, the superclass name is chosen by the build, inCache,
    // transaction/meta-system membership and decorator status. For example, a persistence
    // decorator that is not in the cache gets PersistentDecoratorProxi, and a view decorator gets
    // ViewDecoratorProxi. A non-root class extends its parent's proxy with the same inCache
    // setting.
    this.append(" extends ");
    // If the class is a root class, refer to the proxi class for persistent objects
    if (this.clss.isRootClass())
    {
      this.append (
          this.forPersistence ?
            (this.inCache ? 
                (this.clss.belongsToTransactionOrMetaSystem() ? 
                    "PersistentInCacheProxi" : 
                    (this.clss.isDecorator() ? "PersistentInCacheDecoratorProxiOptimistic" : "PersistentInCacheProxiOptimistic")) 
                     : (this.clss.isDecorator()? "PersistentDecoratorProxi" : "PersistentProxi")) :
            (this.clss.isDecorator() ? "ViewDecoratorProxi" : "ViewProxi")
        );
    }
    else
    {
      model.Class parentClss = this.clss.getExtension().getDefinition();
      this.append(
          JavaTypesGenerator.generateProxiName(parentClss, this.inCache).getLongName());
    }
  }
  private void generateImplements()
  {
    this.append(" implements ");
    this.append(JavaTypesGenerator.generateAbstractName(this.clss, this.forPersistence).getLongName());
  }


  /**
   * Generate constructor: calls super with identity as argument
   */
  private void generateConstructor()
  {
    // The persistence constructor takes only objectId. View and gwt proxies also take classId and
    // connectionKey and pass all three to super.
    this.append("public " + JavaTypesGenerator.generateProxiName(this.clss, this.inCache) + "(long objectId" + (this.forPersistence ? "" : ", long classId, ExceptionAndEventHandler connectionKey") + ") {"); 
    this.pushStandardTabAndNewline();
    this.append("super(objectId" +  (this.forPersistence ? "" : ", classId, connectionKey") + ");"); 
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
    if (this.forPersistence)
    {
      // Only the persistence build gets a second constructor that wraps an existing object of the
      // type given by getConstructorObjectType().
      this.append("public " + JavaTypesGenerator.generateProxiName(this.clss, this.inCache) + "(" + this.getConstructorObjectType() + " object) {"); 
      this.pushStandardTabAndNewline();
      this.append("super(object);"); 
      this.popTab();
      this.newline();
      this.append("}");
      this.newline();
    }
  }
  
  /**
   * This is a protected hook that names the constructor parameter type; subclasses may return a
   * different type.
   */
  protected String getConstructorObjectType()
  {
    return "PersistentInCacheProxi";
  }


  /**
   * Generate getRemote operation
   */
  private void generateFromRemote()
  {
    // generate() calls this method only when forPersistence is true, so through that path the
    // header always returns PersistentObject and throws the persistence exception.
    this.append("protected " + (this.forPersistence ? "PersistentObject" : "void")+ " getRemote() throws " + (this.forPersistence ? GeneratorConstants.PersistenceExceptionName: "ModelException") + " {"); 
    this.pushStandardTabAndNewline();
    if (this.forPersistence)
    {
      this.generateFromDatabase();
    }
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
  }

  private void generateFromDatabase()
  {
    // The return statement spans two lines: the facade accessor, then a continuation line with the
    // class's general getter applied to this.getId(). The final popTab restores the method-body
    // indentation so the caller's popTab closes the method.
    this.append("return ConnectionHandler.getTheConnectionHandler().the" + OraclePackageGenerator.generateFacadeName(this.clss.getName()));
    this.pushStandardTabAndNewline();
    this.append("." + OraclePackageGenerator.generateGeneralGetterName(this.clss.getName()) + 
        "(this.getId());");
    this.popTab();

  }

  /**
   * Generate operation that builds the view object from the result table.
   */
  private void generateGetRemoteObject()
  {
    final String RPCConstantsAndServicesNameQualified = 
        GeneratorConstants.getRPCConstantsAndServicesNameQualified(this.model.getName(), this.server1client2gwt3); 
    // The unchecked-warning suppression is emitted only for classes that have many-valued client
    // fields.
    if (this.clss.hasManyClientFields())
    {
      this.append("@SuppressWarnings(\"unchecked\")");
      this.newline();
    }
    NameStructure returnTypeName = JavaTypesGenerator.generateAbstractName(this.clss, false); 
    this.append("public " + returnTypeName +" getRemoteObject(" + JavaTypesGenerator.HashtableName + JavaTypesGenerator.HashtableGenericStandardType + " resultTable, " +
        "ExceptionAndEventHandler" + " connectionKey)" +
        " throws " + "ModelException" + "{");
    this.pushStandardTabAndNewline();
    // The field extraction code is written before the constructor call whose actual parameters
    // come from RealClassGenerator.serviceNewActualParameters.
    this.generateFieldsFromHashtable(this.clss);
    this.append(returnTypeName + " result$$ = new " + this.clss.getName() + "(");
    RealClassGenerator realClassGenerator = 
        new RealClassGenerator(
            this.clss, model, this.fake, true, false, this.useIconVisitor);
    String actualParameters = realClassGenerator.serviceNewActualParameters(false);
    this.append(actualParameters + " this.getId(), this.getClassId());");
    this.newline();
    // The display string of the new view object is read from the result table under the RPC
    // to-string key and set on it.
    this.append("((ViewRoot)result$$).setToString((String) resultTable.get(" + RPCConstantsAndServicesNameQualified + ".RPCToStringFieldName" + "));");
    this.newline();
    this.append("return result$$;");
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
    this.newline();
  }
  
  private void generateFieldsFromHashtable(model.Class clss)
  {
    // The recursion ends at the root class, so inherited fields come first. For C extends B
    // extends A, A's fields are emitted, then B's, then C's.
    if (clss.isRootClass())
    {
      this.generateDirectFieldsFromHashtable(clss); 
    }
    else
    {
      model.Class extensionClss = clss.getExtension().getDefinition();
      this.generateFieldsFromHashtable(extensionClss);
      this.generateDirectFieldsFromHashtable(clss);     
    }
  }
  
  private void generateDirectFieldsFromHashtable(model.Class clss)
  {
    for (Field field : clss.getClientFields())
    {
      // Server only fields are skipped unless they are observers
      TypeReference type = field.getType();
      // Observer fields are included even when their type is server-only; other server-only fields
      // are skipped.
      if (field.isObserver() || !type.isServerOnly())
      {
        this.generateFieldFromHashtable(clss, field);
      }
    }
  }
  /**
   * Generate field from hashtable
   */
  protected void generateFieldFromHashtable(Type typeTo, Field field)
  {
    FieldFromHashtableGenerator fieldFromHashtableGenerator = 
        new FieldFromHashtableGenerator(
            this, this.model, typeTo, field, this.server1client2gwt3);
    fieldFromHashtableGenerator.generate();
    this.newline();
  }
  

  /**
   * Generate class getter operation
   */
  private void generateClassGetter()
  {
    this.append("public long getClassId() {");
    this.pushStandardTabAndNewline();
    // The class number is written as a literal, so the generated getter needs no lookup at
    // runtime.
    this.append("return " + this.clss.getNo() + ";");
    this.popTab();
    this.newline();
    this.append("}");
    this.newline();
  }
  
  
  /**
   * Generate getters/setters
   */
  protected void generateGetterSetter()
  {
    GetterSetterProxiGenerator generator = 
        new GetterSetterProxiGenerator(this, this.clss, this.model, this.server1client2gwt3);
    generator.generate();
  }
  
  @Override
  public void handleIsLeaf()
  {
    // When the proxy's object field is null, the emitted check answers isLeaf from getLeafInfo(),
    // treating 0 as a leaf.
    this.append("if (this.object == null) return this.getLeafInfo() == 0;");
    this.newline();
    
  }


}
