/*
 * generate writes, as Java source, a class that implements the type's message interface. The class
 * has accept methods for the visitors and fields for the receiver, the actual parameters, a caught
 * exception, an executed flag and, for functions, the result. It also has a constructor, execute
 * and getResult. execute and getResult are synchronized on the same message object, so one thread
 * can block in getResult until another's execute sets executed and calls notifyAll. The text
 * collects in the result buffer inherited from Printer.
 */
package selbeRex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import model.Type;
import model.UserTypeReference;
import model.operation.Operation;
import model.operation.Parameter;

/**
 * Generates the message class for an operation of a type: it keeps the receiver and the actual
 * parameters, executes the operation and hands out its result or exception.
 */
public class EventGenerator extends Printer {

	private Type type;
	private Operation operation;
	private String name;

	public EventGenerator(Type type, Operation operation) {
		this.type = type;
		this.operation = operation;
		this.name = JavaTypesGenerator.generateEventName(type, operation, false);
	}

	/** Whether the type's operation has a message class: one that the type defines, has a proxi and, if asked, is an event. */
	static boolean hasMessage(Type type, Operation operation, boolean messagesForEventsOnly) {
		// With messagesForEventsOnly set, a non-event operation has no message; operations without
		// proxi and persistence exception, or not defined by the type, never have one.
		return (!messagesForEventsOnly || operation.isEvent()) && !operation.isWithoutProxiAndPersistenceException() && type.defines(operation);
	}

	public String generate() {
		append("package " + GeneratorConstants.CompleteMetaPackageName + ";");
		newline();
		newline();
		append("import " + GeneratorConstants.PersistencePackageName + ".*;");
		newline();
		newline();
		append("public class " + name + (operation.isGeneric() ? operation.getGeneric().trim() : "") + " implements "
				+ JavaTypesGenerator.generateEventInterfaceName(type, false) + "{");
		pushStandardTabAndNewline();
		// DOWN accepts come first, for the type and all its supertypes, then UP accepts for the
		// type and all its subtypes.
		generateAccepts(true);
		generateAccepts(false);
		boolean function = !operation.getType().isVoidTypeReference();
		String resultType = new JavaTypeGenerator(operation.getType()).generate(true).toString();
		append("private Exception excptn;");
		newline();
		append("private boolean executed = false;");
		newline();
		if (function) {
			append("private " + resultType + " rslt;");
			newline();
		}
		String receiverType = JavaTypesGenerator.generateAbstractName(type, true).toString();
		append("public final " + receiverType + " rcvr;");
		newline();
		// formals gets a trailing ", " after each parameter so that the receiver can follow, while
		// actuals is joined without one. For example, int a and String b give "int a, String b, "
		// and "a, b", and the constructor takes (int a, String b, Receiver rcvr).
		String formals = "";
		String actuals = "";
		Iterator<Parameter> parameters = operation.getParameters().iterator();
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			String currentType = new JavaTypeGenerator(current.getType()).generate(true).toString();
			append("public final " + currentType + " " + current.getName() + ";");
			newline();
			formals += currentType + " " + current.getName() + ", ";
			actuals += (actuals.equals("") ? "" : ", ") + current.getName();
		}
		newline();
		append("public " + name + "(" + formals + receiverType + " rcvr){");
		pushStandardTabAndNewline();
		parameters = operation.getParameters().iterator();
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			append("this." + current.getName() + " = " + current.getName() + ";");
			newline();
		}
		append("this.rcvr = rcvr;");
		closeBlock();
		append("public synchronized void execute() {");
		pushStandardTabAndNewline();
		append("try{");
		pushStandardTabAndNewline();
		// Events call the operation's event implementation name instead of the operation itself;
		// functions keep the return value in rslt.
		append((function ? "this.rslt = " : "") + "this.rcvr." +
				(operation.isEvent() ? Operation.generateEventOperationImplementationName(operation.getName()) : operation.getName()) +
				"(" + actuals + ");");
		popTab();
		newline();
		// An exception from the operation is kept for getResult to rethrow, so executed is still
		// set and waiting threads are still woken.
		append("}catch(Exception e){");
		pushStandardTabAndNewline();
		append("this.excptn = e;");
		popTab();
		newline();
		append("}");
		newline();
		append("this.executed = true;");
		newline();
		append("this.notifyAll();");
		closeBlock();
		// Procedures get a void getResult that only waits and rethrows.
		generateGetResult(function ? resultType : "void");
		popTab();
		produceNextIndentation();
		append("}");
		newline();
		return result.toString();
	}

	/** The accept operations for the DOWN visitors of the type and its super types or the UP visitors of the type and its sub types. */
	private void generateAccepts(boolean down) {
		// The set starts with the type itself and keeps insertion order; collectAllRelatives
		// recurses only on newly added types, so a shared ancestor in a diamond gets one accept.
		Set<Type> types = new LinkedHashSet<Type>();
		types.add(type);
		EventInterfaceGenerator.collectAllRelatives(type, down, types);
		Iterator<Type> iterator = types.iterator();
		while (iterator.hasNext()) {
			append("public void accept(" + EventInterfaceGenerator.name(iterator.next(), down) + "Visitor visitor) throws " +
					GeneratorConstants.PersistenceExceptionName + "{");
			pushStandardTabAndNewline();
			append("visitor.handle" + name + "(this);");
			closeBlock();
		}
	}

	/** Waits for the execution and returns its result or throws its exception. */
	private void generateGetResult(String resultType) {
		String exceptionType = GeneratorConstants.PersistenceExceptionName.toString();
		String exceptions = "";
		Iterator<UserTypeReference> thrown = operation.getThrownExceptions().iterator();
		while (thrown.hasNext()) {
			exceptions += thrown.next().getCompleteName(true) + ", ";
		}
		// The operation's thrown exceptions come in their declared order, with the persistence
		// exception last.
		append("public synchronized " + resultType + " getResult() throws " + exceptions + exceptionType + "{");
		pushStandardTabAndNewline();
		append("while(!this.executed){");
		pushStandardTabAndNewline();
		append("try{");
		pushStandardTabAndNewline();
		append("this.wait();");
		popTab();
		newline();
		append("}catch(InterruptedException ie){");
		pushStandardTabAndNewline();
		// An interrupted wait turns into the persistence exception, with the interruption's
		// message and 0 as its arguments.
		append("throw new " + exceptionType + "(ie.getMessage(), 0);");
		popTab();
		newline();
		append("}");
		popTab();
		newline();
		append("}");
		newline();
		// Splitting the throws list back apart gives one instanceof test per exception; thrown A
		// and B give "A, B, " plus the persistence exception name, and so three tests in that
		// order.
		String[] rethrown = (exceptions + exceptionType).split(", ");
		for (int i = 0; i < rethrown.length; i++) {
			append("if(this.excptn instanceof " + rethrown[i] + ") throw (" + rethrown[i] + ")this.excptn;");
			newline();
		}
		// Any other caught exception is cast to RuntimeException and thrown.
		append("if(this.excptn != null) throw (RuntimeException)this.excptn;");
		if (!resultType.equals("void")) {
			newline();
			append("return this.rslt;");
		}
		closeBlock();
	}

	/**
	 * Ends the current block: back one indentation level, then a closing brace on its own line.
	 */
	private void closeBlock() {
		popTab();
		newline();
		append("}");
		newline();
	}
}
