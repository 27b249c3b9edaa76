/*
 * Produces proxy implementations of the getters and setters. Each signature from the base
 * generator is followed by a body that casts `getTheObject()` to the class type and calls the
 * same-named method, passing `newValue` or `map` through. Unlike the interface generator,
 * covered-class fields are handled too, with the same rules as own fields. On the server, observer
 * and derived fields get neither getter nor setter.
 */
package selbeRex;

import model.Field;
import model.HierarchyReferenceList;
import model.Model;
import model.ModelConstants;
import model.Modifier;
import model.Type;
import model.UserTypeReference;

public class GetterSetterProxiGenerator extends GetterSetterGenerator {

  public GetterSetterProxiGenerator(Printer printer, model.Class clss, Model model,
      int target) {
    super(printer, model, clss, false, target);
  }

  protected void generate(Field field, Type delegatee) {
    if (forPersistence) {
      if(!field.isObserver() && !field.isDerived()) {
        if (!field.isThis()) {
          this.generateGetter(field, delegatee);
          if (field.isMapped())
            this.generateMappedGetter(field);
        }
        this.generateSingleSetter(field, delegatee);
      }
    } else {
      this.generateViewGetter(field, delegatee);
      if (!this.clss.isException() && !field.isDerived()) {
        this.generateViewSetter(field, delegatee);
      }
    }
  }

  protected void generateGetter(Field field, Type delegatee) {
    super.generateGetter(field, delegatee);
    this.generateGetterDelegation(field);
  }

  protected void generateMappedGetter(Field field) {
    super.generateMappedGetter(field);
    this.generateMappedGetterDelegation(field);
  }

  protected void generateThisField() {
    super.generateThisField();
    // An abstract class keeps its THIS getter abstract. Otherwise a field named THIS, typed as a
    // reference to this class, is built so the ordinary getter delegation can be reused.
    if (this.clss.isAbstract()) {
      this.append(";");
      this.newline(1);
    }else{
      this.generateGetterDelegation(new Field(new Modifier(0),
                                              ModelConstants.THISFieldName,
                                              new UserTypeReference(this.clss.getName(), false),
                                              new HierarchyReferenceList()));
    }
  }

  protected void generateViewGetter(Field field, Type delegatee) {
    // Repeats the base condition so no body is printed after a suppressed header.
    if (field.isObserver() || !field.getType().isServerOnly()) {
      super.generateViewGetter(field, delegatee);
      this.generateGetterDelegation(field);
    }
  }

  protected void generateViewSetter(Field field, Type delegatee) {
    if (field.isObserver() || !field.getType().isServerOnly()) {
      super.generateViewSetter(field, delegatee);
      this.generateViewSetterDelegation(field);
    }
  }

  private void generateGetterDelegation(Field field) {
    // For a specialization root, the delegate's result is cast to the field type specialized for
    // this class, to match the narrower return type printed in the header.
    String cast = field.isSpecializationRoot() ? "(" + JavaTypesGenerator.generateAbstractName(
        field.getTypeForSpecializedField(clss),
        forPersistence)
        + ")" : "";
    this.append("{");
    this.pushStandardTabAndNewline();
    // The server casts to the class's abstract name and other targets to the plain class name. For
    // field `name` of client class Person this emits `return
    // ((Person)this.getTheObject()).getName();`.
    this.append("return " + cast + "((" + (forPersistence ? JavaTypesGenerator.generateAbstractName(this.clss, true) : this.clss.getName()) + ")this.getTheObject())." +
                this.generateGetterName(field.getName()) + "();");
    this.popTab();
    this.newline(1);
    this.append("}");
    this.newline(1);
  }

  private void generateMappedGetterDelegation(Field field) {
    this.append("{");
    this.pushStandardTabAndNewline();
    // Only reached from the server branch, so it always casts to the abstract name and forwards
    // the `map` parameter.
    this.append("return ((" + JavaTypesGenerator.generateAbstractName(this.clss, true) + ")this.getTheObject())." +
                this.generateGetterName(field.getName()) + "(map);");
    this.popTab();
    this.newline(1);
    this.append("}");
    this.newline(1);
  }

  private void generateViewSetterDelegation(Field field) {
    this.append("{");
    this.pushStandardTabAndNewline();
    // View setters cast to the plain class name and forward `newValue`.
    this.append("((" + this.clss.getName() + ")this.getTheObject())." +
                this.generateSetterName(field.getName()) +
                "(newValue);");
    this.popTab();
    this.newline(1);
    this.append("}");
    this.newline(1);
  }

  protected void generateSetter(Field field, Type delegatee) {
    // THIS fields get no proxy setter.
    if (!field.isThis()) {
      super.generateSetter(field, delegatee);
      this.append("{");
      this.pushStandardTabAndNewline();
      this.generateSetterBody(field, delegatee);
      this.popTab();
      this.newline(1);
      this.append("}");
      this.newline(1);
    }
  }

  /**
   * Kept as a separate protected step so the body can be replaced without changing the surrounding
   * braces.
   */
  protected void generateSetterBody(Field field, Type delegatee) {
    this.append("((" + (forPersistence ? JavaTypesGenerator.generateAbstractName(this.clss, true) : this.clss.getName()) + ")this.getTheObject())." +
                this.generateSetterName(field.getName()) +
                "(newValue);");
  }
}
