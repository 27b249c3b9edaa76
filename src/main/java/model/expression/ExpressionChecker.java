/*
 * Validates paths, sets each step's definition and computes the path's result type. check() picks
 * either a path rooted at a parameter of pathContainerOperation (dependent) or one rooted at
 * pathContainerType, and both go to checkSequenceExpression. That method recurses step by step,
 * and checkStepInSequence resolves each step against the current receiver type. For operation
 * steps, fresh checkers over the same model and containers check each argument path, then
 * matchArgumentTypes and findPerfectOperation choose the overload. checkWithTargetType adds
 * multiplicity and subtype checks against an expected type, and every error is a CheckerException
 * carrying the model's file and a position.
 */
package model.expression;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import model.CheckerException;
import model.DateType;
import model.Field;
import model.FieldList;
import model.FractionType;
import model.IntegerType;
import model.Interface;
import model.Model;
import model.OperationApplication;
import model.StringType;
import model.SystemType;
import model.SystemTypeExceptionVisitor;
import model.TextType;
import model.TimeStampType;
import model.Type;
import model.TypeReference;
import model.VoidType;
import model.operation.Operation;
import model.operation.Parameter;

public class ExpressionChecker {
	/**
	 * Supplies the file reported in every CheckerException.
	 */
	private Model model;
	/**
	 * Essentially used for checking presets for views.
	 */
	private SystemType pathContainerType;
	/**
	 * Essentially used for checking dependent parameters of operations
	 */
	private Operation pathContainerOperation;

	/**
	 * Only the container that matches the path kind is read directly; both are passed on to the
	 * nested checkers built for operation arguments.
	 */
	public ExpressionChecker(Model model, SystemType pathContainerType, Operation pathContainerOperation) {
		this.model = model;
		this.pathContainerType = pathContainerType;
		this.pathContainerOperation = pathContainerOperation;
	}

	/**
	 * Checks the path as a dependent path, if it shall be dependent,
	 * otherwise as a non-dependent path.
	 * Returns the result type of the path, or null for an
	 * empty non-dependent path. While checking, the definitions
	 * of the path steps are set in path.
	 */
	public SystemType check(SequenceExpression expression, AdditionalExpressionCheck additionalCheck) throws CheckerException {
		if(expression.shallBeDependent()) {
			return checkPathForOperation(expression, additionalCheck);
		} else {
			return checkPathForType(expression, additionalCheck);
		}
	}
	
	private SystemType checkPathForType(SequenceExpression path, AdditionalExpressionCheck additionalCheck) throws CheckerException  {
		//if expression empty, return null
		if(path.isEmpty()) {
			// An empty non-dependent path yields null, and checkWithTargetType then skips its
			// comparisons.
			return null;
		} else {
			return checkSequenceExpression(pathContainerType, path, additionalCheck);
		}
	}

	private SystemType checkPathForOperation(SequenceExpression path, AdditionalExpressionCheck additionalCheck) throws CheckerException {
		// A dependent path needs at least its parameter step, so an empty one is an error,
		// reported at the context position because no step exists to give one.
		if(path.isEmpty()) {
			throw new CheckerException("Dependent path shall not be empty!", model.getFile(),
					additionalCheck.getContextPosition());				
		}
		//find receiving parameter and set dependent
		SimpleExpression first = path.getFirst();
		// The first step's name is looked up among the container operation's parameters, and on a
		// hit the step's definition is set before the rest is checked.
		Parameter selectedParameter = pathContainerOperation.getParameters().getParameter(first.getName());
		if(selectedParameter != null) {
			first.setDefinition(selectedParameter);
			TypeReference type = selectedParameter.getType();
			// Only a single-valued parameter of a non-base type can start a dependent path,
			// because the remaining steps need an object receiver.
			if(type.isNotManyOrMap() && ! type.isBaseTypeReference()) {
				//check the rest of the path starting at the parameter's type
				SystemType result = checkSequenceExpression(selectedParameter.getType().getDefinition(), path.getRest(), additionalCheck);
				// The path is marked dependent only after the rest has passed, so if a later step
				// throws, dependentOf stays unset.
				path.setDependent(selectedParameter);
				return result;
			} else {
				throw new CheckerException("Parameter " + first.getName() + " is base- or set-valued in " +
						"operation " + pathContainerOperation.getName() + "!", model.getFile(), first.getStartPosition());			
			}
		} else {
			throw new CheckerException("Parameter " + first.getName() + " not found!", model.getFile(),
					first.getStartPosition());
		}
	}

