package selbeRex;

import model.Type;

/**
 * Generates the heads of the four accept operations (plain, return, exception and return exception visitor)
 * that objects of a class with subtypes offer for the class' own visitors; here as declarations of its interface.
 */
public class AcceptAbstractOperationsGenerator {

	protected Printer printer;
	protected model.Class clss;
	protected boolean forPersistence;

	public AcceptAbstractOperationsGenerator(Printer printer, model.Class clss, boolean forPersistence) {
		this.printer = printer;
		this.clss = clss;
		this.forPersistence = forPersistence;
	}

	public void generate() {
		if (hasVisitors(clss)) {
			generateAccepts(clss);
		}
	}

	/** Whether the visitors of the type exist in the current build. */
	protected boolean hasVisitors(Type type) {
		return type.hasSubTypes() && (forPersistence || !type.isServerOnly());
	}

	protected void generateAccepts(Type type) {
		String exceptions = ") throws " + (forPersistence ? GeneratorConstants.PersistenceExceptionName.toString() : GeneratorConstants.ModelExceptionName);
		String userException = ", " + GeneratorConstants.StandardGenericExceptionName;
		generateAccept(false, "void accept(" + JavaTypesGenerator.generateVisitorName(type) + " visitor" + exceptions);
		generateAccept(true, ReturnVisitorGenerator.generateActualGenericType() + " " + GeneratorConstants.StandardGenericResultName + " accept("
				+ JavaTypesGenerator.generateReturnVisitorName(type) + ReturnVisitorGenerator.generateActualGenericType() + " visitor" + exceptions);
		generateAccept(false, ExceptionVisitorGenerator.getGenericType() + "void accept(" + JavaTypesGenerator.generateExceptionVisitorName(type)
				+ ExceptionVisitorGenerator.generateActualGenericType() + " visitor" + exceptions + userException);
		generateAccept(true, ReturnExceptionVisitorGenerator.getGenericType() + GeneratorConstants.StandardGenericResultName + " accept("
				+ JavaTypesGenerator.generateReturnExceptionVisitorName(type) + ReturnExceptionVisitorGenerator.generateActualGenericType()
				+ " visitor" + exceptions + userException);
	}

	/** Completes the head (without "public ") of an accept operation; withResult tells whether it returns the visitor's result. */
	protected void generateAccept(boolean withResult, String head) {
		printer.append("public " + head + ";");
		printer.newline();
	}
}
