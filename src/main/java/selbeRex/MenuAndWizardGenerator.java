/*
 * Generates Java source text that becomes part of a client view class, either for Swing or for
 * GWT, from the operations of a model server. getResult emits, in order, a method that builds tool
 * buttons for operations that need no selected object, a context-menu method, and one wizard class
 * per operation that needs parameter input. Each operation is sorted by its first parameter: none,
 * a base type, a many-valued type or a string restriction makes it "static", while any other type
 * ties it to a selected object of that type. generateMenus must run before generateWizards and
 * fills contextTypes, which only the context-menu part reads. Wizards are built by filling
 * placeholders in a template resource, while everything else goes through the inherited append and
 * tab methods.
 */
package selbeRex;

import fileAndDatabaseServices.FileManagement;

import java.io.IOException;
import java.util.Iterator;

import model.ClassOrInterfaceVisitor;
import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Interface;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.ResultTypeReference;
import model.Server;
import model.StringTypeReference;
import model.StringTypeRestriction;
import model.SystemType;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeList;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;
import model.VoidTypeReference;
import model.expression.SequenceExpression;
import model.expression.SimpleExpression;
import model.operation.Operation;
import model.operation.Parameter;
import model.operation.ParameterList;

public class MenuAndWizardGenerator extends Printer {
	/**
	 * Name of the emitted context-menu method; getResult's output defines it with the parameters
	 * selected and withStaticOperations.
	 */
	private static final String GetContextMenuOperationName = "getContextMenu";
	/**
	 * Appended to a button or menu label when the operation opens a wizard instead of running at
	 * once.
	 */
	private static final String WizardIndicator = "...";

	private static final String SetFirstParameterOperationName = "setFirstArgument";
	/**
	 * Prefix of menu labels for operations that need no selected object, so they stand apart from
	 * context items.
	 */
	private static final String StaticIndicator = "(S)";
	/**
	 * Appended after a ReturnValueView constructor's arguments so the view is 8/9 of the
	 * navigation scroll pane; a 900 by 450 pane gives 900*8/9 = 800 by 450*8/9 = 400, with integer
	 * division.
	 */
	private static final String NavigationScrollPaneDimension = ", new java.awt.Dimension(getNavigationScrollPane().getWidth()*8/9"
																													+ ",getNavigationScrollPane().getHeight()*8/9)";
	/**
	 * Source of every operation iterated here; its name also forms the getter the generated code
	 * calls for the server object.
	 */
	private Server server;
	/**
	 * First-parameter types of operations that need a selected object; filled by
	 * generateGeneralMenuAndCalculateContextTypes and then read by generateContextMenu, so it is
	 * only valid after that call.
	 */
	private TypeList contextTypes;
	/**
	 * True selects Swing output, false GWT output; nearly every generator method branches on it.
	 */
	private boolean clientTrueGwtFalse;
	/**
	 * Its name gives the GWT shared package used for fractions and for the final toGwtShared
	 * conversion.
	 */
	private Model model;
	
	/**
	 * Button class used in the emitted tool-button vector and its elements.
	 */
	private String getButtonType() {
		return clientTrueGwtFalse ? "javax.swing.JButton" : "com.google.gwt.user.client.ui.Button";
	}
	
	/**
	 * Popup type returned by the emitted context-menu method.
	 */
	private final String getJPopupMenuName() {
		return clientTrueGwtFalse ? "JPopupMenu" : "MenuBarGoja";
	}
	/**
	 * Menu item type declared as the emitted local variable item.
	 */
	private final String getContextMenuItemName() {
		return clientTrueGwtFalse ? "javax.swing.JMenuItem" : "MenuItem";
	}

	public MenuAndWizardGenerator(Server server, Model model, boolean clientTrueGwtFalse) {
		this.server = server;
		this.model  = model;
		this.clientTrueGwtFalse = clientTrueGwtFalse;
	}

	/**
	 * The pieces are appended to the inherited result buffer in a fixed order: tool buttons, then
	 * menus, then wizards. In GWT mode the complete text goes through
	 * JavaTypesGenerator.toGwtShared with the model name before it is returned; in Swing mode it
	 * is returned as built.
	 */
	public String getResult() throws IOException {
		pushStandardTabAndNewline();
		generateToolButtonVectorProvider();
		generateMenus();
		generateWizards();
		newline();
		return clientTrueGwtFalse ? this.result.toString() : JavaTypesGenerator.toGwtShared(this.result.toString(), model.getName());
	}

	/**
	 * Emits getToolButtonsForStaticOperations, which returns a vector with one button for each
	 * visible operation that needs no selected object.
	 */
	private void generateToolButtonVectorProvider() {
		append("private java.util.Vector<" + getButtonType() + "> getToolButtonsForStaticOperations() {");
		this.pushStandardTabAndNewline();
		append("java.util.Vector<" + getButtonType() + "> result = new java.util.Vector<" + getButtonType() + ">();");
		this.newline();
		// The boolean argument is passed unchanged to the server's iterator; generateMenus uses
		// the same value, so buttons and menu items come from one operation sequence.
		Iterator<Operation> operations = server.iteratorOnCompleteInterface(true);
		boolean firstStaticOperation = true;
		while (operations.hasNext()) {
			Operation current = operations.next();
			// Internal and no-view operations never get a button, menu item or wizard anywhere in
			// this generator.
			if (current.isInternal() || current.isNoView()) {
				continue;
			}
			Iterator<Parameter> parameters = current.getParameters().iterator();
			// An operation without parameters stays static; otherwise the first parameter decides,
			// with the same three-way test as the general menu.
			boolean staticOperation = true;
			if (parameters.hasNext()) {
				Parameter first = parameters.next();
				staticOperation = first.getType().isBaseTypeReference()
						|| first.getType().isMany() || first.getType().getDefinition().isStringRestriction();
			}
			if (staticOperation) {
				// The emitted local currentButton is declared only once, before the first button,
				// because every later button reuses it; if no operation qualifies, the method body
				// holds only the vector and the return.
				if (firstStaticOperation) {
					append(getButtonType() + " currentButton = null;");
					this.newline();
				}
				generateToolButton(current);
				firstStaticOperation = false;
			}
		}
		append("return result;");
		popTab();
		newline();
		append("}");
		newline();
	}

	private void generateToolButton(Operation operation) {
		// Any parameter at all means a wizard opens on click, so the label gets the wizard
		// indicator and the listener creates the wizard instead of calling the server at once.
		boolean withWizard = operation.getParameters().iterator().hasNext();
		append("currentButton = new " + getButtonType() + "(\""
			+ operation.getName().getViewName() + (withWizard ? " " + WizardIndicator + " " : "") +"\");");
		newline();
		if (this.clientTrueGwtFalse) {
			append("currentButton.addActionListener(new java.awt.event.ActionListener(){");
		} else {
			append("currentButton.addClickHandler(new com.google.gwt.event.dom.client.ClickHandler (){");
		}
		pushStandardTabAndNewline();
		// Called with no first-parameter type and withContext false, since a tool button has no
		// selection; inToolBar true selects the GWT onClick signature instead of execute.
		generateActionListenerMethod(operation, null, !withWizard, false, true);
		popTab();
		newline();
		append("});");
		append("result.add(currentButton);");
		newline();
	}