	/**
	 * Checks the sequence expression step by step, starting at
	 * an object of type intermediateReceiverType, and sets the
	 * definitions of the steps.
	 * Returns the result type of the last step, or 
	 * intermediateReceiverType if the sequence expression is empty.
	 * @param sequenceExpression
	 * @throws CheckerException 
	 */
	private SystemType checkSequenceExpression(SystemType intermediateReceiverType, SequenceExpression sequenceExpression, 
			AdditionalExpressionCheck additionalCheck) throws CheckerException {
		// Recursion ends once every step has been consumed, and the current receiver type becomes
		// the result.
		if (sequenceExpression.isEmpty()) {
			return intermediateReceiverType;
		} else {
			SimpleExpression first = sequenceExpression.getFirst();

			// Whether this is the final step matters because a client path allows a set-valued
			// field only there.
			checkStepInSequence(intermediateReceiverType, first, sequenceExpression.getRest().isEmpty(), additionalCheck);

			// This relies on checkStepInSequence having just set the step's definition, from which
			// getResultType derives the type. getRest works on a shallow copy of the step vector,
			// so definitions set here land on the same step objects the caller's path holds.
			SystemType nextType = first.getResultType().getDefinition();
			return checkSequenceExpression(nextType, sequenceExpression.getRest(), additionalCheck);
		}
	}

	private void checkStepInSequence(SystemType intermediateReceiverType, SimpleExpression step, boolean lastStep, AdditionalExpressionCheck additionalCheck) throws CheckerException {
		//check type compatibility and get next receiver type
		intermediateReceiverType.accept(new SystemTypeExceptionVisitor<CheckerException>() {

			// Base types have no fields or operations, so any step applied to a date, time stamp,
			// integer, fraction, string, text or void receiver is rejected.
			@Override
			public void handleDate(DateType type) throws CheckerException {
				throwBasetypeException();
			}

			@Override
			public void handleTimeStamp(TimeStampType type) throws CheckerException {
				throwBasetypeException();
			}

			@Override
			public void handleInteger(IntegerType type) throws CheckerException {
				throwBasetypeException();
			}

			@Override
			public void handleFraction(FractionType type) throws CheckerException {
				throwBasetypeException();				
			}

			@Override
			public void handleString(StringType type) throws CheckerException {
				throwBasetypeException();
			}

			@Override
			public void handleText(TextType type) throws CheckerException {
				throwBasetypeException();
			}

			@Override
			public void handleVoid(VoidType type) throws CheckerException {
				throwBasetypeException();
			}

			private void throwBasetypeException() throws CheckerException {
				throw new CheckerException("No path starting as base type!", model.getFile(),
						step.getStartPosition());				
			}

			@Override
			public void handleClass(model.Class clss) throws CheckerException {
				handleType(clss);
			}

			@Override
			public void handleInterface(Interface interfce) throws CheckerException {
				handleType(interfce);
			}

			// Classes and interfaces share this routine, which branches on whether the step is a
			// field selection or an operation application.
			private void handleType(Type type) throws CheckerException {
				step.accept(new ExpressionStepExceptionVisitor<CheckerException>() {

					@Override
					public void handleGetterStep(AttributeSelection expressionGetterStep) throws CheckerException {
						// Lookup covers the fields accessible in the receiving type: presence is
						// tested by name structure, then the field is fetched by long name.
						FieldList accessible = type.getAllAccessibleFields(false);
						if (accessible.contains(step.getName())) {
							Field field = accessible.get(step.getName().getLongName());
							/* If a Field in a composite is shadowed by a specializable Field, we need to get the 
							 * corresponding field of the the in this call the receiving type (to have this in the corresponding
							 * method)
							 */
							field = field.isSpecializable() ? field.getFieldForSpecializedField(type) : field;
							
							// The definition is stored before the observer and multiplicity tests,
							// so a step that fails them still carries it.
							step.setDefinition(field);
							TypeReference typeReference = field.getType();
							boolean clientPath = additionalCheck.isClientPath();
							// Observer fields are rejected only in internal, non-client paths.
							if (field.isObserver() && !clientPath) {
								throw new CheckerException("Field " + step.getName() + " is an observer in " +
										"type " + type.getName() + "!", model.getFile(),
										expressionGetterStep.getStartPosition());
							}
							// In a client path a set- or map-valued field may only be the last
							// step; for example, items.name fails when items is set-valued, while
							// items alone passes.
							if(typeReference.isManyOrMap() && clientPath
									&& ! lastStep) {
								throw new CheckerException("Field " + step.getName() + " is set-valued in " +
										"type " + type.getName() + "!", model.getFile(),
										expressionGetterStep.getStartPosition());				
							}
						} else {
							throw new CheckerException("Field " + step.getName()
									+ " does not exist in type " + type.getName() + "!",
									model.getFile(), expressionGetterStep.getStartPosition());				
						}
					}

					@Override
					public void handleOperationStep(OperationApplication operationApplication) throws CheckerException {
						// Client paths reject operation applications outright, as the else branch
						// shows.
						if(! additionalCheck.isClientPath()) {
							//check arguments and translate
							Collection<TypeInformation> argumentTypes = new Vector<TypeInformation>();
							for (SequenceExpression current : operationApplication.getArguments()) {
								// Each argument is checked by a new checker over the same model
								// and containers. Its multiplicity is true when any of its steps
								// is many- or map-valued.
								SystemType currentType = new ExpressionChecker(model, pathContainerType, pathContainerOperation).check(current, additionalCheck);
								boolean many = current.hasManyResult();
								argumentTypes.add(new TypeInformation(currentType, many));
							}
							// Candidates are all operations of that name in the type's complete
							// interface, narrowed to those the arguments fit and then to the most
							// special of them.
							Collection<Operation> operationFamily = type.getCompleteInterface().getByName(step.getName());
							operationFamily = matchPerfectArgumentTypes(operationFamily, argumentTypes);
							if (operationFamily.isEmpty()) {
								throw new CheckerException(
										"Operation " + step.getName() + " does not exist in type " + type.getName() + "!",
										model.getFile(), operationApplication.getStartPosition());
							}
							// Several survivors remain when none of them is more special than the
							// others, and this is reported as not unique.
							if (operationFamily.size() > 1) {
								throw new CheckerException(
										"Operation " + step.getName() + " is not unique in type " + type.getName() + "!",
										model.getFile(), operationApplication.getStartPosition());
							}
							// Exactly one operation remains here, and it becomes the step's
							// definition.
							operationApplication.setDefinition(operationFamily.iterator().next());
						} else {
							throw new CheckerException(
									"Operation application not allowed!",
									model.getFile(), operationApplication.getStartPosition());
						}
					};
				});				
			}
		});
	}

