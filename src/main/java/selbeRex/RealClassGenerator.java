/*
 * Generates the Java source text of one model class in one of three variants, chosen by the int
 * passed to generate: a persistent server class, a client view class or a GWT view class. generate
 * sets the mode flags and then writes the package, the imports, the class header and a fixed
 * sequence of member sections. Which sections appear depends on the mode and on the class's
 * properties, such as exception, abstract, singleton, root, decorator or command. All text goes
 * into the buffer inherited from Printer through append, newline and the tab calls. Several
 * anonymous visitors over field type references read the shared currentField slot, and helper
 * generators either receive this instance or return strings that are appended.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.IOException;
import java.util.Iterator;

import model.ClassReference;
import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerType;
import model.IntegerTypeReference;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.Server;
import model.StringTypeReference;
import model.StringTypeRestriction;
import model.SystemType;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.operation.Operation;

/**
 * Holds the per-class state for one generation run: the model class, the model, option flags from
 * the constructor, and mode flags that only generate sets.
 */
public class RealClassGenerator extends Printer implements TreeModelGeneratorClient{

	/**
	 * Builds the name under which every create method is declared and called. generateCreateHead
	 * and generateStandardCreate both use it, so the generated forwarding call matches the
	 * declaration.
	 */
	public static NameStructure generateCreateName(NameStructure className){
		return CreateName.concat(className);
	}
	
	private static final NameStructure CreateName = new NameStructure("create");
	/**
	 * Parameter names that appear both in the generated toHashtable signature and in its depth and
	 * essential-level test, so the two stay in step.
	 */
	protected static final String DepthParameterName = "depth";
	protected static final String EssentialLevelParameterName = "essentialLevel";	
	private static final String CreatePrefixName = "create$Prefix";
	
	protected model.Class clss;
	/**
	 * The mode passed to generate (Server, Client or GWT). It is forwarded unchanged to helper
	 * generators and to qualified-name and RPC-constant lookups.
	 */
	private int server1client2gwt3;
	/**
	 * True only in Server mode; most sections of generate and the parameter builders branch on it.
	 * serviceNewActualParameters also overwrites it.
	 */
	protected boolean forPersistence;
	protected boolean client;
	protected boolean gwt;
	private boolean forDebug;
	private boolean fake;
	private boolean test;
	private boolean useIconVisitor;
	protected boolean clip;
	protected Model theModel;
	/**
	 * Shared slot for the field currently being visited. Loops assign it before calling accept,
	 * and the anonymous visitors read it back instead of capturing the loop variable.
	 */
	private Field currentField; //TODO: eliminate
	
	/**
	 * Mode values that generate compares against to set forPersistence, client and gwt. Any other
	 * value leaves all three flags false.
	 */
	public static final int Server = 1;
	public static final int Client = 2;
	public static final int GWT = 3;
	
	/**
	 * Stores only the model and the option flags. The mode-dependent flags stay false until
	 * generate runs.
	 */
	protected RealClassGenerator(model.Class clss, Model theModel, boolean fake, boolean forDebug, boolean test, boolean useIconVisitor){
		this.clss = clss;
		this.theModel = theModel;
		this.forDebug = forDebug;
		this.fake = fake;
		this.test = test;
		this.useIconVisitor = useIconVisitor;
	}
	
	protected boolean isClip(){
		return this.clip;
	}
	
	/**
	 * These public overrides only delegate to Printer. They let collaborators that receive this
	 * instance, such as StandardProxiGenerator.generateDecoratorEquals and the accept generators,
	 * write into the same output buffer.
	 */
	public void append(String string) {
		super.append(string);
	}

	public void pushStandardTab() {
		super.pushStandardTab();
	}

	public model.Class getClss() {
		return clss;
	}

	public void popTab() {
		super.popTab();
	}

	public void newline() {
		super.newline();
	}

	public void pushStandardTabAndNewline() {
		super.pushStandardTabAndNewline();
	}

	/**
	 * Produces the whole class text in one pass and returns the accumulated buffer. The sections
	 * are appended strictly in the order written here, so moving a call moves that section in the
	 * generated file.
	 */
	protected String generate(int server1client2gwt3) {
		this.server1client2gwt3 = server1client2gwt3;
		this.forPersistence = (server1client2gwt3 == RealClassGenerator.Server);
		this.client = (server1client2gwt3 == RealClassGenerator.Client);
		this.gwt = (server1client2gwt3 == RealClassGenerator.GWT);
		// Emits the package and import lines, then the AdditionalImportEndNew marker, which
		// separates the generated imports from the class body.
		newline();
		generatePackageDeclaration();
		newline();
		newline();
		generateImports();
		newline();
		newline();
		append(JavaTypesGenerator.AdditionalImportEndNew);
		newline();
		newline();
		// Exception classes get a serial warning suppression because they extend an exception
		// type.
		if(clss.isException()){
			append("@SuppressWarnings(\"serial\")");
			newline();
		}
		append("public ");
		if(clss.isAbstract()){
			append("abstract ");
		}
		append("class " + clss.getName());
		generateInheritance();
		generateImplements();
		append("{");
		pushStandardTabAndNewline();
		newline();
		// Only concrete exceptions in the view modes get the static fromHashtable factory that
		// rebuilds them from a received hashtable.
		if(clss.isException() && !clss.isAbstract() && !forPersistence){
			generateFromHashtable();
		}
		if(this.forPersistence){
			// Singletons get only the lazy static getter, and no getById or create methods.
			// Non-singleton classes get getById and, when concrete and not exceptions, the create
			// family.
			if(clss.isSingleton()){
				generateTheSingletonGetter();				
			} else{
				// getById is emitted once, on the root of a non-exception, non-decorator
				// hierarchy, and it covers subclasses through the createProxi lookup by class id.
				if(clss.isRootClass() && !clss.isException() && !clss.isDecorator()){
					generateGetClass();
				}						
				newline();
				if(!clss.isAbstract() && !clss.isException()){
					generateCreates();
				}				
			}
			// Internal classes get no toHashtable, so their instances are not serialised through
			// this path.
			if(!clss.isInternal()){
				generateToHashtable();				
			}
		}
		if(forPersistence){		
			generateSearchOperations();
		}	
		// provideCopy is skipped for exceptions and for classes of the transaction or meta system.
		if(this.forPersistence && !clss.isException() && !clss.belongsToTransactionOrMetaSystem()){
			generateTransactionHandling();			
		}
		if(forPersistence){
			generateHasEssentialMethod();
		}
		// Root server classes declare the exception slots and the changed flag once, and
		// subclasses inherit them.
		if(forPersistence && clss.isServer() && clss.isRootClass()){
			this.append("protected " + GeneratorConstants.PersistenceExceptionName + " " + 
			            ModelConstants.ServerExceptionFieldName + " = null;");
			newline();
			this.append("protected " + GeneratorConstants.getCompleteUserExceptionName(this.forPersistence) + " " +
		                ModelConstants.ServerUserExceptionFieldName + " = null;");
			newline();
			this.append("protected boolean changed = false;");
			newline();
			newline();
		}
		// Server mode also declares the private inverse fields after the regular ones.
		generateFields(server1client2gwt3);
		if(forPersistence){
			generatePrivateFields();
		}
		newline();
		if(forPersistence && clss.isCommand()){
			this.append("private " + GeneratorConstants.getCompleteUserExceptionName(this.forPersistence) + " " + ModelConstants.CommandExceptionName + " = null;");
			newline();
			newline();
		}
		// The constructor is always emitted. The class-id getters are emitted on the server for
		// every class, and in the view modes only for concrete non-exceptions.
		generateConstructor();
		if(forPersistence || (!clss.isAbstract() && !clss.isException())){
			generateClassGetter();
		}
		if(forPersistence && !clss.isException()){
			generateStore();
		}
		// Decorators get an equals based on the decoratee. On the server they also get
		// createProxiInformation, which carries the decoratee's ids.
		if(clss.isDecorator()){
			StandardProxiGenerator.generateDecoratorEquals(forPersistence, this, clss);
			if(forPersistence){
				generateCreateProxiInformation();
			}
		}
		generateSetterGetter();
		if(forPersistence && clss.hasCoveredClasses()){
			generateDeleteMeMethod();
		}
		newline();
		// Accept methods and getLeafInfo exist only on concrete classes. Abstract exceptions
		// instead get the abstract accept operations.
		if(!clss.isAbstract()){
			generateAcceptMethods();			
			if(forPersistence){
				generateGetLeafInfoOperation();
			} 
		}
		if(clss.isAbstract() && clss.isException()){
			this.generateAcceptAbstractExceptionOperations();
		}
		newline();
		if(forPersistence){
			generateOperations();
		}
		// View-only sections for non-exceptions: proxy resolution, sorting, tree model, table
		// model (client only), connect (server classes), transient-field check and setIcon (client
		// only).
		if(!forPersistence && !clss.isException()){
			generateResolveProxies();
			generateSortSetValuedFields();
			generateTreeModelOperations();
			if(client){
				//Generate TableModelConstants here
				generateTableModelConstantsAndOperations();				
			}
			if(clss.isServer()){
				generateConnectOperation();
			}
			if(!clss.isAbstract()){
				StandardProxiGenerator.generateHasTransientFields(this, clss);
			}
			if(client){
				generateSetIconMethod();
			}
		} 
		// Sort helper methods are generated in both view modes, including for exceptions that have
		// sorted many-valued fields.
		if(!forPersistence){
			generateSorter();
		}
		if(gwt){
			this.generateGetTheObjectOperation();
		}
		// Closes the class body opened after the implements clause and returns everything appended
		// since the buffer began.
		popTab();
		newline();
		append("}");
		newline();
		return result.toString();
	}		
	
	private void generateGetTheObjectOperation() {
		new GetTheGWTObjectOperationClassGenerator(this.clss, this, this.theModel.getName()).generate();
		
	}

	/**
	 * Server mode uses the class's complete package name. The view modes use the client or GWT
	 * view package, plus a ViewObjectsPackageName suffix for non-exceptions only; the parentheses
	 * keep that suffix off the server branch.
	 */
	private void generatePackageDeclaration() {
		this.append("package " + (forPersistence ? 
			             GeneratorConstants.calculateCompletePackageName(clss, true) :
			             (client ? 
			            	GeneratorConstants.ViewPackageName :
			            	GeneratorConstants.getGwtViewViewPackageName(this.theModel.getName())
			            ) +
			             (clss.isException() ? "" : "." + GeneratorConstants.ViewObjectsPackageName)) + ";");
	}

	/**
	 * Server classes import the persistence package, and transaction or meta classes also import
	 * the model package. View non-exceptions import their own view package, and view exceptions
	 * import the view-objects package only when they have direct object-valued fields.
	 */
	private void generateImports() {
		if(this.forPersistence){  
		   this.append("import " + GeneratorConstants.PersistencePackageName + ".*;");
		   if(clss.belongsToTransactionOrMetaSystem()){
			   newline();
			   this.append("import " + GeneratorConstants.ModelPackageName + ".*;");					   
		   }
		} else{
			if(!clss.isException()){
				this.append("import " + (client ? GeneratorConstants.ViewPackageName : GeneratorConstants.getGwtViewViewPackageName(this.theModel.getName())) + ".*;");
			} else if(clss.hasDirectObjectValuedFields(true)){
				this.append("import " + (client?GeneratorConstants.ViewPackageName + "." + GeneratorConstants.ViewObjectsPackageName : 
					                              GeneratorConstants.getGwtViewObjectsPackageName(this.theModel.getName())) + ".*;");					
			}
		}
		newline();
		// View server classes and concrete view exceptions import the client package. In Client
		// mode the package name is the literal viewClient, and in GWT mode it is derived from the
		// model name.
		if(((clss.isServer() || (clss.isException() && !clss.isAbstract())) && !forPersistence)){
			this.append("import " + (this.client ? "viewClient" : GeneratorConstants.getGwtViewClientPackageName(this.theModel.getName())) + ".*;");
			newline();
		}
		// Server classes that have accepts and belong to a part need the model's user exception
		// type.
		if(forPersistence && clss.hasAccepts(false) && clss.getPart() != null){
			this.append("import " + GeneratorConstants.ModelPackageName + "." + GeneratorConstants.UserExceptionName + ";");
			newline();
		}		
		// Any class that has accepts imports the visitor package of its mode.
		if(clss.hasAccepts(false)){
			this.append("import " + (this.forPersistence ? GeneratorConstants.ModelVisitorPackageName : 
				                          (this.client ? 
				                        	GeneratorConstants.ViewVisitorPackageName : 
				                        	GeneratorConstants.getGwtViewVisitorPackageName(this.theModel.getName())
				                          )) + ".*;");
			newline();
		}	
		// GWT classes import the model's shared package, followed by an extra blank line.
		if(gwt){
			this.append("import " + GeneratorConstants.getGwtSharedPackage(this.theModel.getName()) + ".*;");				
			newline();
			newline();
		}
	}
	
