/*
 * Generates an abstract visitor class that implements the type's visitor interface. It declares
 * one abstract handle operation per first-level subclass. For each deeper subclass it adds a
 * concrete handle method that forwards to the handler of the first-level subclass it was reached
 * from, so a whole branch can be handled in one place. Outside persistence, server-only types are
 * skipped. The standard handling operation emits nothing.
 */
package selbeRex;

import java.util.Iterator;

import model.ClassReference;
import model.ClassReferenceList;
import model.NameStructure;
import model.Type;

public class DirectVisitorGenerator extends StandardVisitorGenerator{

	public DirectVisitorGenerator(Type type, int server1client2gwt3, NameStructure modelName) {
		super(type, server1client2gwt3, modelName);	}

	@Override
	protected void generateStandardHandlingOperation() {	}
	private void generateImports(){
		// A type without implementing classes gets no imports at all.
		if (type.hasImplementingClasses()){
			// Exception types in persistence also import the model package.
			if (type.isException() && forPersistence){
				append("import " + GeneratorConstants.ModelPackageName + ".*;");
				newline();	}
			append("import " + (forPersistence ? GeneratorConstants.PersistencePackageName : 
				client ? GeneratorConstants.ViewPackageName : GeneratorConstants.getGwtViewViewPackageName(modelName)) + ".*;");
			newline();
			newline();
			if (gwt){ 
				append("import " + GeneratorConstants.getGwtSharedPackage(modelName) + ".*;");
				newline();
				newline();	}}}
	@Override
	protected void generateVisitor() {	
		newline();
		generatePackageDeclaration();
		newline();
		newline();
		generateImports();
		append("public abstract class " + JavaTypesGenerator.generateDirectVisitorName(type, forPersistence) + " implements " + JavaTypesGenerator.generateVisitorName(type) + " {");
		pushStandardTabAndNewline();
		newline();
		generateHandleOperations();
		generateStandardHandlingOperation();
		popTab();
		newline();
		append("}");
		newline();	}
	private void generateHandleOperations() {
		final Iterator<Type> subClasses = type.iteratorOnFirstLevelSubClasses(false);
		// Shared across all first-level branches, so a subclass reached under two of them gets
		// only the first shortcut and no duplicate method.
		final ClassReferenceList done = new ClassReferenceList();
		while (subClasses.hasNext()){
			final Type current = subClasses.next();
			if (!forPersistence && current.isServerOnly()) continue;
			generateOperation(current);
			newline();
			generateShortCuts(current, done);	}}
	@Override
	protected void generateOperation(Type clss) {
		append("public abstract void " + VisitorGenerator.generateHandleOperationName(clss) + "(" + JavaTypesGenerator.generateAbstractName(clss, forPersistence) + " " + 
			generateParameterName(clss) + ")" + " throws " + (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + ";");
		newline();	}
	private void generateShortCuts(Type clss, ClassReferenceList done) {
		Iterator<Type> classes = clss.iteratorOnAllSubClasses(true, false);
		while (classes.hasNext()){
			Type current = classes.next();
			// A subclass is added to done even when it is skipped as server-only, so later
			// branches never emit it either.
			if ((!done.contains(current.getName()) && (forPersistence || !current.isServerOnly()))) generateHandleOperation(clss, current);
			done.add(new ClassReference(current.getName(), current.getStartPosition(), current.getEndPosition(), current.getFile()));	}}
	private void generateHandleOperation(Type clss, Type current) {
		append("public void " + VisitorGenerator.generateHandleOperationName(current) + "(" + JavaTypesGenerator.generateAbstractName(current, forPersistence) + " " + 
			generateParameterName(current) + ") throws " + (forPersistence ? GeneratorConstants.PersistenceExceptionName : "ModelException") + "{");
		pushStandardTabAndNewline();
		// If B lies below first-level subclass A, B's handler passes its argument on to A's
		// handler.
		append("this." + VisitorGenerator.generateHandleOperationName(clss) + "(" + generateParameterName(current) + ");");
		popTab();
		newline();
		append("}");
		newline();	}}
