/*
 * Emits the Java source of a model class's abstract interface for one of three targets chosen in
 * generate: server persistence, client view or GWT view. The flags set there steer every helper,
 * picking the package, the imports, the supertype list and which members are written. Output
 * builds up in the inherited Printer buffer in a fixed order: package, imports, header with
 * extends list, getter and setter declarations (skipped for GWT), accept operations, persistence
 * operations (server only), the connect operation for server classes outside persistence, and for
 * GWT the get-object operation.
 */
package selbeRex;

import java.util.Iterator;

import model.ClassReference;
import model.InterfaceReference;
import model.Model;
import model.Server;
import model.Type;
import model.operation.Operation;

public class AbstractInterfaceGenerator extends Printer{
	protected model.Class clss;
	/**
	 * Set from the generate argument, so helpers depend on generate having run first. At most one
	 * flag is true.
	 */
	boolean forPersistence;
	protected Model owningModel;
	private boolean client;
	private boolean gwt;
	
	public AbstractInterfaceGenerator(model.Class clss, Model model) {
		this.clss = clss;
		owningModel = model;
	}
	private void generatePackageDeclaration(){
		// Persistence uses the persistence package and client the view package. Any other target,
		// including an argument matching no constant, uses the model-named GWT view package.
		append("package " + (forPersistence ? GeneratorConstants.PersistencePackageName : client ? GeneratorConstants.ViewPackageName : GeneratorConstants.getGwtViewViewPackageName(owningModel.getName())) + ";");	}
	private void generateImports(){
		// The user exception import is emitted only when the persistence interface declares
		// operations that can throw or accept operations.
		if (forPersistence && (clss.hasOwnExceptionalOperations() || clss.hasAccepts(true))){
			append("import " + GeneratorConstants.ModelPackageName + "." + GeneratorConstants.UserExceptionName + ";");
			newline();
			newline();	}
		if (!forPersistence && clss.isServer()){
			append("import " + (client ? "viewClient" : GeneratorConstants.getGwtViewClientPackageName(owningModel.getName())) + ".*;");
			newline();
			newline();	}
		if (!forPersistence && clss.isRootClass()){
			append("import " + (client ? "" : GeneratorConstants.getGwtClientPackage(owningModel.getName()) + ".") + GeneratorConstants.ViewPackageName + "." + GeneratorConstants.ViewObjectsPackageName + ".*;");
			newline();
			newline();	}
		if (clss.hasAccepts(true)){
			append("import " + (forPersistence ? GeneratorConstants.ModelVisitorPackageName : client ? GeneratorConstants.ViewVisitorPackageName : GeneratorConstants.getGwtViewVisitorPackageName(owningModel.getName())) + ".*;");	
			newline();
			newline();	}
		if (gwt){
			append("import " + GeneratorConstants.getGwtSharedPackage(owningModel.getName()) + ".*;");	
			newline();
			append("import " + GeneratorConstants.getGwtViewObjectsPackageName(owningModel.getName()) + "." + clss.getName() + ";");
			newline();	}}
	/**
	 * The argument is compared with RealClassGenerator.Server, Client and GWT, and the whole
	 * accumulated buffer is returned.
	 */
	public String generate(int server1client2gwt3) {
		forPersistence = server1client2gwt3 == RealClassGenerator.Server;
		client = server1client2gwt3 == RealClassGenerator.Client;
		gwt = server1client2gwt3 == RealClassGenerator.GWT;
		generatePackageDeclaration();
		newline();
		newline();
		generateImports();
		append("public interface " + JavaTypesGenerator.generateAbstractName(clss, forPersistence));
		generateImplements();
		append(" {");
		pushStandardTabAndNewline();
		newline();
		// GWT interfaces get no getter or setter declarations.
		if (!gwt){
			final GetterSetterInterfaceGenerator generator = new GetterSetterInterfaceGenerator(this, clss,owningModel, server1client2gwt3);
			generator.generate();	}
		newline();
		generateAccepts();
		if (forPersistence){
			final OperationsInInterfaceGenerator operations = getOperationsGenerator();
			append(operations.generate());	}
		// The cast in generateConnectOperation depends on isServer being true, and the connect
		// head differs between client and GWT.
		if (clss.isServer() && !forPersistence){
			newline();
			append(generateConnectOperation());	}
		if (gwt) generateGetTheObjectOperation();
		popTab();
		newline();
		append("}");
		newline();
		newline();
		return result.toString();	}
	private void generateGetTheObjectOperation() {
		new GetTheGWTObjectOperationInterfaceGenerator(clss, this, owningModel.getName()).generate();	}
	protected OperationsInInterfaceGenerator getOperationsGenerator() {
		return new OperationsInInterfaceGenerator(clss, owningModel.areAllParametersFinal());	}
	private String generateConnectOperation(){
		final Server server = (Server)clss;
		return Operation.generateConnectOperationHead(server, client) + ";";	}
	protected void generateAccepts() {
		final AcceptAbstractOperationsGenerator generator = new AcceptAbstractOperationsGenerator(this, clss, forPersistence);
		generator.generate();	}
	/**
	 * Order of supertypes: interfaces, then covered classes, then the superclass or root base.
	 * Each earlier entry ends with ", ", and the last always comes from generateExtendImplement,
	 * so the list never ends in a comma or stays empty.
	 */
	private void generateImplements() {
		append(" extends ");
		generateInterfaceImplements();
		generateCoveredImplements();
		generateExtendImplement();	}
	private void generateExtendImplement() {
		if (!clss.isRootClass()) append(JavaTypesGenerator.generateAbstractName(clss.getExtension().getDefinition(), forPersistence).getLongName());
		else append(forPersistence ? "AbstractPersistentProxi" : "AbstractViewRoot");	}
	private void generateCoveredImplements() {
		final Iterator<ClassReference> coveredClasses = clss.getCoveredClasses().iterator();
		while (coveredClasses.hasNext()){
			final ClassReference current = coveredClasses.next();
			final model.Class currentClass = current.getDefinition();
			// Server-only covered classes are left out of view interfaces, and the delegatee
			// class's abstract name is the one listed.
			if (!forPersistence && currentClass.isServerOnly()) continue;
			append(JavaTypesGenerator.generateAbstractName(currentClass.getDelegateeClass(), forPersistence) + ", ");	}}
	private void generateInterfaceImplements() {
		final Iterator<InterfaceReference> interfaces = clss.getImplementations().iterator();
		while (interfaces.hasNext()){
			final InterfaceReference current = interfaces.next();
			// External interfaces appear only in the persistence interface, under their own name.
			if (current.isExtern()){
				if (forPersistence) append(current.getName() + ", ");
			} else {
			final Type currentInterface = current.getDefinition();
			if (!forPersistence && currentInterface.isServerOnly()) continue;
			append(JavaTypesGenerator.generateAbstractName(currentInterface, forPersistence) + ", "); }	}}}