	/**
	 * Emits store(). Singletons get only a comment line. Other classes return early unless the
	 * delayed-persistence test holds, then (if concrete) insert their own delayed row, call
	 * super.store(), and finally store each non-transient referenced object.
	 */
	private void generateStore() {
		this.append("public void " + ModelConstants.StoreOperationName + "() throws " + GeneratorConstants.PersistenceExceptionName + " {");
		this.pushStandardTabAndNewline();
		if(clss.isSingleton()){
			this.append("// Singletons cannot be delayed!");
		} else{
			// In the generated code, store does nothing for an object whose delayed-persistence
			// test is false.
			this.append("if(!this." + ModelConstants.DelayedPersistenceTestName + "()) return;");
			newline();
			// Only concrete classes emit the facade new call. Its class-id guard keeps a
			// superclass's store from inserting rows for subclass instances.
			if(!clss.isAbstract()){
				this.generateDelayedNewInStore();
				newline();
			}
			// super.store() comes after this class's insert and before the referenced objects are
			// stored.
			this.append("super.store();");
			newline();
			this.generateRecursiveStores();
		}		
		popTab();
		newline();
		this.append("}");
		newline();
		newline();
	}

	/**
	 * Walks the fields from getTheFields(true) and skips transient ones, which are not stored
	 * recursively.
	 */
	private void generateRecursiveStores() {
		Iterator<Field> fields = clss.getTheFields(true).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(!current.isTransient()){
				this.generateRecursiveStores(current);
			}
		}		
	}

	/**
	 * Dispatches on the field's type. Base types emit nothing. Single references and observe-many
	 * references emit a null-guarded store plus a facade setter call, and many and map references
	 * emit a store on the collection returned by the getter.
	 */
	private void generateRecursiveStores(Field field) {
		field.getType().accept(new TypeReferenceVisitor(){

			public void handleTimeStampTypeReference(
					TimeStampTypeReference reference) {
				// Do nothing				
			}

			public void handleTextTypeReference(TextTypeReference reference) {
				// Do nothing			
			}

			public void handleStringTypeReference(
					StringTypeReference stringTypeReference) {
				//Do nothing				
			}

			public void handleIntegerTypeReference(
					IntegerTypeReference integerTypeReference) {
				// Do nothing				
			}

			public void handleFractionTypeReference(
					FractionTypeReference fractionTypeReference) {
				// Do nothing
				
			}

			public void handleDateTypeReference(DateTypeReference reference) {
				// Do nothing 				
			}

			// A single user-typed reference is stored through handleAtMostOneUserType.
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				handleAtMostOneUserType();				
			}					

			// Observer fields are accessed through their long name because they have no getter;
			// other fields are accessed through getter name plus "()". The same access string
			// serves the guard, the store call and the facade argument.
			private void handleAtMostOneUserType(){
				boolean observerField = field.isObserver();
				String fieldGetter = observerField ? field.getName().getLongName() : GetterSetterGenerator.generateGetterName(field.getName()) + "()";
				// A this-field is guarded by comparing against getThis() rather than null, so the
				// object never stores itself through this field.
				if(field.isThis()){
					RealClassGenerator.this.append("if(!this.equals(this.getThis())){");
				} else{
					RealClassGenerator.this.append("if(this." + fieldGetter + " != null){");
				}
				RealClassGenerator.this.pushStandardTabAndNewline();
				RealClassGenerator.this.append("this." + fieldGetter + "." + ModelConstants.StoreOperationName + "();");
				RealClassGenerator.this.newline();
				String decorateeCast = "";
				// Decorator fields are cast to the abstract name of the field type's definition
				// before being passed to the facade setter.
				if(field.isDecorator()){
					decorateeCast = "(" + JavaTypesGenerator.generateAbstractName(field.getType().getDefinition(), RealClassGenerator.this.forPersistence) + ")";
				}
				// The facade setter call, using this object's id and the field value, is emitted
				// only for non-exception classes and non-transient fields.
				if(!RealClassGenerator.this.clss.isException() && !field.isTransient()){
					RealClassGenerator.this.append("ConnectionHandler.getTheConnectionHandler().the" + OraclePackageGenerator.generateFacadeName(RealClassGenerator.this.clss.getName()) + "." +
							OraclePackageGenerator.generateSetterName(field.getName()) + "(this.getId(), " +
							decorateeCast + fieldGetter + ");");
				}
				RealClassGenerator.this.popTab();
				RealClassGenerator.this.newline();
				RealClassGenerator.this.append("}");
				RealClassGenerator.this.newline();
			}
			
			// Many-valued and map fields store through the collection returned by the getter, with
			// no null guard.
			private void handleManyUserType(){
				RealClassGenerator.this.append("this." + GetterSetterGenerator.generateGetterName(field.getName()) + "()." + ModelConstants.StoreOperationName + "();");
				RealClassGenerator.this.newline();
			}
			
			public void handleUserTypeReferenceMap(
					UserTypeReferenceMap map) {
				handleManyUserType();
				
			}
			
			public void handleUserTypeReferenceMany(
					UserTypeReferenceMany userReferenceTypeMany) {
				handleManyUserType();				
			}

			// Observe-many fields are handled like a single reference, with a null-guarded store
			// of the observed value.
			public void handleObserveManyReference(
					ObserveManyReference reference) {
				handleAtMostOneUserType();
			}			
		});		
	}

	/**
	 * Emits an unbraced if that compares getClassId() with this class's number, followed by the
	 * facade new call. Because each generated class's getClassId returns its own number, a
	 * subclass instance passing through a superclass's store skips that superclass's insert.
	 */
	private void generateDelayedNewInStore() {
		this.append("if (this.getClassId() == " + clss.getNo() + ") ");
		this.append("ConnectionHandler");
		this.append(".getTheConnectionHandler()");
		this.append(".the" + OraclePackageGenerator.generateFacadeName(clss.getName()));
		this.pushStandardTabAndNewline();
		this.append("." + OraclePackageGenerator.generateNewName(clss.getName()) + "(");
		this.generateCreateActualParameters(clss, false);
		// generateCreateActualParameters leaves a trailing comma after each base-type argument, so
		// appending the id closes the list without any character being removed.
		this.append("this.getId()");
		this.append(");");
		popTab();
		
	}

	/**
	 * Emits getLeafInfo(), which returns 1 as soon as any viewable reference holds something and 0
	 * otherwise. Base-type fields never make an object a non-leaf.
	 */
	private void generateGetLeafInfoOperation() {
		this.append("public int getLeafInfo() throws " + GeneratorConstants.PersistenceExceptionName + "{");
		this.pushStandardTab();
		this.generateGetLeafInfoReturnValue();
		this.newline();
		this.append("return 0;");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}

	private void generateGetLeafInfoReturnValue() {
		// Fields are ordered by complexity (one, one with skip-view, many, map), so the cheaper
		// checks come first in the generated method. Fields marked noView are ignored.
		Iterator<Field> attributes = clss.getAllAccessibleFields(false).sortByComplexity_One_OneSkip_Many_Map().iterator();
		while(attributes.hasNext()) {
			this.currentField = attributes.next();
			if(!this.currentField.isNoView()){
				this.currentField.getType().accept(new TypeReferenceVisitor(){

					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {
						      //Do nothing				
					}

					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {
						//Do nothing
						
					}

					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {
					    //Do nothing
						
					}

					public void handleUserTypeReference(UserTypeReference userTypeReference) {
						String skipViewHandling = "";
						String value = "this." + generateFieldAccess(RealClassGenerator.this.currentField);
						if(RealClassGenerator.this.currentField.isSkipView()){
							// For a skip-view reference, the generated check also requires the
							// referenced object's own getLeafInfo to be non-zero, so an empty
							// skipped child does not make this object a non-leaf.
							skipViewHandling = " && " + value + ".getTheObject().getLeafInfo() != 0";
						}
						RealClassGenerator.this.newline();
						RealClassGenerator.this.append("if (" + value + " != null" + skipViewHandling + ") return 1;");
					}

					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						RealClassGenerator.this.newline();
						RealClassGenerator.this.append("if (this." + GetterSetterGenerator.generateGetterName(RealClassGenerator.this.currentField.getName()) + "().getLength() > 0) return 1;");
					}

					public void handleObserveManyReference(
							ObserveManyReference reference) {
						RealClassGenerator.this.newline();
						// Observe-many fields test the length of the observed collection. For a
						// map-based observation the length is taken from getValues().
						RealClassGenerator.this.append("if (this." + generateFieldAccess(RealClassGenerator.this.currentField) + 
								".getObservee()" + (reference.getManyReference().isMap() ? ".getValues()" : "") + 
								".getLength() > 0) return 1;");						
					}

					public void handleDateTypeReference(
							DateTypeReference reference) {
						 //Do nothing
						
					}

					public void handleTimeStampTypeReference(
							TimeStampTypeReference reference) {
						 //Do nothing
						
					}

					public void handleTextTypeReference(
							TextTypeReference reference) {
						//Do nothing
						
					}

					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap map) {
						RealClassGenerator.this.newline();
						RealClassGenerator.this.append("if( this." + GetterSetterGenerator.generateGetterName(RealClassGenerator.this.currentField.getName()) + 
								"().getValues().getLength() > 0) return 1;");						
					}						
				});
			}
		}
	}

	/** The server class reads an observer field directly: it has no getter. */
	String generateFieldAccess(Field field) {
		return field.isObserver() ? field.getName().getLongName() : GetterSetterGenerator.generateGetterName(field.getName()) + "()";
	}

	/**
	 * Declares one field per private inverse field. A one-to-one inverse is typed with the
	 * containing type's abstract name, and any other inverse with its search-list name.
	 */
	private void generatePrivateFields() {
		Iterator<Field> privateFields = clss.getPrivateInverseFields().iterator();
		while(privateFields.hasNext()){
			Field current = privateFields.next();
			// The field's name comes from generatePrivateInverseFieldName, called on the field
			// with itself as argument.
			String typeName = current.isOneToOne() ? JavaTypesGenerator.generateAbstractName(current.getContainingType(), true).getLongName() :
				                JavaTypesGenerator.generateSearchListName(current.getContainingType()).getLongName();
			this.append(typeName + " " + current.generatePrivateInverseFieldName(current) + ";");
			newline();
		}		
	}

	/**
	 * Decorators on the server return a proxy representation built from their own class id, id,
	 * icon info, leaf info and toString, plus the decoratee's class id and id.
	 */
	private void generateCreateProxiInformation() {
		String RPCConstantsAndServicesNameQualified = GeneratorConstants.getRPCConstantsAndServicesNameQualified(this.theModel.getName(), this.server1client2gwt3);
		this.append("public String createProxiInformation()throws " + GeneratorConstants.PersistenceExceptionNameQualified + "{");
		this.pushStandardTabAndNewline();
		this.append("return " + RPCConstantsAndServicesNameQualified + 
				".createProxiRepresentation(this.getClassId(), " +
				"this.getId(), " +
				"this.getIconInfo(), " +
				"this.getLeafInfo(), " +
				"this.toString(), " +
				"this.getDecoratee().getClassId(), " +
				"this.getDecoratee().getId()" +
				");");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	/**
	 * Emits delete$Me: the superclass deletion first, then one delete$Me call per covered class
	 * through the getter of its delegatee.
	 */
	private void generateDeleteMeMethod() {
		this.append("public void delete$Me() throws " + GeneratorConstants.PersistenceExceptionName + "{");
		this.pushStandardTabAndNewline();		
		this.append("super.delete$Me();");
		this.generateDeleteMeForCovereredObjects();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	private void generateDeleteMeForCovereredObjects(){
		Iterator<ClassReference> covered = clss.getCoveredClasses().iterator();
		while(covered.hasNext()){
		     this.generateDeleteMeForCovereredObjects(covered.next());	
		}
	}
	
	private void generateDeleteMeForCovereredObjects(ClassReference clss){
		this.newline();
		this.append("this." + GetterSetterGenerator.generateGetterName(ModelConstants.generateDelegateeName(clss.getDefinition())) + "()" + "." + "delete$Me" + "();");
	}

	/**
	 * The generated hasEssentialFields returns a constant fixed at generation time by
	 * clss.hasEssentialFields().
	 */
	private void generateHasEssentialMethod() {
		this.append("public boolean hasEssentialFields() throws " + GeneratorConstants.PersistenceExceptionName + "{");
		this.pushStandardTabAndNewline();		
		this.append("return " + (clss.hasEssentialFields() ? "true" : "false") + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}

	/**
	 * Emits sortSetValuedFields for the identified user-typed client fields that are not sent as
	 * strings. Only those that are many-valued and sorted produce a statement.
	 */
	private void generateSortSetValuedFields() {
		this.append("public void sortSetValuedFields() throws ModelException {");
		this.pushStandardTabAndNewline();
		Iterator<Field> clientFields = clss.getAllClientFields().iterator();
		while(clientFields.hasNext()){
			Field current = clientFields.next();
			if(current.getType().isUserTypeReferenceAfterIdentifcation() && !current.isClientAsString()){
				generateSortSetValuedFields(current);
			}
		}
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();				
	}
	
	/**
	 * Example: for a sorted many field tags the statement reassigns this.tags to the result of the
	 * field's sort-vector operation applied to this.tags.
	 */
	private void generateSortSetValuedFields(Field field){
		if(field.isClientMany()){
			if(field.isSorted()){
				this.append("this." + field.getName() + 
				      " = this." + Operation.generateSortVectorOperationName(field) + "(this." + field.getName() + ");");
				this.newline();
			}
		}
	}
	
	/**
	 * One sort helper is generated per client field that is both many-valued and sorted.
	 * sortSetValuedFields calls these helpers by the same sort-vector operation name.
	 */
	private void generateSorter(){
		Iterator<Field> fields = clss.getClientFields().iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isClientMany() && current.isSorted()){
				generateSorter(current);
			}
		}		
	}
	
	/**
	 * Fills the sortMethodTemplate.txt resource with the field name, the entry type, the sorter
	 * class name, the sort operation name and the first begin and end mark lines, then appends the
	 * text line by line.
	 */
	private void generateSorter(Field field){
		String template = "";
		try {
			// If the resource cannot be read, the stack trace is printed and the replacements then
			// run on the empty string the template started as.
			template = FileManagement.openResourceFile("sortMethodTemplate.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String fieldName = field.getName().toString();
		// Placeholders #####1 to #####4 may occur several times and all occurrences are replaced;
		// #####5 and #####6 are replaced only at their first occurrence.
		template = template.replaceAll("#####1", fieldName);
		NameStructure vectorEntryTypeName = JavaTypesGenerator.generateAbstractName(field.getType().getDefinition(), false);
		template = template.replaceAll("#####2", vectorEntryTypeName.toString());
		String sorterClassName = JavaTypesGenerator.generateSorterClassName(field);
		template = template.replaceAll("#####3", sorterClassName);
		String sorterOperationName = Operation.generateSortVectorOperationName(field);
		template = template.replaceAll("#####4", sorterOperationName);
		template = template.replaceFirst("#####5", Operation.generateSortVectorMethodBeginMark(field).firstElement());
		template = template.replaceFirst("#####6", Operation.generateSortVectorMethodEndMark(field).firstElement());
		appendLines(template);
	}
	
	/**
	 * Emits resolveProxies(resultTable). For each identified user-typed client field that is not
	 * sent as a string, it swaps proxies for the objects found in resultTable.
	 */
	private void generateResolveProxies() {
		this.append("public void resolveProxies(" + JavaTypesGenerator.HashtableName + JavaTypesGenerator.HashtableGenericStandardType + " resultTable) throws ModelException {");
		this.pushStandardTabAndNewline();
		Iterator<Field> clientFields = clss.getAllClientFields().iterator();
		while(clientFields.hasNext()){
			Field current = clientFields.next();
			if(current.getType().isUserTypeReferenceAfterIdentifcation() && !current.isClientAsString()){
				generateResolveProxies(current);
			}
		}
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();		
	}
	
	/**
	 * Reads the field into a local variable and, if it is non-null, resolves it. Vectors are
	 * delegated to ViewObject.resolveVectorProxies, and a single proxy gets the object stored
	 * under createHashtableKey(classId, id).
	 */
	private void generateResolveProxies(Field field){
		NameStructure fieldName = field.getName();		
		TypeReference reference = field.getClientType();
		SystemType fieldType = reference.getDefinition();
		// Many-valued fields use Vector<?> for the local variable. Single fields use the abstract
		// type name, which is the decorator type for decorator fields.
		if(reference.isClientMany()){
			this.append("java.util.Vector<?>");
		} else{
			if(field.isDecorator()){
				fieldType = field.getDecoratorType().getDefinition();
			}
			this.append(JavaTypesGenerator.generateAbstractName(fieldType, false).toString());
		}
		this.append(" " + fieldName + " = this." + GetterSetterGenerator.generateGetterName(fieldName) + "();");
		this.newline();
		this.append("if (" + fieldName + " != null) {");
		this.pushStandardTabAndNewline();
		if(reference.isClientMany()){
			this.append("ViewObject.resolveVectorProxies(" + fieldName + ", resultTable);");
		} else{
			// The lookup key is built with the same createHashtableKey call that toHashtable uses
			// to register results, so server-side keys and client-side lookups match.
			this.append("((ViewProxi)" + fieldName + ").setObject((ViewObject)resultTable.get(" +
					GeneratorConstants.getRPCConstantsAndServicesNameQualified(this.theModel.getName(), this.server1client2gwt3) + 
					".createHashtableKey(" + fieldName + ".getClassId(), " + fieldName + ".getId())));");		
		}
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();	
	}		
	
	/**
	 * The five table-model members share one row order: getAllAccessibleFields(false) with noView
	 * fields skipped, where each base-typed field is one row.
	 */
	private void generateTableModelConstantsAndOperations(){
		this.generateIndexConstants();
		this.generateGetRowCountOperation();
		this.generateGetValueAtOperation();
		this.generateIsRowEditableOperation();
		this.generateSetValueAtOperation();
	}
	
	/**
	 * Only viewable fields whose client type is a base type get an index method.
	 */
	private void generateIndexConstants(){
		Iterator<Field> attributes = clss.getAllAccessibleFields(false).iterator();
		while(attributes.hasNext()) {
			Field current = attributes.next();
			if(current.getClientType().isBaseTypeReference() && !current.isNoView()){
				this.generateIndexConstant(current);
			}
		}
	}
	
	/**
	 * Each generated xxxIndex() returns 0 plus the rows taken by the fields before it, so the
	 * value is the field's row in the table.
	 */
	private void generateIndexConstant(Field field){
		this.append("public int " + GetterSetterGenerator.generateGetterName(field.getName()) + "Index() throws " + 
		           "ModelException" + " {");
		this.pushStandardTabAndNewline();
		this.append("return 0");
		this.generateIndexResult(field);
		this.append(";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	/**
	 * Adds one term per preceding viewable field and stops at the field itself. Example: with
	 * fields name (string), boss (reference), tags (many) and age (int), the age index is 0 + 1 +
	 * (this.getBoss() == null ? 0 : 1) + this.getTags().size(), using each field's generated
	 * getter.
	 */
	private void generateIndexResult(Field field){
		Iterator<Field> predeccesors = clss.getAllAccessibleFields(false).iterator();
		while(predeccesors.hasNext()){
			Field current = predeccesors.next();
			// The field's own position ends the sum, so its index counts only the fields before
			// it.
			if(current.equals(field)){
				return;
			}
			this.currentField = current;
			if(!current.isNoView()){
				current.getClientType().accept(new TypeReferenceVisitor(){

					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {
						RealClassGenerator.this.append(" + 1");
					}

					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {
						RealClassGenerator.this.append(" + 1");
					}

					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {
						RealClassGenerator.this.append(" + 1");
					}

					public void handleUserTypeReference(
							UserTypeReference userTypeReference) {
						String getter = GetterSetterGenerator.generateGetterName(RealClassGenerator.this.currentField.getName()) + "()";						
						// A single reference adds one row only when it is set, so the index
						// depends on runtime values.
						RealClassGenerator.this.append(" + (this." + getter + " == null ? 0 : 1)");
					}

					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						this.handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
						
					}

					public void handleObserveManyReference(
							ObserveManyReference reference) {
						this.handleUserTypeReferenceManyOrMap(reference.getManyReference());						
					}

					public void handleDateTypeReference(
							DateTypeReference reference) {
						RealClassGenerator.this.append(" + 1");						
					}

					public void handleTimeStampTypeReference(
							TimeStampTypeReference reference) {
						RealClassGenerator.this.append(" + 1");
					}

					public void handleTextTypeReference(
							TextTypeReference reference) {
						RealClassGenerator.this.append(" + 1");
					}

					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap map) {
						handleUserTypeReferenceManyOrMap(map);
						
					}
					
					// Many, map and observe-many fields add as many rows as their current size.
					private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany){
						String getter = GetterSetterGenerator.generateGetterName(RealClassGenerator.this.currentField.getName()) + "()";
						RealClassGenerator.this.append(" + this." + getter + ".size()");
					}						
				});
			}
		}		
	}
	
	/**
	 * Emits setValueAt(newValue, rowIndex). It consumes one row per base-typed viewable field in
	 * table order, and parse errors propagate through the declared throws Exception.
	 */
	private void generateSetValueAtOperation(){
		this.append("public void setValueAt(String newValue, int rowIndex) throws Exception {");
		this.pushStandardTab();
		this.newline();
		this.generateSetValueAtFieldHandling();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	/**
	 * Each matching field emits a block that applies the value and returns when rowIndex is 0, and
	 * otherwise decrements rowIndex. Example: with name (string) then age (int), setValueAt("42",
	 * 1) skips name, reaches 0 at age and calls the age setter with Long.parseLong("42").
	 */
	private void generateSetValueAtFieldHandling(){
		Iterator<Field> fields = clss.getAllAccessibleFields(false).iterator();
		boolean first = true;
		while(fields.hasNext()){
			this.currentField = fields.next();
			if(this.currentField.getClientType().isBaseTypeReference() && !this.currentField.isNoView()){
				if(!first){
					this.newline();
				}
				first = false;
				// Derived fields still occupy a row but cannot be set, so they only decrement
				// rowIndex.
				if(currentField.isDerived()){
					this.append("rowIndex = rowIndex - 1;");
				} else{
					this.currentField.getType().accept(new TypeReferenceVisitor(){
	
								// Opens the rowIndex == 0 block that generateBasetypeSuffix
								// closes; every base-type handler must call both, in that order.
								private void generateBasetypePrefix(){
									RealClassGenerator.this.append("if(rowIndex == 0){");
									RealClassGenerator.this.pushStandardTabAndNewline();
								}							
								
								// Closes the block with a return, then decrements rowIndex so the
								// next field sees its own row as 0.
								private void generateBasetypeSuffix(){
									RealClassGenerator.this.newline();
									RealClassGenerator.this.append("return;");
									RealClassGenerator.this.popTab();
									RealClassGenerator.this.newline();
									RealClassGenerator.this.append("}");
									RealClassGenerator.this.newline();
									RealClassGenerator.this.append("rowIndex = rowIndex - 1;");
								}
	
								public void handleIntegerTypeReference(
										IntegerTypeReference integerTypeReference) {
									this.generateBasetypePrefix();
									// Integer fields are parsed with Long.parseLong. Fractions use
									// the fraction type's static parse operation, and strings and
									// texts are assigned as given.
									RealClassGenerator.this.append("this." + GetterSetterGenerator.generateSetterName(RealClassGenerator.this.currentField.getName()) + "(Long.parseLong(newValue));");
									this.generateBasetypeSuffix();
								}
	
								public void handleFractionTypeReference(
										FractionTypeReference fractionTypeReference) {
									this.generateBasetypePrefix();
									RealClassGenerator.this.append("this." + GetterSetterGenerator.generateSetterName(RealClassGenerator.this.currentField.getName()) + "(" + JavaFacadeGenerator.JavaFraction + "." + ModelConstants.FractionStaticParseOperationName + "(newValue));");
									this.generateBasetypeSuffix();
								}
	
								public void handleStringTypeReference(
										StringTypeReference stringTypeReference) {
									handleStringTypes();										
								}								
								
								public void handleTextTypeReference(
										TextTypeReference reference) {
									handleStringTypes();										
								}						
	
								private void handleStringTypes(){
									this.generateBasetypePrefix();
									RealClassGenerator.this.append("this." + GetterSetterGenerator.generateSetterName(RealClassGenerator.this.currentField.getName()) + "(newValue);");
									this.generateBasetypeSuffix();									
								}
	
								public void handleUserTypeReference(
										UserTypeReference userTypeReference) {
									//Do nothing
								}
	
								public void handleUserTypeReferenceMany(
										UserTypeReferenceMany userReferenceTypeMany) {
									this.handleUserTypeReferenceManyOrMap(userReferenceTypeMany);									
								}
								
								private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany){
									//Do nothing								
								}
	
								public void handleObserveManyReference(
										ObserveManyReference reference) {
									this.handleUserTypeReferenceManyOrMap(reference.getManyReference());
									
								}
	
								public void handleDateTypeReference(
										DateTypeReference reference) {
									this.generateBasetypePrefix();
									// Dates and timestamps are parsed with GWT's DateTimeFormat in
									// GWT mode and with SimpleDateFormat otherwise, using the
									// DATEFORMAT and TIMESTAMPFORMAT constants.
									String formatter = RealClassGenerator.this.gwt ? "com.google.gwt.i18n.client.DateTimeFormat.getFormat" : "new java.text.SimpleDateFormat";
									RealClassGenerator.this.append("this." + GetterSetterGenerator.generateSetterName(RealClassGenerator.this.currentField.getName()) + "(" + formatter + "(DATEFORMAT).parse(newValue));");
									this.generateBasetypeSuffix();
								}
	
								public void handleUserTypeReferenceMap(
										UserTypeReferenceMap map) {
									this.handleUserTypeReferenceManyOrMap(map);
									
								}
	
								public void handleTimeStampTypeReference(
										TimeStampTypeReference reference) {
									this.generateBasetypePrefix();
									String formatter = RealClassGenerator.this.gwt ? "com.google.gwt.i18n.client.DateTimeFormat.getFormat" : "new java.text.SimpleDateFormat";
									RealClassGenerator.this.append("this." + GetterSetterGenerator.generateSetterName(RealClassGenerator.this.currentField.getName()) + "(" + formatter + "(TIMESTAMPFORMAT).parse(newValue));");
									this.generateBasetypeSuffix();
								}						
							});
				}
			}
		}					
	}	

	/**
	 * The generated isRowEditable accepts every index.
	 */
	private void generateIsRowEditableOperation() {
		this.append("public boolean isRowEditable(int index){");
		this.pushStandardTab();
		this.newline();
		this.append("return true;");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();				
	}
	
	/**
	 * Emits getValueAt inside a try whose catch also closes the method. Column 0 walks the fields
	 * returning view names, any other column walks them returning values, and a row beyond the
	 * last field throws ModelException.
	 */
	private void generateGetValueAtOperation (){
		this.append("public Object getValueAt(int rowIndex, int columnIndex){");
		this.pushStandardTab();
		this.newline();
		this.generateStandardTreeAndTableModelTry();
		// The name branch and the value branch iterate the same fields with the same decrement
		// rule, so row n names and values the same field.
		this.append("if(columnIndex == 0){");
		this.pushStandardTab();
		this.generateGenerateGetFieldNameAt();
		this.popTab();
		this.newline();
		this.append("} else {");
		this.pushStandardTab();
		this.generateGenerateGetFieldValueAt();
		this.popTab();
		this.newline();
		this.append("}");		
		this.newline();
		// Reached only when rowIndex exceeds the number of base-typed viewable fields.
		this.append("throw new ModelException(\"Table index out of bounds!\", -1);");
		this.popTab();
		this.newline();
		generateStandardTreeAndTableModelCatch();
		this.newline();
	}	
	
	/**
	 * Emits one row check per base-typed viewable field. Integers are boxed in a Long, dates and
	 * timestamps are formatted by ViewRoot.toString (with the flag false for dates and true for
	 * timestamps), and other values are returned as they are.
	 */
	private void generateGenerateGetFieldValueAt() {
		Iterator<Field> fields = this.clss.getAllAccessibleFields(false).iterator();
		while(fields.hasNext()) {
			this.currentField = fields.next();
			if(!this.currentField.isNoView()){
				this.currentField.getClientType().accept(new TypeReferenceVisitor(){

					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {
						String getter = this.baseTypePrefix();
						// baseTypePrefix starts a new line and returns the getter call;
						// baseTypeSuffix then emits the decrement for the next field.
						RealClassGenerator.this.append("if(rowIndex == 0) return new Long(" + getter + ");");
						this.baseTypeSuffix();
					}

					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {
						String getter = this.baseTypePrefix();
						RealClassGenerator.this.append("if(rowIndex == 0) return this." + getter + ";");
						this.baseTypeSuffix();
					}

					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {
					    handleStringTypes();									
					}						
					
					public void handleTextTypeReference(TextTypeReference reference) {
						handleStringTypes();									
					}						

					private void handleStringTypes(){
						String getter = this.baseTypePrefix();
					    RealClassGenerator.this.append("if(rowIndex == 0) return this." + getter + ";");
					    this.baseTypeSuffix();										
					}

					public void handleUserTypeReference(
							UserTypeReference userTypeReference) {
						//Do nothing						
					}

					private String baseTypePrefix(){
						RealClassGenerator.this.newline();
						return GetterSetterGenerator.generateGetterName(RealClassGenerator.this.currentField.getName()) + "()";
					}

					private void baseTypeSuffix(){
						RealClassGenerator.this.newline();
					    RealClassGenerator.this.append("rowIndex = rowIndex - 1;");											
					}

					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						this.handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					}

					private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany){
						//Do nothing						
					}

					public void handleObserveManyReference(
							ObserveManyReference reference) {
						this.handleUserTypeReferenceManyOrMap(reference.getManyReference());						
					}

					public void handleDateTypeReference(
							DateTypeReference reference) {
						String getter = this.baseTypePrefix();
						// Dates and timestamps share ViewRoot.toString; only the boolean argument
						// tells them apart.
						RealClassGenerator.this.append("if(rowIndex == 0) return ViewRoot.toString(" + getter + ", false );");
						this.baseTypeSuffix();											
					}

					public void handleTimeStampTypeReference(
							TimeStampTypeReference reference) {
						String getter = this.baseTypePrefix();
						RealClassGenerator.this.append("if(rowIndex == 0) return ViewRoot.toString(" + getter + ", true );");
						this.baseTypeSuffix();
					}

					public void handleUserTypeReferenceMap(
							UserTypeReferenceMap map) {
						this.handleUserTypeReferenceManyOrMap(map);						
					}					
				});	   					
			}
		}
	}	

	/**
	 * Emits the column-0 rows, returning each base-typed viewable field's view name. References,
	 * many, map and observe-many fields add no row, in line with the value walk.
	 */
	private void generateGenerateGetFieldNameAt(){
		Iterator<Field> fields = this.clss.getAllAccessibleFields(false).iterator();
		while(fields.hasNext()) {
			this.currentField = fields.next();
			if(!this.currentField.isNoView()){
				this.currentField.getClientType().accept(new TypeReferenceVisitor(){

					public void handleIntegerTypeReference(
							IntegerTypeReference integerTypeReference) {
						this.handleBaseTypeField();
					}

					public void handleFractionTypeReference(
							FractionTypeReference fractionTypeReference) {
						this.handleBaseTypeField();
					}

					public void handleStringTypeReference(
							StringTypeReference stringTypeReference) {
						this.handleBaseTypeField();
						
					}

					public void handleUserTypeReference(
							UserTypeReference userTypeReference) {
						//Do nothing
					}

					private void handleBaseTypeField(){
						RealClassGenerator.this.newline();
						// The view name is inserted between quotes as a string literal in the
						// generated code.
						RealClassGenerator.this.append("if(rowIndex == 0) return \"" + RealClassGenerator.this.currentField.getName().getViewName() + "\";");
						RealClassGenerator.this.newline();
						RealClassGenerator.this.append("rowIndex = rowIndex - 1;");											
					}

					public void handleUserTypeReferenceMany(
							UserTypeReferenceMany userReferenceTypeMany) {
						this.handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					}

					private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany){
						//Do nothing						
					}

					public void handleObserveManyReference(
							ObserveManyReference reference) {
						this.handleUserTypeReferenceManyOrMap(reference.getManyReference());						
					}

					public void handleDateTypeReference(
							DateTypeReference reference) {
						this.handleBaseTypeField();										
					}

					public void handleTimeStampTypeReference(
							TimeStampTypeReference reference) {
						this.handleBaseTypeField();
						
					}

					public void handleTextTypeReference(TextTypeReference reference) {
						this.handleBaseTypeField();
					}

					public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
						this.handleUserTypeReferenceManyOrMap(map);						
					}
					
				});
			}
		}
	}	
	
	/**
	 * Emits getRowCount() as return 0 plus one + 1 term per counted field, each term on its own
	 * line.
	 */
	private void generateGetRowCountOperation(){
		this.append("public int getRowCount(){");
		this.pushStandardTab();
		this.newline();
		this.append("return 0 ");
		this.pushStandardTab();
		this.generateGetRowCountReturnValue();
		this.append(";");
		this.popTab();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	private void generateGetRowCountReturnValue() {
		// Counts one row per base-typed field of getAllAccessibleViewFields; references, many, map
		// and observe-many fields add nothing. Example: three base-typed fields give return 0 + 1
		// + 1 + 1.
		Iterator<Field> attributes = clss.getAllAccessibleViewFields().iterator();
		while(attributes.hasNext()) {
			this.currentField = attributes.next();
			this.currentField.getClientType().accept(new TypeReferenceVisitor(){

				public void handleIntegerTypeReference(
						IntegerTypeReference integerTypeReference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");					
				}

				public void handleFractionTypeReference(
						FractionTypeReference fractionTypeReference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");
					
				}

				public void handleStringTypeReference(
						StringTypeReference stringTypeReference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");
				}

				public void handleUserTypeReference(
						UserTypeReference userTypeReference) {
					//Do nothing					
					
				}

				public void handleUserTypeReferenceMany(
						UserTypeReferenceMany userReferenceTypeMany) {
					this.handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
					
				}

				private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany){
					//Do nothing					
				}				
				
				public void handleObserveManyReference(
						ObserveManyReference reference) {
					this.handleUserTypeReferenceManyOrMap(reference.getManyReference());
					
				}

				public void handleDateTypeReference(
						DateTypeReference reference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");					
				}

				public void handleTimeStampTypeReference(
						TimeStampTypeReference reference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");
				}

				public void handleTextTypeReference(TextTypeReference reference) {
					RealClassGenerator.this.newline();
					RealClassGenerator.this.append("+ 1");
				}

				public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
					this.handleUserTypeReferenceManyOrMap(map);					
				}				
				
			});
		}				
	}	
	
	/**
	 * Abstract classes declare provideCopy abstract and end it with a semicolon. Concrete classes
	 * get a body.
	 */
	private void generateTransactionHandling(){
		this.append("public " + (clss.isAbstract() ? "abstract " : "") + 
				            clss.getName() + " ");
		this.append("provideCopy" + "()" + " throws " + GeneratorConstants.PersistenceExceptionName + 
						    (clss.isAbstract() ? ";" : "{"));		
		if(!clss.isAbstract()){
			this.pushStandardTabAndNewline();
			this.generateRealTransactionHandling();
			this.popTab();
			this.newline();
			this.append("}");			
		}
		this.newline();
		this.newline();
	}
	
	
	/**
	 * The copy is built with the constructor from the single-valued non-transient fields and this
	 * object's id. Transient values are copied next, then the to-many collections in fake mode,
	 * and finally completeCopy is called unless the class is internal or a concrete shadow for
	 * delegation.
	 */
	private void generateRealTransactionHandling(){
		this.append(clss.getName() + " result = this;");
		this.newline();
		this.append("result = new " + clss.getName() + "(");
		// The current position is pushed so that parameters on later lines line up under the
		// opening parenthesis; the matching popTab follows the closing parenthesis.
		this.pushCurrentPosition();		
		this.generateTransactionHandlingActualParameters();
		// Each parameter from generateTransactionHandlingActualParameters ends with a comma, so
		// the id argument closes the list.
		this.append("this.getId());");
		this.popTab();
		this.newline();
		this.generateTransientAttributeCopies();
		if(this.fake){
			this.generateFakeToManyCopies();
		}
		// The completeCopy call is written without a newline; the newline before return result
		// follows it.
		if(!this.clss.isInternal() && !this.clss.isConcreteShadowForDelegation()){
			this.append("this." + ModelConstants.CompleteCopyOperationName + "(" + 
					        "result);");
		}
		this.newline();
		this.append("return result;");
	}

	/**
	 * Only transient, non-derived fields are copied here, because the constructor call omits
	 * transient fields.
	 */
	private void generateTransientAttributeCopies() {
		Iterator<Field> allFields = this.clss.getAllTheFields().iterator();
		while(allFields.hasNext()){
			Field current = allFields.next();
			if(current.isTransient() && !current.isDerived()){
				new TransientAttributeDuplicator(current).generate();
			}			
		}
	}
	
	/**
	 * Visitor that emits one copy statement per transient field: a plain assignment for base types
	 * and single references, and copy(result) on the collection for many and map fields.
	 */
	private class TransientAttributeDuplicator implements TypeReferenceVisitor{

		private Field field;
		
		public TransientAttributeDuplicator(Field field){
			this.field = field;
		}
		
		public void generate() {
			field.getType().accept(this);		
		}
		
		public void handleObserveManyReference(ObserveManyReference reference) {
			//Observe is inverse and therefore cannot be transient
		}

		public void handleUserTypeReference(UserTypeReference userTypeReference) {
			this.standardHandling();
		}

		/**
		 * Many and map collections are copied by calling copy(result) on them rather than by
		 * sharing the reference.
		 */
		public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
			RealClassGenerator.this.append("result." + this.field.getName() + " = this." + this.field.getName() + ".copy(result);");
			RealClassGenerator.this.newline();
		}

		public void handleDateTypeReference(DateTypeReference reference) {
			this.standardHandling();
		}		
		
		public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
			this.standardHandling();
		}

		public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
			this.standardHandling();
		}

		public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
			this.standardHandling();
		}

		public void handleStringTypeReference(StringTypeReference stringTypeReference) {
			this.standardHandling();
		}
		
		/**
		 * Assigns the field directly, e.g. result.count = this.count.
		 */
		private void standardHandling() {
			RealClassGenerator.this.append("result." + this.field.getName() + " = this." + this.field.getName() + ";");
			RealClassGenerator.this.newline();
		}

		public void handleTextTypeReference(TextTypeReference reference) {
			this.standardHandling();		
		}

		public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
			RealClassGenerator.this.append("result." + this.field.getName() + " = this." + this.field.getName() + ".copy(result);");
			RealClassGenerator.this.newline();
		}		

	}

	/**
	 * In fake mode every non-derived field is offered to the visitor, but only many and map fields
	 * produce a statement.
	 */
	private void generateFakeToManyCopies() {
		Iterator<Field> allFields = this.clss.getAllTheFields().iterator();
		while(allFields.hasNext()){
			Field current = allFields.next();
			if(!current.isDerived()){ 
				new FakeToManyCopiesGenerator(current).generate();
			}			
		}
		
	}
	
	/**
	 * Visitor that emits copy(result) statements for many and map fields and nothing for any other
	 * type.
	 */
	private class FakeToManyCopiesGenerator implements TypeReferenceVisitor{

		private final Field field;
		
		public FakeToManyCopiesGenerator(Field field){
			this.field = field;
		}
		
		public void generate() {
			field.getType().accept(this);		
		}
		
		public void handleObserveManyReference(ObserveManyReference reference) {
			//Observe is inverse and therefore cannot have fake copies
		}

		public void handleUserTypeReference(UserTypeReference userTypeReference) {
			//Cannot contain fake copies
		}

		public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
			this.handleMapsAndCollections();
		}
		
		private void handleMapsAndCollections() {
			RealClassGenerator.this.append("result." + this.field.getName() + " = this." + this.field.getName() + ".copy(result);");
			RealClassGenerator.this.newline();
		}

		public void handleDateTypeReference(DateTypeReference reference) {
			//Cannot contain fake copies
		}		
		
		public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
			//Cannot contain fake copies
		}

		public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
			//Cannot contain fake copies
		}

		public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
			//Cannot contain fake copies
		}

		public void handleStringTypeReference(StringTypeReference stringTypeReference) {
			//Cannot contain fake copies
		}

		public void handleTextTypeReference(TextTypeReference reference) {
			//Cannot contain fake copies
		}	

		public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
			this.handleMapsAndCollections();			
		}		

	}
	
	/**
	 * Lists the provideCopy constructor arguments as this.field followed by a comma, one per line,
	 * for fields that are neither map nor many and not transient.
	 */
	private void generateTransactionHandlingActualParameters(){
		Iterator<Field> fields = clss.getAllTheFields().iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isNotMapOrMany() && !current.isTransient()) {
			    // A specialization root field is cast to the abstract name of the type it is
			    // specialized to in this class.
			    if(current.isSpecializationRoot()){
			    	this.append("(" + JavaTypesGenerator.generateAbstractName(current.getTypeForSpecializedField(this.clss), this.forPersistence) + ")");
			    }			    	
			    String fieldAccess = current.getName().toString();
			    this.append("this." + fieldAccess + ", ");
			    this.newline();
			}
		} 
	}		
	
	/**
	 * Tree-model members are generated by TreeModelGenerator, which writes through this instance
	 * as its client.
	 */
	private void generateTreeModelOperations(){
		new TreeModelGenerator(this, this.theModel.getName()).generate(this.client, false);
	}
	
	private void generateStandardTreeAndTableModelTry(){
		this.append("try {");
		this.pushStandardTab();
		this.newline();
	}
	
	/**
	 * Closes the catch block and then the enclosing method, so generateGetValueAtOperation never
	 * writes the method's closing brace itself.
	 */
	private void generateStandardTreeAndTableModelCatch(){
		this.append("} catch (ModelException e){");
		this.pushStandardTab();
		this.newline();
		this.append(TreeAndTableModelConstants.TreeModelOperationBody5());
		this.popTab();
		this.newline();
		this.append("}");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}		

	/**
	 * Called only when clss.isServer() holds, so the cast to Server matches the class.
	 */
	private void generateConnectOperation(){
		Server server = (Server)clss;
		this.append(Operation.generateConnectOperationHead(server, client));
		this.append("{");
		this.pushStandardTabAndNewline();
		this.append(Operation.generateConnectOperationBody(server, client)); 
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();
	}

	/**
	 * One static search method is emitted per indexed own reachable field.
	 */
	private void generateSearchOperations(){
		Iterator<Field> fields = clss.getOwnReachableFields(true, false).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isIndexed()){
				this.generateSearchOperation(current);
			}
		}
	}
	
	/**
	 * Emits a static method that takes the indexed value (and optionally a secondary field value)
	 * and returns the facade's indexed-getter result as the class's search list.
	 */
	private void generateSearchOperation(Field field){
		NameStructure fieldName = field.getName();
		String secondaryFieldName = "";
		String secondaryFieldApplication = "";
		// Name slot 4 of the field's modifier, when present, names a secondary field. Its name is
		// appended to the facade call's argument list.
		if(field.getModifier().hasName(4)){
			secondaryFieldName = field.getModifier().getName(4).getLongName();
			secondaryFieldApplication = ", " + secondaryFieldName;
		}
		String secondaryFieldTypeAndName = "";
		if(!secondaryFieldName.equals("")){
			// The secondary field's type is looked up among all reachable fields by that name and
			// added to the signature. Example: indexed field name with secondary owner gives
			// parameters (name, owner) in both the signature and the facade call.
			NameStructure secondaryFieldTypeName = new JavaTypeGenerator(this.clss.getAllReachableFields(true, false).get(secondaryFieldName).getType()).generate(true);
			secondaryFieldTypeAndName = ", " + secondaryFieldTypeName + " " + secondaryFieldName; 
		}		
		this.append("public static " + JavaTypesGenerator.generateSearchListName(clss) + " " +
				    OraclePackageGenerator.generateIndexedGetterName(clss.getName(), field.getName()) + 
		            "(" + 
		             new JavaTypeGenerator(field.getType()).generate(true) + " " + fieldName +
		             secondaryFieldTypeAndName + ")" + 
		           " throws " + GeneratorConstants.PersistenceExceptionName + "{"
		   		);
		this.pushStandardTabAndNewline();
		this.append("return ");
		this.append("ConnectionHandler");
		this.append(".getTheConnectionHandler()");
		this.append(".the" + OraclePackageGenerator.generateFacadeName(clss.getName()));
		this.pushStandardTabAndNewline();
		this.append("." + OraclePackageGenerator.generateIndexedGetterName(clss.getName(), field.getName()) +
				"(" + fieldName + secondaryFieldApplication + ");");
		this.popTab();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();		
	}	

	/**
	 * Emits a static factory that rebuilds this class from a hashtable: it reads the message for
	 * exceptions, reads every inherited and own client field, then calls the constructor.
	 */
	protected void generateFromHashtable(){
		this.append("public static " + clss.getName() + " " +
				    "fromHashtableTo" + clss.getName() + "(" +
				    JavaTypesGenerator.HashtableName + JavaTypesGenerator.HashtableGenericStandardType +
				    " resultTable, " + "ExceptionAndEventHandler" + " connectionKey" + ")"				    
				    );
		this.append(" throws ModelException{");
		this.pushStandardTabAndNewline();
		if(clss.isException()){
			this.append("String message = (String)resultTable.get(\"?Message?\");");
			this.newline();
		}
		this.generateFieldsFromHashtable(clss);
		// Example: an exception with fields a and b emits new E(message, a,b after the parameter
		// builder, and removing the trailing comma gives new E(message, a,b). With no fields only
		// message is passed and nothing is removed.
		this.append("return new " + clss.getName() + "(" + (clss.isException() ? "message" + (clss.noFields() ? "" : ", ") : "")
				);
		// The parameters are generated in view mode, with forPersistence false, so they come from
		// the client fields and match the view constructor.
		if(generateNewActualParameters(clss)){
			this.removeLastCharacter();
		}
		this.append(");");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}		
	
	/**
	 * Recurses to the root first, so the local variables appear in the same superclass-first order
	 * as the constructor parameters.
	 */
	private void generateFieldsFromHashtable(model.Class clss){
		if(!clss.isRootClass()){
			this.generateFieldsFromHashtable(clss.getExtension().getDefinition());			
		}		
		this.generateDirectFieldsFromHashtable(clss);
	}
	
	/**
	 * Each client field is read by a fresh StandardProxiGenerator, whose buffer is appended line
	 * by line into this output.
	 */
	private void generateDirectFieldsFromHashtable(model.Class clss){
		Iterator<Field> fields = clss.getClientFields().iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			StandardProxiGenerator generator = 
				new StandardProxiGenerator(clss, this.theModel, false, this.useIconVisitor, this.server1client2gwt3);
			generator.generateFieldFromHashtable(clss, current);
			this.appendLines(generator.result.toString());
		}
	}
	
	/**
	 * The accept methods are written straight into this buffer by the helper, which receives this
	 * instance.
	 */
	protected void generateAcceptMethods(){
		AcceptMethodsGenerator generator = new AcceptMethodsGenerator(this, clss, forPersistence);
		generator.generate();
	}
	
	protected void generateAcceptAbstractExceptionOperations(){
		AcceptAbstractExceptionOperationsGenerator generator = new AcceptAbstractExceptionOperationsGenerator(this, clss, forPersistence);
		generator.generate();
	}
	
	/**
	 * Emits the lazy singleton getter. When the cached instance is null or the test reset flag is
	 * set, a helper thread fetches the proxy from the facade while the caller waits on $$lock. The
	 * result is then returned, or the captured persistence exception is rethrown.
	 */
	private void generateTheSingletonGetter(){
		NameStructure className = clss.getName();
		NameStructure abstractName = JavaTypesGenerator.generateAbstractName(clss, true);
		NameStructure proxiName = JavaTypesGenerator.generateProxiName(clss, false);
		this.append("private static " + abstractName + " " +
		             "the" + className + " = null;");
		this.newline();
		// The reset flag is public only when generating for tests, so tests can force a fresh
		// fetch.
		this.append((this.test ? "public" : "private") + " static boolean reset$For$Test = false;");
		this.newline();	
		this.append("private static final Object $$lock = new Object();");
		this.newline();
		this.append("public static " + abstractName + " " +
				     OraclePackageGenerator.generateTheGetterName(className) + "(");
		this.append(") throws " + GeneratorConstants.PersistenceExceptionName + "{");
		this.pushStandardTabAndNewline();
		// The generated fast path returns the cached instance without taking the lock.
		this.append("if (" + "the" + className + " == null || reset$For$Test){");
		this.pushStandardTabAndNewline();
		this.append("class Initializer implements Runnable {");
		this.pushStandardTabAndNewline();
		this.append(GeneratorConstants.PersistenceExceptionName + " exception = null;");
		this.newline();
		this.append("public void run(){");
		this.pushStandardTabAndNewline();
		this.append("try {");
		this.pushStandardTabAndNewline();
		this.append(proxiName + " proxi = null;");
		this.newline();
		this.append("synchronized ($$lock){");
		this.pushStandardTabAndNewline();
		this.append("proxi = ");
		String facadeObject = "ConnectionHandler.getTheConnectionHandler().the" + OraclePackageGenerator.generateFacadeName(clss.getName());
		this.append(facadeObject);
		this.append("." + OraclePackageGenerator.generateTheGetterName(this.clss.getName()) + "();");
		this.newline();
		this.append("the" + className + " = proxi;");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		// A negative id from the facade getter causes the sign to be flipped and the
		// initialization and on-creation operations to run once.
		this.append("if(proxi.getId() < 0) {");
		this.pushStandardTabAndNewline();
		this.append("proxi.setId(proxi.getId() * -1);");
		this.newline();
		this.append("proxi." + ModelConstants.InitializationOperationName + "(proxi, new " + Operation.FinalTransportParameterType + "());");
		this.newline();
		this.append("proxi." + ModelConstants.ServerUserInitializationOnCreationOperationName + "();");
		this.popTab();
		this.newline();
		this.append("}");
		this.popTab();
		this.newline();
		this.append("} catch (" + GeneratorConstants.PersistenceExceptionName + " e){");
		this.pushStandardTabAndNewline();		
		this.append("exception = e;");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		// Notification happens under $$lock after success or failure alike, so the waiting caller
		// is always released.
		this.append("synchronized ($$lock){$$lock.notify();}");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.append(abstractName + " getResult() throws " + GeneratorConstants.PersistenceExceptionName + "{");
		this.pushStandardTabAndNewline();
		this.append("if(exception != null) throw exception;");
		this.newline();
		this.append("return the" + className + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		// The caller holds $$lock from before it starts the thread until wait() releases it. The
		// thread's first synchronized block cannot run before then, so its notify cannot arrive
		// before the caller is waiting.
		this.append("synchronized ($$lock) {");
		this.pushStandardTabAndNewline();
		this.append("reset$For$Test = false;");
		this.newline();
		this.append("Initializer initializer = new Initializer();");
		this.newline();
		this.append("new Thread(initializer).start();");
		this.newline();
		// An InterruptedException during the wait is swallowed, and the caller returns whatever
		// getResult yields.
		this.append("try {$$lock.wait();}catch (InterruptedException e) {} //Need not to be interrupted");
		this.newline();
		this.append("return initializer.getResult();");
		this.popTab();
		this.newline();
		this.append("}");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.append("return the" + className + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}
	
	/**
	 * Emits a protected section for the client. If FileManagement finds an existing protected part
	 * for the class, that text is kept and protectedProtectedPart is set; otherwise non-exceptions
	 * get a default setIcon.
	 */
	private void generateSetIconMethod() {
		this.append(JavaTypesGenerator.ProtectedPartBeginNew);
		// Compared with the empty string, which means no protected part was found.
		String protcted = FileManagement.tryOpenProtectedPart(this.clss, this.forPersistence);
		if(!protcted.equals("")){
			this.protectedProtectedPart = true;
			this.append(protcted);
		} else{
			this.newline();
			this.newline();
			if(!this.clss.isException()){
				this.append("public void setIcon(IconRenderer renderer) {");
				this.pushStandardTab();
				this.newline();
				this.append(this.useIconVisitor ? "super.setIcon(renderer);" : "renderer.setIcon(null);");
				if(!this.useIconVisitor){
					this.pushStandardTabAndNewline();
					this.append("//TODO: implement setIcon in view class " + this.clss.getName());
					this.popTab();
				}
				this.popTab();
				this.newline();
				this.append("}");
				this.newline();
			}
		}
		this.append(JavaTypesGenerator.ProtectedPartEndNew);
		this.newline();
		this.newline();
	}
	
	/**
	 * Emits toHashtable. It returns null unless the depth and essential-level test passes.
	 * Otherwise it builds on super's table (or on a new one for a root exception), adds this
	 * class's client fields, and for non-exceptions registers the result in allResults when leaf
	 * is set.
	 */
	private void generateToHashtable(){
		String RPCConstantsAndServicesNameQualified = GeneratorConstants.getRPCConstantsAndServicesNameQualified(this.theModel.getName(), this.server1client2gwt3);
		String hashTableType = JavaTypesGenerator.HashtableGenericStandardType + "";
		this.append("public " + JavaTypesGenerator.HashtableName + hashTableType + " toHashtable" + "(" +
				    JavaTypesGenerator.HashtableName + hashTableType + " allResults" + ", " +
				    "int " + DepthParameterName + ", " +
				    "int " + EssentialLevelParameterName + ", " +
				    "boolean forGUI, boolean leaf, " +
				    ModelConstants.TransientDerivedObserverName + " tdObserver) throws " +
				    GeneratorConstants.PersistenceExceptionName + " {");
		this.newline();
		this.append(JavaTypesGenerator.HashtableName + hashTableType + " result = null;");
		this.pushStandardTabAndNewline();
		// Example: with depth 0, or an essentialLevel above EssentialDepth, the generated method
		// skips the body and returns null.
		this.append("if (" + DepthParameterName + " > 0 && " + EssentialLevelParameterName + " <= " + RPCConstantsAndServicesNameQualified + "." + "EssentialDepth){");
		this.pushStandardTabAndNewline();
		// The super call always passes leaf as false, so only the most-derived class's code
		// registers the object in allResults.
		this.append("result = " + (clss.isRootClass() && clss.isException() ? "new " + JavaTypesGenerator.HashtableName + hashTableType + "();" : 
			"super.toHashtable(allResults, " + DepthParameterName + ", " + EssentialLevelParameterName + ", forGUI, false, tdObserver);"));
		newline();
		//Convert direct fields
		if(clss.isException() && clss.isRootClass()){
			this.append("result.put(\"?Message?\", this.getMessage());");
			this.newline();
		}
		this.generateHashtableEntries();
		if(!clss.isException()){
			this.append("String uniqueKey = " + GeneratorConstants.getRPCConstantsAndServicesNameQualified(this.theModel.getName(), this.server1client2gwt3) + "." + "createHashtableKey(this.getClassId(), this.getId());");
			this.newline();
			// The entry is put only when absent, so the first table registered for an object stays
			// in allResults.
			this.append("if (leaf && !allResults.containsKey(uniqueKey)) allResults.put(uniqueKey, result);");
		}
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.append("return result;");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();
	}
	
	/**
	 * Each client field's entries are emitted by a fresh HashtableEntryGenerator that writes
	 * through this instance.
	 */
	private void generateHashtableEntries(){
		Iterator<Field> fields = clss.getClientFields().iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			this.generateHashtableEntries(current);
		}
	}
	
	private void generateHashtableEntries(Field field){
		HashtableEntryGenerator generator = new HashtableEntryGenerator(this);	
		generator.generate(field);	
	}
	
	/**
	 * Set to true by generateOperations and generateSetIconMethod when the protected section text
	 * came from FileManagement.tryOpenProtectedPart.
	 */
	protected boolean protectedProtectedPart = false;
	
	/**
	 * Emits the generated operations and then the protected section between its begin and end
	 * markers.
	 */
	private void generateOperations(){
		this.generateOperationsWithBodies();
		this.newline();
		this.append(JavaTypesGenerator.ProtectedPartBeginNew);
		this.newline();
		// The model's protected part takes precedence. The file on disk is consulted only when the
		// model's part is empty.
		String protcted = this.clss.getProtectedPart(this.forPersistence);
		if(protcted.equals("")){
			protcted = FileManagement.tryOpenProtectedPart(this.clss, this.forPersistence);
			if(!protcted.equals("")){
				this.protectedProtectedPart = true;
			}
		} 
		this.append(protcted);
		this.newline();
		this.append(JavaTypesGenerator.ProtectedPartEndNew);
		this.newline();
	}
	
	/**
	 * Operation bodies come from OperationsInRealClassGenerator, configured by the model's
	 * all-parameters-final setting, and are appended as one string.
	 */
	protected void generateOperationsWithBodies(){
		OperationsInRealClassGenerator operations = 
		   new OperationsInRealClassGenerator(this.clss, this.theModel.areAllParametersFinal());
		this.append(operations.generate());
	}
	
	/**
	 * Emits getById, which asks the class's facade for the object's class id and creates the
	 * matching proxy, so a root's getById can return any subclass.
	 */
	private void generateGetClass(){
		this.append("/** Throws persistence exception if the object with the given id does not exist. */");
		this.newline();		
		this.append("public static " +	JavaTypesGenerator.generateAbstractName(clss, true) + " getById(" +
		            "long" + " objectId" + ") throws "+GeneratorConstants.PersistenceExceptionName+"{");			
		this.pushStandardTabAndNewline();
		this.append("long classId = ConnectionHandler.getTheConnectionHandler().the" + OraclePackageGenerator.generateFacadeName(clss.getName()) + ".getClass(objectId);");
		this.newline();
		this.append("return (" + JavaTypesGenerator.generateAbstractName(clss, true) + ")" +
				    "PersistentProxi.createProxi(objectId, classId)" + (this.forDebug ? ".getTheObject().getTheObject()" : "") + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
	}	

	/**
	 * getTypeId returns this class's number, and getClassId delegates to it. Each generated class
	 * therefore reports its own number, which the class-id guard in store relies on.
	 */
	private void generateClassGetter(){
		this.append("static public long" + " getTypeId() {");
		this.pushStandardTabAndNewline();
		this.append("return " + clss.getNo() + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();
		this.append("public long" + " getClassId() {");
		this.pushStandardTabAndNewline();
		this.append("return getTypeId();");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();
	}
	
	/**
	 * Getters and setters are generated by GetterSetterRealGenerator, which receives this instance
	 * and the current mode.
	 */
	private void generateSetterGetter(){
		GetterSetterRealGenerator generator = 
			new GetterSetterRealGenerator(this, this.theModel, this.clss, this.forDebug, this.server1client2gwt3);
		generator.generate();
	}
	
	/**
	 * Server mode declares getTheFields(true); the view modes declare the client fields.
	 */
	private void generateFields(int server1client2gwt3){
		Iterator<Field> fields = (this.forPersistence ? clss.getTheFields(true) : clss.getClientFields()).iterator();
		while(fields.hasNext()){			
			Field current = fields.next();
			// In the view modes a field whose type is server-only is declared only if it is an
			// observer. The same filter is used in generateDirectFieldInitialization and
			// generateDirectNewActualParameters.
			if(this.forPersistence || current.isObserver() || !current.getType().isServerOnly()){
				generateField(current, server1client2gwt3);
			}		
		}		
	}
	
	/**
	 * Derived fields have no storage on the server; in the view modes they are declared like other
	 * fields.
	 */
	private void generateField(Field field, int server1client2gwt3){
		if(this.forPersistence && field.isDerived()){
			return;
		}
		JavaFieldTypeGenerator generator = new JavaFieldTypeGenerator(field, this.forPersistence, true);
		NameStructure type = generator.generate();
		append("protected " + type + " " + field.getName() + ";");		
		this.newline();					
	}

	/**
	 * Root classes extend the external exception type, PersistentObject or ViewObject. Other
	 * classes extend their superclass's name qualified for the current mode.
	 */
	private void generateInheritance(){
		append(" extends ");
		if(clss.isRootClass()){			
			if(clss.isException()){
				append(ModelConstants.ExternalExceptionName.getLongName());
			}else{
				append(forPersistence ? "PersistentObject" : "ViewObject");				
			}
		} else{
			append(GeneratorConstants.calculateQualifiedName(
					clss.getExtension().getDefinition(), this.server1client2gwt3));
		}
	}
	
	/**
	 * Non-exceptions implement their own abstract interface name for the mode; exceptions get no
	 * implements clause.
	 */
	private void generateImplements(){
		if(!clss.isException()){		
			append(" implements ");
			this.generateImplementImplements();			
			append(JavaTypesGenerator.generateAbstractName(clss, forPersistence).getLongName());			
		}
	}
	
	private void generateImplementImplements(){
	}

		
	/**
	 * Exceptions take message first, followed by a comma only if they have fields. Non-exceptions
	 * end with long id, plus long classId in the view modes. Server constructors declare the
	 * qualified persistence exception.
	 */
	private void generateConstructor(){
		append("public " + clss.getName() + "(" + 
				(clss.isException() ? "String message" + (forPersistence ? (clss.noFields() ? "" : ", ") : (clss.noFields() ? "" : ", ")) : "") );
		// clss.isException() is passed for both flags. An exception's field list is the last part
		// of the parameter list, while a non-exception's list is followed by long id.
		append(generateNewParameters(clss.isException(), clss.isException()));		
		if(!clss.isException()){
			append("long id" + (forPersistence ? "" : ", long classId"));
		}
		append(")" + (forPersistence ? " throws " +  
				GeneratorConstants.PersistenceExceptionNameQualified : ""));
		append(" {");
		this.pushStandardTabAndNewline();
		if(forPersistence){
			if(!clss.isException()){
				append("/* Shall not be used by clients for object construction! Use static create operation instead! */");			
				newline();			
			}
		} else{
			append("/* Shall not be used. Objects are created on the server only */");
			newline();
		}
		this.generateSuper();
		newline();		
		this.generateDirectFieldInitialization();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();			
	}
	
	/**
	 * Assigns each declared field from its constructor parameter, using the field filter of
	 * generateFields. Transient single-valued fields on the server are skipped unless the class is
	 * an exception.
	 */
	private void generateDirectFieldInitialization(){
		Iterator<Field> fields = (this.forPersistence ? this.clss.getTheFields(true) : this.clss.getClientFields()).iterator();
		while(fields.hasNext()){			
			Field current = fields.next();
			if(this.forPersistence || current.isObserver() || !current.getType().isServerOnly()){
				// Many and map fields are assigned from the parameter only in server exceptions.
				// Otherwise initializeManyField decides between a fresh many-proxy and an
				// assignment.
				if(current.getType().isNotManyOrMap()){
					if(!current.isTransient() || this.clss.isException() || !forPersistence){
						this.initializeField(current);
					}
				} else if(this.forPersistence && this.clss.isException()) {
					this.initializeField(current);
				} else{
					this.initializeManyField(current);
				}
			}		
		}
		// Removes the newline left after the last assignment, so the constructor's closing brace
		// follows directly.
		this.removeLastNewline();
	}
	
	/**
	 * On the server, a non-derived many field gets a new many-proxy built from the class and field
	 * names and bound to this object. Derived ones are left unset, and the view modes assign the
	 * parameter.
	 */
	private void initializeManyField(Field field){
		if(this.forPersistence){
			if(!field.isDerived()){
				this.append("this." + field.getName() + " = new " + JavaTypesGenerator.generateManyProxiName(clss.getName(), field.getName()) + "(this);");
				this.newline();
			}
		} else{
			this.initializeField(field);
		}
	}
	
	/**
	 * On the server a this-field is assigned only when the parameter is non-null and not this
	 * object itself.
	 */
	private void initializeField(Field field){
		String decoratorSuffix = "";
		String decoratorPrefix = "";
		String thisPrefix = "";
		if(this.forPersistence && field.isThis()){
			thisPrefix = "if (" + field.getName() + " != null && !(this.equals(" + field.getName() + "))) ";
		}
		this.append(thisPrefix + "this." + field.getName() + " = " + decoratorPrefix + field.getName() + decoratorSuffix + ";");					
		this.newline();		
	}
	
	/**
	 * Passes message first for exceptions, then the superclass's constructor parameters, then id
	 * (and classId in the view modes) for non-exceptions.
	 */
	private void generateSuper(){
		this.append("super(" + (clss.isException() ? "message," : "") );
		if(!clss.isRootClass()){
			this.generateNewActualParameters(clss.getExtension().getDefinition());
		} 
		if(clss.isException()){
			// For exceptions the last character is a comma, either after message or after the last
			// field. Example: a root exception with no fields gives super(message, and this trims
			// it to super(message before ); is added.
			this.removeLastCharacter();
		} else{			
			this.append("id" + (this.forPersistence ? "" : ", classId"));
		}
		this.append(");");		
	}
	
	/**
	 * Non-shadow classes get the standard create and the create with a delayed flag. Classes that
	 * are neither commands nor observer adapters also get the create that takes a This parameter.
	 */
	private void generateCreates(){
		if(!clss.isConcreteShadowForDelegation()){
			this.generateStandardCreate();
			this.generateCreate(true);				
		}
		if(!clss.isCommand() && !clss.isObserverAdapter()){
			this.generateCreate(false);
		}
	}	
	
	/**
	 * The standard create forwards its constructor-parameter fields to the delayed create with
	 * false. Example: create(name) returns create(name,false).
	 */
	private void generateStandardCreate() {
		this.generateCreateHead(true, true);
		this.append("{");
		this.pushStandardTabAndNewline();
		this.append("return " + generateCreateName(clss.getName()) + "(");
		this.generateCreateDelegatedParameter();
		this.append("false);");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();
	}
	
	/**
	 * Lists constructor-parameter fields of getAllReachableFields(false, true) with trailing
	 * commas, which the appended false literal closes.
	 */
	private void generateCreateDelegatedParameter(){
		Iterator<Field> fields = clss.getAllReachableFields(false, true).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isParameterInConstructor()){
				this.append(current.getName() + ",");
			}
		}		
	}

	/**
	 * Writes only the signature and the throws clause; each caller appends its own brace. The
	 * formal list gets the delayed flag and/or the This parameter, with a comma only when both are
	 * present.
	 */
	private void generateCreateHead(boolean withoutThis, boolean withoutDelayedParameter){
		this.append("public static " + 
				    JavaTypesGenerator.generateAbstractName(clss, forPersistence) + " " +
				    generateCreateName(clss.getName()) + "("
				  );
		// The last separator of the field parameters is dropped only when neither the delayed flag
		// nor This follows.
		this.append(
				generateCreateParameters(withoutDelayedParameter && withoutThis) + 
				(withoutDelayedParameter ? "" : "boolean " + ModelConstants.CreateOperationDelayedParametername) +
				(withoutThis ? "" : ((withoutDelayedParameter ? "" : ",") + JavaTypesGenerator.generateAbstractName(this.clss, this.forPersistence) + " " + Operation.ThisParameterName)) +
				 ") throws " + GeneratorConstants.PersistenceExceptionName
		);			
		// The restriction exception and the cycle exception are added to the throws clause only
		// when the class can raise them.
		this.append(clss.hasStringRestriction() ? ", " + GeneratorConstants.CompleteRestrictionExceptionName : "");
		this.append(clss.canCreateProduceCycleWithoutSubclasses() ? ", " + GeneratorConstants.CycleExceptionName : "");
	}		
	
	/**
	 * Emits a create body. It first validates strings and restrictions, then obtains the object
	 * from the facade, either delayed (and marked delayed) or immediately with -1 as the last
	 * argument. It then initializes the object unless the class is internal, and returns it,
	 * unwrapped in debug mode.
	 */
	private void generateCreate(boolean withoutThis){
		this.generateCreateHead(withoutThis, false);
		this.append(" {");
		this.pushStandardTabAndNewline();
		this.generateStringFieldExceptions();
		this.generateStringRestrictionFieldExceptions();
		this.append(JavaTypesGenerator.generateAbstractName(clss, forPersistence) + " " + "result = null;");
		this.newline();
		// The generated code branches at runtime on the delayed parameter.
		this.append("if(" + ModelConstants.CreateOperationDelayedParametername + "){");
		this.pushStandardTabAndNewline();		
		this.append("result = ");
		this.append("ConnectionHandler");
		this.append(".getTheConnectionHandler()");
		this.append(".the" + OraclePackageGenerator.generateFacadeName(clss.getName()));
		this.pushStandardTabAndNewline();
		this.append("." + OraclePackageGenerator.generateDelayedNewName(clss.getName()) + "(");
		// Nothing follows the arguments in the delayed call, so the trailing comma is removed when
		// any argument was written.
		if(generateCreateActualParameters(clss, false)){
			this.removeLastCharacter();
		}
		this.append(");");
		this.popTab();
		this.newline();
		this.append("result." + ModelConstants.DelayedPersistenceSetterName + "(true);");
		this.popTab();
		this.newline();
		this.append("}else{");
		this.pushStandardTabAndNewline();
		this.append("result = ");
		this.append("ConnectionHandler");
		this.append(".getTheConnectionHandler()");
		this.append(".the" + OraclePackageGenerator.generateFacadeName(clss.getName()));
		this.pushStandardTabAndNewline();
		this.append("." + OraclePackageGenerator.generateNewName(clss.getName()) + "(");
		this.generateCreateActualParameters(clss, false);
		// In the immediate call -1 follows the arguments, so the trailing comma is kept.
		this.append("-1");
		this.append(");");
		this.popTab();
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();

		// Non-internal classes pass their constructor-parameter values to initialization through
		// the final transport map.
		if(!clss.isInternal()){
			this.append(Operation.FinalTransportParameterType + " " + Operation.FinalTransportParameterName + " = new " + Operation.FinalTransportParameterType + "();");
			this.newline();
			generatePriorAttributesForInitialize();
			// The try is opened only when the create can raise a cycle or restriction exception;
			// the same test later closes it.
			if(clss.canCreateProduceCycleWithoutSubclasses() || clss.hasStringRestriction()){
				this.append("try{");
				this.pushStandardTabAndNewline();
			}
			this.append("result." + ModelConstants.InitializationOperationName + "(" +
						(withoutThis ? "result" : "This") + ", " + 
						Operation.FinalTransportParameterName + ");");
			this.newline();
			if(!clss.isConcreteShadowForDelegation()){
				this.append("result." + ModelConstants.ServerUserInitializationOnCreationOperationName + "();");
				this.newline();
			}
			// Each catch unwraps its tunnel exception and rethrows the exception it carries, which
			// the create head declares.
			if(clss.canCreateProduceCycleWithoutSubclasses() || clss.hasStringRestriction()){				
				this.removeLastNewline();
				this.popTab();
				this.newline();
				this.append("}");				
				if(clss.canCreateProduceCycleWithoutSubclasses()){
					this.append("catch(" + GeneratorConstants.PersistenceExceptionCycleTunnelNameQualified  + " ce){");
					this.pushStandardTabAndNewline();
					this.append("throw ce.cycleException;");
					this.popTab();
					this.newline();
					this.append("}");
					this.newline();
				}
				if(clss.hasStringRestriction()){
					this.append("catch(" + GeneratorConstants.PersistenceExceptionRestrictionTunnelNameQualified  + " re){");
					this.pushStandardTabAndNewline();
					this.append("throw re.restrictionException;");
					this.popTab();
					this.newline();
					this.append("}");
					this.newline();
				}				
			}
			// The final-field check runs only in the create without This.
			if(withoutThis){
				this.generateFinalCheck();
			}			
		} else if(clss.isObserverAdapter()){
			// Internal observer adapters are unwrapped through getTheObject until the object is of
			// the class itself, which then receives the original result through setThis.
			this.append("while (!(result instanceof " + clss.getName() + ")) result = (" + JavaTypesGenerator.generateAbstractName(clss, true) + ")result.getTheObject();");
			this.newline();
			this.append("((" + clss.getName() + ")result).setThis(result);");
			this.newline();
		}
		// Commands get a common date built from createDate for both of its values.
		if(clss.isCommand()){
			this.append("result.setMyCommonDate(CommonDate.createCommonDate(createDate, createDate));");
			this.newline();
		}
		// In debug mode the result is cast to the abstract type and unwrapped twice before being
		// returned.
		this.append("return " + 
				(this.forDebug ? "(" + JavaTypesGenerator.generateAbstractName(clss, forPersistence) + ")" : "") +
				"result" + (this.forDebug ? ".getTheObject().getTheObject()" : "") + ";");
		this.popTab();
		this.newline();
		this.append("}");
		this.newline();
		this.newline();				
	}
	
	/**
	 * For each final own reachable field that is not integer-typed, emits a check that throws a
	 * persistence exception when the field's getter returns null after initialization.
	 */
	private void generateFinalCheck(){
		Iterator<Field> fields = clss.getOwnReachableFields(true, true).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			// Integer-typed fields are excluded because they are generated as long, which cannot
			// be null.
			if(current.isFinal() && current.getType().getDefinition() != IntegerType.getTheIntegerType()){ // a long is never null
				this.append("if(result.getThis()." + GetterSetterGenerator.generateGetterName(current.getName()) + "() == null)");
				this.append("throw new " + GeneratorConstants.PersistenceExceptionName + "(\"Field " + current.getName() + " in type " + clss.getName() + " has not been initialized!\",0);");
				this.newline();				
			}
		}		
	}
	
	/**
	 * Each constructor-parameter field is put into the final transport map under its own name,
	 * e.g. put("name", name).
	 */
	private void generatePriorAttributesForInitialize(){
		Iterator<Field> fields = clss.getAllReachableFields(false, true).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isParameterInConstructor()){
				this.generatePriorAttributesForInitialize(current);
			}
		}
	}
	
	private void generatePriorAttributesForInitialize(Field current){
		this.append(Operation.FinalTransportParameterName + ".put(\"" + current.getName() + "\", " + current.getName() + ");");
		this.newline();
	}
	
	/**
	 * Each own reachable field gets the check text from StringFieldExceptionGenerator in create
	 * mode; fields for which it returns the empty string add nothing.
	 */
	private void generateStringFieldExceptions(){
		Iterator<Field> fields = clss.getOwnReachableFields(true, false).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			StringFieldExceptionGenerator generator = 
				new StringFieldExceptionGenerator(current);
			boolean forCreate = true;
			String exception = generator.generate(forCreate);
			if(!exception.equals("")){
				this.append(exception);
				this.newline();
			}
		}
	}
	
	/**
	 * For constructor-parameter fields typed by a string restriction, emits a check against the
	 * regular-expression manager member named after the restriction with its first letter in lower
	 * case. The thrown restriction exception carries that member's toString().
	 */
	private void generateStringRestrictionFieldExceptions(){
		Iterator<Field> fields = clss.getOwnReachableFields(true, false).iterator();
		while(fields.hasNext()){
			Field current = fields.next();
			if(current.isParameterInConstructor()){
				if(current.getType().getDefinition().isStringRestriction()){
					StringTypeRestriction restriction = 
						(StringTypeRestriction)current.getType().getDefinition();
					this.append("if( ! " + GeneratorConstants.CompleteRegularExpressionManagerName + 
							        "." + restriction.getName().firstToLowerCase());
					this.append(".check(" + current.getName() + ") ) throw new " +
					 GeneratorConstants.RestrictionExceptionName + 
					 "(" + GeneratorConstants.CompleteRegularExpressionManagerName + "." +
					 restriction.getName().firstToLowerCase() + ".toString());");
					this.newline();
				}
			}
		}		
	}
	
	/**
	 * Writes the new-parameter list into the current line and returns it. forPersistence stays set
	 * to the given value afterwards.
	 */
	protected String serviceNewActualParameters(boolean forPersistence){
		this.forPersistence = forPersistence;
		this.generateNewActualParameters(clss);
		return this.currentLine.toString();
	}
	
	/**
	 * Superclass parameters come before own parameters, matching the order of the generated
	 * constructor parameters. The result is true if either level wrote anything.
	 */
	private boolean generateNewActualParameters(model.Class clss) {
		if(clss.isRootClass()){
			return generateDirectNewActualParameters(clss);
		} else{
			// The non-short-circuit | makes sure the own level is generated even when the
			// superclass level already returned true.
			return generateNewActualParameters(clss.getExtension().getDefinition()) |
				   generateDirectNewActualParameters(clss);
		}
	}	
	
	/**
	 * Set by the visitor below for the field being processed and reset to the empty string before
	 * each field, so a previous field's cast never carries over.
	 */
	private String cast = null;	
	
	/**
	 * Writes one cast argument plus a comma per parameter field. On the server these are own
	 * reachable single-valued fields; in the view modes they are client fields, skipping
	 * server-only ones that are not observers. Example: a reference field boss of type Item gives
	 * (Item)boss, with the type's abstract name as the cast.
	 */
	private boolean generateDirectNewActualParameters(model.Class clss) {
		boolean somethingGenerated = false;
		Iterator<Field> fields = (this.forPersistence ? clss.getOwnReachableFields(true, false) : clss.getClientFields()).iterator(); 
		while(fields.hasNext()){
			Field current = fields.next();
			TypeReference type = this.forPersistence ? current.getType() : current.getClientType();
			// A specialization root field is treated as a user reference to the type it is
			// specialized to in this class, so the cast names the specialized type.
			if(current.isSpecializationRoot()){
				SystemType specialType = current.getTypeForSpecializedField(this.clss);
				type = new UserTypeReference(specialType.getName(), false);
				type.setDefinition(specialType);
			}
			if(!this.forPersistence && current.isClientAsString()){
				type = new StringTypeReference();
			}
			// Server mode skips many and map fields, which the constructor creates as many-proxies
			// instead.
			if((this.forPersistence && !type.isNotManyOrMap()) ||
			   (!this.forPersistence && !current.isObserver() && current.getType().isServerOnly())){
				continue;
			}						
			// Many, map and observe-many fields can reach the visitor only in the view modes, and
			// they are passed without a cast.
			this.cast = "";
			if(current.isDecorator() && !this.forPersistence){
				type = current.getDecoratorType();
			}			
			type.accept(new TypeReferenceVisitor(){
				public void handleObserveManyReference(ObserveManyReference reference) {
					//Do nothing
				}

				public void handleUserTypeReference(UserTypeReference userTypeReference) {
				     addCast(userTypeReference);	
				}

				public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
					//Do nothing
				}

				public void handleDateTypeReference(DateTypeReference reference) {
					addCast(reference);				
				}

				public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
					addCast(reference);				
				}

				public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
					addCast(integerTypeReference);				
				}

				public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
					addCast(fractionTypeReference);				
				}

				public void handleStringTypeReference(StringTypeReference stringTypeReference) {
					addCast(stringTypeReference);				
				}

				public void handleTextTypeReference(TextTypeReference reference) {
					addCast(reference);				
				}	

				public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
					//Do nothing
					
				}
				
				private void addCast(TypeReference type){
					RealClassGenerator.this.cast = "(" + JavaTypesGenerator.generateAbstractName(type.getDefinition(), RealClassGenerator.this.forPersistence) + ")";					
				}
				
			});				
			// A trailing comma is always written; callers either remove it or follow it with
			// another argument.
			this.append(cast + current.getName() + ",");
			somethingGenerated = true;	
		}
		return somethingGenerated;
	}	
	
	/**
	 * Superclass fields come first. | evaluates both levels and reports whether any argument was
	 * written.
	 */
	private boolean generateCreateActualParameters(model.Class clss, boolean withConstructorParameterFields) {
		if(clss.isRootClass()){
			return generateDirectCreateActualParameters(clss, withConstructorParameterFields);
		} else{
			return generateCreateActualParameters(clss.getExtension().getDefinition(), withConstructorParameterFields) |
				   generateDirectCreateActualParameters(clss, withConstructorParameterFields);
		}
	}	
	
	/**
	 * Only base-type fields become facade arguments. Constructor parameters are passed by name,
	 * and other fields get their type's default value literal from DefaultValueGenerator, each
	 * followed by a comma.
	 */
	private boolean generateDirectCreateActualParameters(model.Class clss, boolean withParameterConstructorFields) {
		boolean somethingGenerated = false;
		Iterator<Field> fields = clss.getOwnReachableFields(true, withParameterConstructorFields).iterator(); 
		while(fields.hasNext()){
			Field current = fields.next();
			TypeReference type = current.getType();
			// Reference fields are left out of the facade new call.
			if(type.isBaseTypeReference()){
				if(current.isParameterInConstructor()){
					this.append(current.getName().getLongName());
				} else{
					DefaultValueGenerator defaultValue = new DefaultValueGenerator();
					current.getType().accept(defaultValue);
					this.append(defaultValue.generate()); //TODO: Variable might be non-essential!
				}
				this.append(",");
				somethingGenerated = true;
			}
		}
		return somethingGenerated;
	}		
	
	/**
	 * Formal create parameters come from NewParameterGenerator in ForCreateFormalParameters mode,
	 * with persistence true.
	 */
	private String generateCreateParameters(boolean withoutLastSeparator){
		NewParameterGenerator generator = new NewParameterGenerator(clss, withoutLastSeparator);
		return generator.generate(true, false, NewParameterGenerator.ForCreateFormalParameters);
	}
	
	/**
	 * Constructor parameters come from NewParameterGenerator using the current forPersistence and
	 * the given exception flag.
	 */
	private String generateNewParameters(boolean withoutLastSeparator, boolean persistentException){
		NewParameterGenerator generator = new NewParameterGenerator(clss, withoutLastSeparator);
		return generator.generate(this.forPersistence, persistentException, 2);
	}

	//Implementation of interface TreeModelGeneratorClient
	public void handleIsLeaf() {
	}
}