	/**
	 * Returns the most special of those operations from <code>operationFamily</code>
	 * which can be called with arguments of the types in <code>argumentTypes</code>.
	 */
	private Collection<Operation> matchPerfectArgumentTypes(Collection<Operation> operationFamily, Collection<TypeInformation> argumentTypes) {
		Collection<Operation> matching = matchArgumentTypes(operationFamily, argumentTypes);
		return findPerfectOperation(matching);
	}


	private Collection<Operation> findPerfectOperation(Collection<Operation> matching) {
		// Collects the maximal candidates and empties matching as it goes. Each taken candidate
		// first evicts already-found operations it is more special than, is then kept, and then
		// evicts from matching the candidates it is more special than. For f(A) and f(B) with B a
		// subtype of A, either order ends with only f(B).
		Collection<Operation> found = new Vector<Operation>();
		while(! matching.isEmpty()) {
			Operation currentOperation = matching.iterator().next();
			Iterator<Operation> foundIterator = found.iterator();
			while (foundIterator.hasNext()) {
				Operation currentFound = foundIterator.next();
				if(isMoreSpecial(currentOperation, currentFound))
						foundIterator.remove();
			}
			found.add(currentOperation);
			Iterator<Operation> matchingIterator = matching.iterator();
			while (matchingIterator.hasNext()) {
				Operation currentMatching = matchingIterator.next();
				// This sweep also compares currentOperation with itself, and the outer loop relies
				// on that comparison to remove it from matching.
				if(isMoreSpecial(currentOperation, currentMatching))
						matchingIterator.remove();
			}
		}
		return found;
	}

