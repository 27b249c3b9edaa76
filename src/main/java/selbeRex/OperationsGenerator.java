package selbeRex;

import java.util.Iterator;

import model.NameStructure;
import model.Type;
import model.UserTypeReference;
import model.operation.Operation;
import model.operation.Parameter;
import model.operation.ParameterList;

import modelChanges.OperationChanged;
import modelChanges.OperationEditStatus;
import modelChanges.OperationEditStatusVisitor;

/**
 * This class defines methods which are common to generators for operations
 * depending on the type of sources (model classes, analysis and facade).
 *
 *
 */
public abstract class OperationsGenerator extends Printer {

	/**
	 * Reference to the type where this is the generator for.
	 */
	protected Type type;
	/**
	 * When true, every generated parameter is final, regardless of the parameter's own setting.
	 */
	private boolean allParametersFinal;


	/**
	 * @param type the type whose operations are generated.
	 * @param allParametersFinal whether all parameters are generated as final.
	 */
	public OperationsGenerator(final Type type, final boolean allParametersFinal) {
		super();
		this.allParametersFinal = allParametersFinal;
		this.type = type;
		pushStandardTabAndNewline();
	}

	boolean areAllParametersFinal() {
		return allParametersFinal;
	}

	/**
	 * Generates the source code for all operations and returns it.
	 * @return the generated source code.
	 */
	public String generate() {
		generateOperations();
		return result.toString();
	}

	/**
	 * Generates the source code for all operations.
	 *
	 */
	protected abstract void generateOperations();

	/**
	 * The user section marker is emitted at most once, before the first user-implemented
	 * operation. All later operations follow it, and if there is no such operation no marker
	 * appears.
	 */
	protected void generateOperations(final Iterator<Operation> ops) {
		boolean inUserSection = false;
		while (ops.hasNext()) {
			final Operation current = ops.next();
			if (!current.isNotUserImplemented() && !inUserSection) {
				inUserSection = true;
				markUserSectionStart();
			}
			generateOperation(current);
		}
	}

	protected abstract void markUserSectionStart();

	/**
	 * Generates the source code for a specific operation.
	 */
	protected abstract void generateOperation(Operation operation);

  /**
   * Generates the head of a specific operation including its exceptions.
   */
  protected void generateTheOperation(final Operation operation) {
    append(getOperationHead(operation, false, true, false));
  }

  /**
   * Builds a regex head for finding the existing method text; exceptions are left out. A changed
   * operation is searched by its old signature, because the existing text still carries it.
   */
  public String getOperationHeadForMethodAndCommentSearch(final Operation operation) {

		class EditStatusDecider implements OperationEditStatusVisitor {

			private String head;

			@Override
			public void handleCreated() {
				withoutHistory(operation);
			}

			@Override
			public void handleDeleted() {
				withoutHistory(operation);
			}

			@Override
			public void handleOperationChanged(final OperationChanged operationChanged) {
				final Operation oldVersion = operationChanged.getOldVersion();
				head = getOperationHead(oldVersion, oldVersion.isEvent(), false, true);
			}

			@Override
			public void handleUnchanged() {
				withoutHistory(operation);
			}

			public String getHead() {
				return head;
			}

			private void withoutHistory(final Operation operation) {
				head = getOperationHead(operation, false, false, true);
			}

		};

		EditStatusDecider editStatusDecider = new EditStatusDecider();
		operation.getEditStatus().accept(editStatusDecider);
		return editStatusDecider.getHead();

  }

	/**
	 * Returns the operation's head of the given operation. If asEvent is true,
	 * the real implementation name is generated. Otherwise the operation name
	 * is returned directly. The parameter withExceptions tells whether thrown
	 * exceptions should be excluded or included in the operation head.
	 *
	 * @param operation The operation for which the head needs to be returned
	 * @param asEvent Flag which indicates whether an event based operation name needs to be generated
	 * @param withExceptions Flag which indicates whether the thrown exceptions should be added.
	 * @param withFinalRegularExpressions Flag which indicates whether the head is generated as a search pattern
	 * @return the operation head for the given operation which is generated in different manners
	 * depending on the parameter settings.
	 */
	public String getOperationHead(final Operation operation, final boolean asEvent,
																		final boolean withExceptions, final boolean withFinalRegularExpressions) {
		final NameStructure operationName = asEvent?
		Operation.generateEventOperationImplementationName(operation.getName()) :
			operation.getName();
			// "throws" is emitted when there are declared exceptions or the persistence exception
			// is required. Example: exceptions A and B plus persistence give "throws A, B, "
			// followed by the persistence exception name; the comma before it appears only when
			// declared exceptions precede it.
			final String exceptionString = 	(operation.hasExceptions() || !operation.isWithoutProxiAndPersistenceException()	?
		"\n\t\t\t\tthrows " : "") +
		generateExceptions(operation) +
		((!operation.isWithoutProxiAndPersistenceException()) ?
					  (((operation.hasExceptions()) ? ", " : "") +
		GeneratorConstants.PersistenceExceptionName) : "");
		// In search mode only the parentheses are escaped; the type, generic and name are inserted
		// as they are.
		return "public " +  generateSynchronized(operation) +
		((operation.isGeneric()) ? operation.getGeneric().toString() : "") +
		new JavaTypeGenerator(operation.getType()).generate(true) + " " +
			operationName + ((withFinalRegularExpressions) ? "\\(" : "(") +
			generateFormalParameters(operation.getParameters(), withFinalRegularExpressions) +
			((withFinalRegularExpressions) ? "\\) " : ") ") +
			((withExceptions) ? exceptionString : "");
	}

	/**
	 * Complete names are joined by ", "; an operation without exceptions gives "".
	 */
	private String generateExceptions(final Operation operation) {
		String result = "";
		final Iterator<UserTypeReference> exceptions = operation.getThrownExceptions().iterator();
		while (exceptions.hasNext()) {
			UserTypeReference current = exceptions.next();
			result += current.getCompleteName(true) + (exceptions.hasNext() ? ", " : "");
		}
		return result;
	}

	/**
	 * Hook for subclasses; by default no modifier is generated.
	 */
	protected String generateSynchronized(final Operation operation) {
		return "";
	}

	protected String generateFormalParameters(final ParameterList parameters, final boolean withFinalRegularExpressions) {
		String result = "";
		boolean first = true;
		final Iterator<Parameter> pars = parameters.iterator();
		while (pars.hasNext()) {
			if (!first)
				result += ", ";
			final Parameter current = pars.next();
			// in search patterns the final modifier is optional
			String finalExpression = ((!current.isFinal() && !allParametersFinal) ? "" : "final ");
			// After whitespace is stripped, "(final)?long" matches both "finallong" and "long", so
			// existing methods are found either way.
			if (withFinalRegularExpressions) {
				finalExpression = "(final)?";
			}
			result += finalExpression +
			new JavaTypeGenerator(current.getType()).generate(true) + " " +
						current.getName();
			first = false;
		}
		return result;
	}

}
