/*
 * Drives one whole generation run, from the model file to Java sources and, when enabled, Oracle
 * scripts, schema and packages, while reporting progress to a GeneratorObserver. generate() reads
 * and checks the model unless setModel already supplied one, writes the event files, completes and
 * numbers the model, and then runs the database section only for a non-fake run with a database.
 * It then copies resource templates into the target packages, filling their numbered placeholder
 * markers, and hands the type-by-type output to JavaTypesGenerator. The model field, the observer
 * and the option flags are shared by every step, so the options must be set before generate
 * starts. Subclasses supply the database-specific generators and decide whether tables must be
 * recreated.
 */
package selbeRex;

import fileAndDatabaseServices.Database;
import fileAndDatabaseServices.FileManagement;
import fileAndDatabaseServices.NotConnectedException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import model.Checker;
import model.CheckerException;
import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.GeneratedStringTypeRestriction;
import model.IntegerTypeReference;
import model.Model;
import model.ModelCompletor;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.Server;
import model.StringTypeReference;
import model.StringTypeRestriction;
import model.StringTypeRestrictionVisitor;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeList;
import model.TypeNumbering;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.operation.Operation;

import parser.Parser;
import parser.ParserTokenStream;

import scanner.ModelScanner;
import scanner.TokenStream;

/**
 * Abstract base for a generation run: the shared Java and template work lives here, while
 * subclasses provide the Oracle script, schema, package, facade and existence generators and the
 * newTablesNeeded decision that generate relies on.
 */
public
abstract
class Generator implements Runnable
{
	/**
	 * Delete kind for createOracleDeleteScriptGenerator; generateDeleteTablesOnlyScript uses it
	 * and writes CLEARTABLES.sql.
	 */
	protected static int DeleteTablesOnly = 1;
	/**
	 * Delete kind used by generateDeletePackagesOnlyScript, whose output goes to
	 * CLEARPACKAGES.sql.
	 */
	protected static int DeletePackagesOnly = 2;
	/**
	 * Delete kind used by generateDeleteScript, whose output goes to CLEAR.sql.
	 */
	protected static int DeleteComplete = 0;
	
	/**
	 * Holds either the model given through setModel or the one parsed in generate, and is then
	 * replaced by the completed model; the copy and generate helpers read this field, so it must
	 * be set before any of them runs.
	 */
	protected Model model;
	/**
	 * Receives every step, aim change, message and error of the run; generate reports failures
	 * here instead of throwing them.
	 */
	protected GeneratorObserver observer;
	/**
	 * When true the database section of generate is skipped, the Fake variants of several
	 * templates are chosen, and dltd accessors are inserted into the persistence root, object and
	 * proxy classes.
	 */
	protected boolean fake;
	
	/**
	 * Only ever true together with fake, because the constructor combines the two; it selects the
	 * unwrapping body returned by getIteratorDebugExtensions.
	 */
	protected boolean forDebug;
	/**
	 * The initial value is always overwritten by the constructor's secure argument; when false,
	 * every crypto add-on section is cut from the connection server, the remote server master and
	 * the two connection master templates.
	 */
	private boolean crypto =true;
	/**
	 * When true the old database is not cleared before the schema statements run; the flag is also
	 * passed to the schema and delete-script generators.
	 */
	private boolean incrementalGeneration;
	/**
	 * Passed to Checker.identifyAndCheck, but only when generate parses the model itself.
	 */
	private boolean priorBasetypes;
	/**
	 * Has no constructor parameter and is set only through setWithDatabase; combined with !fake it
	 * enables the Oracle section and the larger step aim.
	 */
	private boolean withDatabase;
	/**
	 * At the end of generate, true saves the toString and icon-info types, while false substitutes
	 * those files and cleans the target directory; true also makes generatePackageBodies store
	 * each body's protected part.
	 */
	private boolean clip;
	/**
	 * Written inverted into the client views: when this is true the generated static operations
	 * constant is "false".
	 */
	private boolean staticOperationsAsTools;
	/**
	 * Adds the IconManager copy and a setIcon method in ViewRoot, and is handed to
	 * JavaTypesGenerator.
	 */
	private boolean useIconVisitor;
	/**
	 * Passed to ModelCompletor.complete and, in both client templates, turns the #####2 marker
	 * into nothing instead of a line comment.
	 */
	private boolean withErrorService;
	/**
	 * This and allClassesInvokers are copied onto the model only after generate parses it; a model
	 * given through setModel keeps whatever it already holds.
	 */
	private boolean allParametersFinal;
	private boolean allClassesInvokers;
	/**
	 * Passed to event generation, where EventGenerator.hasMessage and the event interface visitor
	 * use it to decide which operations get event code.
	 */
	private boolean messagesForEventsOnly;
	/**
	 * Adds singleton reset code to TestSupport and uncomments the #####3 lines of Cache.
	 */
	private boolean test;
	/**
	 * Adds a third target for interfaces, exceptions, classes and visitors, raises the per-type
	 * step factor from 2 to 3, and adds the GWT templates and shared files.
	 */
	private boolean withGWT;
	
	
	/**
	 * Stores the run options; flags without a parameter start false and can only be changed
	 * through the setters, which must be called before generate.
	 */
	public
	Generator(GeneratorObserver observer,boolean withGWT,boolean fake,boolean forDebug,boolean secure,boolean incrementalGeneration, boolean priorBasetypes, boolean withErrorService,boolean test)
	{
		this.observer = observer;
		this.withGWT = withGWT;  
		this.fake = fake;
		this.forDebug = this.fake && forDebug;//debug generation only applies to fake generation
		crypto = secure;
		this.incrementalGeneration = incrementalGeneration;
		this.priorBasetypes = priorBasetypes;
		this.withErrorService = withErrorService;
		this.test = test;
		this.allParametersFinal = false;
		this.allClassesInvokers = false;
		this.messagesForEventsOnly = false;
		this.staticOperationsAsTools = false;
		this.useIconVisitor = false;
	}
	/**
	 * Supplying a model here makes generate skip scanning, parsing and checking, so the caller is
	 * expected to pass a model that has already been checked.
	 */
	public
	void
	setModel(Model checkedModel)
	{
		model = checkedModel;
	}
	
	/**
	 * Runs generate on whatever thread starts this Runnable; nothing is thrown, because generate
	 * sends its errors to the observer.
	 */
	public
	void
	run()
	{
		generate();
	}	
	