	/**
	 * Emits a wizard class for every visible operation that needs user input: static operations
	 * with at least one parameter, and context operations with a second parameter. A context
	 * operation with only the first parameter gets no wizard, because the selected object supplies
	 * its only argument and its menu item calls the server directly.
	 */
	private void generateWizards() throws IOException {
		Iterator<Operation> operations = server.iteratorOnCompleteInterface(false);
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (current.isInternal() || current.isNoView()) {
				continue;
			}
			Iterator<Parameter> parameters = current.getParameters().iterator();
			if (!parameters.hasNext()) {
				continue;
			}
			Parameter first = parameters.next();
			// Same static test as for tool buttons and the general menu, so an operation is
			// classified the same way in all three places.
			boolean staticWizard = first.getType().isBaseTypeReference()
					|| first.getType().isMany() || first.getType().getDefinition().isStringRestriction();
			if (staticWizard || parameters.hasNext()) {
				generateWizard(current, staticWizard);
			}
		}
	}

	/**
	 * Loads the Swing or GWT wizard template and fills its placeholders with generated text. The
	 * marker text depends on the template resource: #####C gets the check method body, #####1 to
	 * #####2 frame a part that only non-static wizards keep, #####3 names the first-argument type,
	 * #####9 the presets, #####4 the wizard name, #####6 the server call, #####7 the panel
	 * additions, #####8 the catches, #####A the dependency code and #####B the result display
	 * tail.
	 */
	private void generateWizard(Operation operation, boolean staticWizard) throws IOException {
		String wizard = FileManagement.openResourceFile("XXXXXWizard" 
				+ (this.clientTrueGwtFalse ? "" : ".GWT") + ".txt");
		
		Iterator<Parameter> parameters = operation.getParameters().iterator();
		
		// The check-method body is inserted before the static or context split so that both kinds
		// of wizard get one.
		wizard = wizard.replaceFirst("#####C", generateServerCheckMethod(operation, staticWizard));
		if (staticWizard) {
			// For a static wizard the text from the start of #####1 to the end of #####2 is
			// removed along with both markers, so the template's first-argument section is
			// dropped.
			wizard = wizard.substring(0, wizard.indexOf("#####1")) 
							+ wizard.substring(wizard.indexOf("#####2") + "#####2".length(), wizard.length());
		} else {
			// Consumes the first parameter here, so the loop below sees only the parameters
			// entered in the wizard; in the static branch the iterator still starts at the first
			// parameter.
			Parameter first = parameters.next();
			String typeName = JavaTypesGenerator.generateAbstractName(first.getType().getDefinition(), false).toString(); 
			wizard = wizard.replaceAll("#####3", typeName);
			wizard = wizard.replaceAll("#####1", "");
			wizard = wizard.replaceAll("#####2", "");
			wizard = wizard.replaceFirst("#####9", generatePresets(operation));
		}
		// Gathers the panel-creation statements, one per entered parameter, in the same order as
		// the arguments in perform.
		StringBuffer addParameters = new StringBuffer();

		// Visits the operation's result type and records four things: the type argument of the GWT
		// callback, the Swing declaration that receives the call's value, and two pieces of code
		// that open a ReturnValueView. The first piece follows the call directly; the second fills
		// #####B. A void result sets only the GWT type, so the Swing call stays a plain statement
		// and no view is shown.
		class ResultTypeVariableProducer implements ResultTypeReferenceVisitor {
			private NameStructure resultTypeInGWT = null;
			private String resultVariable = "";
			private StringBuffer showResultInGui1 = new StringBuffer("");
			private StringBuffer showResultInGui2 = new StringBuffer("");
			
			/**
			 * The extra constructor argument passes a flag for string, date, text and timestamp
			 * results, ", false" or ", true", and nothing for the other types.
			 */
			private void returnValueShow(String constructorDetails) {
				showResultInGui1.append("\n\t\t\t\tReturnValueView view = new ReturnValueView(result" 
								+ constructorDetails	+ NavigationScrollPaneDimension + ");");
				showResultInGui1.append("\n\t\t\t\tview.setLocationRelativeTo(getNavigationScrollPane());");
				showResultInGui2.append("\n\t\t\t\tview.setVisible(true);");
				showResultInGui2.append("\n\t\t\t\tview.repaint();");
			}
			
			@Override
			public void handleVoidTypeReference(VoidTypeReference reference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaVoidType;
			}
			@Override
			public void handleObserveManyReference(ObserveManyReference reference) {
				handleAbstractMany(reference.getManyReference());
			}
			@Override
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				resultTypeInGWT = JavaTypesGenerator.generateAbstractName(userTypeReference.getDefinition(), false);
				// A single object result is cast to the view root class, because the view needs
				// that type.
				resultVariable = GeneratorConstants.ViewRootClassName + " result = (" + GeneratorConstants.ViewRootClassName + ") ";
				returnValueShow("");
			}
			@Override
			public void handleUserTypeReferenceMany(
					UserTypeReferenceMany userReferenceTypeMany) {
				handleAbstractMany(userReferenceTypeMany);
			}
			@Override
			public void handleUserTypeReferenceMap(
					UserTypeReferenceMap map) {
				handleAbstractMany(map);
			}
			
			/**
			 * Many-valued, map and observed-many results all share the generic many-type name in
			 * both the GWT and Swing outputs.
			 */
			private void handleAbstractMany(UserTypeReferenceAbstractMany many) {
				resultTypeInGWT = JavaTypesGenerator.ViewManyTypeNameGenericInAbstractViewRoot;
				resultVariable = JavaTypesGenerator.ViewManyTypeNameGenericInAbstractViewRoot + " result = ";
				returnValueShow("");
			}
			@Override
			public void handleDateTypeReference(DateTypeReference reference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaClientDate;
				resultVariable = JavaFacadeGenerator.JavaClientDate + " result = ";
				returnValueShow(", false");
			}
			@Override
			public void handleIntegerTypeReference(
					IntegerTypeReference integerTypeReference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaIntegerType;
				resultVariable = JavaFacadeGenerator.JavaInteger + " result = ";
				returnValueShow("");
			}
			@Override
			public void handleFractionTypeReference(
					FractionTypeReference fractionTypeReference) {
				resultTypeInGWT = new NameStructure(GeneratorConstants.getGwtSharedPackage(model.getName())
						+ "." + GeneratorConstants.FractionClassName);
				resultVariable = JavaFacadeGenerator.JavaFraction + " result = ";
				returnValueShow("");
			}
			@Override
			public void handleStringTypeReference(
					StringTypeReference stringTypeReference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaString;
				resultVariable = JavaFacadeGenerator.JavaString + " result = ";
				returnValueShow(", false");
			}
			@Override
			public void handleTextTypeReference(TextTypeReference reference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaText;
				resultVariable = JavaFacadeGenerator.JavaText + " result = ";
				returnValueShow(", true");
			}
			@Override
			public void handleTimeStampTypeReference(
					TimeStampTypeReference reference) {
				resultTypeInGWT = JavaFacadeGenerator.JavaClientTimestamp;
				resultVariable = JavaFacadeGenerator.JavaClientTimestamp + " result = ";
				returnValueShow(", true");
			}
			public NameStructure getGWTResultType() {
				return this.resultTypeInGWT;
			}
			public String getResultVariable() {
				return resultVariable;
			}
			public String getShowResultInGui1() {
				return this.showResultInGui1.toString();
			}
			public String getShowResultInGui2() {
				return this.showResultInGui2.toString();
			}
		};
		ResultTypeVariableProducer resultTypeVariableProducer = new ResultTypeVariableProducer(); 
		// Must run before perform is built, since the Swing prefix and the GWT callback type come
		// from this visitor.
		operation.getType().accept(resultTypeVariableProducer);
		
		// The Swing call starts with the result declaration and assigns the call's value; the GWT
		// call has no assignment because the value arrives in onSuccess. Non-static calls pass
		// firstArgument ahead of the entered values.
		StringBuffer perform = new StringBuffer((this.clientTrueGwtFalse ? resultTypeVariableProducer.getResultVariable(): "")
																				+ "getConnection()."
				+ operation.getName() + "(" + (staticWizard ? "" : "firstArgument, "));
		// Counts only the entered parameters, starting at 0, and is the component index in the
		// parameters panel. For op(a: Person, b: String, c: Integer) in a context wizard, b reads
		// component 0 and c component 1 via getResult().longValue().
		int parameterNo = 0;
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			generateParameterAddition(current, addParameters, operation);
			generateParameterPerform(current, perform, parameterNo);
			// The separator goes only between arguments, so the argument list and the additions
			// never end with a trailing comma or a stray indentation.
			if (parameters.hasNext()) {
				perform.append(",\n\t\t\t\t\t\t\t\t\t");
				addParameters.append("\n\t\t\t");
			}
			parameterNo++;
		}

		// Swing closes the call and appends the first part of the result display; GWT adds an
		// AsyncInvoker as the last argument, whose onSuccess hides the wizard and asks for an
		// eager refresh.
		if (this.clientTrueGwtFalse) {
			perform.append(");" + resultTypeVariableProducer.getShowResultInGui1());
		} else {
			perform.append(", new AsyncInvoker<" + resultTypeVariableProducer.getGWTResultType() + ", UserException>() {");
			perform.append("\n\t\t\t\tpublic void onUserFailure1(UserException exception) {");
			perform.append("\n\t\t\t\t\thandleUserException(exception);");
			perform.append("\n\t\t\t\t}");
			perform.append("\n\t\t\t\tpublic void onFatalFailure(ModelException fatalException) {");
			perform.append("\n\t\t\t\t\thandleException(fatalException);");
			perform.append("\n\t\t\t\t}");
			perform.append("\n\t\t\t\tpublic void onSuccess(" + resultTypeVariableProducer.getGWTResultType() + " result) {");
			perform.append("\n\t\t\t\t\thide();");
			perform.append("\n\t\t\t\t\tgetConnection().setEagerRefresh();");
			perform.append("\n\t\t\t\t};");
			perform.append("\n\t\t\t});");
		}
		// replaceAll is used because the wizard name may occur several times in the template; the
		// other markers are replaced once.
		wizard = wizard.replaceAll("#####4", GeneratorConstants.generateWizardName(server, operation));
		wizard = wizard.replaceFirst("#####6", perform.toString());
		wizard = wizard.replaceFirst("#####7", addParameters.toString());
		wizard = wizard.replaceFirst("#####8", generateCatches(operation));
		wizard = wizard.replace("#####A", generateDependencyHandling(operation, staticWizard));
		wizard = wizard.replace("#####B", resultTypeVariableProducer.getShowResultInGui2());
		// Pops one tab level before the template text is appended and pushes one after, so the tab
		// level after the call matches the one before it.
		popTab();
		newline();
		
		this.appendLines(wizard);
		this.pushStandardTab();
	}
	
	/**
	 * Builds the body of the wizard's check method. A checked operation returns the result of its
	 * generated check operation, called with the same arguments as the operation itself
	 * (firstArgument only for context wizards, then the entered parameters by component index).
	 * Otherwise the body is "return null;".
	 */
	private String generateServerCheckMethod(Operation operation, boolean staticWizard) {
		if (operation.isChecked()) {
			int parameterNo = 0;
			StringBuffer checkCall = new StringBuffer(
					Operation.getCheckOperationName(operation)
					+ "(" + (staticWizard ? "" : "firstArgument, "));
			Iterator<Parameter> parameters = operation.getParameters().iterator();
			// Skips the first parameter for context wizards so the component indexes start at 0,
			// as in perform.
			if (!staticWizard) {
				parameters.next();
			}
			while (parameters.hasNext()) {
				Parameter current = parameters.next();
				generateParameterPerform(current, checkCall, parameterNo);
				if (parameters.hasNext()) {
					checkCall.append(",\n\t\t\t\t\t\t\t\t\t");
				}
				parameterNo++;
			}
			checkCall.append(");");
			return "return " + checkCall;
		}
		return "return null;";
	}

	/**
	 * Collects code that sets the browser root of each parameter panel whose provider path depends
	 * on another parameter; the emitted blocks test a loop variable i that the template must
	 * supply.
	 */
	private String generateDependencyHandling(Operation operation, boolean staticWizard) {
		StringBuffer result = new StringBuffer();
		Iterator<Parameter> parameters = operation.getParameters().iterator();
		while (parameters.hasNext()) {
			Parameter current = parameters.next();
			if (current.getProviderPath().isDependent()) {
				Parameter dependentOf = current.getProviderPath().getDependentOf();
				generateDependencyHandling(staticWizard, operation, current, dependentOf, result);
			}
		}
		return result.toString();
	}

	private void generateDependencyHandling(boolean staticWizard, Operation operation, Parameter parameter,
			Parameter dependentOf, StringBuffer result) {
		// Positions come from the full parameter list. A context wizard subtracts one from both,
		// because the first parameter has no panel. If getPositionNo counts from zero, then in
		// op(x: A, y: B depending on x) y maps to component 0 and x to -1, so the emitted block
		// sets y's root to firstArgument.
		int parameterNo = operation.getParameters().getPositionNo(parameter);
		int dependentParameterNo = operation.getParameters().getPositionNo(dependentOf);
		if (!staticWizard) {
			parameterNo--;
			dependentParameterNo--;
		} 
		// A negative index means the dependent parameter is itself the first argument, which has
		// no panel, so no code is emitted.
		if (parameterNo >= 0) {
			result.append("\t\t\tif(i == " + parameterNo + "){\n");
			// Single-valued parameters use the single-object panel and all others the collection
			// panel, so the cast fits the panel added in generateParameterAddition.
			String selectionPanelType = parameter.getType().isNotManyOrMap() ? 
					"ObjectSelectionPanel" : "ObjectCollectionSelectionPanel";
			// -1 marks a dependency on the first argument; any other index reads the selected
			// object from that parameter's ObjectSelectionPanel and uses it as the browser root.
			if (dependentParameterNo == -1) {
				result.append("\t\t\t\t((" + selectionPanelType + ")getParametersPanel().getComponent(i)).setBrowserRoot((ViewRoot)firstArgument);\n"); 
			} else {
				result.append("\t\t\t\tViewRoot dependent = (ViewRoot)((ObjectSelectionPanel)getParametersPanel()" 
				                                 + ".getComponent(" + dependentParameterNo + ")).getResult();\n");
				result.append("\t\t\t\t((" + selectionPanelType + ")getParametersPanel().getComponent(i))" 
				                                  + ".setBrowserRoot(dependent);\n"); 
			}
			result.append("\t\t\t}\n");
		}
	}

	/**
	 * Buffer and counter live in fields because the anonymous visitor in generatePresets appends
	 * to them and must advance the counter; each generatePresets call resets both first.
	 */
	StringBuffer presetResult;
	int index;
	/**
	 * Builds the preset code for a context wizard. The first parameter's type must be a Type,
	 * since it is cast; generateWizard calls this only in the non-static branch. Only a class type
	 * yields presets: each later parameter gets one entry, with index as its component number. An
	 * interface first type yields an empty string.
	 */
	private String generatePresets(Operation operation) {
		this.presetResult = new StringBuffer();
		this.index = 0;
		Iterator<Parameter> parameters = operation.getParameters().iterator();
		Parameter parameter = parameters.next();
		Type type = (Type) parameter.getType().getDefinition();
		type.accept(new ClassOrInterfaceVisitor(){
			@Override
			public void handleClass(model.Class clss) {
				// Shares the iterator with the enclosing method, which has already taken the first
				// parameter, so the first preset targets component 0.
				while (parameters.hasNext()) {
					Parameter current =  parameters.next();
					presetResult.append(generateGwtPresetSource(clss, current, tryGeneratePreset(clss, current)));
					index++;
				}
			}
			@Override
			public void handleInterface(Interface interfce) {
			}
		});
		return this.presetResult.toString();
	}

	/**
	 * Builds the expression that supplies a parameter's preset value. Swing reads from
	 * firstArgument when the path is dependent and from the server getter otherwise. GWT always
	 * starts with "result.", the object that generateGwtPresetSource's onSuccess receives. Without
	 * a preset path the value is the first object's getter for the parameter's own name.
	 */
	private String generatePresetPath(Parameter parameter) {
		String firstParameterAccess = clientTrueGwtFalse ? "firstArgument." : "result.";
		NameStructure serverName = JavaTypesGenerator.generateAbstractName(server, false);
		String serverAccess = "getConnection()." 
				+ GetterSetterGenerator.generateGetterName(serverName)
				+ "().";
		SequenceExpression presetPath = parameter.getPresetPath();
		if (!presetPath.isEmpty()) {
			String result = (presetPath.isDependent() || !clientTrueGwtFalse ? firstParameterAccess : serverAccess);
			Iterator<SimpleExpression> steps = presetPath.iterator();
			// The first step of a dependent path stands for the first argument itself, which is
			// already the prefix, so it is skipped. For a dependent path [first, a, b] the result
			// is firstArgument. followed by getter(a)() and then .getter(b)().
			if (presetPath.isDependent()) {
				steps.next();
			}
			boolean first = true;
			while (steps.hasNext()) {
				SimpleExpression current = steps.next();
				result += (first ? "" : ".") + GetterSetterGenerator.generateGetterName(current.getName()) + "()";
				first = false;
			}
			return result;
		}
		return firstParameterAccess + GetterSetterGenerator.generateGetterName(parameter.getName()) 
		+ "()";		
	}

	/**
	 * Returns preset code or "" in three cases. A declared preset path always wins. Otherwise it
	 * looks for a field of the first argument's class with the parameter's long name that is
	 * visible on the client and not shown as a string, and its multiplicity must match.
	 * Type-valued fields must be subtypes of the parameter type and get a cast; other definitions
	 * must be equal.
	 */
	private String tryGeneratePreset(model.Class firstType, Parameter parameter) {
		if (parameter.hasPreset()) {
			return generatePreset(parameter, generatePresetPath(parameter), false);
		}
		NameStructure parameterName = parameter.getName();
		Field field = firstType.getAllAccessibleFields(false).get(parameterName.getLongName());
		if ((field == null) || (field.isServerOnly()) || (field.isClientAsString())) {
			return "";
		}
		
		TypeReference fieldTypeReference = field.getType();

		TypeReference parameterTypeRef = parameter.getType();
		if (fieldTypeReference.isClientMany() != parameterTypeRef.isClientMany()) {
			return "";
		}
		SystemType fieldType = fieldTypeReference.getDefinition();
		SystemType parameterType = parameterTypeRef.getDefinition();
		// When both are types but the field is not a subtype, the else branch is skipped as well
		// and no preset is made.
		if (fieldType.isType() && parameterType.isType()) {
			if (((Type)fieldType).isSubTypeOf(((Type)parameterType))) {
				return generatePreset(parameter, generatePresetPath(parameter), true);
			}
		} else if (fieldType.equals(parameterType)) {
			return generatePreset(parameter, generatePresetPath(parameter), false);
		}
		return "";
	}

	/**
	 * Emits code that presets panel number index with the value from presetPath and, if the
	 * panel's check fails, resets it to a neutral value: "" for base types, an empty Vector for
	 * many-valued types and (Anything)null otherwise. With coerce the value is first cast to the
	 * many type or the anything interface. Only Swing wraps this in a try that passes a
	 * ModelException to handleException.
	 */
	private String generatePreset(Parameter parameter, String presetPath, boolean coerce) {
		TypeReference parametertype = parameter.getType();
		boolean setValued = parametertype.isClientMany();
		return (clientTrueGwtFalse ? "\n\t\t\ttry{" : "")+
					"\n\t\t\t\tSelectionPanel selectionPanel" 
							+ " = (SelectionPanel)getParametersPanel().getComponent("+index+");"+
					"\n\t\t\t\tselectionPanel.preset("
							+	(coerce 
										? 	"(" + (setValued ? 
																		JavaTypesGenerator.ViewManyTypeNameGeneric 
															 			: ModelConstants.AnythingInterfaceName)
												+ ")"
														: "")
							+ presetPath
							+ ");"+
					"\n\t\t\t\tif (!selectionPanel.check()) selectionPanel.preset(" 
							+ (parametertype.isBaseTypeReference() ? "\"\"" 
		                       		: (setValued 
	                       					? "new java.util.Vector()" : "(Anything)null")) 
		                + ");" +  
					(clientTrueGwtFalse ? "\n\t\t\t}catch(ModelException me){" +
					"\n\t\t\t\t handleException(me);"+
					"\n\t\t\t}" : "");
	}

	/** In GWT the preset reads the fields of the object of the first argument (or of the server), which comes asynchronously. */
	private String generateGwtPresetSource(model.Class firstType, Parameter parameter, String preset) {
		// Swing presets and empty presets are returned as they are. In GWT a non-empty preset is
		// wrapped in an asynchronous fetch so it runs when the object arrives.
		if (clientTrueGwtFalse || preset.isEmpty()) {
			return preset;
		}
		// Only a non-empty, non-dependent preset path reads from the server; a dependent path or a
		// plain field match reads from the first argument.
		boolean fromServer = !parameter.getPresetPath().isEmpty() && !parameter.getPresetPath().isDependent();
		model.Class source = fromServer ? server : firstType;
		// The preset is indented one more level inside onSuccess, and check() runs after it so the
		// wizard state reflects the preset values.
		return "\n\t\t\t" + (fromServer ? "getConnection()." + GetterSetterGenerator.generateGetterName(
				JavaTypesGenerator.generateAbstractName(server, false)) + "()" : "firstArgument") + "."
				+ Operation.generateGetTheGwtObjectOperationName(source) + "(new AsyncSystemInvoker<" + source.getName() + ">() {"
				+ "\n\t\t\t\tpublic void onSuccess(" + source.getName() + " result) {" + preset.replace("\n", "\n\t")
				+ "\n\t\t\t\t\tcheck();\n\t\t\t\t}\n\t\t\t\tpublic void onFatalFailure(ModelException fatalException) {"
				+ "\n\t\t\t\t\thandleException(fatalException);\n\t\t\t\t}\n\t\t\t});";
	}

	/**
	 * Returns one catch clause per declared exception, leaving out those whose declared superclass
	 * already has a clause.
	 */
	private String generateCatches(Operation operation) {
		String result = "";
		Iterator<UserTypeReference> exceptions = operation.getThrownExceptions().iterator();
		while (exceptions.hasNext()) {
			UserTypeReference current = exceptions.next();
			if (!hasThrownSuperclass(operation, current)) {
				result += generateCatch(operation, current);
			}
		}
		return result;
	}

	/** The catch of a thrown superclass, which the operation also throws, catches the exception too. */
	private static boolean hasThrownSuperclass(Operation operation, UserTypeReference exception) {
		// Checks against every other declared exception. Extern exceptions are left out of the
		// test on either side, so they are never treated as covered and always get their own
		// clause. With E1 and E2, where E2 extends E1, only E1's clause is generated.
		for (UserTypeReference current : operation.getThrownExceptions()) {
			if (current != exception && !current.isExtern() && !exception.isExtern()
					&& exception.getDefinition().isSubTypeOf(current.getDefinition())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The emitted clause shows the exception's message in the status bar; the tabs after the brace
	 * keep the next clause at the same indentation.
	 */
	private String generateCatch(Operation operation, UserTypeReference type) {
		return "catch(" + type.getName()  + " e) {\n\t\t\t\t" 
		+ "getStatusBar().setText(e.getMessage());\n\t\t\t"
		+ "}\n\t\t\t";
	}

	/**
	 * Appends the expression that reads one entered parameter's value from its panel in the
	 * parameters panel, cast to the argument type. Swing reads with getComponent and GWT with
	 * getWidget. The panel classes must match those created by generateParameterAddition for the
	 * same parameter.
	 */
	private void generateParameterPerform(final Parameter parameter, final StringBuffer perform, final int parameterNo) {
		final String componentGetter = this.clientTrueGwtFalse ? "getComponent" : "getWidget";
		parameter.getType().accept(new TypeReferenceVisitor(){
			@Override
			public void handleObserveManyReference(
					ObserveManyReference reference) {
				// An observed many reference is treated like its underlying many reference, which
				// it is cast to here.
				this.handleUserTypeReferenceMany((UserTypeReferenceMany) reference.getManyReference());
			}

			@Override
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				NameStructure typeName = JavaTypesGenerator.generateAbstractName(userTypeReference.getDefinition(), false);
				perform.append("(" + typeName + ")((ObjectSelectionPanel)getParametersPanel()." 
						+ componentGetter 
                		            + "("+parameterNo+")).getResult()");
			}
			@Override
			public void handleUserTypeReferenceMany(
					UserTypeReferenceMany userReferenceTypeMany) {
				NameStructure typeName = JavaTypesGenerator.generateAbstractName(userReferenceTypeMany.getDefinition(), false);
				perform.append("(java.util.Vector<" + typeName + ">)((ObjectCollectionSelectionPanel)getParametersPanel()." 
														+ componentGetter 
												    + "("+parameterNo+")).getResult()");
			}
			@Override
			public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
				// Map-typed parameters stop generation with an Error instead of producing code.
				throw new Error("Map types not allowed in operations!");
			}

			@Override
			public void handleDateTypeReference(DateTypeReference reference) {
				perform.append("((DateSelectionPanel)getParametersPanel()." 
						+ componentGetter 
                +"("+parameterNo+")).getResult()");
			}
			@Override
			public void handleTimeStampTypeReference(
					TimeStampTypeReference reference) {
				perform.append("((TimestampSelectionPanel)getParametersPanel()." 
                                        + componentGetter 
                                        +"("+parameterNo+")).getResult()");
			}
			@Override
			public void handleIntegerTypeReference(
					IntegerTypeReference integerTypeReference) {
				// The integer panel's result is converted with longValue, so integer arguments are
				// passed as primitive long values.
				perform.append("((IntegerSelectionPanel)getParametersPanel()." 
						+ componentGetter 
                +"("+parameterNo+")).getResult().longValue()");				
			}
			@Override
			public void handleFractionTypeReference(
					FractionTypeReference fractionTypeReference) {
				perform.append("((FractionSelectionPanel)getParametersPanel()." 
						+ componentGetter 
                +"("+parameterNo+")).getResult()");
			}
			@Override
			public void handleStringTypeReference(
					StringTypeReference stringTypeReference) {
				// The password flag only changes the panel class; the value is read with getResult
				// in both cases.
				String panelType = parameter.isPassword() ? 
						"PasswordSelectionPanel" : "StringSelectionPanel";
				perform.append("((" + panelType + ")getParametersPanel()." 
						+ componentGetter 
                +"("+parameterNo+")).getResult()");
			}
			@Override
			public void handleTextTypeReference(TextTypeReference reference) {
				perform.append("((TextSelectionPanel)getParametersPanel()." 
						+ componentGetter 
                +"("+parameterNo+")).getResult()");
			}
		});
	}

	/**
	 * Appends one statement that adds a suitable selection panel for a parameter to the wizard's
	 * parameters panel. Checked parameters use a class whose name joins the capitalized parameter
	 * and operation names in front of the panel name, for example amount in transfer with an
	 * integer type gives AmountTransferIntegerSelectionPanel. substring(0, 1) requires both names
	 * to be non-empty.
	 */
	private void generateParameterAddition(final Parameter parameter, final StringBuffer addParameters, final Operation operation) {
		// Only Swing panels with a provider path that is neither empty nor dependent may fail
		// while the provider is evaluated in the constructor, so only they get a try and the catch
		// clauses added in objectValueStandardFinish.
		final boolean providerNeitherEmptyNorDependent = clientTrueGwtFalse && !parameter.getProviderPath().isEmptyOrDependent();
		if (providerNeitherEmptyNorDependent && parameter.getType().isUserTypeReferenceAfterIdentifcation()) {
			addParameters.append("try{\n\t\t\t\t");
		}
		addParameters.append("getParametersPanel().add(new ");
		if (parameter.isChecked()) {
			String parameterName = parameter.getName().toString();
			String operationName = operation.getName().toString();
			addParameters.append(parameterName.substring(0, 1).toUpperCase() + parameterName.substring(1, parameterName.length()) 
				+ operationName.substring(0, 1).toUpperCase() +operationName.substring(1, operationName.length()) );
		}
		final TypeReference parameterType = parameter.getType();
		// The view name serves as the panel label in every branch.
		final String parameterNameAndType = parameter.getName().getViewName(); 
		parameterType.accept(new TypeReferenceVisitor(){
			@Override
			public void handleObserveManyReference(
					ObserveManyReference reference) {
				this.handleUserTypeReferenceMany((UserTypeReferenceMany) reference.getManyReference());
			}
			
			@Override
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				addParameters.append("ObjectSelectionPanel");
				objectValueStandardFinish();
			}
			// Completes an object or collection panel's constructor call with the label, the fully
			// qualified view class name, the provider expression for construction and the wizard
			// itself. For GWT with a provider path, an anonymous subclass overrides browse() to
			// call the provider asynchronously. A dependent path instead gets getBrowserRoot,
			// which falls back to navigationRoot when the provider throws.
			private void objectValueStandardFinish() {
				addParameters.append( "(\"" + parameterNameAndType +
						"\", "+
						"\"" + GeneratorConstants.ViewPackageName 
						+ "." + JavaTypesGenerator.generateAbstractName(parameterType.getDefinition(), false) + "\", " +
						generateProvider(operation, parameter, true) + 
						", "+
						"this)");
				if (!clientTrueGwtFalse && !parameter.getProviderPath().isEmpty()) {
					addParameters.append("{protected void browse(){" + generateProvider(operation, parameter, false) + ";}}");
				} else if (parameter.getProviderPath().isDependent()) {
					addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t{protected ViewRoot getBrowserRoot(){");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t{try{");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\treturn " + generateProvider(operation, parameter, false) + ";");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t}catch(ModelException me){");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\treturn (ViewRoot) this.navigationRoot;");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t}catch(UserException ue){");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\treturn (ViewRoot) this.navigationRoot;");
		                addParameters.append("\n\t\t\t\t\t\t\t\t\t\t\t}}}}");
				}
				addParameters.append(");");
				// These clauses close the try opened at the start of generateParameterAddition. A
				// failing provider reports the error, hides the wizard (and, for Swing, disposes
				// it) and returns from the emitted method before more panels are added.
				if (providerNeitherEmptyNorDependent) {
					addParameters.append("\n\t\t\t}catch(ModelException me){;");
					addParameters.append("\n\t\t\t\t handleException(me);");
					addParameters.append("\n\t\t\t\t setVisible(false);");
					if (clientTrueGwtFalse) {
						addParameters.append("\n\t\t\t\t dispose();");
					}
					addParameters.append("\n\t\t\t\t return;");	 
					addParameters.append("\n\t\t\t }catch(" + GeneratorConstants.UserExceptionName  + " ue){;");
					addParameters.append("\n\t\t\t\t handleUserException(ue);");
					addParameters.append("\n\t\t\t\t setVisible(false);");
					if (clientTrueGwtFalse) {
						addParameters.append("\n\t\t\t\t dispose();");
					}
					addParameters.append("\n\t\t\t\t return;");	 
					addParameters.append("\n\t\t\t }");
				}
			}
			@Override
			public void handleUserTypeReferenceMany(
					UserTypeReferenceMany userReferenceTypeMany) {
				addParameters.append("ObjectCollectionSelectionPanel");
				objectValueStandardFinish();
			}
			@Override
			public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
				throw new Error("Map types not allowed in operations!");
			}
			@Override
			public void handleDateTypeReference(DateTypeReference reference) {
				addParameters.append("DateSelectionPanel");
				addParameters.append("(\"" + parameterNameAndType + "\", this));");
			}
			@Override
			public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
				addParameters.append("TimestampSelectionPanel");
				addParameters.append("(\"" + parameterNameAndType + "\", this));");
			}
			@Override
			public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
				addParameters.append("IntegerSelectionPanel");
				addParameters.append("(\"" + parameterNameAndType + "\", this));");
			}
			
			@Override
			public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
				addParameters.append("FractionSelectionPanel");
				addParameters.append("(\"" + parameterNameAndType + "\", this));");
			}
			@Override
			public void handleStringTypeReference(StringTypeReference stringTypeReference) {
				// A string restriction gets a regular-expression panel that reads its pattern from
				// the regular expression manager field named after the restriction with a
				// lower-case first letter.
				if (stringTypeReference.getDefinition().isStringRestriction()) {
					StringTypeRestriction restriction = (StringTypeRestriction) stringTypeReference.getDefinition();
					addParameters.append("RegExprSelectionPanel");
					addParameters.append("(\"" + parameterNameAndType + "\", this, " 
							+ GeneratorConstants.CompleteRegularExpressionManagerName + "." 
	                        + restriction.getName().firstToLowerCase() + ".getRegExpr()" + "));");
				} else {
					String panelType = parameter.isPassword() ? 
							"PasswordSelectionPanel" : "StringSelectionPanel";
					addParameters.append(panelType);
					addParameters.append("(\"" + parameterNameAndType + "\", this));");
				}
			}
			@Override
			public void handleTextTypeReference(TextTypeReference reference) {
				addParameters.append("TextSelectionPanel");
				addParameters.append("(\"" + parameterNameAndType + "\", this));");
			}
		});
	}

	/**
	 * Builds the expression that gives an object panel its browsing root. An empty provider path
	 * uses the server object. Otherwise it calls the path-provider operation generated for this
	 * operation and parameter. inConstructor selects the variant that is passed to the panel's
	 * constructor, as opposed to the one used in browse or getBrowserRoot.
	 */
	private String generateProvider(Operation operation, Parameter parameter, boolean inConstructor) {
		SequenceExpression providerPath = parameter.getProviderPath();
		if (providerPath.isEmpty()) {
			return "(ViewRoot) getConnection().get" + JavaTypesGenerator.generateAbstractName(server, false) + "()";
		}
		boolean dependent = providerPath.isDependent();
		String result = "getConnection()." + Operation.generatePathProviderOperationName(operation, parameter) + "(";
		// A dependent provider gets the dependent-of parameter's object as its first argument,
		// taken from navigationRoot with a cast, and the first step of the path is dropped before
		// hasManyResult is checked.
		if (dependent) {
			Parameter dependentOf = parameter.getProviderPath().getDependentOf();
			result +=		"(" + JavaTypesGenerator.generateAbstractName(dependentOf.getType().getDefinition(), false) + ")this.navigationRoot";
			providerPath = providerPath.getRest();
		}
		// In GWT the constructor always gets null, and the call form takes a provided() callback
		// as its last argument, for example getConnection().P((T)this.navigationRoot, provided()).
		if (!clientTrueGwtFalse) {
			return inConstructor ? "null" : result + (dependent ? ", " : "") + "provided())";
		}
		result += ")";
		// Swing wraps a many-valued provider result in a ListRoot and casts a single one to
		// ViewRoot. Dependent providers give null in the constructor because their root is
		// computed in getBrowserRoot.
		String prefix = providerPath.hasManyResult() ? "new ListRoot(" : "(ViewRoot)";
		String suffix = providerPath.hasManyResult() ? ")" : "";
		result = prefix + result + suffix;
		return inConstructor && dependent ? "null" : result;
	}

	/**
	 * Emits getContextMenu. Static items come first and are added only when withStaticOperations
	 * is true; then, inside a null check on selected, one instanceof block per context type.
	 * Finally the hand-written addNotGeneratedItems hook runs on the result.
	 */
	private void generateMenus() {
		// contextTypes must be empty before the general pass refills it; without the reset, a
		// second call would repeat earlier types.
		initialize();

		// generate common menu
		append("private " + this.getJPopupMenuName() + " " + GetContextMenuOperationName 
					 + "(final " + GeneratorConstants.ViewRootClassName + " selected, final boolean withStaticOperations) {");
		pushStandardTabAndNewline();
		append(this.getJPopupMenuName() + " result = new " + this.getJPopupMenuName() + "();");
		newline();
		append(this.getContextMenuItemName() + " item = null;");
		// Must precede generateContextMenu because it collects the context types that the
		// selection part iterates.
		boolean generated = generateGeneralMenuAndCalculateContextTypes();
		// generate menu part for parameters
		newline();
		append("if (selected != null){");
		pushStandardTabAndNewline();
		// generic code for parameters
		generated |= generateContextMenu();
		this.popTab();
		this.newline();
		append("}");
		this.newline();
		// When neither part produced an item, erase(5) is applied to the output before the closing
		// statements are emitted.
		if (!generated) {
			this.erase(5);
		}
		this.newline();
		append("this.addNotGeneratedItems(result,selected);");
		this.newline();
		append("return result;");
		this.popTab();
		newline();
		append("}");	
		newline();
	}

	private void initialize() {
		this.contextTypes = new TypeList();
	}

	/**
	 * True if at least one type block produced an item; each type in contextTypes is handled in
	 * list order.
	 */
	private boolean generateContextMenu() {
		boolean result = false;
		Iterator<Type> firstParameterTypes = this.contextTypes.iterator();
		while (firstParameterTypes.hasNext()) {
			SystemType current = firstParameterTypes.next();
			result |= generateContextMenu(current);
		}
		return result;
	}

	/**
	 * Emits one instanceof block for the type, holding an item for each visible operation whose
	 * first parameter has exactly this definition and is single-valued. Subtypes are matched only
	 * by the generated instanceof test, not here. An operation whose only parameter is the first
	 * one gets a direct-call item, and any other gets a wizard item.
	 */
	private boolean generateContextMenu(SystemType type) {
		boolean result = false;
		append("if (selected instanceof " + JavaTypesGenerator.generateAbstractName(type, false) + "){");
		this.pushStandardTab();
		Iterator<Operation> operations = this.server.iteratorOnCompleteInterface(true);
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (current.isInternal() || current.isNoView()) {
				continue;
			}
			Iterator<Parameter> parameters = current.getParameters().iterator();
			if (parameters.hasNext()) {
				Parameter first = parameters.next();
				TypeReference parameterTypeReference = first.getType();
				SystemType parameterType = parameterTypeReference.getDefinition();
				if (parameterType.equals(type) && (!parameterTypeReference.isMany())) {
					generateMenuItem(current, type, !parameters.hasNext(), true, first.isChecked());
					result = true;
				}
			}
		}
		this.popTab();
		newline();
		append("}");
		newline();
		return result;
	}

	/**
	 * Emits items for operations that need no selection: parameterless ones call directly, static
	 * ones open a wizard. Every other visible operation adds its first parameter's type to
	 * contextTypes. Returns whether at least one item was emitted.
	 */
	private boolean generateGeneralMenuAndCalculateContextTypes() {
		boolean result = false;
		Iterator<Operation> operations = this.server.iteratorOnCompleteInterface(true);
		while (operations.hasNext()) {
			Operation current = operations.next();
			if (current.isInternal() || current.isNoView()) {
				continue;
			}
			ParameterList parameters = current.getParameters();
			if (parameters.getLength() == 0) {
				generateMenuItem(current, null, true, false, false);
				result = true;
			} else {
				Parameter firstParameter = parameters.iterator().next();
				TypeReference firstParameterType = firstParameter.getType();
				if (firstParameterType.isBaseTypeReference() 
						|| firstParameterType.isMany()
						|| firstParameterType.getDefinition().isStringRestriction()) {
					generateMenuItem(current, null, false, false, false);
					result = true;					
				} else {
					this.contextTypes.add((Type) firstParameterType.getDefinition());
				}
			}
		}
		return result;
	}

	/**
	 * Emits one item statement. A checked first parameter in a context item puts it inside if
	 * (this.filterX((T) selected)), where X is the operation's long name with a capital first
	 * letter, for example transfer becomes filterTransfer. Static items are added only when
	 * withStaticOperations is set, and GWT menus use addItem.
	 */
	private void generateMenuItem(Operation operation, SystemType firstparameterType, 
			boolean withoutParameters, boolean withContext, boolean filtered) {
		// Repeats the no-view check made by every caller, so a direct call also skips such
		// operations.
		if (operation.isNoView()) {
			return;
		}
		newline();
		if (filtered && withContext) {
			String operationInFilterName = operation.getName().getLongName();
			String castName = JavaTypesGenerator.generateAbstractName(firstparameterType, false).getLongName();
			String filterName = "filter"
											+ operationInFilterName.substring(0, 1).toUpperCase() 
											+ operationInFilterName.substring(1, operationInFilterName.length());
			append("if (this." + filterName + "((" + castName + ") selected)) {");
			pushStandardTabAndNewline();
		}
		generateMenuItemConstruction(operation, firstparameterType, withContext, withoutParameters);
		append((withContext ? "" : "if (withStaticOperations) ")
								+ "result.add" 
								+ (this.clientTrueGwtFalse ? "" : "Item")
								+ "(item);");
		if (filtered && withContext) {
			popTab();
			newline();
			append("}");
		}
	}
	
	/**
	 * Builds the label, for example "(S) Open ... " for a static operation that opens a wizard,
	 * and attaches the action. Swing adds an ActionListener to a new JMenuItem; GWT stores a
	 * Command in this.cmd and passes it to the MenuItem constructor.
	 */
	private void generateMenuItemConstruction(Operation operation, SystemType firstParameterType, 
																		boolean withContext, boolean withoutParameters) {
		String itemText = "\"" + (withContext ? "" : StaticIndicator + " ") + operation.getName().getViewName() 
		                              + (withoutParameters ? "" : " " + WizardIndicator + " ") 
		                         + "\"";
		if (this.clientTrueGwtFalse) {
			append("item = new " + this.getContextMenuItemName() + "();");
			newline();
			append("item.setText(" + itemText + ");");
			newline();
			append("item.addActionListener(new java.awt.event.ActionListener() {");
			pushStandardTabAndNewline();
			generateActionListenerMethod(operation, firstParameterType, withoutParameters, withContext, false);
			popTab();
			newline();
			append("});");
			newline();
		} else {	
			append("this.cmd = new Command(){");
			pushStandardTabAndNewline();
			generateActionListenerMethod(operation, firstParameterType, withoutParameters, withContext, false);
			 popTab();
			  newline();
			append("};");
			newline();			
			append("item = new " + this.getContextMenuItemName() + "(" 
						+ itemText 
						+ ", true, cmd);");
			newline();
		}
	}

	/**
	 * Emits the handler: actionPerformed for Swing, onClick for GWT tool buttons and execute for
	 * GWT menu commands. Operations without further parameters run directly, after a confirmation,
	 * on each platform. The others create the operation's wizard, cast and set selected as its
	 * first argument in a context, and show it.
	 */
	private void generateActionListenerMethod(Operation operation, SystemType firstparameterType, boolean withoutParameters, 
			boolean withContext, boolean inToolBar) {
		append("public void " + 
				(this.clientTrueGwtFalse ? "actionPerformed(java.awt.event.ActionEvent e)" 
						: inToolBar ? "onClick(com.google.gwt.event.dom.client.ClickEvent event)" : "execute()")
					  + " {");
		this.pushStandardTabAndNewline();
		if (withoutParameters) {
			if (this.clientTrueGwtFalse) {
				generateSwingWithoutParameter(operation, firstparameterType, withContext);
			} else {
				generateGwtWithoutParameter(operation, firstparameterType, withContext);
			}
		} else {
			String wizardName = GeneratorConstants.generateWizardName(server, operation);
			append(wizardName + " wizard = new " + wizardName + "(\"" + operation.getName().getViewName() + "\");");
			newline();
			if (withContext) {
				String typeName = JavaTypesGenerator.generateAbstractName(firstparameterType, false).getLongName();
				append("wizard.setFirstArgument((" + typeName + ")selected);");
				newline();
			}
			generateShowWizard();
 		}	
		this.popTab();
		newline();
	    append("}");
	    newline();
	}
	
	/**
	 * Finds the GWT type argument for a parameterless call's AsyncInvoker. The constructor visits
	 * the type at once, so returnType is set as soon as the object exists; many, map and
	 * observed-many results all map to the generic many type.
	 */
	class ReturnTypeVisitor implements ResultTypeReferenceVisitor {
		protected NameStructure returnType = null;
		public ReturnTypeVisitor(ResultTypeReference type) {
			type.accept(this);
		}
		public void handleUserTypeReference(UserTypeReference userTypeReference) {
			this.returnType = JavaTypesGenerator.generateAbstractName(userTypeReference.getDefinition(), false);
		}
		public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
			handleMany();
		}
		public void handleObserveManyReference(ObserveManyReference reference) {
			handleMany();
		}
		public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
			handleMany();
		}
		private void handleMany() {
			this.returnType = JavaTypesGenerator.ViewManyTypeNameGeneric;
		}
		public void handleStringTypeReference(StringTypeReference stringTypeReference) {
			this.returnType = JavaFacadeGenerator.JavaString;
		}
		public void handleIntegerTypeReference(IntegerTypeReference integerTypeReference) {
			this.returnType = JavaFacadeGenerator.JavaIntegerObject;
		}
		public void handleDateTypeReference(DateTypeReference reference) {
			this.returnType = JavaFacadeGenerator.JavaClientDate;
		}
		public void handleTextTypeReference(TextTypeReference reference) {
			this.returnType = JavaFacadeGenerator.JavaText;
		}
		public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
			this.returnType = JavaFacadeGenerator.JavaClientTimestamp;
		}
		public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
			this.returnType = JavaFacadeGenerator.JavaFraction;
		}
		public void handleVoidTypeReference(VoidTypeReference reference) {
			this.returnType = JavaFacadeGenerator.JavaVoidType;		
		}
	}

	/**
	 * Emits a ConfirmWizard subclass whose perform calls the operation asynchronously, passing
	 * selected with a cast as the only argument in a context. onSuccess shows the operation name
	 * with the success message, hides the wizard and asks for an eager refresh; failures go to
	 * handleUserException or handleException.
	 */
	private void generateGwtWithoutParameter(Operation operation, SystemType firstparameterType,
			boolean withContext) {
		final NameStructure operationName = operation.getName();
		final String guiOperationName = operationName.getViewName();
		final String wizardName = "ConfirmWizard";
		final String firstArgument = withContext ? 
				"(" +	JavaTypesGenerator.generateAbstractName(firstparameterType, false).getLongName()
				+ ")selected, " 
				: "";
		// The same return type is used in the AsyncInvoker and in onSuccess's parameter, so the
		// callback's signature matches.
		final NameStructure returnType = new ReturnTypeVisitor(operation.getType()).returnType;
		final String asyncInvokerType = "new AsyncInvoker<" + returnType + "," + GeneratorConstants.UserExceptionName + ">";
		append("ConfirmWizard wizard = new ConfirmWizard(\"" + guiOperationName +"\"){");
		this.pushStandardTabAndNewline();
		append("protected void perform(){");
		this.pushStandardTabAndNewline();
		append("getConnection()." + operationName + "(" + firstArgument + asyncInvokerType 			+ "(){");
		this.pushStandardTabAndNewline();
		append(" public void onUserFailure1(UserException exception) {");
		this.pushStandardTabAndNewline();
		append("handleUserException(exception);");
		this.popTabAndNewline();
		append("}");
		newline();
		append(" public void onFatalFailure(ModelException fatalException) {");
		this.pushStandardTabAndNewline();
		append("handleException(fatalException);");
		this.popTabAndNewline();
		append("}");
		newline();
		append("public void onSuccess(" + returnType + " result) {"); 
		this.pushStandardTabAndNewline();
		append("//TODO handle different return types!!!!");
		this.newline();
		append("handleOKMessage(\"" + guiOperationName + "\" + " 
						+ "Wizard.SuccessMessage);");
		this.newline();
		append("hide();");
		this.newline();
		append("getConnection().setEagerRefresh();");
		this.popTabAndNewline();
		append("}");
		newline();
		this.popTabAndNewline();
		append("});");
		this.popTabAndNewline();
		append("}");
		this.popTabAndNewline();
		append("};");
		this.newline();
		generateShowWizard();
 		
	}

	/**
	 * Emits a Swing confirm dialog, then the call inside a try. A first visitor emits the result
	 * declaration before the call, and a second one the display of the value after it. Void
	 * results emit nothing in either visitor, so the call stands alone. Model errors go to
	 * handleException, and each declared exception not covered by a superclass gets its own catch.
	 */
	private void generateSwingWithoutParameter(Operation operation, SystemType firstparameterType, boolean withContext) {
		// The dialog offers OK and Cancel but is compared with YES_OPTION; Swing gives YES_OPTION
		// and OK_OPTION the same value, so OK proceeds.
		append("if (javax.swing.JOptionPane.showConfirmDialog(getNavigationPanel(), \"" +
						operation.getName().getViewName()+"\" + "
						+ "Wizard" + "." + "ConfirmQuestionMark"
						+", \"Bestätigen\", javax.swing.JOptionPane.OK_CANCEL_OPTION" 
						+", javax.swing.JOptionPane.QUESTION_MESSAGE"
						+", null) == javax.swing.JOptionPane.YES_OPTION){");
		this.pushStandardTabAndNewline();
		append("try {");
		this.pushStandardTabAndNewline();
		operation.getType().accept(new ResultTypeReferenceVisitor() {
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				append(GeneratorConstants.ViewRootClassName + " result = (" + GeneratorConstants.ViewRootClassName + ")");
			}
			public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
				handleMany();
			}
			public void handleObserveManyReference(ObserveManyReference reference) {
				handleMany();
			}
			public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
				handleMany();
			}
			private void handleMany() {
				append(JavaTypesGenerator.ViewManyTypeNameGeneric + " result = ");
			}
			public void handleStringTypeReference(
					StringTypeReference stringTypeReference) {
				append(JavaFacadeGenerator.JavaString+" result = ");
			}
			public void handleIntegerTypeReference(
					IntegerTypeReference integerTypeReference) {
				append(JavaFacadeGenerator.JavaInteger + " result = ");		
			}
			public void handleDateTypeReference(DateTypeReference reference) {
				append(ModelConstants.JavaClientDate + " result = ");
			}
			public void handleTextTypeReference(TextTypeReference reference) {
				append(JavaFacadeGenerator.JavaString +" result = ");
			}
			public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
				append(ModelConstants.JavaClientDate + " result = ");
			}
			public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
				append(JavaFacadeGenerator.JavaFraction + " result = ");		
			}
			public void handleVoidTypeReference(VoidTypeReference reference) {
			}
		});
		append("getConnection()." + operation.getName() + "("
				+ (withContext ? "(" +	JavaTypesGenerator.generateAbstractName(firstparameterType, false).getLongName()
				+ ")selected"
				: "") +");");
		newline();
		// Must come after the call, because the view it creates reads result. String and date
		// results pass false and text and timestamp results pass true as the extra constructor
		// argument.
		operation.getType().accept(new ResultTypeReferenceVisitor() {
			public void handleUserTypeReference(UserTypeReference userTypeReference) {
				append("ReturnValueView view = new ReturnValueView(result" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleUserTypeReferenceMany(UserTypeReferenceMany userReferenceTypeMany) {
				handleMany();
			}
			public void handleObserveManyReference(ObserveManyReference reference) {
				handleMany();
			}
			public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
				handleMany();
			}
			private void handleMany() {
				append("ReturnValueView view = new ReturnValueView(result" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleStringTypeReference(
					StringTypeReference stringTypeReference) {
				append("ReturnValueView view = new ReturnValueView(result,false" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleIntegerTypeReference(
					IntegerTypeReference integerTypeReference) {
				append("ReturnValueView view = new ReturnValueView(result" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleDateTypeReference(DateTypeReference reference) {
				append("ReturnValueView view = new ReturnValueView(result,false" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleTextTypeReference(TextTypeReference reference) {
				append("ReturnValueView view = new ReturnValueView(result,true" 
                        + NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
				append("ReturnValueView view = new ReturnValueView(result,true" 
                        + NavigationScrollPaneDimension + ");");
				show();
			}
			public void handleFractionTypeReference(FractionTypeReference fractionTypeReference) {
				append("ReturnValueView view = new ReturnValueView(result" 
						+ NavigationScrollPaneDimension + ");");
				show();
			}
			private void show() {
				newline();
				append("view.setLocationRelativeTo(getNavigationPanel());");
				newline();
				append("view.setVisible(true);");
				newline();
				append("view.repaint();");
				newline();
			}
			public void handleVoidTypeReference(VoidTypeReference reference) {
				// do nothing
			}
		});
		// Runs only after the call and the result display succeed, since it is inside the try.
		append("getConnection().setEagerRefresh();");


		popTab();
		newline();
		append("}catch(ModelException me){");
		this.pushStandardTabAndNewline();
		append("handleException(me);");
		this.popTab();
		newline();
		append("}");
		generateDirectExceptions(operation);
		this.popTab();
		newline();
		append("}");    		
	}

	/**
	 * Swing packs the dialog, widens its preferred size to the navigation panel's width while
	 * keeping the packed height, and packs again so the width applies before centring and showing
	 * it. GWT positions the wizard at the menu panel's popup coordinates, focuses OK, hides the
	 * menu panel and shows the wizard.
	 */
	private void generateShowWizard() {
		if (this.clientTrueGwtFalse) {
			append("wizard.pack();");
			newline();
			append("wizard.setPreferredSize(new java.awt.Dimension(getNavigationPanel().getWidth(), wizard.getHeight()));");
			newline();		
			append("wizard.pack();");
			newline();		
			append("wizard.setLocationRelativeTo(getNavigationPanel());");
			newline();		
			append("wizard.setVisible(true);");
		} else {
			append("wizard.setPopupPosition(menuPanel.getPopupLeft(), menuPanel.getPopupTop());");
			newline();
			append("wizard.getOkButton().setFocus(true);");
			newline();		
			append("menuPanel.hide();");
			newline();		
			append("wizard.show();");
		}
	}

	/**
	 * Uses the same superclass filter as generateCatches, so both catch lists leave out the same
	 * exceptions.
	 */
	private void generateDirectExceptions(Operation operation) {
		Iterator<UserTypeReference> exceptions = operation.getThrownExceptions().iterator();
		while (exceptions.hasNext()) {
			UserTypeReference current = exceptions.next();
			if (!hasThrownSuperclass(operation, current)) generateDirectException(operation, current);
		}
	}

	/**
	 * Emits a catch that shows the exception's message in a ReturnValueView sized like result
	 * views and still requests an eager refresh, because the server call may already have changed
	 * state.
	 */
	private void generateDirectException(Operation operation, UserTypeReference type) {
		append("catch (" + type.getName()+" userException){");
		this.pushStandardTabAndNewline();
		append("ReturnValueView view = new ReturnValueView(userException.getMessage()" 
	                + NavigationScrollPaneDimension + ");");
		newline();
		append("view.setLocationRelativeTo(getNavigationPanel());");
		newline();
		append("view.setVisible(true);");
		newline();
		append("view.repaint();");
		newline();
		append("getConnection().setEagerRefresh();");
		this.popTab();
		newline();
		append("}");
	}

	


}
