/*
 * generate and generateDetailPanelFactoryMethod both walk the model's classes and apply the same
 * test, a non-empty generateFields result. As a result, every generated panel class gets a branch
 * in the factory, and no branch names a panel that was not generated. generateFields hands each
 * shown client field to a FieldPanelGenerator, a TypeReferenceVisitor that writes one
 * registerPanel call for a base-type field and nothing for references. All output is Java source
 * text returned as strings.
 */
package selbeRex;

import java.util.Iterator;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.StringTypeRestriction;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

/**
 * Generates the detail panels of the client: for each concrete view class with fields of base types
 * a panel that shows these fields and passes changes to their setters, and the factory method
 * that chooses the panel by the class of the shown object.
 */
public class DetailPanelGenerator {

	private static final String DefaultDetailPanelName = "DefaultDetailPanel";

	private Model model;

	public DetailPanelGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			// Every element is cast to model.Class, so iteratorOnClasses must hand out only
			// classes.
			model.Class current = (model.Class) classes.next();
			String fields = generateFields(current);
			// A class whose shown fields are all references contributes empty text and gets no
			// panel, just like abstract, exception and server-only classes.
			if (!fields.equals("")) {
				String panelName = generatePanelName(current);
				String viewName = JavaTypesGenerator.generateAbstractName(current, false).toString();
				// For a class Person this writes class PersonDefaultDetailPanel extends
				// DefaultDetailPanel; its addFields holds the field registrations, and its
				// getAnything casts the shown object to the class's view name.
				result.append("class " + panelName + " extends " + DefaultDetailPanelName + "{\n\n" +
						"    protected " + panelName + "(" + GeneratorConstants.ExceptionAndEventHandlerName + " exceptionHandler, " + GeneratorConstants.ViewRootClassName + " anything) {\n" +
						"        super(exceptionHandler, anything);\n" +
						"    }\n" +
						"    protected void addFields() throws " + GeneratorConstants.ModelExceptionName + " {\n" + fields + "    }\n" +
						"    protected " + viewName + " getAnything(){\n" +
						"        return (" + viewName + ")this.anything;\n" +
						"    }\n" +
						"}\n\n");
			}
		}
		return result.toString();
	}

	public String generateDetailPanelFactoryMethod() {
		// The generated method picks the panel by comparing the object's class id with each class
		// number, falls back to a plain DefaultDetailPanel, and calls addFields only after the
		// panel is built.
		StringBuffer result = new StringBuffer("    public static " + DefaultDetailPanelName + " getStandardDetailPanel(" + GeneratorConstants.ViewRootClassName +
				" anything, " + GeneratorConstants.ExceptionAndEventHandlerName + " exceptionHandler) throws " + GeneratorConstants.ModelExceptionName + " {\n" +
				"        " + DefaultDetailPanelName + " result = null;\n");
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			model.Class current = (model.Class) classes.next();
			if (!generateFields(current).equals("")) {
				result.append("        if(anything.getClassId() == " + current.getNo() + ") result = new " + generatePanelName(current) + "(exceptionHandler, anything);\n");
			}
		}
		return result.append("        if(result == null) result = new " + DefaultDetailPanelName + "(exceptionHandler, anything);\n" +
				"        result.addFields();\n" +
				"        return result;\n" +
				"    }\n").toString();
	}

	private static String generatePanelName(model.Class clss) {
		return clss.getName() + DefaultDetailPanelName;
	}

	/** The body of addFields() for the given class, empty if it has no panel. */
	private String generateFields(model.Class clss) {
		// These three kinds never get a panel, whatever fields they have.
		if (clss.isAbstract() || clss.isException() || clss.isServerOnly()) {
			return "";
		}
		StringBuffer result = new StringBuffer();
		Iterator<Field> fields = clss.getAllClientFields().iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			// Fields marked noView are left out of the panel.
			if (!current.isNoView()) {
				result.append(new FieldPanelGenerator(clss, current).generate());
			}
		}
		return result.toString();
	}

	/** Generates the registration of the panel for one field, nothing for fields that are not of a base type. */
	private static class FieldPanelGenerator implements TypeReferenceVisitor {

		private model.Class clss;
		private Field field;
		private String result = "";

		FieldPanelGenerator(model.Class clss, Field field) {
			this.clss = clss;
			this.field = field;
		}

		String generate() {
			// A field shown as a string gets a String panel whatever its type, and handle makes it
			// read-only.
			if (this.field.isClientAsString()) {
				handle("String", JavaFacadeGenerator.JavaString.toString(), "");
			} else {
				this.field.getType().accept(this);
			}
			return this.result;
		}

		private void handle(String kind, String valueType, String additionalParameter) {
			// Derived fields and fields shown as strings are read-only, so no update override is
			// generated for them.
			boolean editable = !this.field.isDerived() && !this.field.isClientAsString();
			// For an editable field, the panel is an anonymous subclass whose update passes the
			// new value to the field's setter. It reaches the shown object through the outer
			// PanelName.this, because a plain this inside the anonymous class is the field panel.
			this.result = "        this.registerPanel(new " + kind + "DetailPanel(this, \"" + this.field.getName().getViewName() + "\", this.getAnything()." +
					GetterSetterGenerator.generateGetterName(this.field.getName()) + "(), " + editable + additionalParameter + ")" +
					(editable ? "{\n" +
						"            protected void update(" + valueType + " newValue) throws " + GeneratorConstants.ModelExceptionName + " {\n" +
						"                " + generatePanelName(this.clss) + ".this.getAnything()." + GetterSetterGenerator.generateSetterName(this.field.getName()) + "(newValue);\n" +
						"            }\n" +
						"        }" : "") +
					");\n";
		}

		public void handleIntegerTypeReference(IntegerTypeReference reference) {
			handle("Integer", JavaFacadeGenerator.JavaInteger.toString(), "");
		}

		public void handleFractionTypeReference(FractionTypeReference reference) {
			handle("Fraction", JavaFacadeGenerator.JavaFraction.toString(), "");
		}

		public void handleStringTypeReference(StringTypeReference reference) {
			if (reference.getDefinition().isStringRestriction()) {
				// Restricted strings get a RegExpr panel; the extra argument names the
				// restriction, first letter lower-cased, as a member of the regular expression
				// manager.
				handle("RegExpr", JavaFacadeGenerator.JavaString.toString(), ", " + GeneratorConstants.CompleteRegularExpressionManagerName + "." +
						((StringTypeRestriction) reference.getDefinition()).getName().firstToLowerCase());
			} else {
				handle("String", JavaFacadeGenerator.JavaString.toString(), "");
			}
		}

		public void handleTextTypeReference(TextTypeReference reference) {
			handle("Text", JavaFacadeGenerator.JavaText.toString(), "");
		}

		public void handleDateTypeReference(DateTypeReference reference) {
			handle("Date", JavaFacadeGenerator.JavaClientDate.toString(), "");
		}

		public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
			handle("Timestamp", JavaFacadeGenerator.JavaClientTimestamp.toString(), "");
		}

		/**
		 * References to user types and observed, many and map fields leave result empty, so they
		 * add nothing to addFields.
		 */
		public void handleUserTypeReference(UserTypeReference reference) {
		}

		public void handleObserveManyReference(ObserveManyReference reference) {
		}

		public void handleUserTypeReferenceMany(UserTypeReferenceMany reference) {
		}

		public void handleUserTypeReferenceMap(UserTypeReferenceMap reference) {
		}
	}
}
