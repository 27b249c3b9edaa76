/*
 * Generates the Java source files for a model. It walks the model's exceptions, classes and
 * interfaces and hands each one to a specialised generator object for visitors, real classes,
 * abstract interfaces, proxis, lists or association wrappers. It writes the returned text into a
 * package directory chosen by the int server1client2gwt3, which is compared with
 * RealClassGenerator.Server, Client and GWT. The static helpers build the names of generated types
 * and are public or protected so other generators can call them. When a target file already
 * exists, several paths read it first and pass it to a refresh generator, or to FileManagement
 * replace calls with the marker lists defined here, so hand-written sections can be carried into
 * the new text.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import model.DateType;
import model.DateTypeReference;
import model.Field;
import model.FractionType;
import model.FractionTypeReference;
import model.Hierarchy;
import model.IntegerType;
import model.IntegerTypeReference;
import model.Interface;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.Server;
import model.StringType;
import model.StringTypeReference;
import model.SystemType;
import model.SystemTypeVisitor;
import model.TextType;
import model.TextTypeReference;
import model.TimeStampType;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceManyVisitor;
import model.UserTypeReferenceMap;
import model.VoidType;
import model.expression.SequenceExpression;
import model.expression.SimpleExpression;
import model.operation.Operation;
import model.operation.Parameter;

public class JavaTypesGenerator
{
  
  
  /**
   * Name fragments that the name helpers below join onto type or field names, for example
   * ManyExtension in generateManyName and ConnectionSuffix in generateConnectionName.
   */
  public static final NameStructure AbstractExtension = new NameStructure ("Persistent");
  protected static final NameStructure ManyExtension = new NameStructure ("List");
  protected static final NameStructure ManyAddExtension = new NameStructure ("Add");
  protected static final NameStructure ProxiExtension = new NameStructure ("Proxi");
  protected static final NameStructure InCacheProxiExtension = new NameStructure ("ICProxi");
  protected static final NameStructure ClassFieldManyProxiSeparator = new NameStructure ("_");
  protected static final NameStructure ViewExtension = new NameStructure ("View");
  protected static final NameStructure ListEntryProxiExtension = new NameStructure ("ListEntryProxi");
  /**
   * The visitor suffixes are private, so other code reaches them only through the
   * generate...VisitorName helpers.
   */
  private static final NameStructure VisitorExtension = new NameStructure ("Visitor");
  private static final NameStructure ReturnVisitorExtension = new NameStructure ("ReturnVisitor");
  private static final NameStructure ExceptionVisitorExtension = new NameStructure ("ExceptionVisitor");
  private static final NameStructure ReturnExceptionVisitorExtension = new NameStructure ("ReturnExceptionVisitor");
  private static final NameStructure StandardVisitorExtension = new NameStructure ("StandardVisitor");
  private static final NameStructure DirectVisitorExtension = new NameStructure ("DirectVisitor");
  private static final NameStructure ConnectionSuffix = new NameStructure ("Connection");


  protected static final String OverriddenPartBegin = "// Start of section that contains overridden operations only.";
  protected static final String UserOperationPartBegin = "// Start of section that contains operations that must be implemented.";


  /**
   * These markers enclose hand-kept regions and the additional import block. Each marker has two
   * spellings, with and without a space inside the comment delimiters, and the getters below
   * return both so an existing file written in either spelling can be matched.
   */
  protected static final String ProtectedPartBeginNew = "/* Start of protected part that is not overridden by persistence generator */";
  protected static final String ProtectedPartEndNew = "/* End of protected part that is not overridden by persistence generator */";
  protected static final String AdditionalImportStartNew = "/* Additional import section begin */";
  protected static final String AdditionalImportEndNew = "/* Additional import section end */";
  
  protected static final String ProtectedPartBeginOld = "/*Start of protected part that is not overridden by persistence generator*/";
  protected static final String ProtectedPartEndOld = "/*End of protected part that is not overridden by persistence generator*/";
  protected static final String AdditionalImportStartOld = "/*Additional import section begin*/";
  protected static final String AdditionalImportEndOld = "/*Additional import section end*/";
  
  /**
   * Builds a fresh Vector on every call, with the new spelling first and the old second. It keeps
   * the same order as getProtectedPartEnd, and every call site in this class passes the two lists
   * together.
   */
  protected static Vector<String> getProtectedPartBegin () {
    Vector<String> result = new Vector<String>();
    result.add(ProtectedPartBeginNew);
    result.add(ProtectedPartBeginOld);
    return result;
  }

  protected static Vector<String> getProtectedPartEnd () {
    Vector<String> result = new Vector<String>();
    result.add(ProtectedPartEndNew);
    result.add(ProtectedPartEndOld);
    return result;
  }

  /**
   * A single-element list used as the begin-marker argument in the replace calls for interfaces
   * and association wrappers, where the import end markers bound the region.
   */
  protected static Vector<String> getEmptyOnly () {
    Vector<String> result = new Vector<String>();
    result.add("");
    return result;
  }

  /**
   * Start markers of the import block. oldContains uses them to decide whether an existing
   * interface file already has such a block.
   */
  protected static Vector<String> getAdditionalImportStart () {
    Vector<String> result = new Vector<String>();
    result.add(AdditionalImportStartNew);
    result.add(AdditionalImportStartOld);
    return result;
  }

  protected static Vector<String> getAdditionalImportEnd () {
    Vector<String> result = new Vector<String>();
    result.add(AdditionalImportEndNew);
    result.add(AdditionalImportEndOld);
    return result;
  }
  
  /**
   * The String helpers build the name by concatenation, which uses the NameStructure's toString.
   * The NameStructure overloads below wrap their result back into a NameStructure.
   */
  private static String generateReturnVisitorName (String typeName) {
    return typeName + ReturnVisitorExtension;
  }
  
  /**
   * The server type's name followed by the Connection suffix.
   */
  public static final NameStructure generateConnectionName (Type server) {
    return server.getName().concat(ConnectionSuffix);
  }
  
  private static String generateExceptionVisitorName (String typeName) {
    return typeName + ExceptionVisitorExtension;
  }

  private static String generateReturnExceptionVisitorName (String typeName) {
    return typeName + ReturnExceptionVisitorExtension;
  }
  
  protected static final String generateVisitorName (String typeName) {
    return typeName + VisitorExtension;
    }

  /**
   * The name comes from the type name and the suffix alone, and forPersistence does not change it.
   * Server, client and GWT standard visitors therefore share one file name and differ only in
   * their directory; the same holds for generateDirectVisitorName.
   */
  protected static final NameStructure generateStandardVisitorName (final SystemType type, final boolean forPersistence) {
    return type.getName().concat(StandardVisitorExtension);
  }

  protected static final NameStructure generateDirectVisitorName (final SystemType type, final boolean forPersistence) {
    return type.getName().concat(DirectVisitorExtension);
  }

  protected static final NameStructure generateVisitorName (final SystemType type) {
    return new NameStructure (generateVisitorName(type.getName().toString()));
  }

  protected static final NameStructure generateReturnVisitorName (final SystemType type) {
    return new NameStructure (generateReturnVisitorName(type.getName().toString()));
  }

  protected static final NameStructure generateExceptionVisitorName (final SystemType type) {
    return new NameStructure (generateExceptionVisitorName(type.getName().toString()));
  }

  public static final NameStructure generateReturnExceptionVisitorName (final SystemType type) {
    return new NameStructure (generateReturnExceptionVisitorName(type.getName().toString()));
  }
  
  /**
   * Maps a model type to the Java type name used for it in generated code. Built-in types map to
   * fixed constants, and date and timestamp pick the server or client variant by forPersistence.
   * Classes and interfaces get their name from AbstractNameGenerator. A void type throws an Error,
   * so callers must not pass it for operations without a result.
   */
  public static final NameStructure generateAbstractName (final SystemType type, final boolean forPersistence) {
    // The visitor is local so its handlers can read forPersistence. result stays null until accept
    // dispatches to exactly one handler.
    class NameGenerator implements SystemTypeVisitor 
    {
      NameStructure result = null;
      
      @Override
      public void handleDate (DateType type) {
        result = forPersistence ? ModelConstants.JavaServerDate : ModelConstants.JavaClientDate;
      }
  
      @Override
      public void handleTimeStamp (TimeStampType type) {
        result = forPersistence ? ModelConstants.JavaServerTimestamp : ModelConstants.JavaClientTimestamp;
      }
  
      @Override
      public void handleInteger (IntegerType type) {
        result = JavaFacadeGenerator.JavaInteger;
      }
  
      @Override
      public void handleFraction (FractionType fractionType) {
        result = JavaFacadeGenerator.JavaFraction;
      }

      @Override
      public void handleString (StringType type) {
        result = JavaFacadeGenerator.JavaString;
      }
  
      @Override
      public void handleText (TextType type) {
        result = JavaFacadeGenerator.JavaText;
      }

      @Override
      public void handleVoid (VoidType type) {
        throw new Error("The type 'void' is no return type of a function!");
      }

      @Override
      public void handleClass (model.Class clss) {
        handleType(clss);
      }

      /**
       * The cast to Type holds here because this method is only reached from handleClass and
       * handleInterface.
       */
      private void handleType(SystemType type) {
        result = new AbstractNameGenerator ((Type) type, forPersistence).generate();
      }

      @Override
      public void handleInterface (Interface interfce) {
        handleType(interfce);
      }
      
      public NameStructure getResult() {
        return result;
      }
    }
    
    // accept must run before getResult; otherwise getResult returns null.
    NameGenerator nameGenerator = new NameGenerator();
    type.accept(nameGenerator);
    return nameGenerator.getResult();
  }
  
  /**
   * Uses the same mapping as generateAbstractName except for integers, which map to
   * JavaFacadeGenerator.JavaIntegerType instead of JavaInteger. A change to any other case has to
   * be made in both visitors to keep them aligned.
   */
  public static final NameStructure generateAbstractNameForTemplate (final SystemType type, final boolean forPersistence) {
    class NameGenerator implements SystemTypeVisitor 
    {
      NameStructure result = null;
      
      @Override
      public void handleDate (DateType type) {
        result = forPersistence ? ModelConstants.JavaServerDate : ModelConstants.JavaClientDate;
      }
  
      @Override
      public void handleTimeStamp (TimeStampType type) {
        result = forPersistence ? ModelConstants.JavaServerTimestamp : ModelConstants.JavaClientTimestamp;
      }
  
      @Override
      public void handleInteger (IntegerType type) {
        result = JavaFacadeGenerator.JavaIntegerType;
      }
  
      @Override
      public void handleFraction (FractionType fractionType) {
        result = JavaFacadeGenerator.JavaFraction;
      }

      @Override
      public void handleString (StringType type) {
        result = JavaFacadeGenerator.JavaString;
      }
  
      @Override
      public void handleText (TextType type) {
        result = JavaFacadeGenerator.JavaText;
      }

      @Override
      public void handleVoid (VoidType type) {
        throw new Error("The type 'void' is no return type of a function!");
      }

      @Override
      public void handleClass (model.Class clss) {
        handleType(clss);
      }

      private void handleType(SystemType type) {
        result = new AbstractNameGenerator ((Type) type, forPersistence).generate();
      }

      @Override
      public void handleInterface (Interface interfce) {
        handleType(interfce);
      }
      
      public NameStructure getResult() {
        return result;
      }
    }
    
    NameGenerator nameGenerator = new NameGenerator();
    type.accept(nameGenerator);
    return nameGenerator.getResult();
  }
  
  /**
   * Appends the Add suffix to the many-name that AbstractManyNameGenerator produces.
   */
  protected static final NameStructure generateAbstractManyAddName(final SystemType type) {
    return generateAbstractManyName(type).concat(ManyAddExtension);
  }
  
  /**
   * Casts the argument to Type, so a SystemType that is not a Type throws a ClassCastException
   * here.
   */
  protected static final NameStructure generateAbstractManyName(final SystemType type) {
    return new AbstractManyNameGenerator ((Type) type).generate();
  }
  
  protected static final NameStructure generateManyName(final NameStructure className) {
    return className.concat(ManyExtension);
  }

  /**
   * Joins, in this order, the class name, the separator, the field name with its first letter
   * upper-cased, and the Proxi suffix.
   */
  protected static final NameStructure generateManyProxiName(final NameStructure className, final NameStructure fieldName) {
    return className.concat(ClassFieldManyProxiSeparator).concat(fieldName.firstToUpperCase()).concat(ProxiExtension);
  }

  /**
   * inCache is passed on to ProxiNameGenerator to choose between the two proxi names.
   * generateInCacheProxi passes true and generateStandardProxi passes false.
   */
  protected static final NameStructure generateProxiName(final SystemType type, final boolean inCache) {
    return new ProxiNameGenerator ((Type) type, inCache).generate();
  }
  
  /**
   * The boolean selects the class name (false) or the interface name (true) of the list-entry
   * proxi. generateRealListEntryProxi uses both names to link the generated class to its
   * interface.
   */
  protected static final NameStructure generateListEntryProxiName(final SystemType type) {
    return new ListEntryProxiNameGenerator ((Type) type, false).generate();
  }

  protected static final NameStructure generateListEntryProxiInterfaceName(final SystemType type) {
    return new ListEntryProxiNameGenerator ((Type) type, true).generate();
  }

  /**
   * The same name is the file name that generateSearchList writes to.
   */
  public static final NameStructure generateSearchListName(final SystemType type) {
    return type.getName().concat(GeneratorConstants.SearchListName);
  }
  
  /**
   * down selects the DOWN infix, otherwise UP is used. The optional prefix is the meta package
   * name plus a dot. For a type whose name renders as Order, down true and no package, the result
   * is OrderDOWNMssgs; the two-argument form below gives OrderMssgs.
   */
  public static String generateEventInterfaceName(final SystemType type, boolean withPackage, boolean down) {
    return (withPackage ? GeneratorConstants.CompleteMetaPackageName + "." : "") + type.getName() + (down? EventInterfaceDownInFix : EventInterfaceUpInFix) + "Mssgs";
  }
  
  public static String generateEventInterfaceName(final SystemType type, boolean withPackage) {
    return (withPackage ? GeneratorConstants.CompleteMetaPackageName + "." : "") + type.getName() + "Mssgs";
  }

  /**
   * Builds the event class name from the type name, the operation name with its first letter
   * upper-cased, one simplified name per parameter type, and Mssg. Example: type Order, operation
   * addItem and one single-valued parameter whose type name is shop.Item give
   * OrderAddItemItemMssg; if that parameter were many or map, the result would be
   * OrderAddItemItemLSTMssg.
   */
  public static String generateEventName(final SystemType type, final Operation operation, boolean withPackage) {
    String operationName = operation.getName().toString();
    String parameterTypeSequence = "";
    Iterator<Parameter> parameters = operation.getParameters().iterator();
    while (parameters.hasNext()) {
      Parameter current = parameters.next();
      String currentTypeName = current.getType().getName().toString();
      // Generic arguments are cut off before the package is removed, so a.B<c.D> first becomes a.B
      // and then B. In the reverse order the last dot inside the brackets would leave D>.
      int firstTemplateOpenBracket = currentTypeName.indexOf("<");
      if (firstTemplateOpenBracket >= 0) {
        currentTypeName = currentTypeName.substring(0, firstTemplateOpenBracket);
      }
      // Keeps only the text after the last dot; a name without a dot stays whole.
      int lastDotIndex = currentTypeName.lastIndexOf(".");
      if (lastDotIndex >= 0) {
        currentTypeName = currentTypeName.substring(lastDotIndex + 1, currentTypeName.length());
      }
      parameterTypeSequence = parameterTypeSequence + currentTypeName + (current.getType().isNotManyOrMap() ? "" : "LST");
      }
    // operationName must not be empty, because substring(0,1) throws on an empty string. An
    // operation without parameters contributes an empty sequence.
    return (withPackage ? GeneratorConstants.CompleteMetaPackageName + "." : "") + type.getName() + operationName.substring(0,1).toUpperCase() + operationName.substring(1,operationName.length()) + parameterTypeSequence + "Mssg"; 
  }
  
  /**
   * Passes the field name and the containing type's name through
   * OracleSchemaGenerator.generateFieldName, upper-cases the first letter and appends Wrapper. The
   * result is also the wrapper's file name in generateAssociationWrapperForUserTypedField.
   */
  public static String generateAssociationInTreeWrapperName(final NameStructure fieldName, final Type containingClass){
    return OracleSchemaGenerator.generateFieldName(fieldName, containingClass.getName()).firstToUpperCase() + "Wrapper";
  }
  
  /**
   * Fixed type names for many-valued view fields. Only generateViewManyTypeNameGeneric below puts
   * the element type into the brackets.
   */
  protected static final NameStructure ViewManyTypeNameNotGeneric = new NameStructure ("java.util.Vector");
  protected static final NameStructure ViewManyTypeNameGenericInAbstractViewRoot = new NameStructure ("java.util.Vector<?>");
  protected static final NameStructure ViewManyTypeNameGeneric = new NameStructure ("java.util.Vector<?>");
  protected static final NameStructure ViewManyTypeGenericInStringName = new NameStructure ("java.util.Vector<String>");

  protected static NameStructure generateFieldNameAsString (final NameStructure fieldName) { 
    return fieldName.concat(new NameStructure("_string"));
  }
  
  /**
   * The element type is the client-side abstract name of the referenced definition (forPersistence
   * false), so a void definition throws an Error just as in generateAbstractName.
   */
  protected final static NameStructure generateViewManyTypeNameGeneric(final UserTypeReferenceAbstractMany type) {
	  return new NameStructure("java.util.Vector<" + generateAbstractName(type.getDefinition(), false) + ">");
  }
  
  /**
   * Fixed HashMap type names in raw, wildcard, Object-keyed and String-keyed forms.
   */
  protected static final NameStructure HashtableName = new NameStructure ("java.util.HashMap");
  protected static final NameStructure HashtableNameGeneric = new NameStructure ("java.util.HashMap<?,?>");
  protected static final NameStructure HashtableNameObject = new NameStructure ("java.util.HashMap<Object,Object>");
  protected static final NameStructure HashtableGenericStandardType = new NameStructure ("<String,Object>");
  protected static final NameStructure HashtableStandardGeneric = new NameStructure ("java.util.HashMap<String,Object>");

  public static final NameStructure JavaRootClassName = new NameStructure ("Object");

  protected static final String OKOrNotOKResultFieldName = "?OK?";
  protected static final String ResultFieldName = "?Result?";
  protected static final String ExceptionMessageFieldName = "?Message?";
  protected static final String ExceptionNumberFieldName = "?ExceptionNumber?";
  
  protected static final String ToHashtableOperationName = "toHashtable";
  protected static final String ProvideCopyOperationName = "provideCopy";
  
  private static final String EventInterfaceDownInFix = "DOWN";
  private static final String EventInterfaceUpInFix = "UP";
  
  private static final String ClientViewSuffix = "ClientView";
  /**
   * The server's name followed by ClientView.
   */
  public static String generateClientViewName(Server server) {
    return server.getName() + ClientViewSuffix;
  }
  
  public static final String HierarchySuffix = "HIERARCHY";
  /**
   * The NameStructure gets two forms: the hierarchy's short name plus HIERARCHY, and its full name
   * as rendered by toString plus HIERARCHY.
   */
  public static NameStructure generateHierarchyName (Hierarchy hierarchy) {
    return new NameStructure (hierarchy.getName().getShortName() + HierarchySuffix, hierarchy.getName() + HierarchySuffix);
  }

  /**
   * The field name with its first letter upper-cased, followed by UserSort.
   */
  public static String generateSorterClassName (Field field) {
    return field.getName().firstToUpperCase() + "UserSort";
  }
  
  /**
   * Joins the full hierarchy name, HIERARCHY and Operation.HierarchyStrategyName into one string.
   */
  public static NameStructure generateHierarchyStrategyTypeName(Hierarchy hierarchy) {
    String interfaceName = hierarchy.getName() + HierarchySuffix + Operation.HierarchyStrategyName;
    return new NameStructure (interfaceName);
  }
  
  /**
   * Settings fixed at construction. generateRealClass, MapGenerator and the proxi generators read
   * the fake field. generateInCacheProxi instead receives the fake argument passed to
   * generateClasses.
   */
  private Model model;
  private boolean forDebug;
  private boolean fake;
  private boolean test;
  private boolean useIconVisitor;
  
  /**
   * The parameter order is fake, forDebug, test, which differs from the order in which the fields
   * are declared.
   */
  public JavaTypesGenerator(final Model model, final boolean fake, final boolean forDebug, final boolean test, boolean useIconVisitor) {
    this.model = model;
    this.forDebug = forDebug;
    this.fake = fake;
    this.test = test;
    this.useIconVisitor = useIconVisitor;
  }
  
  /**
   * Handles every exception, then every class, then every interface, in that order. The private
   * overload decides per type whether any visitor file is written.
   */
  protected void generateVisitors (final int server1client2gwt3) throws IOException {
    
    Iterator<Type> classes = model.iteratorOnExceptions();
    while (classes.hasNext()) {
      Type current = classes.next();
      generateVisitors(current, server1client2gwt3);
    }
    
    classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      Type current = classes.next();
      generateVisitors(current, server1client2gwt3);
    }
    
    Iterator<Type> interfces = model.iteratorOnInterfaces();
    while (interfces.hasNext()) {
      Type current = interfces.next();
      generateVisitors(current, server1client2gwt3);
    }
    
    // Only the server target gets the single ToString visitor, and only after all per-type
    // visitors.
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;

    if (forPersistence) {
      generateToStringVisitor();
    }
  }
  
  /**
   * Only types with subtypes get visitors, and for client and GWT, server-only types are skipped.
   * A qualifying type always gets five visitor files; the direct visitor is added only when
   * requiresDirectVisitor is true.
   */
  private void generateVisitors(Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    if (type.hasSubTypes() && (forPersistence || ! type.isServerOnly())) {
      generateVisitor(type, server1client2gwt3);
      generateReturnVisitor(type, server1client2gwt3);
      generateExceptionVisitor(type, server1client2gwt3);
      generateReturnExceptionVisitor(type, server1client2gwt3);
      generateStandardVisitor(type, server1client2gwt3);
      if (type.requiresDirectVisitor()) {
        generateDirectVisitor(type, server1client2gwt3);
      }
    }
  }

  /**
   * Each visitor writer follows the same pattern. It builds the generator and produces the text,
   * then picks the directory: the model visitor package for server, the view visitor package for
   * client, or the model's GWT visitor package otherwise. It saves the file under the generated
   * name without reading any existing file first.
   */
  private void generateStandardVisitor(Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    StandardVisitorGenerator generator = new StandardVisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateStandardVisitorName(type, forPersistence) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  private void generateDirectVisitor (Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    DirectVisitorGenerator generator = new DirectVisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateDirectVisitorName(type, forPersistence) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  private void generateVisitor (Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    VisitorGenerator generator = new VisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateVisitorName(type) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  private void generateReturnVisitor (Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    VisitorGenerator generator = new ReturnVisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateReturnVisitorName(type) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }

  private void generateReturnExceptionVisitor (Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    VisitorGenerator generator = new ReturnExceptionVisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateReturnExceptionVisitorName(type) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  private void generateExceptionVisitor (Type type, final int server1client2gwt3) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    VisitorGenerator generator = new ExceptionVisitorGenerator(type, server1client2gwt3, model.getName());
    String generatedVisitor = generator.generate();
    File target = new File((forPersistence ? FileManagement.getModelVisitorPackage().getPath() : client ? FileManagement.getViewVisitorPackage().getPath() : FileManagement.getGWTVisitorPackage(model.getName())) + File.separator + generateExceptionVisitorName(type) + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  /**
   * One file covers the whole model, and it is written only into the model visitor package.
   */
  private void generateToStringVisitor () {
    ToStringVisitorGenerator generator = new ToStringVisitorGenerator(model);
    String generatedVisitor = generator.generate();
    File target = new File(FileManagement.getModelVisitorPackage().getPath() + File.separator + "ToString$Visitor" + ".java");
    FileManagement.saveFile(target, generatedVisitor, false);
  }
  
  /**
   * Generates every class, or every exception when forExceptions is set, in sorted order, and
   * reports progress. The observer receives numberOfSteps steps in total: when there are more
   * items than steps, every skip-th item reports nothing, and any steps still owed are sent in one
   * call after the loop.
   */
  protected void generateClasses (boolean forExceptions, final int server1client2gwt3, final boolean fake, final boolean clip, int numberOfSteps, final GeneratorObserver observer) throws IOException {
    int currentNumberOfSteps = forExceptions ? model.getNumberOfExceptions() : model.getNumberOfClasses();
    // Example: 10 classes and 8 steps give difference 2 and skip 5, so items 5 and 10 report
    // nothing and the other eight report one step each. With 4 classes and 10 steps the difference
    // is not positive, skip stays Integer.MAX_VALUE, each class reports a step, and step(6)
    // follows the loop.
    int difference = currentNumberOfSteps - numberOfSteps;
    int skip = Integer.MAX_VALUE;
    if (difference > 0) {
      skip = currentNumberOfSteps / difference;
    }
    int count = 0;
    Iterator<? extends model.Class> classes = forExceptions ? model.iteratorOnSortedExceptions() : model.iteratorOnSortedClasses();
    while (classes.hasNext()) {
      model.Class current = classes.next();
      generateClass(current, server1client2gwt3, fake, clip);
      count++;
      // The numberOfSteps > 0 check stops per-item reporting once the budget is used up, so the
      // observer never gets more steps than were requested.
      if (count % skip != 0 && numberOfSteps > 0) {
        observer.step();
        numberOfSteps--;
      }
    }
    
    // Any remaining steps are sent here. For example, 10 classes and 4 steps give skip 1, so no
    // item reports a step and all four arrive in this single call.
    if (numberOfSteps > 0) {
      observer.step(numberOfSteps);
    }
  }

  /**
   * Builds search lists for indexed and symmetric fields first, then lists for operation types,
   * then the list and map classes for many and map fields. The same search list can be requested
   * several times, and each request writes the same target path.
   */
  protected void generateLists () throws IOException {
    generateListsForIndexedOrSymmetricFields();
    
    generateListsForOperationReturnAndParameterTypes();

    generateListsForManyAndMapFields();
  }
  
  protected void generateListsForIndexedOrSymmetricFields() throws IOException {
    Iterator<Type> classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      Type current = classes.next();
      generateListsForIndexedOrSymmetricFields(current);
    }
  }

  protected void generateListsForOperationReturnAndParameterTypes() throws IOException {
    generateListsForClassOperationReturnAndParameterTypes();
    generateListsForInterfaceOperationReturnAndParameterTypes();
  }
  
  private void generateListsForClassOperationReturnAndParameterTypes() throws IOException {
    Iterator<Type> classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      Type current = classes.next();
      generateListsForOperationReturnAndParameterTypes(current);
    }
  }

  private void generateListsForInterfaceOperationReturnAndParameterTypes() throws IOException {
    Iterator<Type> interfaces = model.iteratorOnInterfaces();
    while (interfaces.hasNext()) {
      Type current = interfaces.next();
      generateListsForOperationReturnAndParameterTypes(current);
    }
  }
  
  protected void generateListsForManyAndMapFields() throws IOException {
    generateListsForMapFieldsInClasses();
  
    generateListsForManyFieldsInClasses();

    generateListsForManyFieldsInExceptions();
  }

  private void generateListsForManyFieldsInExceptions() throws IOException {
    Iterator<Type> classes = model.iteratorOnExceptions();
    while (classes.hasNext()) {
      Type current = classes.next();
      generateListsForManyFieldsInExceptions(current);
    }
  }

  /**
   * Exceptions get only search lists for the element types of their many fields, not list classes.
   */
  private void generateListsForManyFieldsInExceptions(Type clss) throws IOException {
    Iterator<Field> fields = clss.getTheFields(true).iterator();
    while (fields.hasNext()) {
      Field current = fields.next();
      TypeReference currentType = current.getType();
      if (currentType.isMany()) {
        generateSearchList(current.getType().getDefinition());
      }
    }
  }

  /**
   * The cast assumes iteratorOnClasses yields only model.Class instances; the map-field loop below
   * relies on the same assumption.
   */
  private void generateListsForManyFieldsInClasses() throws IOException {
    Iterator<Type> classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      model.Class current = (model.Class) classes.next();
      generateListsForManyFields(current);
    }
  }

  private void generateListsForMapFieldsInClasses() throws IOException {
    Iterator<Type> classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      model.Class current = (model.Class) classes.next();
        generateListsForMapFields(current);
    }
  }
  
  /**
   * An indexed field or a symmetric field makes the containing class need a search list, and a
   * symmetric many field also needs one for its element type. A field that is both indexed and
   * symmetric requests the class list twice.
   */
  private void generateListsForIndexedOrSymmetricFields(Type clss) throws IOException {
    Iterator<Field> fields = clss.getTheFields(true).iterator();
    while (fields.hasNext()) {
      Field current = fields.next();
      if (current.isIndexed()) {
        generateSearchList(clss);
      }
      if (current.isSymmetric()) {
        generateSearchList(clss);
        if (current.getType().isMany()) {
          generateSearchList(current.getType().getDefinition());
        }
      }
    }
  }

  /**
   * Derived many fields get no list class.
   */
  private void generateListsForManyFields(model.Class clss) throws IOException {
      Iterator<Field> fields = clss.getTheFields(true).iterator();
      while (fields.hasNext()) {
        Field current = fields.next();
        TypeReference currentType = current.getType();
        if (currentType.isMany() && ! (current.isDerived())) {
          generateList(current, clss);
        }
      }
  }

  private void generateListsForMapFields(model.Class clss) throws IOException {
    Iterator<Field> fields = clss.getTheFields(true).iterator();
    while (fields.hasNext()) {
      Field current = fields.next();
      TypeReference currentType = current.getType();
      // Map fields that are derived or mapped get no generated map class.
      if (currentType.isMap() && ! (current.isDerived() || current.isMapped())) {
        generateList(current, clss);
      }
    }
  }

  /**
   * For each operation, a many return type needs a search list first; then each parameter's many
   * type and its provider path are handled.
   */
  private void generateListsForOperationReturnAndParameterTypes(Type type)  throws IOException {
    Iterator<Operation> operations = type.iteratorOnOperations();
    while (operations.hasNext()) {
      Operation current = operations.next();
      if (current.getType().isMany()) {
        generateSearchList(current.getType().getDefinition());
      }
      generateListsForOperationParameterTypes(current);
    }
  }
  
  private void generateListsForOperationParameterTypes(Operation operation)  throws IOException {
    Iterator<Parameter> parameters = operation.getParameters().iterator();
    while (parameters.hasNext()) {
      Parameter current = parameters.next();
      if (current.getType().isMany()) {
        generateSearchList(current.getType().getDefinition());
      }
      generateListsForPath(current.getProviderPath());
    }
  }
  
  /**
   * Walks the provider path recursively and handles a step only when something follows it, so the
   * last step never gets a search list. Example: a path of steps a, b, c handles a and b and skips
   * c; an empty path does nothing.
   */
  private void generateListsForPath(SequenceExpression providerPath)  throws IOException {
    if (providerPath.isEmpty()) {
      return;
    }
    if (! providerPath.getRest().isEmpty()) {
      generateListForStep(providerPath.getFirst());
    }
    generateListsForPath(providerPath.getRest());
  }
  
  private void generateListForStep(SimpleExpression step)  throws IOException {
    // Every provider-path step except the last is assumed to yield a UserTypeReference; any other
    // result type throws a ClassCastException here.
    UserTypeReference type = (UserTypeReference) step.getResultType();
    if (type.isMany()) {
      generateSearchList(type.getDefinition());
    }
  }
  
  /**
   * Visits the field's type to choose ListGenerator for a collection field or MapGenerator for a
   * map field. The visitor methods cannot throw the checked IOException, so a failure is stored in
   * exception and rethrown by generate after accept returns.
   */
  private void generateList (Field field, model.Class clss) throws IOException {
    class ListTypeDecider implements UserTypeReferenceManyVisitor
    {
      private IOException exception;
      private Field field;
      private model.Class clss;
      
      public ListTypeDecider (Field field, model.Class clss) {
        this.field = field;
        this.clss = clss;
      }
      
      /**
       * Callers pass only fields whose type passed isMany or isMap, and the cast requires the type
       * to be a UserTypeReferenceAbstractMany.
       */
      void generate () throws IOException {
        ((UserTypeReferenceAbstractMany)field.getType()).accept(this);
        if (exception != null) {
          throw exception;
        }
      }
      
      @Override
      public void handleCollection (UserTypeReferenceMany many) {
        ListGenerator listGenerator = new ListGenerator (field, clss);
        try {
          listGenerator.generate();
        }
        catch (IOException e) {
          exception = e;
        }
      }
  
      @Override
      public void handleMap (UserTypeReferenceMap map) {
        // MapGenerator receives the fake field of the enclosing generator, while ListGenerator
        // receives the field and its class.
        MapGenerator mapGenerator = new MapGenerator (field, fake);
        try {
          mapGenerator.generate();
        }
        catch (IOException e) {
          exception = e;
        }
      }
    }
    new ListTypeDecider(field, clss).generate(); 
  }
  
  
  /**
   * Fills the search-list template read from the resource file. #####1 becomes the type's long
   * name and #####2 its server-side abstract name, and the result is written into the persistence
   * package under generateSearchListName. Because it is static, it can be called without a
   * generator instance.
   */
  public static void generateSearchList (SystemType type) throws IOException {
    String list = FileManagement.openResourceFile(GeneratorConstants.SearchListName + ".txt");
    File target = new File (FileManagement.getPersistencePackage().getPath() + File.separator + generateSearchListName(type) + ".java");
    // replaceAll replaces every occurrence of the placeholder in the template.
    list = list.replaceAll("#####1", type.getName().getLongName());
    list = list.replaceAll("#####2", generateAbstractName(type, true).getLongName());
    FileManagement.saveFile(target, list, false);
  }

  
  /**
   * Each element is cast to Interface; server-only interfaces are filtered later, in
   * generateInterface.
   */
  protected void generateInterfaces (final int server1client2gwt3, boolean clip) throws IOException {
    Iterator<Type> interfaces = model.iteratorOnInterfaces();
    while (interfaces.hasNext()) {
        Interface current = (Interface) interfaces.next();
        generateInterface(current, server1client2gwt3, clip);
    }
  }
  
  /**
   * For client and GWT, server-only classes produce nothing. An exception gets only its real
   * class; any other class also gets its abstract interface before the real class and its proxis
   * after it.
   */
  private void generateClass(model.Class clss, final int server1client2gwt3, final boolean fake, boolean clip) throws IOException {
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;

    if (forPersistence || ! clss.isServerOnly()){
      if (! clss.isException()){
        generateAbstractInterface(clss, server1client2gwt3);
      }
      generateRealClass(clss, server1client2gwt3, clip);
      if (! clss.isException()) {
        generateProxis(clss, server1client2gwt3, fake);
      }
    }
  }

  /**
   * Writes the abstract interface into the persistence package, the view package or the model's
   * GWT client view package. If the file exists, its text goes to
   * AbstractInterfaceRefreshGenerator; otherwise a fresh AbstractInterfaceGenerator is used.
   */
  private void generateAbstractInterface(model.Class clss, final int server1client2gwt3) throws IOException{
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    File target = new File((forPersistence ? FileManagement.getPersistencePackage().getPath() : client ? FileManagement.getViewPackage().getPath() : FileManagement.getGWTClientViewPackage(model.getName()).getPath()) + File.separator + generateAbstractName(clss, forPersistence) + ".java");
    AbstractInterfaceGenerator generator;
      if (target.exists()) {
        generator = new AbstractInterfaceRefreshGenerator(clss, model, FileManagement.openFile(target));
    }
    else {
        generator = new AbstractInterfaceGenerator(clss, model);
    }
    String generatedInter = generator.generate(server1client2gwt3);
    FileManagement.saveFile(target, generatedInter, false);
  }

  private void generateRealClass(model.Class clss, final int server1client2gwt3, boolean clip) throws IOException{
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    boolean gwt = server1client2gwt3 == RealClassGenerator.GWT;
    // For server, transaction or meta-system classes go into the meta package and all others into
    // the model package of the class's part. For client and GWT, exceptions go into the view or
    // GWT client view package, and other classes into the view objects or GWT client view objects
    // package.
    File target = new File((forPersistence ? clss.belongsToTransactionOrMetaSystem() ? FileManagement.getMetaPackage().getPath() : FileManagement.getModelPackage(clss.getPart()).getPath() : clss.isException() ? client ? FileManagement.getViewPackage().getPath() : FileManagement.getGWTClientViewPackage(model.getName()) : client ? FileManagement.getViewObjectsPackage().getPath() : FileManagement.getGWTClientViewObjectsPackage(model.getName())) + File.separator + clss.getName() + ".java");
    
    // This stays null when no file exists yet.
    String oldJavaClassText = null;
    RealClassGenerator generator;
      if (target.exists()) {
      oldJavaClassText = FileManagement.openFile(target);
      generator = new RealClassRefreshGenerator (clss, model, oldJavaClassText, fake, forDebug, clip, test, useIconVisitor);
      }
    else {
      generator = new RealClassGenerator(clss, model, fake, forDebug, test, useIconVisitor);
    }
    String generatedClass = null;
    generatedClass = generator.generate(server1client2gwt3);
    // Client only: for each sorted field, the sort method between the field's begin and end marks
    // comes from a stored sorter if one exists, otherwise from the old class file if it exists,
    // otherwise the generated version stays. trySaveSorter runs before tryOpenSorter, so with clip
    // set the lookup runs after the save.
    if (client) {
      Iterator<Field> fields = clss.getClientFields().iterator();
      while (fields.hasNext()) {
        Field current = fields.next();
        if (current.isSorted()) {
          if (clip) {
            FileManagement.trySaveSorter(oldJavaClassText, current);
          }
          String storedSorter = FileManagement.tryOpenSorter(current);
          if (storedSorter.equals("")) {
            if (target.exists()) {
              generatedClass = FileManagement.replace(oldJavaClassText, generatedClass, Operation.generateSortVectorMethodBeginMark(current), Operation.generateSortVectorMethodEndMark(current));
            }
          }
          else {
            generatedClass = FileManagement.replace(storedSorter, generatedClass, Operation.generateSortVectorMethodBeginMark(current), Operation.generateSortVectorMethodEndMark(current));
          }
        }
      }
    }
    // Non-GWT output gets any stored import block through replaceFromStartTo with the import end
    // markers. GWT output instead has its references to the common package rewritten by
    // toGwtShared.
    if (! gwt) {
      String oldImport = FileManagement.tryOpenImport(clss, forPersistence);
      if (! oldImport.equals("")) {
        generatedClass = FileManagement.replaceFromStartTo(generatedClass, getAdditionalImportEnd(), oldImport);
      }
    } else {
      generatedClass = toGwtShared(generatedClass, model.getName());
    }
    FileManagement.saveFile(target, generatedClass, false);
  }

  /** The GWT side has the classes of package common (Fraction, RegularExpressionManager) in its shared package. */
  static String toGwtShared(String text, NameStructure modelName) {
    // The negative lookbehind (?<![\\w.]) matches the package name only where no word character or
    // dot comes before it, and the trailing \\. requires a dot after it. Example, if the constant
    // is common: common.Fraction is rewritten, but x.common.Fraction and mycommon.Fraction are
    // not.
    return text.replaceAll("(?<![\\w.])" + GeneratorConstants.CommonConstantsPackageName + "\\.", GeneratorConstants.getGwtSharedPackage(modelName) + ".");
  }

  /**
   * Works like generateRealClass, with three differences: the directory is the persistence, view
   * or GWT client view package; server-only interfaces are skipped for client and GWT; and GWT
   * output is not passed through toGwtShared.
   */
  private void generateInterface(final Interface interfce, final int server1client2gwt3, final boolean clip) throws IOException{
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
    boolean client = server1client2gwt3 == RealClassGenerator.Client;
    if (forPersistence || ! interfce.isServerOnly()) {
      File target = new File((forPersistence ? FileManagement.getPersistencePackage().getPath() : client ? FileManagement.getViewPackage().getPath() : FileManagement.getGWTClientViewPackage(model.getName())) + File.separator + interfce.getName() + ".java");
      InterfaceGenerator generator;
      String old = "";
      if (target.exists()) {
        old = FileManagement.openFile(target);
        generator = new InterfaceRefreshGenerator(interfce, model, server1client2gwt3, old, clip);
      }
      else {
        generator = new InterfaceGenerator(interfce, model, server1client2gwt3, clip);
      }
      String generatedInterface = generator.generate();
      // The import block is taken from the first source that applies. A stored import comes first.
      // Otherwise, for an existing file, its block is migrated when either start-marker spelling
      // is present, or else replaced using the empty begin list and the end markers.
      String oldImport = FileManagement.tryOpenImport(interfce, forPersistence);
      if (! oldImport.equals("")) {
        generatedInterface = FileManagement.replaceFromStartTo(generatedInterface, getAdditionalImportEnd(), oldImport);
      }
      else if (target.exists()) {
        if (oldContains(old, getAdditionalImportStart())) {
          generatedInterface = FileManagement.replaceMigrate(old, generatedInterface, getAdditionalImportStart(), getAdditionalImportEnd());
        }
        else {
          generatedInterface = FileManagement.replace(old, generatedInterface, getEmptyOnly(), getAdditionalImportEnd());
        }
      }
      FileManagement.saveFile(target, generatedInterface, false);
    }
  }
  
  /**
   * Returns true as soon as old contains any of the given markers; an empty marker list gives
   * false.
   */
  private boolean oldContains(final String old, final Vector<String> importStart) {
    Iterator<String> iterator = importStart.iterator();
    String current;
    while (iterator.hasNext()) {
      current = iterator.next();
      if (old.contains(current)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Every target gets the standard proxi, always generated with fake false. The server target also
   * gets the in-cache proxi, which uses the fake argument, and the list-entry proxi pair.
   */
  private void generateProxis(model.Class clss, final int server1client2gwt3, final boolean fake) throws IOException{
    generateStandardProxi(clss, server1client2gwt3, false);
    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;

    if (forPersistence) {
      generateInCacheProxi(clss, fake);
      generateListEntryProxi(clss);
    }
  }

  private void generateInCacheProxi(model.Class clss, boolean fake) throws IOException{
    StandardInCacheProxiGenerator generator = new StandardInCacheProxiGenerator(clss, model, fake, useIconVisitor);
    String proxi = generator.generate();
    File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + generateProxiName(clss, true) + ".java");
    FileManagement.saveFile(target, proxi, false);
  }

  /**
   * Generates the standard proxi and, for GWT, rewrites references to the common package. For
   * client, it copies a hand-written setIcon method from the existing real class into the proxi.
   * For client and GWT, an existing proxi file contributes its protected part through
   * FileManagement.replace, while server proxis are written without reading the old file.
   */
  private void generateStandardProxi(model.Class clss, final int server1client2gwt3, final boolean fake) throws IOException{
	    StandardProxiGenerator generator = new StandardProxiGenerator(clss, model, fake, useIconVisitor, server1client2gwt3);
	    String proxi = generator.generate();
	    boolean forPersistence = server1client2gwt3 == RealClassGenerator.Server;
	    boolean client = server1client2gwt3 == RealClassGenerator.Client;
	    if (server1client2gwt3 == RealClassGenerator.GWT) proxi = toGwtShared(proxi, model.getName());
	    // source and target resolve to the same path; source is read as the old version before
	    // target is overwritten.
	    File source = new File((forPersistence ? FileManagement.getPersistencePackage().getPath() : client ? FileManagement.getViewObjectsPackage().getPath() : FileManagement.getGWTClientViewObjectsPackage(model.getName()).getPath()) + File.separator + generateProxiName(clss, false) + ".java");
	    File target = new File((forPersistence ? FileManagement.getPersistencePackage().getPath() : client ? FileManagement.getViewObjectsPackage().getPath() : FileManagement.getGWTClientViewObjectsPackage(model.getName()).getPath()) + File.separator + generateProxiName(clss, false) + ".java");
	    if (!forPersistence) {
	      if (client){
	        File realClassFile = null;
	        if (client)
	        	realClassFile = new File( FileManagement.getViewObjectsPackage().getPath() + File.separator + clss.getName() + ".java");
	        else
	        	realClassFile = new File( FileManagement.getGWTClientViewObjectsPackage(model.getName()).getPath() + File.separator + clss.getName() + ".java");
	        // Nothing is inserted unless the real class file exists and findMethod returns
	        // non-empty text. The search text escapes the parentheses as in a regular expression.
	        if (realClassFile.exists()){
	        	String realClass = FileManagement.openFile(realClassFile);
	        	MethodFinder methodFinder = new MethodFinder(realClass);
	        	String setIconMethod = methodFinder.findMethod("public void setIcon\\(IconRenderer renderer\\)");
	        	if (!setIconMethod.equals("")){
	        		// The signature is put back in front of the text that findMethod returned,
	        		// followed by a blank line and a tab.
	        		String IconOperationAndMethod = "public void setIcon(IconRenderer renderer)"
	        										+setIconMethod + "\n\n\t";
	        		// The insertion point is the start of the new-spelling protected marker. A
	        		// proxi that has only the old spelling, or the marker at index 0, gets no
	        		// insertion.
	        		int startOfProtectedPart = proxi.indexOf(ProtectedPartBeginNew);
	        		if (startOfProtectedPart>0){
	        			proxi = proxi.substring(0,startOfProtectedPart) + IconOperationAndMethod + proxi.substring(startOfProtectedPart,proxi.length());
	        		}
	        	}
	        }
	      }
	    }
	    // This replace runs after the setIcon insertion, on proxi text that already contains it.
	    if (source.exists() && ! forPersistence) { 
	      String old = FileManagement.openFile(source);
	      proxi = FileManagement.replace(old, proxi, getProtectedPartBegin(), getProtectedPartEnd());
	    }
	    FileManagement.saveFile(target, proxi, false);
	  }

  /**
   * Writes the interface first and then the class that refers to it, both into the persistence
   * package.
   */
  private void generateListEntryProxi(model.Class clss) throws IOException{
    generateListEntryInterface(clss);
    generateRealListEntryProxi(clss);
  }

  /**
   * #####1 becomes this class's list-entry interface name, and #####2 the parent interface. The
   * parent is the literal PersistentListEntryProxi for a root class and the superclass's
   * list-entry interface otherwise, so these interfaces follow the class hierarchy.
   */
  private void generateListEntryInterface(model.Class clss) throws IOException{
    String proxi = FileManagement.openResourceFile("XXXXXPersistentListEntryProxi.txt");
    proxi = proxi.replaceAll("#####1", generateListEntryProxiInterfaceName(clss).getLongName());
    if (clss.isRootClass()){
      proxi = proxi.replaceAll("#####2", "PersistentListEntryProxi");
    }
    else{
      proxi = proxi.replaceAll("#####2", generateListEntryProxiInterfaceName(clss.getExtension().getDefinition()).getLongName());
    }
    File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + generateListEntryProxiInterfaceName(clss) + ".java");
    FileManagement.saveFile(target, proxi, false);
  }

  /**
   * #####1 becomes the class's long name, #####2 becomes abstract or nothing depending on
   * isAbstract, and #####3 the list-entry interface name. replaceFirst changes only the first
   * occurrence of #####2 and #####3.
   */
  private void generateRealListEntryProxi(Type clss) throws IOException {
    String proxi = FileManagement.openResourceFile("XXXXXListEntryProxi.txt");
    proxi = proxi.replaceAll("#####1", clss.getName().getLongName());
    if (clss.isAbstract()){
      proxi = proxi.replaceFirst("#####2", "abstract ");
    }
    else{
      proxi = proxi.replaceFirst("#####2", "");
    }
    proxi = proxi.replaceFirst("#####3", generateListEntryProxiInterfaceName(clss).getLongName());
    File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + generateListEntryProxiName(clss) + ".java");
    FileManagement.saveFile(target, proxi, false);
  }

  /**
   * A wrapper is generated for every client field not marked isNoView in every class that is not
   * server-only. clientTrueGwtFalse selects both the template and the directory.
   */
  public void generateAssociationWrappers (boolean clip, boolean clientTrueGwtFalse) throws IOException {
    Iterator<Type> classes = model.iteratorOnClasses();
    while (classes.hasNext()) {
      model.Class current = (model.Class) classes.next();
      if (! current.isServerOnly()) {
        generateAssociationWrappers(current, clip, clientTrueGwtFalse);
      }
    }
  }
  private void generateAssociationWrappers (model.Class clss, boolean clip, boolean clientTrueGwtFalse) throws IOException {
    Iterator<Field> fields = clss.getClientFields().iterator();
    while (fields.hasNext()) {
      Field current = fields.next();
      if (! current.isNoView()) {
        generateAssociationWrapper(current, clip, clientTrueGwtFalse);
      }
    }
  }
  /**
   * Carries an IOException out of the anonymous visitor below, whose handlers cannot throw it. It
   * is cleared before visiting and again before rethrowing, so a failure from one call is not
   * thrown by a later one.
   */
  private IOException lastWrapperException;
  private void generateAssociationWrapper (final Field field, final boolean clip, final boolean clientTrueGwtFalse) throws IOException {
    lastWrapperException = null;
    // User type, many, map and observe-many references get a wrapper. Date, timestamp, integer,
    // fraction, string and text references produce nothing.
    field.getType().accept (new TypeReferenceVisitor () {
      
      @Override
      public void handleUserTypeReference (UserTypeReference userTypeReference) {
        generate(field);
      }
      
      private void generate(final Field field) {
        try {
          generateAssociationWrapperForUserTypedField(field, clip, clientTrueGwtFalse);
        } catch (IOException e) {
          lastWrapperException = e;
        }
      }

      @Override
      public void handleUserTypeReferenceMany (UserTypeReferenceMany userReferenceTypeMany) {
        generate(field);
      }

      @Override
      public void handleUserTypeReferenceMap (UserTypeReferenceMap map) {
        generate(field);
      }

      @Override
      public void handleDateTypeReference (DateTypeReference reference) {
      }

      @Override
      public void handleTimeStampTypeReference (TimeStampTypeReference reference) {
      }

      @Override
      public void handleIntegerTypeReference (IntegerTypeReference integerTypeReference) {
      }

      @Override
      public void handleFractionTypeReference (FractionTypeReference fractionTypeReference) {
      }

      @Override
      public void handleStringTypeReference (StringTypeReference stringTypeReference) {
      }

      @Override
      public void handleTextTypeReference (TextTypeReference reference) {
      }
      
      @Override
      public void handleObserveManyReference (ObserveManyReference reference) {
        generate(field);
      }
    });
    
    if (lastWrapperException != null) {
      IOException e = lastWrapperException;
      lastWrapperException = null;
      throw e;
    }
  }
  
  /**
   * Fills the client or GWT wrapper template and merges it with the existing file. With clip it
   * then stores the hand-kept parts; without clip it applies any previously stored parts. Finally
   * it writes the result.
   */
  protected void generateAssociationWrapperForUserTypedField(Field field, boolean clip, boolean clientTrueGwtFalse) throws IOException {
    String wrapperName = generateAssociationInTreeWrapperName(field.getName(), field.getContainingType());
    // The GWT template name has .GWT before .txt. #####4 becomes the GWT client package plus a dot
    // for GWT, and nothing for client.
    String wrapper = FileManagement.openResourceFile("XXXXXAssociationWrapper" + (clientTrueGwtFalse ? "" : ".GWT") + ".txt");
    wrapper = wrapper.replaceAll("#####1", wrapperName);
    wrapper = wrapper.replaceAll("#####2", field.getName().toString());
    wrapper = wrapper.replaceAll("#####3", field.getContainingType().getName().toString());
    wrapper = wrapper.replaceFirst("#####4", clientTrueGwtFalse ? "" : GeneratorConstants.getGwtClientPackage(model.getName()) + "." );
    // GWT only: #####5 becomes the client abstract name of the field's type before the observer
    // adapter, and #####6 an import line for that name from the GWT view package.
    if (! clientTrueGwtFalse) {
      NameStructure fieldType = generateAbstractName(field.getOriginalTypeBeforeObserverAdapter().getDefinition(), false);
      wrapper = wrapper.replaceAll("#####5", fieldType.getLongName());
      wrapper = wrapper.replaceAll("#####6", "import " + GeneratorConstants.getGwtViewViewPackageName(model.getName()) +  "." + fieldType.getLongName() + ";");
    }
    File targetPackage = clientTrueGwtFalse ? FileManagement.getViewObjectsPackage() : FileManagement.getGWTClientViewObjectsPackage(model.getName());
    File target = new File(targetPackage.getPath() + File.separator + wrapperName + ".java");
    // An existing wrapper contributes its protected part first and then its import block.
    if (target.exists()) { 
      String old = FileManagement.openFile(target);
      wrapper = FileManagement.replace(old, wrapper, getProtectedPartBegin(), getProtectedPartEnd());
      wrapper = FileManagement.replace(old, wrapper, getEmptyOnly(), getAdditionalImportEnd());
    }
    // With clip, the import block and the protected part of the merged wrapper are stored for this
    // field. Without clip, stored versions that are non-empty are applied after the merge with the
    // existing file.
    if (clip) {
      FileManagement.saveWrapperImport(field, wrapper, getAdditionalImportEnd());
      FileManagement.saveWrapperProtected(field, wrapper, getProtectedPartBegin(), getProtectedPartEnd());
    }
    else {
      String oldImport = FileManagement.tryOpenWrapperImport(field);
      if (! oldImport.equals("")) {
        wrapper = FileManagement.replaceFromStartTo(wrapper, getAdditionalImportEnd(), oldImport);
      }
      
      String oldProtected = FileManagement.tryOpenWrapperProtected(field);
      if (! oldProtected.equals("")) {
        wrapper = FileManagement.replace(oldProtected, wrapper, getProtectedPartBegin(), getProtectedPartEnd(), true);
      }
    }
    FileManagement.saveFile(target, wrapper, false);
  }
  
}