	/**
	 * Runs all phases in a fixed order: reading, events, completion, the optional Oracle section,
	 * then Java output and cleanup; the step counts announced to the observer are meant to match
	 * the step calls made along the way.
	 */
	public
	void
	generate()
	{
		// The 21 steps are those made on every run: three for reading the model, three up to
		// completion, fourteen in the Java part and one final step; 25 adds the four unconditional
		// Oracle steps for scripts, copying, packages and bodies.
		int FakeGenerationSteps = 21;
		int GenerationSteps = 25;
		
		try
		{
			// Only a real run with a database performs the four extra Oracle steps, so only then
			// is the larger base aim announced.
			if(!fake && this.isWithDatabase())
			{
				observer.setAim(GenerationSteps);
			}
			else
			{
				observer.setAim(FakeGenerationSteps);
			}
			
			// With no preset model the three reading steps run one by one; with a preset model
			// step(3) is called in their place, so the observer's count stays in line with the
			// aim.
			if(model == null){
				observer.step("Scanning model file");
				// The scanner is given both the opened model file and the file itself, and the
				// parser below receives the same file again.
				ModelScanner scanner = new ModelScanner(FileManagement.openModelFile(),FileManagement.getTheModelFile());
				TokenStream tokens = scanner.scan();
				
				observer.step("Parsing model file");
				Parser parser = new Parser(new ParserTokenStream(tokens),FileManagement.getTheModelFile());
				// Parsing fills a fresh Model, which becomes the run's model before checking.
				this.model = parser.parse(new Model());
				
				observer.step("Context checking model file");
				// Checking runs on the freshly parsed model; the two settings copied next are
				// applied only on this path.
				identifyAndCheck();
				model.setAllParametersFinal(this.areAllParametersFinal());
				model.setAllClassesInvokers(this.areAllClassesInvokers());
			}else{
				observer.step(3);
			}
			
			// The class and exception counts are read before the model is completed, and the same
			// values are later passed to generateClasses.
			int numberOfClasses = model.getNumberOfClasses();
			int numberOfExceptions = model.getNumberOfExceptions();
			// One unit per type and target: 1 for server-only output, 2 when client views are
			// added, 3 when GWT is also on. A server model with 10 classes and 2 exceptions under
			// GWT adds 3 × 12 = 36 to the aim, and without a server it adds 12.
			int factor = 1;
			if(model.hasServer()){
				if(this.withGWT){
					factor = 3;
				}else{
					factor = 2;
				}
			}
			observer.addAim(factor * (numberOfClasses+numberOfExceptions));

			observer.step("Generating java directories");
			// Directories are created before recording starts, so creating them is not part of the
			// recorded span.
			FileManagement.generateJavaDirectories(model);
			FileManagement.startRecording();
			
			// Event files are written while recording is on; recording is then paused across
			// completion and the Oracle section and restarted before the Java copies.
			observer.step("Generating events");
			this.generateEvents(this.messagesForEventsOnly);
			FileManagement.pauseRecording();
			
			observer.step("Completing model and context checking complete model");
			// Completion replaces the model field, so every later step, including the
			// JavaTypesGenerator built below, works on the completed model.
			this.model = new ModelCompletor(model).complete(this.withErrorService);
			(new TypeNumbering(this.model)).numberTypesAndSaveNumbers();
			// Short names stay on for the whole Oracle section and are switched off again before
			// any Java output is written.
			Model.setShortNames(true);
			
			if(!fake && this.isWithDatabase()){

				// Each persistent class adds two steps, one in generatePackages and one in
				// generatePackageBodies; 8 persistent classes add 16.
				TypeList persistentClasses = model.getPersistentClasses();
				observer.addAim(persistentClasses.length() * 2);
			
				FileManagement.generateOracleDirectory(model);
				FileManagement.copyNumberFileToOracleTarget();

				// Looks for CLEARTABLES.sql in the last Oracle target, the name
				// generateDeleteTablesOnlyScript writes in the current one, and passes whether it
				// exists to the schema generator.
				File oldClearScript = new File(FileManagement.getLastOracleTarget(),"CLEARTABLES.sql");
				boolean oldScriptExists = ((oldClearScript != null) && oldClearScript.exists());
			
				observer.step("Generating oracle scripts");
				generateScripts(this.model);	
			
				// The schema is written to disk and split into statements here, but the statements
				// run only if newTablesNeeded agrees.
				Vector<String> statements = generateOracleSchema(this.model,oldScriptExists);

				observer.step("Copying oracle files");
				this.copyOracleFiles(this.model);
					
				// The extra aim covers one step per statement plus the "Generating oracle schema"
				// step; 12 statements add 13.
				if(newTablesNeeded(statements,observer)){
					observer.addAim(statements.size()+1);			
					try
					{
						// A full rebuild drops the old schema first, while incremental generation
						// keeps it; a missing connection is reported as a message and the run goes
						// on.
						if(!incrementalGeneration)
						{
							clearOldDatabase();
						}
					}
					catch(NotConnectedException e)
					{
					observer.sendMessage(e.getMessage());
					}
				
					observer.step("Generating oracle schema");
					// A NotConnectedException only produces a message, but an SQLException ends
					// the whole run here, before packages and any Java output are produced.
					try{
						Database.executeStatementSequence(statements,observer);
					}catch(NotConnectedException e){
						observer.sendMessage(e.getMessage());
					}catch(SQLException e ){
						this.observer.sendError(new GeneratorException(e.getMessage(),null,0));
						return;
					}
				}

				// The package names already present in the database force a package to be compiled
				// even when its text matches the previous output.
				Vector<String> knownPackages = Database.getPackageNames(observer);
				
				observer.step("Generating oracle packages");
				this.generatePackages(persistentClasses,knownPackages);

				observer.step("Generating oracle package bodies");
				this.generatePackageBodies(persistentClasses,knownPackages);
		
			}
			// Short names are switched off again, because everything from here on is Java output.
			Model.setShortNames(false);

			// Recording resumes for the Java files and ends in stopRecording, which is given the
			// model and the GWT flag.
			FileManagement.restartRecording();
			observer.step("Copying java files");
			copyJavaFiles(this.model);

			observer.step("Generating java facades");
			this.generateJavaFacades(this.model);

			// Built after completion so that every interface, class, list, visitor and wrapper
			// below comes from the completed model.
			JavaTypesGenerator javaTypesGenerator = new JavaTypesGenerator(this.model,this.fake,this.forDebug,this.test,this.useIconVisitor);
			observer.step("Generating model interfaces");
			// Model interfaces are always produced for the server target; the client and GWT
			// targets follow only for a model with a server.
			javaTypesGenerator.generateInterfaces(RealClassGenerator.Server,this.clip);

			observer.step("Generating view interfaces");
			if(model.hasServer())
			{
				javaTypesGenerator.generateInterfaces(RealClassGenerator.Client,this.clip);
				if(withGWT)
				{
					javaTypesGenerator.generateInterfaces(RealClassGenerator.GWT, this.clip);
				}
			}
	
			observer.step("Generating model exceptions");
			// The first argument true selects exceptions and false selects classes; the count
			// passed matches the unit counted in the aim above.
			javaTypesGenerator.generateClasses(true,RealClassGenerator.Server,this.fake,this.isClip(),numberOfExceptions,observer);

			observer.step("Generating view exceptions");
			if(model.hasServer())
			{
				javaTypesGenerator.generateClasses(true,RealClassGenerator.Client,this.fake,this.isClip(),numberOfExceptions,observer);
				if(withGWT)
				{
					javaTypesGenerator.generateClasses(true,RealClassGenerator.GWT,this.fake,this.isClip(),numberOfExceptions,this.observer);
				}
			}
				
			observer.step("Generating model classes");
			javaTypesGenerator.generateClasses(false,RealClassGenerator.Server,this.fake,this.isClip(),numberOfClasses,observer);

			observer.step("Generating view classes");
			if(model.hasServer())
			{
				javaTypesGenerator.generateClasses(false,RealClassGenerator.Client,this.fake,this.isClip(),numberOfClasses,observer);
				if(withGWT)
				{
					javaTypesGenerator.generateClasses(false,RealClassGenerator.GWT,this.fake,this.isClip(),numberOfClasses,observer);
				}
			}
				
			observer.step("Generating Lists");
			javaTypesGenerator.generateLists();

			observer.step("Generating model visitors");
			javaTypesGenerator.generateVisitors(RealClassGenerator.Server);

			observer.step("Generating view visitors");
			if(model.hasServer())
			{
				javaTypesGenerator.generateVisitors(RealClassGenerator.Client);
				if(withGWT)
				{
					javaTypesGenerator.generateVisitors(RealClassGenerator.GWT);
				}
			}
			
			observer.step("Generating association wrappers");
			// Association wrappers exist only for models with a server; the second call, with
			// false, happens only under GWT.
			if(model.hasServer())
			{
				javaTypesGenerator.generateAssociationWrappers(this.clip,true);
				if(withGWT)
				{
					javaTypesGenerator.generateAssociationWrappers(this.clip,false);
				}
			}

			observer.step("Cleaning model directory");
			// The clip flag decides whether the toString and icon-info types are saved or their
			// files substituted and the target directory cleaned.
			if(clip){
				FileManagement.saveToStringType();
				FileManagement.saveGetIconInfoType();
			}else{
				FileManagement.trySubstituteToStringFile();
				FileManagement.trySubstituteGetIconInfoFile();
				FileManagement.cleanGojaDirectory();
			}

			observer.step("Searching for unused files");
			// Recording ends only after every Java file of the run has been written.
			FileManagement.stopRecording(this.model,this.withGWT);

			if(withGWT)
			{
				// The GWT shared copies are made after recording has stopped.
				this.copyCommonFilesForGWT();
			}
		
			// Final step that completes the base count of 21 or 25.
			observer.step();
				
		}
		catch(IOException ioe)
		{
			this.observer.sendError(new GeneratorException(ioe.getMessage(),null,0));
		}
		catch(GeneratorException ge)
		{
			this.observer.sendError(ge);
		}
	}
	
	
	/**
	 * Copies every file of the common constants package except the FrameWithIcon source into the
	 * GWT shared directory, rewriting each file's package declaration to the GWT shared package.
	 * listFiles returns null when the source is not a directory, so that package must exist before
	 * this runs.
	 */
	private
	void
	copyCommonFilesForGWT()
	throws IOException
	{
		File sourceDirectory = FileManagement.getCommonConstantsPackage();
		File targetDirectory = FileManagement.getGWTSharedDirectory(this.model.getName());
		
		File[] sourcesFiles = sourceDirectory.listFiles();
		
		for(int i=0;i<sourcesFiles.length;i++)
		{
			File current = sourcesFiles[i];
			
			if(!current.getName().equals(GeneratorConstants.FrameWithIconName + ".java"))
			{
				String contents = FileManagement.openFile(current);
				
				// Drops everything through the first package declaration end symbol, then prefixes
				// the package symbol, the shared package name and the end symbol, so only the
				// declaration changes and the body is kept as it was.
				contents = contents.substring(contents.indexOf(GeneratorConstants.JavaPackageDeclarationEndSymbol) + GeneratorConstants.JavaPackageDeclarationEndSymbol.length(),contents.length());
				contents = GeneratorConstants.JavaPackageSymbol + " " + GeneratorConstants.getGwtSharedPackage(this.model.getName()) + GeneratorConstants.JavaPackageDeclarationEndSymbol + contents;
				
				File currentTarget = new File(targetDirectory,current.getName());
				FileManagement.saveFile(currentTarget,contents,false);
			}
		}
	}

	/**
	 * Writes the shared super interface first, then the event files of all interfaces, then those
	 * of all classes.
	 */
	private
	void
	generateEvents(boolean messagesForEventsOnly)
	throws IOException
	{
		this.generateEventSuperInterface();
		this.generateInterfaceEvents(messagesForEventsOnly);
		this.generateClassEvents(messagesForEventsOnly);
	}
	
	/**
	 * The Mssgs resource is copied verbatim into the meta package, with no placeholder replaced.
	 */
	private
	void
	generateEventSuperInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Mssgs" + ".txt");
		File target = new File(FileManagement.getMetaPackage().getPath() + File.separator + "Mssgs" + ".java");
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	generateClassEvents(boolean messagesForEventsOnly)
	{
		Iterator<Type> classes = this.model.iteratorOnClasses();
		
		while(classes.hasNext())
		{
			Type current = classes.next();
			
			this.generateEventInterfaces(current,messagesForEventsOnly);
		}
	}
	
	private
	void
	generateInterfaceEvents(boolean messagesForEventsOnly)
	{
		Iterator<Type> interfaces = this.model.iteratorOnInterfaces();
		
		while(interfaces.hasNext())
		{
			Type current = interfaces.next();
			
			this.generateEventInterfaces(current,messagesForEventsOnly);
		}
	}
	
	/**
	 * Produces three kinds of output per type: the event interface, its visitor, and one event
	 * class per operation that has a message.
	 */
	private
	void
	generateEventInterfaces(Type type,boolean messagesForEventsOnly)
	{
		this.generateEventInterface(type);
		this.generateEventInterfaceVisitor(type,messagesForEventsOnly);
		this.generateEvents(type,messagesForEventsOnly);
	}
	
	private
	void
	generateEventInterfaceVisitor(Type type,boolean messagesForEventsOnly)
	{
		// The visitor file name is derived from the event interface name, so the two files stay
		// paired for every type.
		String generatedVisitorName = JavaTypesGenerator.generateVisitorName(JavaTypesGenerator.generateEventInterfaceName(type,false));
		
		EventInterfaceVisitorGenerator generator = new EventInterfaceVisitorGenerator(type);
		
		String generatedEventInterfaceVisitor = generator.generate(messagesForEventsOnly);
		
		File file = new File(FileManagement.getMetaPackage().getPath() + File.separator + generatedVisitorName + ".java");
		FileManagement.saveFile(file,generatedEventInterfaceVisitor,false);
	}
	
	private
	void
	generateEventInterface(Type type)
	{
		String generatedInterfaceName = JavaTypesGenerator.generateEventInterfaceName(type,false);
		
		EventInterfaceGenerator generator = new EventInterfaceGenerator(type);
		
		String generatedInterface = generator.generate();
		
		File file = new File(FileManagement.getMetaPackage().getPath() + File.separator + generatedInterfaceName + ".java");
		FileManagement.saveFile(file,generatedInterface,false);
	}
	
	/**
	 * Only operations for which EventGenerator.hasMessage answers true get an event class; the
	 * messagesForEventsOnly flag takes part in that decision.
	 */
	private
	void
	generateEvents(Type type,boolean messagesForEventsOnly)
	{
		Iterator<Operation> operations = type.iteratorOnOperations();
		
		while(operations.hasNext())
		{
			Operation current = operations.next();
			
			if(EventGenerator.hasMessage(type,current,messagesForEventsOnly))
			{
				this.generateEvent(type,current);
			}
		}
	}
	
	private
	void
	generateEvent(Type type,Operation operation)
	{
		String generatedEventName = JavaTypesGenerator.generateEventName(type,operation,false);
		
		EventGenerator generator = new EventGenerator(type,operation);
		
		String generatedEvent = generator.generate();
		
		File file = new File(FileManagement.getMetaPackage().getPath() + File.separator + generatedEventName + ".java");
		FileManagement.saveFile(file,generatedEvent,false);
	}
	
	/**
	 * Decides whether the tables have to be created anew.
	 * If so, the given statements are executed after a call to this method.
	 */
	abstract protected boolean
	newTablesNeeded(Vector<String> statements, GeneratorObserver observer)
	throws IOException;
	
	
	/**
	 * Builds a delete script for the whole schema through Database, splits it into statements and
	 * runs them one after another with one step each. The aim grows by the number of statements
	 * plus one for the "Clearing old database!" step, so 5 statements add 6. A
	 * NotConnectedException from any call ends the clearing and reaches generate, which reports it
	 * as a message.
	 */
	private
	void
	clearOldDatabase()
	throws IOException,NotConnectedException
	{
		String deleteScript = Database.generateAllSchemaDeleteScript(this.observer);
		Vector<String> statements = Database.produceStatementSequence(deleteScript);
		observer.addAim(statements.size() + 1);
		
		observer.step("Clearing old database!");
			
		Iterator<String> statementIterator = statements.iterator();
		while(statementIterator.hasNext())
		{
			Database.executeStatement(statementIterator.next(),this.observer);
			this.observer.step();
		}
	}
	
	/**
	 * Called only after parsing; the checker receives the prior-base-types option along with a
	 * fixed true.
	 */
	private
	void
	identifyAndCheck()
	throws CheckerException
	{
		Checker checker = new Checker(this.model);
		
		checker.identifyAndCheck(true,this.priorBasetypes);
	}
	