	/**
	 * Returns true if the type of each parameter
	 * in left operation is a subtype of the type
	 * of the corresponding parameter in right operation.
	 * Parameter numbers are not checked here,
	 * so they have to be already matched.
	 */
	private boolean isMoreSpecial(Operation left,
			Operation right) {
		// The two parameter lists are walked together, with only left's length driving the loop; a
		// left operation without parameters counts as more special than any right.
		Iterator<Parameter> leftParameters = left.getParameters().iterator();
		Iterator<Parameter> rightParameters = right.getParameters().iterator();
		while (leftParameters.hasNext()) {
			Parameter currentLeft = leftParameters.next();
			SystemType currentLeftType = currentLeft.getType().getDefinition();
			Parameter currentRight = rightParameters.next();
			SystemType currentRightType = currentRight.getType().getDefinition();
			// Multiplicity is ignored here; only the definitions of the parameter types are
			// compared.
			if (! currentLeftType.isSubTypeOf(currentRightType)) 
				return false;
		}
		return true;
	}

	private Collection<Operation> matchArgumentTypes(Collection<Operation> operationFamily, Collection<TypeInformation> argumentTypes) {
		Collection<Operation> result = new Vector<Operation>();
		for (Operation operation : operationFamily) {
			if(matchArgumentTypes(operation, argumentTypes))
				result.add(operation);
		}
		return result;
	}
	
	/**
	 * An operation fits when argument and parameter counts are equal and, position by position,
	 * the argument type is a subtype of the parameter type and both agree on being many/map or
	 * single. For example, formal (A, many B) accepts (subtype of A, many B) but not (subtype of
	 * A, single B).
	 */
	private boolean matchArgumentTypes(Operation operation, Collection<TypeInformation> argumentTypes) {
		Iterator<Parameter> formal = operation.getParameters().iterator();
		Iterator<TypeInformation> actual = argumentTypes.iterator();
		while(formal.hasNext()) {
			if (actual.hasNext()) {
				TypeReference currentFormal = formal.next().getType();
				TypeInformation currentActual = actual.next();
				if (! currentActual.getType().isSubTypeOf(currentFormal.getDefinition()))
					return false;
				if (currentFormal.isManyOrMap() != currentActual.isMany()) 
					return false; 
			} else {
				// Fewer arguments than parameters.
				return false;
			}
		}
		// More arguments than parameters.
		if (actual.hasNext())
			return false;
		return true;
	}

	/**
	 * Same as check(path, additionalCheck) with a check, if the
	 * multiplicity of the path matches the one of target and
	 * the result is the type of target or a subtype of it.
	 * Does not check target TypeReference.
	 */
	public SystemType checkWithTargetType(SequenceExpression path, TypeReference target, AdditionalExpressionCheck additionalCheck) throws CheckerException {
		// A null result, as from an empty non-dependent path, skips every further test.
		SystemType result = check(path, additionalCheck);
		if (result != null) {
			// Multiplicity must agree: a set-valued path cannot fill a single-valued target, nor
			// the other way round.
			boolean targetIsSingle = target.isNotManyOrMap();
			boolean pathIsSingle = path.getResultType().isNotManyOrMap();
			if(targetIsSingle != pathIsSingle) {
				throw new CheckerException("Set-valued conflict!", model.getFile(),
						path.getLastStep().getStartPosition());
			}
			// An exact type match passes. Otherwise base types always fail, and a class or
			// interface passes only as a subtype of a target that is itself a class or interface.
			if(! result.equals(target.getDefinition()))
				result.accept(new SystemTypeExceptionVisitor<CheckerException>() {

				@Override
				public void handleDate(DateType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleInteger(IntegerType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleFraction(FractionType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleString(StringType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleText(TextType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleTimeStamp(TimeStampType type) throws CheckerException {
					throwException();
				}

				@Override
				public void handleVoid(VoidType type) throws CheckerException {
					throwException();
				}

				private void throwException() throws CheckerException {
					throw new CheckerException("Preset has wrong type!", model.getFile(),
							additionalCheck.getContextPosition());
				}

				@Override
				public void handleClass(model.Class clss) throws CheckerException {
					handleSubType(clss);
				}

				@Override
				public void handleInterface(Interface interfce) throws CheckerException {
					handleSubType(interfce);
				}

				private void handleSubType(Type type) throws CheckerException {
					if (target.getDefinition().isType()) {
						Type parameterType = (Type) target.getDefinition();
						if (type.isSubTypeOf(parameterType)) {
							return;
						}
					}
					throwException();
				}});
		}
		return result;
	}

}
