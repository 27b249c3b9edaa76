/*
 * Prints the signatures, without bodies, of getters and setters for a model class, using a server,
 * client or GWT form depending on the target. `generate()` runs three passes in order: the class's
 * own fields, then getters for specialized fields found in the relevant field list, then fields of
 * covered classes not yet handled. `generate(Field, Type)` decides per field which signatures to
 * print. The protected generate methods print only the header, so subclasses can follow each with
 * a semicolon or a delegating body.
 */
package selbeRex;

import java.util.Iterator;

import model.ClassReference;
import model.Field;
import model.FieldList;
import model.Model;
import model.ModelConstants;
import model.NameStructure;
import model.Type;

public class GetterSetterGenerator {

  public static final NameStructure GetPrefix = new NameStructure("get");
  public static final NameStructure FilterPrefix = new NameStructure("filterFor");
  public static final NameStructure SetPrefix = new NameStructure("set");

  protected static final NameStructure NewValueName =
    new NameStructure("newValue");

  protected Printer printer;
  protected model.Class clss;
  protected boolean forDebug;
  protected Model currentModel;
  protected boolean forPersistence;
  protected boolean gwt;
  protected boolean client;

  /**
   * The field name is capitalised and prefixed, so field `name` gives `setName`; the getter and
   * filter names below work the same way.
   */
  public static NameStructure generateSetterName(NameStructure fieldName) {
    return SetPrefix.concat(fieldName.firstToUpperCase());
  }

  public static NameStructure generateGetterName(NameStructure fieldName) {
    return GetPrefix.concat(fieldName.firstToUpperCase());
  }

  public static NameStructure generateFilterName(NameStructure fieldName) {
	return FilterPrefix.concat(fieldName.firstToUpperCase());
  }

  public GetterSetterGenerator(Printer printer,
      Model currentModel, model.Class clss, boolean forDebug, int target) {
    // target: 1 = server, 2 = client, 3 = gwt
    forPersistence = target == RealClassGenerator.Server;
    // forPersistence selects both which field lists are read and whether persistence-style or
    // view-style accessors are printed.
    gwt = target == RealClassGenerator.GWT;
    client = target == RealClassGenerator.Client;
    this.printer = printer;
    this.clss = clss;
    this.currentModel = currentModel;
    this.forDebug = forDebug;
  }

  protected void append(String string) {
    this.printer.append(string);
  }

  protected void pushStandardTabAndNewline() {
    this.printer.pushStandardTabAndNewline();
  }

  /**
   * Prints `number` line breaks; zero or a negative count prints none.
   */
  protected void newline(int number) {
    for (int i = 0; i < number; ++i) {
      this.printer.newline();
    }
  }

  protected void popTab() {
    this.printer.popTab();
  }

  public void generate() {
    this.generateOwnFields();
    this.generateGetterForSpecializedFields();
    this.generateCoveredFields();
  }

  private void generateGetterForSpecializedFields() {
    // A specialized field gets a getter only if its name appears in all fields on the server, or
    // in the client fields otherwise. This pass never prints setters.
    FieldList allFields = forPersistence ? this.clss.getAllTheFields() : this.clss.getAllClientFields();
    for (Iterator<Field> iter =  this.clss.getSpecialFields().iterator();iter.hasNext();) {
      Field current = iter.next();
      if (allFields.contains(current.getName())) {
        this.generateGetterForSpecializedFields(current);
      }
    }
  }

  private void generateGetterForSpecializedFields(Field field) {
    if (forPersistence) {
      this.generateGetter(field, null);
    } else {
      this.generateViewGetter(field, null);
    }
  }

  private void generateCoveredFields() {
    model.Class currentClass;
    // `done` is seeded with all fields of this class, so a covered field sharing a name with one
    // of them is skipped.
    FieldList done = this.clss.getAllTheFields().copy();
    for (Iterator<ClassReference> iter = this.clss.getCoveredClasses().iterator();
         iter.hasNext(); ) {
      currentClass = iter.next().getDefinition();
      this.generateCoveredFields(currentClass, done);
    }
  }

  private void generateCoveredFields(model.Class clss, FieldList done) {
    Field current;
    for (Iterator<Field> iter = clss.getAllAccessibleFields(true).iterator();
         iter.hasNext(); ) {
      current = iter.next();
      // Each printed covered field is added to `done`, so when several covered classes share a
      // field name only the first one visited produces accessors.
      if (!done.contains(current.getName())) {
        this.generateCoveredField(current, clss);
        done.add(current);
      }
    }
  }

  /**
   * Hook for covered fields; by default it applies the same per-field rules as own fields, with
   * the covered class as delegatee.
   */
  protected void generateCoveredField(Field field, Type delegatee) {
    this.generate(field, delegatee);
  }

