package selbeRex;

import model.Model;

/** Generates the function objectExists of the ClassFacade package body: 1 if the object of the class is stored, else 0. */
public abstract class ObjectExistsGenerator extends Printer {

	protected Model model;

	protected ObjectExistsGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		reset();
		append("FUNCTION objectExists(objId NUMBER, clsId NUMBER) RETURN NUMBER IS");
		pushStandardTabAndNewline();
		append("result NUMBER := 0;");
		popTabAndNewline();
		append("BEGIN");
		pushStandardTab();
		generateCount();
		newline();
		append("RETURN result;");
		popTabAndNewline();
		append("END objectExists;");
		newline();
		return result.toString();
	}

	/** Appends (each after a newline) the statements counting the object into result. */
	protected abstract void generateCount();
}
