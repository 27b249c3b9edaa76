/*
 * Produces interface declarations: each signature from the base generator is closed with a
 * semicolon and a line break. Only the class's own fields are declared (delegatee null), so
 * covered-class fields add nothing here. On the server, observer and derived fields get neither
 * getter nor setter, which is stricter than the base rules.
 */
package selbeRex;

import model.Field;
import model.Model;
import model.Type;

public class GetterSetterInterfaceGenerator extends
    GetterSetterGenerator {

  public GetterSetterInterfaceGenerator(Printer printer, model.Class clss, Model model,
      int target) {
    super(printer, model, clss, false, target);
  }

  protected void generate(Field field, Type delegatee) {
    if (delegatee == null) {
      if (forPersistence) {
        if(!field.isObserver() && !field.isDerived()) {
          if (!field.isThis()) {
            this.generateGetter(field, null);
            if (field.isMapped())
              this.generateMappedGetter(field);
          }
          this.generateSingleSetter(field, null);
        }
      } else {
        this.generateViewGetter(field, null);
        if (!this.clss.isException() && !field.isDerived()) {
          this.generateViewSetter(field, null);
        }
      }
    }
  }

  protected void generateGetter(Field field, Type delegatee) {
    super.generateGetter(field, delegatee);
    this.append(";");
    this.newline(1);
  }

  protected void generateMappedGetter(Field field) {
    super.generateMappedGetter(field);
    this.append(";");
    this.newline(1);
  }

  protected void generateThisField() {
    super.generateThisField();
    this.append(";");
    this.newline(1);
  }

  protected void generateViewGetter(Field field, Type delegatee) {
    // The base check is repeated so a semicolon is never printed after an empty header.
    if (field.isObserver() || !field.getType().isServerOnly()) {
      super.generateViewGetter(field, delegatee);
      this.append(";");
      this.newline(1);
    }
  }

  protected void generateViewSetter(Field field, Type delegatee) {
    if (field.isObserver() || !field.getType().isServerOnly()) {
      super.generateViewSetter(field, delegatee);
      this.append(";");
      this.newline(1);
    }
  }

  protected void generateSetter(Field field, Type delegatee) {
    // THIS fields get no setter declaration.
    if (!field.isThis()) {
      super.generateSetter(field, delegatee);
      this.append(";");
      this.newline(1);
    }
  }

}