  private void generateOwnFields() {
    Field current;
    for (Iterator<Field> iter = (forPersistence ? this.clss.getTheFields(true) : this.clss.getClientFields()).iterator();
         iter.hasNext(); ) {
      current = iter.next();
      this.generate(current, null);
    }
    // The THIS getter is printed only for server output, and only for classes that are neither
    // exceptions nor part of the transaction or meta system.
    if (!this.clss.isException() && !this.clss.belongsToTransactionOrMetaSystem() && forPersistence) {
      this.generateThisField();
    }
  }

  /**
   * On the server, a getter (and a mapped getter for mapped fields) is printed only for fields
   * that are not observers, THIS or derived, and generateSingleSetter makes its own setter
   * decision. For other targets a view getter is always attempted, but view setters are skipped
   * for exception classes and derived fields.
   */
  protected void generate(Field field, Type delegatee) {
    if (forPersistence) {
      if(!field.isObserver() &&
          !field.isThis() && !field.isDerived()) {
        this.generateGetter(field, delegatee);
        if (field.isMapped())
          this.generateMappedGetter(field);
      }
      this.generateSingleSetter(field, delegatee);
    } else {
      this.generateViewGetter(field, delegatee);
      if (!this.clss.isException() && !field.isDerived()) {
        this.generateViewSetter(field, delegatee);
      }
    }
  }

  protected void generateThisField() {
    // Abstract classes get an abstract THIS getter whose return type is the class's abstract name.
    this.append("public " + (this.clss.isAbstract() ? "abstract " : "") +
                JavaTypesGenerator.generateAbstractName(this.clss, true) + " " +
                this.generateGetterName(ModelConstants.THISFieldName) +
                "() throws PersistenceException ");
  }

  protected void generateGetter(Field field, Type delegatee) {
    this.append("public ");
    // For a specialization root, the declared type comes from the generalization's field
    // specialized for this class, so the getter returns the narrower type.
    JavaFieldTypeGenerator generator =  new JavaFieldTypeGenerator(
         field.isSpecializationRoot() ? field.getGeneralization().getFieldForSpecializedField(clss) : field, forPersistence, false);
    this.append(generator.generate() + " ");
    this.append(this.generateGetterName(field.getName())
        + (this.clss.isException() ? "()" : "() throws PersistenceException "));
  }

  protected void generateMappedGetter(Field field) {
    this.append("public ");
    JavaFieldTypeGenerator generator =  new JavaFieldTypeGenerator(field, forPersistence, false);
    this.append(generator.generate() + " ");
    // The parameter type is the mapping object class, looked up in the current model by a name
    // derived from the field.
    Type parameterClass = this.currentModel.getClass(ModelConstants.getMappingObjectClassName(field));
    this.append(this.generateGetterName(field.getName()) + "(" + JavaTypesGenerator.generateAbstractName(
        parameterClass,  forPersistence) + " map)" +
                 (this.clss.isException() ? "" :  " throws PersistenceException "));
  }

  protected void generateViewGetter(Field field, Type delegatee) {
    // Observers always get view accessors; other fields get them only when their type is not
    // server-only.
    if (field.isObserver() || !field.getType().isServerOnly()) {
      this.append("public ");
      JavaFieldTypeGenerator generator = new JavaFieldTypeGenerator(field.isSpecializable() 
      		? field.getGeneralization().getFieldForSpecializedField(clss) : field, forPersistence, false);
      this.append(generator.generate() + " ");
      this.append(this.generateGetterName(field.getName())
      			  + "()" + (client ? "throws ModelException" : ""));
    }
  }

  protected void generateViewSetter(Field field, Type delegatee) {
    if (field.isObserver() || !field.getType().isServerOnly()) {
      this.append("public void ");
      JavaFieldTypeGenerator generator = new JavaFieldTypeGenerator(field, forPersistence, false);
      this.append(this.generateSetterName(field.getName())
                  + "(" + generator.generate() + " newValue) throws ModelException ");
    }
  }

  protected void generateSingleSetter(Field field, Type delegatee) {
    // A setter is printed only for single-valued types, or for any field of an exception type. For
    // covered fields, observers get none, and derived fields never get one.
    if ((field.getType().isNotManyOrMap() || field.getContainingType().isException())
         && (delegatee == null || !field.isObserver())
         && !field.isDerived()
       ) {
      this.generateSetter(field, delegatee);
    }
  }

  protected void generateSetter(Field field, Type delegatee) {
    // Setters of observer and THIS fields are protected; all others are public.
    this.append((field.isObserver() || field.isThis() ? "protected": "public") + " void ");
    this.append(this.generateSetterName(field.getName()) + "(");
    JavaFieldTypeGenerator generator = new JavaFieldTypeGenerator(field, forPersistence, false);
    this.append(generator.generate() +	" " +  NewValueName + 
    			") throws PersistenceException ");
    // The throws clause is extended with the cycle exception when the field has hierarchies, and
    // with the restriction exception when its type is a string restriction.
    this.append(!field.getHierarchies().isEmpty() ? "," + " " + GeneratorConstants.CompleteCycleExceptionName : "");
    this.append(field.getType().getDefinition().isStringRestriction() ? "," + " " + GeneratorConstants.CompleteRestrictionExceptionName : "");
  }

}