	/**
	 * Copies and fills the runtime templates in three groups: client, server and connection files
	 * only for models with a server, restriction support only for models with restrictions, and
	 * the RPC, fraction, persistence, cache and functional interface files on every run. Each
	 * helper reads a resource template, replaces its markers and saves the result into a target
	 * package.
	 */
	private
	void
	copyJavaFiles(Model model)
	throws IOException
	{
		if(model.hasServer())
		{
			this.copyTestSupport(model,this.fake);
			this.copyMain();
			this.copyClientConnect();
			this.copyServerStarter();
			this.copyDatabaseMonitor();
			this.copyMainView();
			this.copyAbstractWizards(model);
			// The detail panel template has a variant without regular expressions, chosen from
			// whether the model has restrictions.
			this.copyDetailPanel(this.model.hasRestrictions());
			
			// Client views are generated between the abstract wizards and the view proxies.
			this.generateClients();
			
			this.copyAbstractViewProxis();
			this.copyAbstractViewRoots();
			this.copyViewObjectInTrees();
			this.copyAssociationInTreeWrappers();
			this.copyViewRoots();
			// IconManager is copied only when the icon visitor option is on, which also adds the
			// setIcon method in copyViewRoot.
			if(this.useIconVisitor)
			{
				this.copyIconManager();
			}
			
			this.copyIconRenderers();
			this.copyViewObjects();
			this.copyViewProxis(model);
			this.copyViewDecoratorProxis();

			this.copyRemoteConnectionHandlers();
			this.copyConnectionServer(model,RealClassGenerator.Server);
			this.copyConnectionDistributor();
			this.copyRemoteServerMaster();
			this.copyRemoteServers(model);
			this.copyExceptionAndEventHandlers();
			this.copyModelExceptions();
			this.copyConnectionNotFoundExceptions();
			this.copyConnectionMasters();
			this.copyCryptoConstants();
			this.copyFrameWithIcon();
			this.copyClientReporter();
			this.copyConnectionIndexes();
			this.copySwingEnhancements();
			
			if(this.withGWT)
			{
				this.copyGwtEnhancements();
			}
			
			if(this.withGWT){
				this.copyAsyncInvoker2();
				this.copyAsyncInvoker();
				this.copyAsyncSystemInvoker();
				this.copyGwt2GojaService();
				this.copyGwt2GojaServiceAsync();
				this.copyGwt2GojaServiceImpl();
				this.copyAsyncExecuteInvoker();
				this.copyAsyncForkInvoker();
				this.copyAsyncVoidInvoker();
				this.copyAsyncSystemSuccessInvoker();
				this.copyAsyncAdder();
				this.copyAsynSuccessAdder();			
				this.copyConnectionMasterManager();
				this.copyGeneralObject();
				this.copyHashMapTransport();
				this.copyVectorTransport();
				this.copyIntegerTransport();
				this.copyStringTransport();
				this.copyBooleanTransport();
				this.copyTransportObject();
			}
		}
		
		// Regular expression support is generated only when the model declares restrictions.
		if(model.hasRestrictions())
		{
			this.copyRegularExpressionManager();
			this.produceStringFactorySwitches();
		}
		
		// From here on every file is copied whatever the model contains.
		this.copyRPCConstantsAndServices();
		this.copyFraction();
		this.copyProxiInformation();
		this.copyServerReporter(model);
		this.copyDBConnectionConstants();
		this.copyToStringVisitor();
		this.copyGetIconInfoVisitor();
		this.copyUserExceptionToDisplayVisitor();
		this.copyAbstractPersistenceProxi();
		this.copyPersistenceException();
		this.copyPersistenceExceptionCycleTunnel();
		this.copyPersistenceExceptionRestrictionTunnel();
		this.copyConflictException();
		this.copyPersistenceError();
		
		this.copyAbstractPersistenceRoot();
		this.copyPersistenceRoot();
		this.copyTDObserver();
		this.copyPersistenceObject();
		this.copyPersistenceProxi(model);
		this.copyPersistenceDecoratorProxi();
		this.copyPersistenceInCacheProxi(model);
		this.copyPersistenceInCacheProxiOptimistic();
		this.copyPersistenceInCacheDecoratorProxiOptimistic();
		this.copyPersistentListProxi();
		this.copyPersistentListEntryProxi();
		this.copyPersistentListIterator();
		this.copyPersistentListService();
		this.copyConnectionHandler(model);
		this.copyConnection();
		this.copyCommitConnectionHandler();
		this.copyCache(model);
		this.copySearchListRoot();
		
		this.copyAggregationInterface();
		this.copyFunctionInterface();
		this.copyProcedureInterface();
		this.copyPredicateInterface();
		this.copyAggregationExceptionInterface();
		this.copyProcedureExceptionInterface();
		this.copyPredicateExceptionInterface();
	}
	
	/**
	 * Writes the string factory first, then walks every restriction with a visitor: only generated
	 * string restrictions lead to a parameter file, while plain string restrictions produce
	 * nothing.
	 */
	private
	void
	produceStringFactorySwitches()
	{
		this.produceStringFactory();
		
		Vector<StringTypeRestriction> restrictions = this.model.getRestrictions();
		
		Iterator<StringTypeRestriction> iterator = restrictions.iterator();
		
		while(iterator.hasNext())
		{
			iterator.next().accept(new StringTypeRestrictionVisitor()
			{

				@Override
				public
				void
				handleGeneratedStringTypeRestriction(GeneratedStringTypeRestriction generatedStringTypeRestriction)
				{
					Generator.this.generateStringFactorySwitchParameter(generatedStringTypeRestriction);
				}

				
				@Override
				public
				void
				handleStringTypeRestriction(StringTypeRestriction stringTypeRestriction)
				{
				}
				
			});
		}
	}
	
	/**
	 * An empty generator result means nothing to write, so no StringFACTORY file is produced in
	 * that case.
	 */
	private
	void
	produceStringFactory()
	{
		StringFactoryGenerator generator = new StringFactoryGenerator(this.model);
		
		String factory = generator.generate();
		
		if(!factory.equals(""))
		{
			File factoryFile = new File(FileManagement.getMetaPackage(),"StringFACTORY" + ".java");
			
			FileManagement.saveFile(factoryFile,factory,false);
		}
	}
	
	/**
	 * Writes a parameter class only for a restriction that reports it needs one; its file name is
	 * derived from the restriction's type.
	 */
	protected
	void
	generateStringFactorySwitchParameter(GeneratedStringTypeRestriction restriction)
	{
		if(restriction.needsParameter())
		{
			StringFactoryParameterGenerator generator = new StringFactoryParameterGenerator(restriction);
			
			String factoryParameter = generator.generate();
			
			File factoryParameterFile = new File(FileManagement.getMetaPackage(),GeneratorConstants.generateStringSwitchParameterType(restriction.getType()) + ".java");
			
			FileManagement.saveFile(factoryParameterFile,factoryParameter,false);
		}
	}

