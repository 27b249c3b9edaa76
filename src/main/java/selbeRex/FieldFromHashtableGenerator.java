/*
 * Generates the Java source for one local variable declaration that reads a field's value out of
 * `resultTable` in the generated code and converts it according to the field's client type.
 * `generate()` hands the client type reference this visitor, and the matching handle method
 * appends the declaration through the shared printer. String and text values are cast, dates and
 * timestamps are cast to the client date classes, and integers and fractions are parsed from
 * strings. A single user-type reference becomes a ViewProxi built from proxy information, and
 * many, map and observed-many references become a proxy vector. The emitted code expects variables
 * named `resultTable` and `connectionKey` to be in scope where it is inserted.
 */
package selbeRex;

import model.DateTypeReference;
import model.Field;
import model.FractionTypeReference;
import model.IntegerTypeReference;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.ObserveManyReference;
import model.StringTypeReference;
import model.TextTypeReference;
import model.TimeStampTypeReference;
import model.Type;
import model.TypeReference;
import model.TypeReferenceVisitor;
import model.UserTypeReference;
import model.UserTypeReferenceAbstractMany;
import model.UserTypeReferenceMany;
import model.UserTypeReferenceMap;

class FieldFromHashtableGenerator implements TypeReferenceVisitor {

    private Field field;
    private TypeReference type;
    private Printer printer;
    private Model currentModel;
    private boolean forPersistence;
    private int target;

    protected FieldFromHashtableGenerator(Printer printer, Model currentModel, Type clss, Field field, int target) {
        this.printer = printer;
        this.field = field;
        // The client type is used, not the server type, so the conversion follows the value's
        // client-side form.
        this.type = field.getClientType();
        this.currentModel = currentModel;
        this.target = target;
        // True only for the Server target; it is passed to every JavaFieldTypeGenerator here to
        // pick the declared type of the generated variable.
        this.forPersistence = target == RealClassGenerator.Server;
    }


    public void generate() {
        // Visitor dispatch, so exactly one handle method runs per call and appends one declaration
        // to the printer.
        type.accept(this);
    }

    public void handleStringTypeReference(StringTypeReference stringTypeReference) {
        handleStringTypes();
    }


    public void handleTextTypeReference(TextTypeReference reference) {
        handleStringTypes();
    }


    /**
     * Shared by string and text references, because both arrive as strings. For a field `name`
     * this emits `<declared type> name = (<JavaString>)resultTable.get("name");`.
     */
    private void handleStringTypes() {
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(typeGenerator.generate() + " " + field.getName() +
                " = ");
        printer.append("(" + JavaFacadeGenerator.JavaString +
                       ")resultTable.get(\"" + field.getName() + "\");");
    }


    public void handleDateTypeReference(
            DateTypeReference dateTypeReference) {
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(typeGenerator.generate() + " " + field.getName() +
                " = ");
        printer.append("(" + ModelConstants.JavaClientDate +
                       ")resultTable.get(\"" + field.getName() + "\");");
    }


    public void handleTimeStampTypeReference(TimeStampTypeReference reference) {
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(typeGenerator.generate() + " " + field.getName() +
                " = ");
        printer.append("(" + ModelConstants.JavaClientTimestamp +
                       ")resultTable.get(\"" + field.getName() + "\");");
    }

    public void handleIntegerTypeReference(
            IntegerTypeReference integerTypeReference) {
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(typeGenerator.generate() + " " + field.getName() +
                " = ");
        // Integer values arrive as strings and are parsed with `new Long(...).longValue()`, so the
        // generated code throws NumberFormatException if the entry is missing or not numeric.
        printer.append("new Long((String)resultTable.get(\"" + field.getName() + "\")).longValue();");
    }

    public void handleFractionTypeReference(
            FractionTypeReference fractionTypeReference) {
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(typeGenerator.generate() + " " + field.getName() +
                " = ");
        // Fraction text is parsed by the fraction class's static parse operation, whose name comes
        // from ModelConstants.
        printer.append(JavaFacadeGenerator.JavaFraction +
                       "." + ModelConstants.FractionStaticParseOperationName +
                       "((String)resultTable.get(\"" + field.getName() + "\"));");
    }

    public void handleUserTypeReference(UserTypeReference userTypeReference) {
        NameStructure fieldName = field.getName();
        // For a field `owner` the generated code uses the helper variables `owner$String` and
        // `owner$Info` next to `owner`.
        String proxiName = fieldName + "$Info";
        printer.append("ViewProxi " + field.getName() +
                       " = ");
        // The proxy variable starts as null and stays null when the table holds no string for the
        // field. Only a non-null string is turned into proxy information and then a proxy.
        printer.append("null;");
        printer.newline();
        printer.append("String " + fieldName + "$String = (String)resultTable.get(\"" + fieldName + "\");");
        printer.newline();
        printer.append("if (" + fieldName + "$String != null) {");
        printer.pushStandardTabAndNewline();
        printer.append(GeneratorConstants.getProxiInformationNameQualified(currentModel.getName(), target) + " " + proxiName + " = " +
                       GeneratorConstants.getRPCConstantsAndServicesNameQualified(currentModel.getName(), target) +
                       ".createProxiInformation(" + fieldName + "$String);");
        printer.newline();
        printer.append(fieldName + " = " + GeneratorConstants.getViewProxiClassNameQualified(currentModel.getName(), target) + ".createProxi(");
        printer.append(proxiName + ",");
        printer.append("connectionKey);");
        printer.newline();
        // Copies the display text carried in the proxy information onto the new proxy.
        printer.append(fieldName + ".setToString(" + proxiName + ".getToString());");
        printer.popTab();printer.newline();
        printer.append("}");
    }


    public void handleObserveManyReference(ObserveManyReference reference) {
        // An observed-many reference is unwrapped to its underlying many reference and handled
        // like any many-valued field.
        handleUserTypeReferenceManyOrMap(reference.getManyReference());
    }


    public void handleUserTypeReferenceMany(
            UserTypeReferenceMany userReferenceTypeMany) {
        handleUserTypeReferenceManyOrMap(userReferenceTypeMany);
    }

    /**
     * Used for many, map and observed-many references. The raw table value is first held in a
     * variable named by `generateFieldNameAsString`. It is then turned into the declared
     * collection type by `ViewProxi.getProxiVector` using `connectionKey`.
     */
    private void handleUserTypeReferenceManyOrMap(UserTypeReferenceAbstractMany userReferenceTypeMany) {
        NameStructure fieldName = field.getName();
        NameStructure fieldNameAsString = JavaTypesGenerator.generateFieldNameAsString(fieldName);
        JavaFieldTypeGenerator typeGenerator = new JavaFieldTypeGenerator(field, forPersistence, false);
        printer.append(JavaTypesGenerator.ViewManyTypeGenericInStringName + " " + fieldNameAsString +
                       " = ");
        printer.append("(" + JavaTypesGenerator.ViewManyTypeGenericInStringName +
                       ")resultTable.get(\"" + field.getName() + "\");");
        printer.newline();
        // The final variable gets the field's real declared type, while the intermediate variable
        // above always uses the generic string-based many type.
        printer.append(typeGenerator.generate() + " " + fieldName + " = ");
        printer.append("ViewProxi.getProxiVector(" + fieldNameAsString + ", connectionKey);");
    }



    public void handleUserTypeReferenceMap(UserTypeReferenceMap map) {
        handleUserTypeReferenceManyOrMap(map);
    }

}
