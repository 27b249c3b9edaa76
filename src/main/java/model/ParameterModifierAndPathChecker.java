/*
 * Checks the parameter modifiers and paths of the operations of each type the model yields from
 * iteratorOnClasses. It stops at the first violation with a CheckerException that carries a file
 * and the parameter's start position. For server types each parameter is validated: no preset on
 * the first one, PASSWORD only on strings, no provider path on base-typed ones, and the provider
 * and preset paths checked by ExpressionChecker. For other types every preset, provider, checked
 * or PASSWORD marking is rejected. Server errors name the server's file, and the others name the
 * model's file.
 */
package model;

import java.util.Iterator;

import model.expression.AdditionalExpressionCheck;
import model.expression.ExpressionChecker;
import model.expression.SequenceExpression;
import model.expression.SimpleExpression;
import model.operation.Operation;
import model.operation.Parameter;

public class ParameterModifierAndPathChecker {

	private Model model;

	public ParameterModifierAndPathChecker(Model model) {
		this.model = model;
	}

	public void check() throws CheckerException {
		Iterator<Type> types = model.iteratorOnClasses();
		while (types.hasNext()) {
			Type current = types.next();
			// Types reporting isServer are cast to Server, so isServer must be true only for
			// Server instances.
			if (!current.isServer()) {
				checkForServerInformation(current);
			} else {
				checkServer((Server) current);
			}
		}
	}

	private void checkServer(Server server) throws CheckerException {
		Iterator<Operation> operations = server
				.iteratorOnOperations();
		while (operations.hasNext()) {
			Operation current = operations.next();
			checkServer(server, current);
		}
	}

	private void checkServer(Server server, Operation operation) throws CheckerException {
		Iterator<Parameter> parameters = operation.getParameters()
				.iterator();
		// The first parameter may not carry a preset; dependent presets of later parameters start
		// from it (see checkPresetPath).
		boolean first = true;
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			if (first) {
				if (current.hasPreset())
				{
					throw new CheckerException("First parameter must not have preset path!", server.getFile(), current.getStartPosition());
				}
			}
			first = false;
			checkServer(server, operation, current);
		}
	}
	
	private void checkServer(Server server, final Operation operation, final Parameter parameter) throws CheckerException {

		// PASSWORD is accepted only when the parameter's type definition equals the shared
		// StringType instance.
		if (parameter.isPassword() && !(parameter.getType().getDefinition().equals(StringType.getTheStringType())))
		{
			throw new CheckerException("Only parameter of string type can have modifier PASSWORD!", server.getFile(), parameter.getStartPosition());
		}
		
		// Provider paths are only accepted for parameters whose type is not a base type.
		if (parameter.getType().isBaseTypeReference()
				&& !parameter.getProviderPath().isEmpty()) {
			throw new CheckerException("Provider pathes are allowed for non-base-typed parameters!", server.getFile(), parameter.getStartPosition());
		}
		// The provider path is checked as a non-client path, with errors positioned at the
		// parameter's start.
		new ExpressionChecker(model, server,
				operation).check(parameter.getProviderPath(), new AdditionalExpressionCheck () {

					public int getContextPosition() {
						return parameter.getStartPosition();
					}
					
					public boolean isClientPath() {
						return false;
					}
				});
		checkPresetPath(server, operation, parameter);
	}

	/**
	 * Returns null for an empty preset path, and otherwise the type the checker derives while
	 * matching the path against the parameter's type. A dependent path must begin with the first
	 * parameter's name; e.g. for op(a, b) a dependent preset of b must start with a.
	 */
	private SystemType checkPresetPath(Server server, Operation operation, final Parameter parameter) throws CheckerException {

		SequenceExpression presetPath = parameter.getPresetPath();
		
		if (presetPath.isEmpty()) {
			return null;
		}
		SimpleExpression first = presetPath.getFirst();
		if (presetPath.shallBeDependent()) {
			// The parameter list cannot be empty here, because the parameter being checked belongs
			// to it.
			if (!(first.getName().equals(operation.getParameters().iterator().next().getName())))
			{
				throw new CheckerException("Presets must start at first parameter!", server.getFile(), parameter.getStartPosition());			
			}
		}		
		
		return new ExpressionChecker(
				model, server, operation).checkWithTargetType(parameter
				.getPresetPath(), parameter.getType(), new AdditionalExpressionCheck () {

					public int getContextPosition() {
						return parameter.getStartPosition();
					}
					
					// Unlike the provider path, the preset path is checked as a client path.
					public boolean isClientPath() {
						return true;
					}
				});
	}

	private void checkForServerInformation(Type type) throws CheckerException {
		Iterator<Operation> operations = type
				.iteratorOnOperations();
		while (operations.hasNext()) {
			Operation current = operations.next();
			checkForServerInformation(current);
		}
	}

	private void checkForServerInformation(Operation operation) throws CheckerException {
		Iterator<Parameter> parameters = operation
				.getParameters().iterator();
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			checkForServerInformation(current);
		}
	}

	/**
	 * Operations of non-server types may carry none of these markings; the first one found, in the
	 * order preset, provider, checked, PASSWORD, is reported.
	 */
	private void checkForServerInformation(Parameter parameter) throws CheckerException {
		if (parameter.hasPreset()) {
			throw new CheckerException("Preset path shall be empty!", this.model.getFile(), parameter.getStartPosition());
		}
		if (parameter.hasProvider()) {
			throw new CheckerException("Provider path shall be empty!", this.model.getFile(), parameter.getStartPosition());
		}
		if (parameter.isChecked()) {
			throw new CheckerException("Only server operation can be checked!", this.model.getFile(), parameter.getStartPosition());
		}
		if (parameter.isPassword()) {
			throw new CheckerException("Only server operation can have modifier PASSWORD", this.model.getFile(), parameter.getStartPosition());
		}
	}

}