	/**
	 * Abstract servers get no client view; each concrete server gets a Swing client and, under
	 * GWT, a GWT client as well.
	 */
	private
	void
	generateClients()
	throws IOException
	{
		Iterator<Type> servers = this.model.getServers().iterator();
		
		while(servers.hasNext())
		{
			Server current = (Server)servers.next();
			
			if(!current.isAbstract())
			{
				this.generateClient(current);
				if(this.withGWT)
				{
					this.generateGWTClient(current);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the GWT client view of a server, starting from the existing target file when there
	 * is one, so edits outside the menu and wizard section survive a new run. Only the text
	 * between the section start and end markers is replaced; both markers must be present, with
	 * the end marker after the start marker.
	 */
	private
	void
	generateGWTClient(Server server)
	throws IOException
	{
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + JavaTypesGenerator.generateClientViewName(server) + ".java");
		String contents;
		
		if(target.exists())
		{
			contents = FileManagement.openFile(target);
		}
		else
		{
			contents = FileManagement.openResourceFile("XXXXXClient.GWT" + ".txt");
		}
		
		// #####1 and #####2 occur only in the fresh template; on a file from a previous run they
		// were replaced already and these calls change nothing.
		contents = contents.replaceAll("#####1",server.getName().getLongName());
		contents = contents.replaceAll("#####2",this.withErrorService ? "" : "//");
		
		int menuAndWizardStart = contents.indexOf(GeneratorConstants.MenuAndWizardSectionStart);
		// The end index points just past the end marker, so the old end marker is dropped together
		// with the section and written again below.
		int menuAndWizardEnd = contents.indexOf(GeneratorConstants.MenuAndWizardSectionEnd) + GeneratorConstants.MenuAndWizardSectionEnd.length();

		// The third argument is false here and true for the Swing client, the only difference in
		// how the two clients build their menu and wizard code.
		MenuAndWizardGenerator generator = new MenuAndWizardGenerator(server,this.model,false);
		
		String menuAndWizards = generator.getResult();
		
		// Rebuilt as the text before the start marker, the start marker, a static boolean
		// constant, the generated menus and wizards, the end marker and the rest of the file. With
		// static operations as tools the constant is written as false, otherwise as true.
		contents = contents.substring(0,menuAndWizardStart) + GeneratorConstants.MenuAndWizardSectionStart + "\n\n" + "	static boolean " + GeneratorConstants.WithStaticOperationsConstantName + " = " + (isStaticOperationsAsTools() ? "false" : "true") + ";" + "\n\n" + menuAndWizards + "	" + GeneratorConstants.MenuAndWizardSectionEnd + contents.substring(menuAndWizardEnd,contents.length());
		
		// The package markers are replaced after the splice; the generated menu and wizard text is
		// therefore scanned as well.
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####4",GeneratorConstants.getGwtViewViewPackageName(this.model.getName()));
		contents = contents.replaceAll("#####5",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		contents = contents.replaceAll("#####6",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * Same rebuild as the GWT client for the Swing client package: an existing file is reused and
	 * only its menu and wizard section between the two markers is regenerated.
	 */
	private
	void
	generateClient(Server server)
	throws IOException
	{
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + JavaTypesGenerator.generateClientViewName(server) + ".java");
		String contents;
		
		if(target.exists())
		{
			contents = FileManagement.openFile(target);
		}
		else
		{
			contents = FileManagement.openResourceFile("XXXXXClient" + ".txt");
		}
		
		contents = contents.replaceAll("#####1",server.getName().getLongName());
		contents = contents.replaceAll("#####2",this.withErrorService ? "" : "//");
		
		int menuAndWizardStart = contents.indexOf(GeneratorConstants.MenuAndWizardSectionStart);
		int menuAndWizardEnd = contents.indexOf(GeneratorConstants.MenuAndWizardSectionEnd) + GeneratorConstants.MenuAndWizardSectionEnd.length();

		MenuAndWizardGenerator generator = new MenuAndWizardGenerator(server,this.model,true);
		
		String menuAndWizards = generator.getResult();
		
		// Splice identical to the GWT client: the constant inverts isStaticOperationsAsTools, and
		// everything outside the section markers is kept.
		contents = contents.substring(0,menuAndWizardStart) + GeneratorConstants.MenuAndWizardSectionStart + "\n\n" + "	static boolean " + GeneratorConstants.WithStaticOperationsConstantName + " = " + (isStaticOperationsAsTools() ? "false" : "true") + ";" + "\n\n" + menuAndWizards + "	" + GeneratorConstants.MenuAndWizardSectionEnd + contents.substring(menuAndWizardEnd,contents.length());
		
		FileManagement.saveFile(target,contents,false);
	}
	
	
	/**
	 * The two Swing refresh helpers are copied verbatim into the client package.
	 */
	private
	void
	copySwingEnhancements()
	throws IOException
	{
		this.copyJTreeRefresh();
		this.copyJListRefresh();
	}
	
	private
	void
	copyJListRefresh()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("JListRefresh" + ".txt");
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "JListRefresh" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyJTreeRefresh()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("JTreeRefresh" + ".txt");
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "JTreeRefresh" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * The GWT tree, menu bar and confirm wizard templates only get their package names filled in.
	 */
	private
	void
	copyGwtEnhancements()
	throws IOException
	{
		this.copyTreeLazy();
		this.copyTreeElement();
		this.copyTreeItemGoja();
		this.copyTreeItemLazy();
		this.copyMenuBarGoja();
		this.copyConfirmWizard();
	}
	
	private
	void
	copyConfirmWizard()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConfirmWizard" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "ConfirmWizard" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyMenuBarGoja()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("MenuBarGoja" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "MenuBarGoja" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyTreeItemLazy()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("TreeItemLazy" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "TreeItemLazy" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
			
	private
	void
	copyTreeItemGoja()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("TreeItemGoja" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "TreeItemGoja" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyTreeElement()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("TreeElement" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "TreeElement" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyTreeLazy()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("TreeLazy" + "." + "GWT" + ".txt");
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "TreeLazy" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		// This template uses markers #####1, #####3 and #####4; no #####2 is replaced in it.
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		contents = contents.replaceAll("#####4",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	
	
	private
	void
	copyMain()
	throws IOException
	{
		// Main is written directly under the Java source root rather than in one of the packages.
		File target = new File(FileManagement.getJavaSource().getPath() + File.separator + "Main" + ".java");
		String contents = FileManagement.openResourceFile("Main" + ".txt");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Chooses the fake or normal test support template; test runs get generated singleton reset
	 * code, other runs get nothing in its place.
	 */
	private
	void
	copyTestSupport(Model model, boolean fake)
	throws IOException
	{
		File target = new File(FileManagement.getTestPackage().getPath() + File.separator + "TestSupport" + ".java");
		String contents = FileManagement.openResourceFile((fake ? "TestSupportFake" : "TestSupport") + ".txt");

		// Plain replace inserts the generated reset code literally, while the replaceAll and
		// replaceFirst calls elsewhere treat their replacement text as a regex replacement in
		// which $ and backslash are special.
		contents = contents.replace("#####1", this.test ? new SingletonResetGenerator(model).generate() : "");
        
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyClientConnect()
	throws IOException
	{
		File target = new File(FileManagement.getJavaSource().getPath() + File.separator + "ClientConnect" + ".java");
		String contents = FileManagement.openResourceFile("ClientConnect" + ".txt");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyServerStarter()
	throws IOException
	{
		File target = new File(FileManagement.getJavaSource().getPath() + File.separator + "ServerStarter" + ".java");
		String contents = FileManagement.openResourceFile("ServerStarter" + ".txt");
		
		FileManagement.saveFile(target,contents,true);
	}	

	private
	void
	copyDatabaseMonitor()
	throws IOException
	{
		File target = new File(FileManagement.getJavaSource().getPath() + File.separator + "DatabaseMonitor" + ".java");
		// Fake runs get the FakeDatabaseMonitor template under the same DatabaseMonitor file name.
		String contents = FileManagement.openResourceFile((this.fake?"FakeDatabaseMonitor":"DatabaseMonitor") + ".txt");
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyMainView()
	throws IOException
	{
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "MainView" + ".java");
		String contents = FileManagement.openResourceFile("MainView" + ".txt");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Same marker handling as the Swing wizard, plus the GWT view client package for #####3.
	 */
	private
	void
	copyGwtAbstractWizard(Model model)
	throws IOException
	{
		File target = new File(FileManagement.getGWTClientClientViewPackage(model.getName()).getPath() + File.separator + "Wizard" + ".java");
		String contents = FileManagement.openResourceFile("WizardSource" + "." + "GWT" + ".txt");
		
		if(model.hasRestrictions())
		{
			contents = contents.replaceFirst("#####1","");
			contents = contents.replaceFirst("#####2","");
		}
		else
		{
			int start = contents.indexOf("#####1");
			int end = contents.indexOf("#####2") + "#####2".length();
			
			contents = contents.substring(0,start) + contents.substring(end,contents.length());
		}
		
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAbstractWizards(Model model)
	throws IOException
	{
		this.copyAbstractWizard(model);
		if(this.withGWT)
		{
			this.copyGwtAbstractWizard(model);
		}
	}
	
	/**
	 * With restrictions both markers are removed and the text between them stays; without
	 * restrictions everything from the start of #####1 through the end of #####2 is cut out. For
	 * "a#####1b#####2c" this gives "abc" or "ac". #####1 has to come before #####2 in the
	 * template.
	 */
	private
	void
	copyAbstractWizard(Model model)
	throws IOException
	{
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "Wizard" + ".java");
		String contents = FileManagement.openResourceFile("WizardSource" + ".txt");
		
		if(model.hasRestrictions())
		{
			contents = contents.replaceFirst("#####1","");
			contents = contents.replaceFirst("#####2","");
		}
		else
		{
			int start = contents.indexOf("#####1");
			int end = contents.indexOf("#####2") + "#####2".length();
			
			contents = contents.substring(0,start) + contents.substring(end,contents.length());
		}
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyDetailPanel(boolean withRegularExpressions)
	throws IOException
	{
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "DetailPanel" + ".java");
		String contents = FileManagement.openResourceFile((withRegularExpressions ? "DetailPanel" : "DetailPanelWithoutRegularExpressions") + ".txt");
		
		DetailPanelGenerator generator = new DetailPanelGenerator(this.model);
		
		// #####1 gets the generated detail panel code and #####2 the detail panel factory method,
		// both from the same generator.
		contents = contents.replaceFirst("#####1",generator.generate());
		contents = contents.replaceFirst("#####2",generator.generateDetailPanelFactoryMethod());
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * Fake runs comment out the #####1 lines, test runs uncomment the #####3 lines, and #####2
	 * receives the map from type numbers to class names.
	 */
	private
	void
	copyCache(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Cache" + ".txt");
		contents = contents.replaceAll("#####1",this.fake ? "//" : "");
		contents = contents.replaceAll("#####3",this.test ? "" : "//");
		contents = contents.replaceFirst("#####2",generateTypeNumber2NameMap(model));
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "Cache" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * Emits one put call per concrete class key, joined by newlines with no newline after the
	 * last, using the number stored on each class. A key Person with number 12 yields
	 * this.number2NameMap.put(12, "Person"); and a model without concrete classes yields an empty
	 * string.
	 */
	private
	String
	generateTypeNumber2NameMap(Model model)
	{
		StringBuffer result = new StringBuffer("");
		Iterator<String> classNames = model.iteratorOnConcreteClassKeys();
		
		while(classNames.hasNext())
		{
			String current = classNames.next();
			
			// The number comes from the class found under the key, so the numbering done in
			// generate must already have run.
			result.append("		this.number2NameMap.put(" + model.getClass(new NameStructure(current)).getNo() + ", \"" + current + "\");");
			
			if(classNames.hasNext())
			{
				result.append("\n");
			}
		}
		
		return result.toString();
	}

	private
	void
	copyExceptionAndEventHandlers()
	throws IOException
	{
		this.copyExceptionAndEventHandler();
		if(this.withGWT)
		{
			this.copyGwtExceptionAndEventHandler();
		}
	}

	/**
	 * The GWT handler lives in the GWT client view package and gets the client and shared package
	 * names.
	 */
	private
	void
	copyGwtExceptionAndEventHandler()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ExceptionAndEventHandler" + "." + "GWT" + ".txt");
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "ExceptionAndEventHandler" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyExceptionAndEventHandler()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ExceptionAndEventHandler" + ".txt");
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "ExceptionAndEventHandler" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	/**
	 * Unlike generateClients, this loop also covers abstract servers, so each server gets a
	 * connection handler and, under GWT, a GWT one too.
	 */
	private
	void
	copyRemoteConnectionHandlers()
	throws IOException
	{
		Iterator<Type> servers = this.model.getServers().iterator();
		
		while(servers.hasNext())
		{
			Server current = (Server)servers.next();
			
			this.copyRemoteConnectionHandler(current);
			if(this.withGWT)
			{
				this.copyGwtRemoteConnectionHandler(current);
			}
		}
	}

	/**
	 * Fills the connection handler template for one server: the generated remote operations, the
	 * connection and abstract names, extra imports when the server has external operations, and
	 * the class it extends.
	 */
	private
	void
	copyRemoteConnectionHandler(Server server)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("RemoteConnectionHandler" + ".txt");

		RemoteOperationsClientGenerator generator = new RemoteOperationsClientGenerator(server,this.model,RealClassGenerator.Client);

		contents = contents.replaceFirst("#####1",generator.generate(false));		
		contents = contents.replaceAll("#####2",JavaTypesGenerator.generateConnectionName(server).getLongName());
		contents = contents.replaceAll("#####3",JavaTypesGenerator.generateAbstractName(server,false).getLongName());
		// The IOException, Vector and XmlRpcException imports are added only for servers with an
		// external operation.
		contents = contents.replaceFirst("#####4",server.hasExternalOperation() ? "import java.io.IOException;\nimport java.util.Vector;\nimport org.apache.xmlrpc.XmlRpcException;" : "");
		
		// A server without a parent extends the connection master; any other server extends its
		// parent's connection class, which is why the empty name is only a default that is
		// overwritten.
		boolean rootServer = server.getParentServer() == null;
		NameStructure extendedServerName = new NameStructure("");
		
		if(!rootServer)
		{
			extendedServerName = JavaTypesGenerator.generateConnectionName(server.getParentServer());
		}
		
		contents = contents.replaceAll("#####5",rootServer ? GeneratorConstants.ConnectionMasterName.getLongName() : extendedServerName.getLongName());
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + JavaTypesGenerator.generateConnectionName(server) + ".java");

		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * GWT variant of the connection handler: the generated operations are rewritten with
	 * toGwtShared, only the Vector import is added, and the client and shared package names fill
	 * #####6 and #####7.
	 */
	private
	void
	copyGwtRemoteConnectionHandler(Server server)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("RemoteConnectionHandler" + "." + "GWT" + ".txt");

		RemoteOperationsClientGenerator generator = new RemoteOperationsClientGenerator(server,this.model,RealClassGenerator.GWT);

		contents = contents.replaceFirst("#####1",JavaTypesGenerator.toGwtShared(generator.generate(false), this.model.getName()));		
		contents = contents.replaceAll("#####2",JavaTypesGenerator.generateConnectionName(server).getLongName());
		contents = contents.replaceAll("#####3",JavaTypesGenerator.generateAbstractName(server,false).getLongName());
		contents = contents.replaceFirst("#####4",server.hasExternalOperation() ? "import java.util.Vector;" : "");
		
		boolean rootServer = server.getParentServer() == null;
		NameStructure extendedServerName = new NameStructure("");
		
		if(!rootServer)
		{
			extendedServerName = JavaTypesGenerator.generateConnectionName(server.getParentServer());
		}
		
		contents = contents.replaceAll("#####5",rootServer ? GeneratorConstants.ConnectionMasterName.getLongName() : extendedServerName.getLongName());
		contents = contents.replaceAll("#####6",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####7",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + JavaTypesGenerator.generateConnectionName(server) + ".java");

		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyPersistenceException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PersistenceExceptionName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PersistenceExceptionName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyPersistenceExceptionCycleTunnel()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PersistenceExceptionCycleTunnelName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PersistenceExceptionCycleTunnelName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyPersistenceExceptionRestrictionTunnel()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PersistenceExceptionRestrictionTunnelName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PersistenceExceptionRestrictionTunnelName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyConflictException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConflictException" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "ConflictException" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	/**
	 * Fills the connection server template with the server creation code, the web server name and
	 * the initial createServer call built by the local generator, then strips the crypto sections
	 * when crypto is off. The int argument is used only to qualify the fraction class name in that
	 * call.
	 */
	private
	void
	copyConnectionServer(Model model,int server1client2gwt3)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionServer" + ".txt");
		
		CreateServerGenerator generator = new CreateServerGenerator(model);
		
		contents = contents.replaceFirst("#####2",generator.generate());
	
		File target = new File(FileManagement.getServerPackage().getPath() + File.separator + "ConnectionServer" + ".java");
 
		contents = contents.replaceAll("#####4",GeneratorConstants.WebServerName);

		// builds the initial Server.createServer call with default values for all constructor fields
		class InitialServerCreateGenerator implements TypeReferenceVisitor
		{
			/**
			 * The class whose constructor fields become the arguments of the generated call.
			 */
			private model.Class server;
			/**
			 * Accumulates the call text; it starts with the indentation that the template expects.
			 */
			private String result;
			/**
			 * Set before each visit, so every handler knows whether to append a separator after
			 * its value.
			 */
			private boolean hasNext;
			
			public
			InitialServerCreateGenerator(model.Class clss)
			{
				this.server = clss;
				this.result = "					";
			}
			
			/**
			 * Produces server = Server.createServer(args, false); and wraps it in a try block when
			 * the server class has a string restriction. For a user field, a password field and
			 * one integer field it yields createServer(U, P, 0, false) where U and P are the two
			 * field-name constants.
			 */
			public
			String
			generate()
			{
				boolean restriction = this.server.hasStringRestriction();
				
				if(restriction)
				{
					result += "try{";
					result += "\n						";
				}
				
				result += "server = Server.createServer(";
				
				// All accessible fields are walked, but only those that are constructor parameters
				// contribute an argument.
				Iterator<Field> fields = this.server.getAllAccessibleFields(false).iterator(); 
				
				while(fields.hasNext())
				{
					Field current = fields.next();
					
					if(current.isParameterInConstructor())
					{
						// The user and password fields are passed by the names of their constants
						// rather than by a default value.
						if(current.getName().equals(ModelConstants.ServerUserFieldName))
						{
							this.result = this.result + ModelConstants.ServerUserFieldName + (fields.hasNext() ? ", " : "");
						}
						else if(current.getName().equals(ModelConstants.ServerPasswordFieldName))
						{
							this.result = this.result + ModelConstants.ServerPasswordFieldName + (fields.hasNext() ? ", " : "");
						}
						else
						{
							// The separator decision looks only at whether any field follows, so a
							// following non-parameter or reference field can leave a trailing ",
							// ", which is cut off next.
							this.hasNext = fields.hasNext();
							current.getType().accept(this);
						}
					}
				}
				
				// Removes at most one trailing separator before the final false argument and
				// closing parenthesis are added.
				if(this.result.endsWith(", ")) this.result = this.result.substring(0, this.result.length() - 2);
				this.result += ", " + "false" + ");";
				
				if(restriction)
				{
					// The restriction exception is rethrown as the persistence exception with code
					// 0, closing the try block opened in the prefix.
					this.result += "\n					} catch (" + GeneratorConstants.RestrictionExceptionName + " re){";
					this.result += "\n						throw new " + GeneratorConstants.PersistenceExceptionName + "(re.getMessage(),0);";
					this.result += "\n					}";
				}
				
				return this.result;
			}
			
			/**
			 * Reference-typed fields contribute no argument to the generated call, and the same
			 * holds for the three handlers below.
			 */
			@Override
			public
			void
			handleObserveManyReference(ObserveManyReference reference)
			{
			}
			
			public
			void
			handleUserTypeReference(UserTypeReference userTypeReference)
			{
			}
	
			@Override
			public
			void
			handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany)
			{
			}
	
			@Override
			public
			void
			handleUserTypeReferenceMap(UserTypeReferenceMap map)
			{
			}

			/**
			 * Date and timestamp parameters get the epoch value 0; integers get 0 and text gets
			 * "".
			 */
			@Override
			public
			void
			handleDateTypeReference(DateTypeReference reference)
			{
				this.result = this.result + "new java.sql.Date(0)" + (this.hasNext ? ", " : "");
			}
			
			public
			void
			handleIntegerTypeReference(IntegerTypeReference integerTypeReference)
			{
				this.result = this.result + "0" + (this.hasNext ? ", " : "");
			}
			
			/**
			 * A restricted string gets the default produced by the regular expression default
			 * call; any other string gets an empty string literal.
			 */
			public
			void
			handleStringTypeReference(StringTypeReference stringTypeReference)
			{
				String init = "";
				
				if(stringTypeReference.getDefinition().isStringRestriction())
				{
					StringTypeRestriction restriction = (StringTypeRestriction)stringTypeReference.getDefinition();
					
					init = GeneratorConstants.generateRegularExpressionDefaultCall(restriction);
				}
				else
				{
					init = "\"\"";
				}
				
				this.result = this.result + init + (this.hasNext ? ", " : "");
			}
			
			public
			void
			handleTextTypeReference(TextTypeReference reference)
			{
				this.result = this.result + "\"\"" + (this.hasNext ? ", " : "");
			}
			
			public
			void
			handleTimeStampTypeReference(TimeStampTypeReference reference)
			{
				this.result = this.result + "new java.sql.Timestamp(0)" + (this.hasNext ? ", " : "");
			}
			
			/**
			 * Here model is the enclosing method's parameter, and the fraction class name is
			 * qualified for the target passed into copyConnectionServer.
			 */
			public
			void
			handleFractionTypeReference(FractionTypeReference fractionTypeReference)
			{
				this.result = this.result + "new " + GeneratorConstants.getFractionClassNameQualified(model.getName(),server1client2gwt3) + "()" + (this.hasNext ? ", " : "");
			}
		};
	
		// The call is built for the class named by ModelConstants.ServerName, and #####6 receives
		// its complete package name.
		contents = contents.replaceFirst("#####5",new InitialServerCreateGenerator(model.getClass(ModelConstants.ServerName)).generate());
		contents = contents.replaceFirst("#####6",GeneratorConstants.calculateCompletePackageName(model.getClass(ModelConstants.ServerName),true));
	
		// The loop runs while a start marker is found after the first character; each pass cuts
		// from that start marker through the end of the first end marker and then searches again,
		// so every start and end pair is removed in order.
		if(!crypto)
		{
			int cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
		
			while(cryptoStart > 0)
			{
				int cryptoEnd = contents.indexOf(GeneratorConstants.CryptoAddOnEnd) + GeneratorConstants.CryptoAddOnEnd.length();
				
				contents = contents.substring(0,cryptoStart) + contents.substring(cryptoEnd,contents.length());
				
				cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
			}
		}
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyConnectionDistributor()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionDistributor" + ".txt");
		
		File target = new File(FileManagement.getServerPackage().getPath() + File.separator + "ConnectionDistributor" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Models without a server get the #####1 lines commented out.
	 */
	private
	void
	copyServerReporter(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ServerReporter" + ".txt");

		File target = new File(FileManagement.getServerPackage().getPath() + File.separator + "ServerReporter" + ".java");
		
		boolean hasServer = model.hasServer();
		
		contents = contents.replaceAll("#####1",hasServer ? "" : "//");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * Writes one Remote server class per server, extending its parent's Remote class or
	 * RemoteServerMaster for a root server. Only a root server declares the server field, its
	 * getServer method and the assignment in its constructor; a child passes server on to its
	 * parent.
	 */
	private
	void
	copyRemoteServers(Model model)
	throws IOException
	{
		Iterator<Type> servers = model.getServers().iterator();
		
		while(servers.hasNext())
		{
			Server current = (Server)servers.next();
			
			String contents = FileManagement.openResourceFile("RemoteServer" + ".txt");
			
			String parentServerName = "RemoteServerMaster";
			Server parentServer = current.getParentServer();
			
			if(parentServer != null)
			{
				parentServerName = "Remote" + parentServer.getName();
			}
			
			contents = contents.replaceAll("#####4",parentServerName);
			
			String name = "Remote" + current.getName();
			
			contents = contents.replaceAll("#####2",name);
			
			boolean rootServer = current.getParentServer() == null;
			
			// #####9 is replaced before #####3 because its replacement contains #####3, which the
			// next replaceAll turns into the abstract server name.
			contents = contents.replace("#####9",rootServer ? "protected #####3 server;\n" : "");
	
			NameStructure abstractName = JavaTypesGenerator.generateAbstractName(current,true);
			
			contents = contents.replaceAll("#####3",abstractName.getLongName());
			
			contents = contents.replaceAll("#####6",rootServer ? "" : ", server");
			
			String getRemoteString = "protected Remote getServer(){\n" +
									 "        return this.server;\n" +
									 "    }";
			
			contents = contents.replace("#####7",rootServer ? getRemoteString : "");
			contents = contents.replace("#####8",rootServer ? "\n        this.server = server;" : "");
			
			RemoteOperationsServerGenerator generator = new RemoteOperationsServerGenerator(current,this.model,RealClassGenerator.Server); 
			
			// Abstract servers get the abstract modifier through #####A, and the model package
			// import is added only for servers with exceptional operations.
			contents = contents.replaceFirst("#####1",generator.generate(true));
			contents = contents.replaceFirst("#####5",current.hasExceptionalOperations() ? "import " + GeneratorConstants.ModelPackageName + ".*;" : "");
			contents = contents.replaceFirst("#####A",current.isAbstract() ? "abstract" : "");
			
			File target = new File(FileManagement.getServerPackage().getPath() + File.separator + name + ".java");
			
			FileManagement.saveFile(target,contents,false);
		}
	}
	
	/**
	 * Same crypto removal as the connection server, applied to the remote server master template.
	 */
	private
	void
	copyRemoteServerMaster()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("RemoteServerMaster" + ".txt");
		
		File target = new File(FileManagement.getServerPackage().getPath() + File.separator + "RemoteServerMaster" + ".java");
		
		if(!crypto)
		{
			int cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
		
			while(cryptoStart > 0)
			{
				int cryptoEnd = contents.indexOf(GeneratorConstants.CryptoAddOnEnd) + GeneratorConstants.CryptoAddOnEnd.length();
				
				contents = contents.substring(0,cryptoStart) + contents.substring(cryptoEnd,contents.length());
				
				cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
			}
		}
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyPersistenceError()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PersistenceErrorName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PersistenceErrorName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyModelExceptions()
	throws IOException
	{
		this.copyModelException();
		if(this.withGWT)
		{
			this.copyGwtModelException();
		}
	}
	
	private
	void
	copyModelException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ModelException" + ".txt");
		
		File target = new File(FileManagement.getViewPackage().getPath() + File.separator + "ModelException" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtModelException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ModelException" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "ModelException" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyConnectionNotFoundExceptions()
	throws IOException
	{
		this.copyConnectionNotFoundException();
		if(this.withGWT)
		{
			this.copyGwtConnectionNotFoundException();
		}
	}
	
	private
	void
	copyConnectionNotFoundException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionNotFoundException" + ".txt");
		
		File target = new File(FileManagement.getViewPackage().getPath() + File.separator + "ConnectionNotFoundException" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtConnectionNotFoundException()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionNotFoundException" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "ConnectionNotFoundException" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyConnectionMasters()
	throws IOException
	{
		this.copyConnectionMaster();
		if(this.withGWT)
		{
			this.copyGwtConnectionMasterClient();
			this.copyGwtConnectionMasterServer();
		}
	}
	
	/**
	 * The Swing connection master also has its crypto sections removed when crypto is off; the GWT
	 * client master below gets no such treatment, only package names.
	 */
	private
	void
	copyConnectionMaster()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ConnectionMasterName + ".txt");
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + GeneratorConstants.ConnectionMasterName + ".java");
		
		if(!crypto)
		{
			int cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
		
			while(cryptoStart > 0)
			{
				int cryptoEnd = contents.indexOf(GeneratorConstants.CryptoAddOnEnd) + GeneratorConstants.CryptoAddOnEnd.length();
				
				contents = contents.substring(0,cryptoStart) + contents.substring(cryptoEnd,contents.length());
				
				cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
			}
		}
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyGwtConnectionMasterClient()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ConnectionMasterName + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + GeneratorConstants.ConnectionMasterName + ".java");
		
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * The GWT server template is read under its own name but saved as ConnectionMasterName, with
	 * crypto sections removed before the package markers are filled.
	 */
	private
	void
	copyGwtConnectionMasterServer()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ConnectionMasterAsGWTServerName + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTServerDirectory(this.model.getName()).getPath() + File.separator + GeneratorConstants.ConnectionMasterName + ".java");
		
		if(!crypto)
		{
			int cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
		
			while(cryptoStart > 0)
			{
				int cryptoEnd = contents.indexOf(GeneratorConstants.CryptoAddOnEnd) + GeneratorConstants.CryptoAddOnEnd.length();
				
				contents = contents.substring(0,cryptoStart) + contents.substring(cryptoEnd,contents.length());
				
				cryptoStart = contents.indexOf(GeneratorConstants.CryptoAddOnStart);
			}
		}
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtServerPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyConnectionMasterManager()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionMasterManager" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTServerDirectory(this.model.getName()).getPath() + File.separator + "ConnectionMasterManager" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtServerPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyConnectionIndexes()
	throws IOException
	{
		this.copyConnectionIndex();
		
		if(this.withGWT)
		{
			this.copyGwtConnectionIndex();
		}
	}
	
	private
	void
	copyConnectionIndex()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionIndex" + ".txt");
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "ConnectionIndex" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtConnectionIndex()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ConnectionIndex" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "ConnectionIndex" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Crypto constants are copied whatever the crypto flag is set to.
	 */
	private
	void
	copyCryptoConstants()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.CryptoConstantsName + ".txt");
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + GeneratorConstants.CryptoConstantsName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyFraction()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Fraction" + ".txt");
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + "Fraction" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyRPCConstantsAndServices()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("RPCConstantsAndServices" + ".txt");
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + "RPCConstantsAndServices" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyProxiInformation()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ProxiInformation" + ".txt");
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + "ProxiInformation" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * #####1 receives the handler code generated from the model; this runs only when the model has
	 * restrictions.
	 */
	private
	void
	copyRegularExpressionManager()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.RegularExpressionManagerName + ".txt");
		
		RegularExpressionHandlerGenerator generator = new RegularExpressionHandlerGenerator(this.model);
		
		contents = contents.replaceFirst("#####1",generator.generate());
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + GeneratorConstants.RegularExpressionManagerName + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyFrameWithIcon()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.FrameWithIconName + ".txt");
		
		File target = new File(FileManagement.getCommonConstantsPackage().getPath() + File.separator + GeneratorConstants.FrameWithIconName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyClientReporter()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ClientReporter" + ".txt");
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "ClientReporter" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Fake runs add abstract setDltd and isDltd declarations to the persistence root; other runs
	 * leave the marker empty.
	 */
	private
	void
	copyPersistenceRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PersistentRootClassName + ".txt");
		
		contents = contents.replaceFirst("#####1",
									  this.fake ? "  abstract protected void setDltd() throws PersistenceException;\n" +
			  			   			  "  public abstract boolean isDltd() throws PersistenceException;\n" :
			   							  "");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PersistentRootClassName + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyTDObserver()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(ModelConstants.TransientDerivedObserverName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + ModelConstants.TransientDerivedObserverName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyAggregationInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.AggregateInterfaceName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.AggregateInterfaceName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyFunctionInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.FunctionInterfaceName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.FunctionInterfaceName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyProcedureInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ProcedureInterfaceName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.ProcedureInterfaceName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyPredicateInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PredicateInterfaceName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PredicateInterfaceName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyAggregationExceptionInterface()
	throws IOException
	{
		// The resource and target names are used exactly as they stand; both must match the
		// resource file name.
		String contents = FileManagement.openResourceFile("AggregtionException" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "AggregtionException" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyProcedureExceptionInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ProcdureException" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "ProcdureException" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyPredicateExceptionInterface()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.PredicateExceptionInterfaceName + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + GeneratorConstants.PredicateExceptionInterfaceName + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copySearchListRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("SearchListRoot" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "SearchListRoot" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyViewRoots()
	throws IOException
	{
		this.copyViewRoot();
		if(this.withGWT)
		{
			this.copyGwtViewRoot();
		}
	}
	
	/**
	 * With the icon visitor on, ViewRoot gets a setIcon method that asks IconManager for the icon;
	 * otherwise #####1 becomes empty.
	 */
	private
	void
	copyViewRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ViewRootClassName + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + GeneratorConstants.ViewRootClassName + ".java");
		
		String setIconText = "";
		
		if(this.useIconVisitor)
		{
			setIconText = "public void setIcon(IconRenderer renderer) {\n" +
						  "		renderer.setIcon(viewClient.IconManager.getIcon(this.getIconInfo()));\n" +
						  "	}";
		}
		
		contents = contents.replaceFirst("#####1",setIconText);
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtViewRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile(GeneratorConstants.ViewRootClassName + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + GeneratorConstants.ViewRootClassName + ".java");

		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * The GWT service and its asynchronous counterpart go to the client view package, and the
	 * implementation goes to the GWT server directory.
	 */
	private
	void
	copyGwt2GojaServiceAsync()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Gwt2GojaServiceAsync" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "Gwt2GojaServiceAsync" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwt2GojaServiceImpl()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Gwt2GojaServiceImpl" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTServerDirectory(this.model.getName()).getPath() + File.separator + "Gwt2GojaServiceImpl" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtServerPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwt2GojaService()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Gwt2GojaService" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "Gwt2GojaService" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncForkInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncForkInvoker" + "." + "GWT" + ".txt");

		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncForkInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncExecuteInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncExecuteInvoker" + "." + "GWT" + ".txt");

		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncExecuteInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncSystemInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncSystemInvoker" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewViewPackageName(this.model.getName()));

		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncSystemInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncInvoker" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewViewPackageName(this.model.getName()));

		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncInvoker2()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncInvoker2" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewViewPackageName(this.model.getName()));
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncInvoker2" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * The two adder classes go to the GWT view objects package, while the invoker classes go to
	 * the client view package.
	 */
	private
	void
	copyAsyncAdder()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncAdder" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "AsyncAdder" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGeneralObject()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("GeneralObject" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "GeneralObject" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * The transport classes all go to the GWT shared directory, with only their package
	 * declaration filled in.
	 */
	private
	void
	copyHashMapTransport()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("HashMapTransport" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "HashMapTransport" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	private
	void
	copyIntegerTransport()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("IntegerTransport" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "IntegerTransport" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyBooleanTransport()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("BooleanTransport" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "BooleanTransport" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyStringTransport()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("StringTransport" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "StringTransport" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyVectorTransport()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("VectorTransport" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "VectorTransport" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyTransportObject()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("TransportObject" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTSharedDirectory(this.model.getName()).getPath() + File.separator + "TransportObject" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsynSuccessAdder()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncSuccessAdder" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewObjectsPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "AsyncSuccessAdder" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncSystemSuccessInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncSystemSuccessInvoker" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncSystemSuccessInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAsyncVoidInvoker()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AsyncVoidInvoker" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtViewClientPackageName(this.model.getName()));
		
		File target = new File(FileManagement.getGWTClientClientViewPackage(this.model.getName()).getPath() + File.separator + "AsyncVoidInvoker" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyIconManager()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("IconManager" + ".txt");
		
		File target = new File(FileManagement.getClientPackage().getPath() + File.separator + "IconManager" + ".java");

		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Only the Swing view object in tree is copied; there is no GWT variant of it.
	 */
	private
	void
	copyViewObjectInTrees()
	throws IOException
	{
		this.copyViewObjectInTree();
	}
	
	private
	void
	copyViewObjectInTree()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewObjectInTree" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "ViewObjectInTree" + ".java");

		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyAssociationInTreeWrappers()
	throws IOException
	{
		this.copyAssociationInTreeWrapper();
		if(this.withGWT)
		{
			this.copyGwtAssociationInTreeWrapper();
		}
	}
	private
	void
	copyAssociationInTreeWrapper()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AssociationInTreeWrapper" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "AssociationInTreeWrapper" + ".java");

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtAssociationInTreeWrapper()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AssociationInTreeWrapper" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "AssociationInTreeWrapper" + ".java");

		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyIconRenderers()
	throws IOException
	{
		this.copyIconRenderer();
	}
	
	private
	void
	copyIconRenderer()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("IconRenderer" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "IconRenderer" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	/**
	 * Fake runs add an abstract isDltd declaration to the abstract persistent root.
	 */
	private
	void
	copyAbstractPersistenceRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AbstractPersistentRoot" + ".txt");
		
		contents = contents.replaceFirst("#####1",
										 this.fake ? "abstract boolean isDltd() throws PersistenceException ;" :
										 		   	 "");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "AbstractPersistentRoot" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyAbstractViewRoots()
	throws IOException
	{
		this.copyAbstractViewRoot();
		if(this.withGWT)
		{
			this.copyGwtAbstractViewRoot();
		}
	}
	
	private
	void
	copyAbstractViewRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AbstractViewRoot" + ".txt");
	
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "AbstractViewRoot" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtAbstractViewRoot()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AbstractViewRoot" + "." + "GWT" + ".txt");
	
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "AbstractViewRoot" + ".java");

		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyAbstractPersistenceProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AbstractPersistentProxi" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "AbstractPersistentProxi" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	/**
	 * A missing connection name or user name is written as an empty string; the third saveFile
	 * argument is true only when no connection name is known. The user name fills both #####2 and
	 * #####3.
	 */
	private
	void
	copyDBConnectionConstants()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("DBConnectionConstants" + ".txt");
		
		File target = new File(FileManagement.getModelPackage().getPath() + File.separator + "DBConnectionConstants" + ".java");

		String databaseConnectionName = Database.getDatabaseConnectionName();
		
		contents = contents.replaceFirst("#####1",databaseConnectionName == null ? "" : databaseConnectionName);
		
		String userName = Database.getDatabaseUserName();
		
		contents = contents.replaceFirst("#####2",userName == null ? "" : userName);
		contents = contents.replaceFirst("#####3",userName == null ? "" : userName);
		
		FileManagement.saveFile(target,contents,databaseConnectionName == null);
	}

	private
	void
	copyToStringVisitor()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ToString$Visitor" + ".txt");
		
		File target = new File(FileManagement.getModelPackage().getPath() + File.separator + "ToString$Visitor" + ".java");

		FileManagement.saveFile(target,contents,true);
	}

	private
	void
	copyGetIconInfoVisitor()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("GetIconInfo$Visitor" + ".txt");
		
		File target = new File(FileManagement.getModelPackage().getPath() + File.separator + "GetIconInfo$Visitor" + ".java");

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyUserExceptionToDisplayVisitor()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("UserExceptionToDisplayVisitor" + ".txt");
		
		File target = new File(FileManagement.getModelPackage().getPath() + File.separator + "UserExceptionToDisplayVisitor" + ".java");

		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyAbstractViewProxis()
	throws IOException
	{
		this.copyAbstractViewProxi();
	}
	
	private
	void
	copyAbstractViewProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("AbstractViewProxi" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "AbstractViewProxi" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Fake runs give every persistent object a dltd flag with a setter and a getter, which the
	 * fake proxies below delegate to.
	 */
	private
	void
	copyPersistenceObject()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentObject" + ".txt");
		
		contents = contents.replaceFirst("#####1",
										 this.fake ? "boolean dltd;\n" +
                     							 "    protected void setDltd(){\n" +
                     							 "        this.dltd = true;\n" +
                     							 "    }\n" +
                     							 "    public boolean isDltd(){\n" +
                     							 "        return this.dltd;\n" +
                     							 "    }\n" :
                            					 "");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentObject" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyViewObjects()
	throws IOException
	{
		this.copyViewObject();
		if(this.withGWT)
		{
			this.copyGwtViewObject();
		}
	}
	
	private
	void
	copyViewObject()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewObject" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "ViewObject" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyGwtViewObject()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewObject" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "ViewObject" + ".java");
	
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		FileManagement.saveFile(target,contents,true);
	}
	
	
	private
	void
	copyPersistentListProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentListProxi" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentListProxi" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}

	/**
	 * Fills the persistent proxy with a type number limit, the proxy creation cases, the list
	 * entry proxy creation cases, fake-only comment markers and fake-only dltd delegation.
	 */
	private
	void
	copyPersistenceProxi(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentProxi" + ".txt");
		
		// #####5 is the maximal type number minus 100, so a maximal number of 250 writes 150.
		contents = contents.replaceAll("#####5",new Long(model.getMaximalTypeNumber() - 100L).toString());

		ProxiCreateGenerator proxiCreateGenerator = new ProxiCreateGenerator(model,false);
		boolean forPersistence = true;
		String proxiCreates = proxiCreateGenerator.generate(forPersistence);
		contents = contents.replaceFirst("#####1",proxiCreates);

		ListEntryProxiCreateGenerator listEntryProxiCreateGenerator = new ListEntryProxiCreateGenerator(model);
		
		String listEntryProxiCreates = listEntryProxiCreateGenerator.generate(forPersistence);
		contents = contents.replaceFirst("#####2",listEntryProxiCreates);
		// Fake runs comment out the #####3 lines, which stay active in real runs.
		contents = contents.replaceAll("#####3",this.fake ? "//" : "");		
		contents = contents.replaceFirst("#####4",
										 this.fake ? "protected void setDltd() throws PersistenceException{\n" +
				 									 "        this.getTheObject().setDltd();\n" +
				 									 "    }\n" +
				 									 "    public boolean isDltd() throws PersistenceException {\n" +
				 									 "        return this.getTheObject().isDltd();\n" +
				 									 "    }\n" :
					   										 "");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyPersistenceDecoratorProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentDecoratorProxi" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentDecoratorProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyPersistenceInCacheProxi(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentInCacheProxi" + ".txt");
		
		contents = contents.replaceAll("#####5",new Long(model.getMaximalTypeNumber() - 100L).toString());
		
		// Unlike the persistent and view proxies, the in-cache proxy asks ProxiCreateGenerator for
		// its in-cache variant by passing true.
		ProxiCreateGenerator generator = new ProxiCreateGenerator(model,true);
		boolean forPersistence = true;
		String proxiCreates = generator.generate(forPersistence);
		
		contents = contents.replaceFirst("#####1",proxiCreates);
		contents = contents.replaceFirst("#####2",
										 this.fake ? "protected void setDltd() throws PersistenceException {\n" +
													 "        this.getTheObject().setDltd();\n" +
													 "    }\n" +
													 "    public boolean isDltd() throws PersistenceException {\n" +
													 "        return this.getTheObject().isDltd();\n" +
													 "    }\n" :
													 "");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentInCacheProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyPersistenceInCacheProxiOptimistic()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentInCacheProxiOptimistic" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentInCacheProxiOptimistic" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyPersistenceInCacheDecoratorProxiOptimistic()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentInCacheDecoratorProxiOptimistic" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentInCacheDecoratorProxiOptimistic" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyViewProxis(Model model)
	throws IOException
	{
		this.copyViewProxi(model);
		
		if(this.withGWT)
		{
			this.copyGwtViewProxi(model);
		}
	}
	
	/**
	 * GWT view proxies use the same number limit and proxy creation code as the Swing view
	 * proxies, plus the GWT client and shared package names.
	 */
	private
	void
	copyGwtViewProxi(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewProxi" + "." + "GWT" + ".txt");
		
		contents = contents.replaceAll("#####5",new Long(model.getMaximalTypeNumber() - 100L).toString());
		
		ProxiCreateGenerator generator = new ProxiCreateGenerator(model,false);
		boolean forPersistence = false;
		String proxiCreates = generator.generate(forPersistence);
		
		contents = contents.replaceFirst("#####1",proxiCreates);
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####3",GeneratorConstants.getGwtSharedPackage(this.model.getName()));
		
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(model.getName()).getPath() + File.separator + "ViewProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * View proxies are generated with forPersistence false, so their creation code differs from
	 * the persistent proxies.
	 */
	private
	void
	copyViewProxi(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewProxi" + ".txt");
		
		contents = contents.replaceAll("#####5",new Long(model.getMaximalTypeNumber() - 100L).toString());
		
		ProxiCreateGenerator generator = new ProxiCreateGenerator(model,false);
		boolean forPersistence = false;
		String proxiCreates = generator.generate(forPersistence);
		
		contents = contents.replaceFirst("#####1",proxiCreates);
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "ViewProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}

	private
	void
	copyViewDecoratorProxis()
	throws IOException
	{
		this.copyViewDecoratorProxi();
		if(this.withGWT)
		{
			this.copyGwtViewDecoratorProxi();
		}
	}
	
	private
	void
	copyViewDecoratorProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewDecoratorProxi" + ".txt");
		
		File target = new File(FileManagement.getViewObjectsPackage().getPath() + File.separator + "ViewDecoratorProxi" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyGwtViewDecoratorProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("ViewDecoratorProxi" + "." + "GWT" + ".txt");
		
		File target = new File(FileManagement.getGWTClientViewObjectsPackage(this.model.getName()).getPath() + File.separator + "ViewDecoratorProxi" + ".java");
		
		contents = contents.replaceAll("#####1",GeneratorConstants.getGwtClientPackage(this.model.getName()));
		contents = contents.replaceAll("#####2",GeneratorConstants.getGwtSharedPackage(this.model.getName()));

		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyPersistentListEntryProxi()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentListEntryProxi" + ".txt");

		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentListEntryProxi" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyPersistentListIterator()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentListIterator" + ".txt");
		
		// #####1 receives the body chosen by getIteratorDebugExtensions.
		contents = contents.replaceFirst("#####1",this.getIteratorDebugExtensions());
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentListIterator" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}

	/**
	 * Debug runs, which are always fake runs, return the object unwrapped twice and turn a
	 * PersistenceException into a PersistenceError; other runs return the current entry as it is.
	 */
	private
	String
	getIteratorDebugExtensions()
	{
		if(this.forDebug)
		{
			return "		try {\n" +
				   "			return (AbstractPersistentProxi)current.getTheObject().getTheObject();\n" +
				   "		}catch(PersistenceException e){\n" +
				   "			throw new PersistenceError(e);\n" +
				   "		}";
		}
		else
		{
			return "		return current;";
		}
	}
	
	private
	void
	copyPersistentListService()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("PersistentListService" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "PersistentListService" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	private
	void
	copyConnection()
	throws IOException
	{
		String contents = FileManagement.openResourceFile("Connection" + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "Connection" + ".java");
		
		FileManagement.saveFile(target,contents,true);
	}
	
	/**
	 * Picks the fake or normal connection handler template and fills in the facade declarations,
	 * their initialization for the chosen mode and the mapped field initialization.
	 */
	private
	void
	copyConnectionHandler(Model model)
	throws IOException
	{
		String contents = FileManagement.openResourceFile((this.fake ? "FakeConnectionHandler" : "ConnectionHandler") + ".txt");
		
		JavaFacadeVariableDeclarationGenerator facadeDeclarations = new JavaFacadeVariableDeclarationGenerator(model);
		
		String facades = facadeDeclarations.generate();
		
		contents = contents.replaceFirst("#####1",facades);

		JavaFacadeVariableInitializationGenerator facadeInitializations = new JavaFacadeVariableInitializationGenerator(model);
		
		String newFacades = facadeInitializations.generate(this.fake);
		
		contents = contents.replaceFirst("#####2",newFacades);

		MappedFieldsInitializationGenerator mappedFieldsInitializationGenerator = new MappedFieldsInitializationGenerator(model);
		
		String mappedFieldsInitialization = mappedFieldsInitializationGenerator.generate();
		
		contents = contents.replaceFirst("#####3",mappedFieldsInitialization);
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "ConnectionHandler" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	private
	void
	copyCommitConnectionHandler()
	throws IOException
	{
		String contents = FileManagement.openResourceFile((this.fake ? "FakeCommitConnectionHandler" : "CommitConnectionHandler") + ".txt");
		
		File target = new File(FileManagement.getPersistencePackage().getPath() + File.separator + "CommitConnectionHandler" + ".java");
		
		FileManagement.saveFile(target,contents,false);
	}
	
	/**
	 * Writes one Java facade per class of the model into the persistence package, named by
	 * OraclePackageGenerator's facade name, with the generator supplied by the subclass.
	 */
	private
	void
	generateJavaFacades(Model model)
	throws IOException
	{
		Iterator<Type> classes = model.iteratorOnClasses();
		
		while(classes.hasNext())
		{
			model.Class current = (model.Class)classes.next();
			
			JavaFacadeGenerator generator = this.createJavaFacadeGenerator(current);
			
			String facade = generator.generate();
			
			File file = new File(FileManagement.getPersistencePackage().getPath() + File.separator + OraclePackageGenerator.generateFacadeName(current.getName()) + ".java");
			FileManagement.saveFile(file,facade,false);
		}
	}
	
	abstract protected JavaFacadeGenerator createJavaFacadeGenerator(model.Class current);
	
	/**
	 * Runs inside the database section: ManyServices first, then the class facade specification
	 * and body, then the subclass's instance files.
	 */
	private
	void
	copyOracleFiles(Model model)
	throws IOException
	{
		this.copyManyServices();
		this.copyOracleModelFiles();
		this.copyOracleInstanceFiles();
	}
	
	abstract protected void copyOracleInstanceFiles() throws IOException;
	
	private
	void
	copyOracleModelFiles()
	throws IOException
	{
		this.copyClassFacadePKS(this.model);
		this.copyClassFacadePKB(this.model);
	}

	/**
	 * Each of these Oracle files is saved to the current target and then executed; a missing
	 * connection produces only a message, so the file is still written.
	 */
	private
	void
	copyManyServices()
	throws IOException
	{
		String manyServicesName = "ManyServices" + ".pks";
		String manyServicesContents = FileManagement.openResourceFile(manyServicesName);
		
		File manyServicestarget = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + "ManyServices" + ".pks");
		
		FileManagement.saveFile(manyServicestarget,manyServicesContents,false);
		
		try{
			Database.executeStatement(manyServicesContents,this.observer);
		}catch(NotConnectedException e ){
			this.observer.sendMessage(e.getMessage());
		}
	}
	

	/**
	 * #####1 of the class facade specification receives the type constants generated from the
	 * model.
	 */
	private
	void
	copyClassFacadePKS(Model model)
	throws IOException
	{
		String classFacadePKSName = GeneratorConstants.ClassFacadeName + ".pks";
		String contents = FileManagement.openResourceFile(classFacadePKSName);
		
		TypeConstantsGenerator typeConstantsGenerator = new TypeConstantsGenerator(model);
		String typeConstants = typeConstantsGenerator.generate();
		contents = contents.replaceFirst("#####1",typeConstants);
		
		File target = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + GeneratorConstants.ClassFacadeName + ".pks");
		
		FileManagement.saveFile(target,contents,false);
		
		try{
			Database.executeStatement(contents,this.observer);
		}catch(NotConnectedException e ){
			this.observer.sendMessage(e.getMessage());
		}
	}
	
	/**
	 * The body receives the type table (false), the extends table (true) and the existence body
	 * from the subclass's generator; each replaceFirst fills a different marker, so the order of
	 * the three calls does not matter.
	 */
	private
	void
	copyClassFacadePKB(Model model)
	throws IOException
	{
		String classFacadePKBName = GeneratorConstants.ClassFacadeName + ".pkb";
		String contents = FileManagement.openResourceFile(classFacadePKBName);

		TypeTableGenerator typeTableGenerator = new TypeTableGenerator(model);
		String typeTable = typeTableGenerator.generate(false);
		contents = contents.replaceFirst("#####1",typeTable);

		TypeTableGenerator extendsTableGenerator = new TypeTableGenerator(model);
		String extendsTable = extendsTableGenerator.generate(true);
		contents = contents.replaceFirst("#####3",extendsTable);
		
		ObjectExistsGenerator objectExistsGenerator = this.createObjectExistsGenerator(model);
		String existsBody = objectExistsGenerator.generate();
		contents = contents.replaceFirst("#####2",existsBody);
		
		File target = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + GeneratorConstants.ClassFacadeName + ".pkb");
		FileManagement.saveFile(target,contents,false);
		
		try{
			Database.executeStatement(contents,this.observer);
		}catch(NotConnectedException e ){
			this.observer.sendMessage(e.getMessage());
		}
	}

	abstract protected ObjectExistsGenerator createObjectExistsGenerator(Model model);
	
	/**
	 * Writes the PACKAGES and SCRIPT scripts, then the three delete scripts; nothing is executed
	 * here.
	 */
	private
	void
	generateScripts(Model model)
	throws IOException
	{
		this.generateDBScripts(model);
		this.generateDeleteScript(model);
		this.generateDeletePackagesOnlyScript(model);
		this.generateDeleteTablesOnlyScript(model);
	}

	private
	void
	generateDeleteScript(Model model)
	throws IOException
	{
		OracleDeleteScriptGenerator scriptGenerator = this.createOracleDeleteScriptGenerator(model,DeleteComplete,this.incrementalGeneration);
		
		String scriptContents = scriptGenerator.generate();

		File scriptFile = new File(FileManagement.getCurrentOracleTarget().getPath(),"CLEAR" + ".sql");
		FileManagement.saveFile(scriptFile,scriptContents,false);
	}

	private
	void
	generateDeletePackagesOnlyScript(Model model)
	throws IOException
	{
		OracleDeleteScriptGenerator scriptGenerator = this.createOracleDeleteScriptGenerator(model,DeletePackagesOnly,this.incrementalGeneration);
		
		String scriptContents = scriptGenerator.generate();

		File scriptFile = new File(FileManagement.getCurrentOracleTarget().getPath(),"CLEARPACKAGES" + ".sql");
		FileManagement.saveFile(scriptFile,scriptContents,false);
	}
	private
	void
	generateDeleteTablesOnlyScript(Model model)
	throws IOException
	{
		OracleDeleteScriptGenerator scriptGenerator = this.createOracleDeleteScriptGenerator(model,DeleteTablesOnly,this.incrementalGeneration);
		
		String scriptContents = scriptGenerator.generate();

		// Besides CLEARTABLES.sql in the current target, the same text is saved to the file
		// FileManagement names as the table delete script.
		File scriptFile = new File(FileManagement.getCurrentOracleTarget().getPath(),"CLEARTABLES" + ".sql");
		FileManagement.saveFile(scriptFile,scriptContents,false);
		
		FileManagement.saveFile(FileManagement.getTheTableDeleteScript(),scriptContents,false);
	}
	
	abstract protected OracleDeleteScriptGenerator createOracleDeleteScriptGenerator(Model model,int deleteKind,boolean incremental);
	
	private
	void
	generateDBScripts(Model model)
	throws IOException
	{
		this.generateDBScriptWithoutTables(model);
		this.generateDBScriptWithTables(model);
	}
	
	private
	void
	generateDBScriptWithoutTables(Model model)
	throws IOException
	{
		OracleScriptGenerator scriptGenerator = this.createOracleScriptGenerator(model);
		
		// generate(true) produces the script without tables, written as PACKAGES.sql, and
		// generate(false) the one with tables, written as SCRIPT.sql.
		String scriptContents = scriptGenerator.generate(true);

		File scriptFile = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + "PACKAGES" + ".sql");
		FileManagement.saveFile(scriptFile,scriptContents,false);
	}
	
	private
	void
	generateDBScriptWithTables(Model model)
	throws IOException
	{
		OracleScriptGenerator scriptGenerator = this.createOracleScriptGenerator(model);
		
		String scriptContents = scriptGenerator.generate(false);

		File scriptFile = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + "SCRIPT" + ".sql");
		FileManagement.saveFile(scriptFile,scriptContents,false);
	}

	abstract protected OracleScriptGenerator createOracleScriptGenerator(Model model);
	
	
	/**
	 * Generates the schema with tables, saves it under the model name in the current target and
	 * under FileManagement's schema file name, and returns it split into statements for generate
	 * to run.
	 */
	private
	Vector<String>
	generateOracleSchema(Model model,boolean oldScriptExists)
	throws IOException
	{
		OracleSchemaGenerator schemaGenerator = this.createOracleSchemaGenerator(model,true,oldScriptExists,this.incrementalGeneration);
		
		String schema = schemaGenerator.generate();
		
		File schemaFile = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + model.getName() + ".sql");
		FileManagement.saveFile(schemaFile,schema,false);
		FileManagement.saveFile(FileManagement.getTheOracleSchemaFileName(),schema,false);
		
		return Database.produceStatementSequence(schema);
	}

	abstract protected OracleSchemaGenerator createOracleSchemaGenerator(Model model, boolean withTables,boolean oldScriptExists,boolean incremental);
	
	/**
	 * Writes a package specification for each persistent class that is not completely
	 * persistent-empty, and executes it only when there is no previous file in the last target,
	 * its text differs, or the database does not list the class's package. Every class, skipped or
	 * not, makes one step, as counted in generate.
	 */
	private
	void
	generatePackages(TypeList persistentClasses,Vector<String> knownPackages)
	throws IOException
	{
		Iterator<Type> classes = persistentClasses.iterator();
		
		while(classes.hasNext())
		{
			model.Class current = (model.Class)classes.next();
			
			if(!current.isCompletelyPersistentEmpty())
			{
				OraclePackageGenerator generator = this.createOraclePackageSpecificationGenerator(current);
				
				String packageContents = generator.generate();
				
				File packageFile = new File(FileManagement.getCurrentOracleTarget().getPath() + File.separator + OraclePackageGenerator.generateFacadeName(current.getName()) + ".pks");
				FileManagement.saveFile(packageFile,packageContents,false);
				
				File oldPackage = new File(FileManagement.getLastOracleTarget().getPath() + File.separator + OraclePackageGenerator.generateFacadeName(current.getName()) + ".pks");
				String currentName = current.getName().toString();
				
				if((((oldPackage == null) || !oldPackage.exists()) ||
				   !FileManagement.openFile(oldPackage).equals(packageContents)) ||
				   !knownPackages.contains(currentName))
				{
					try{
						Database.executeStatement(packageContents,this.observer);
					}catch(NotConnectedException e ){
						this.observer.sendMessage(e.getMessage());
					}
				}
			}
			
			observer.step();
		}
	}

	abstract protected OraclePackageGenerator createOraclePackageSpecificationGenerator(model.Class current);
	
	
	/**
	 * Writes a package body for each persistent class that is not completely persistent-empty,
	 * carrying over the protected part of the previous body. The previous body comes from the
	 * saved protected part if there is one, else from the database, else from the last target's
	 * file when the database text is missing or its protected part is blank. One step is made per
	 * class.
	 */
	private
	void
	generatePackageBodies(TypeList persistentClasses,Vector<String> knownPackages)
	throws IOException
	{
		Iterator<Type> classes = persistentClasses.iterator();
		
		while(classes.hasNext())
		{
			model.Class current = (model.Class)classes.next();
		
			NameStructure facadeName = OraclePackageGenerator.generateFacadeName(current.getName()); 
			
			if(!current.isCompletelyPersistentEmpty())
			{
				OraclePackageGenerator generator = this.createOraclePackageBody(current);
				
				String packageContents = generator.generate();
				
				String currentPath = FileManagement.getCurrentOracleTarget().getPath() + File.separator + facadeName;
				File packageFile = new File(currentPath + ".pkb");
				File oldPackageBodyFile = new File(FileManagement.getLastOracleTarget().getPath() + File.separator + facadeName + ".pkb");
				
				String oldPackageContents = FileManagement.tryOpenProtectedDataBasePart(current);
				
				if(oldPackageContents == null){
					oldPackageContents = Database.getPackageBodyText(facadeName.getShortName(), this.observer);
					
					if(((oldPackageContents == null) || FileManagement.getPart(oldPackageContents, JavaTypesGenerator.getProtectedPartBegin(), JavaTypesGenerator.getProtectedPartEnd()).trim().equals("")) && 
						(oldPackageBodyFile != null) && oldPackageBodyFile.exists()){
						
						oldPackageContents = FileManagement.openFile(oldPackageBodyFile);
					}
				}else{
					// A saved protected part is wrapped in the new begin and end markers so that
					// FileManagement.replace finds it like a complete previous body.
					oldPackageContents = JavaTypesGenerator.ProtectedPartBeginNew + oldPackageContents + JavaTypesGenerator.ProtectedPartEndNew; 
				}
				
				if(oldPackageContents != null)
				{
					packageContents = FileManagement.replace(oldPackageContents, packageContents, JavaTypesGenerator.getProtectedPartBegin(), JavaTypesGenerator.getProtectedPartEnd());
				}
				
				FileManagement.saveFile(packageFile,packageContents,false);
				
				if(this.clip){
					FileManagement.saveProtectedDatabaseClassPart(current,packageContents,JavaTypesGenerator.getProtectedPartBegin(),JavaTypesGenerator.getProtectedPartEnd());
				}
				
				String currentName = current.getName().toString();
				// The comparison uses the merged text, so a body whose protected part and
				// generated code are unchanged is not executed again unless the database lacks its
				// package.
				if((oldPackageContents == null) ||
				   !oldPackageContents.equals(packageContents) ||
				   !knownPackages.contains(currentName))
				{
					try{
						Database.executeStatement(packageContents,this.observer);
					}catch(NotConnectedException e ){
						this.observer.sendMessage(e.getMessage());
					}
				}
			}
			
			observer.step();
		}
	}

	abstract protected OraclePackageGenerator createOraclePackageBody(model.Class current);

	/**
	 * Has to be called before generate, because the database decision and the step aim are made at
	 * its start.
	 */
	public
	void
	setWithDatabase(boolean withDataBase)
	{
		this.withDatabase = withDataBase;
	}
	
	protected
	boolean
	isWithDatabase()
	{
		return this.withDatabase;
	}
	
	public
	void
	setStaticOperationsAsTools(boolean staticOperationsAsTools)
	{
		this.staticOperationsAsTools = staticOperationsAsTools;
	}
	
	public
	void
	setUseIconVisitor(boolean useIconVisitor)
	{
		this.useIconVisitor = useIconVisitor;
	}
	
	public
	boolean
	isStaticOperationsAsTools()
	{
		return this.staticOperationsAsTools;
	}

	public
	boolean
	isClip()
	{
		return this.clip;
	}

	public
	void
	setClip(boolean clip)
	{
		this.clip = clip;
	}
	
	public
	void
	setAllParametersFinal(boolean finalParameters)
	{
		this.allParametersFinal = finalParameters;
	}
	
	public
	boolean
	areAllParametersFinal()
	{
		return this.allParametersFinal;
	}
	
	public
	void
	setAllClassesInvokers(boolean allClassesInvokers)
	{
		this.allClassesInvokers = allClassesInvokers;
	}
	
	public
	boolean
	areAllClassesInvokers()
	{
		return this.allClassesInvokers;
	}
	
	public
	void
	setMessagesForEventsOnly(boolean messagesForEventsOnly)
	{
		this.messagesForEventsOnly = messagesForEventsOnly;
	}
	
	/**
	 * Reports the messagesForEventsOnly flag under this name.
	 */
	public
	boolean
	hasMessagesForEventsOnyl()
	{
		return this.messagesForEventsOnly;
	}

}
