/*
 * Holds a path as an ordered list of steps and answers questions about its shape and multiplicity.
 * ExpressionChecker walks it through getFirst and getRest and marks it dependent once the leading
 * parameter is resolved. SequenceExpressionGenerator uses the multiplicity queries to decide what
 * code to emit, and the result-type queries need step definitions already set by the checker.
 */
package model.expression;

import java.util.Iterator;
import java.util.Vector;

import model.ResultTypeReference;
import model.UserTypeReferenceMany;
import model.operation.Parameter;

public class SequenceExpression {
	Vector<SimpleExpression> path;
	private Parameter dependentOf;
	/**
	 * True, if this Expression is used as dependent Path in an operation,
	 * i.e. it shall start at a parameter of that operation. 
	 * For all other paths it is false. 
	 */
	private boolean shallBeDependent;

	public SequenceExpression(boolean shallBeDependent) {
		this.path = new Vector<SimpleExpression>();
		this.shallBeDependent = shallBeDependent;
		dependentOf = null;
	}

	public boolean shallBeDependent() {
		return shallBeDependent;
	}

	public void setDependent(Parameter parameter) {
		dependentOf = parameter;
	}

	public boolean isDependent() {
		if (dependentOf != null)
			return true;
		return false;
	}

	/**
	 * If not dependent (see isDependent()), returns null.
	 */
	public Parameter getDependentOf() {
		return dependentOf;
	}

	/**
	 * Used only by getRest; the copy keeps shallBeDependent false and dependentOf null whatever
	 * the source holds.
	 */
	private SequenceExpression(Vector<SimpleExpression> path) {
		this.path = path;
	}

	public void add(SimpleExpression step) {
		path.add(step);
	}

	public Iterator<SimpleExpression> iterator() {
		return path.iterator();
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}
	
	public boolean isEmptyOrDependent() {
		if (isEmpty() || isDependent())
			return true;
		return false;
	}

	/**
	 * Throws on an empty path, as do getRest and getLastStep, so callers test isEmpty first.
	 */
	public SimpleExpression getFirst() {
		return path.get(0);
	}

	public SequenceExpression getRest() {
		SequenceExpression result = new SequenceExpression(
				(Vector<SimpleExpression>) path.clone());
		// Cloning the vector leaves this path intact, while the step objects themselves are shared
		// with the copy.
		result.path.remove(0);
		return result;
	}

	public int length() {
		return path.size();
	}
	
	public boolean isLastStepMany() {
		if (isEmpty())
			return false;
		return path.lastElement().getResultType().isClientMany();
	}

	public ResultTypeReference getResultType() {
		// If any step is many- or map-valued, the whole path is, so the last step's type is
		// rewrapped as many. For example, orders.customer with orders set-valued gives many of
		// customer's type.
		if (hasManyResult()) {
			UserTypeReferenceMany result = new UserTypeReferenceMany(getLastStep().getResultType().getName());
			result.setDefinition(getLastStep().getResultType().getDefinition());
			return result;
		} else {
			return getLastStep().getResultType();
		}
	}

	public boolean hasManyResult() {
		Iterator<SimpleExpression> steps = iterator();
		while (steps.hasNext()) {
			SimpleExpression current = steps.next();
			if(current.getResultType().isMany())
				return true;
			if(current.getResultType().isMap())
				return true;
		}
		return false;
	}

	public boolean hasInnerMany() {
		Iterator<SimpleExpression> steps = iterator();
		while (steps.hasNext()) {
			SimpleExpression current = steps.next();
			// The last step is excluded, so only a many- or map-valued step followed by another
			// step counts.
			if (steps.hasNext() && (current.getResultType().isMany() || current.getResultType().isMap())) {
				return true;
			}
		}
		return false;
	}

	public SimpleExpression getLastStep() {
		return path.lastElement();
	}
}
