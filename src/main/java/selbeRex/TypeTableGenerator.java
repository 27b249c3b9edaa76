package selbeRex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import model.Model;
import model.Type;

/**
 * Generates the PL/SQL statements of ClassFacade's body that fill the type table
 * (type number to name) or the extends table (pairs of type numbers: sub type, super type or itself).
 */
public class TypeTableGenerator {

	private Model model;

	public TypeTableGenerator(Model model) {
		this.model = model;
	}

	public String generate(boolean extendsTable) {
		StringBuffer result = new StringBuffer();
		generate(this.model.iteratorOnClasses(), extendsTable, result);
		generate(this.model.iteratorOnInterfaces(), extendsTable, result);
		return result.toString();
	}

	private void generate(Iterator<Type> types, boolean extendsTable, StringBuffer result) {
		while (types.hasNext()) {
			result.append(generate(types.next(), extendsTable));
		}
	}

	protected String generate(Type type, boolean extendsTable) {
		if (!extendsTable) {
			return "    typeTable(" + type.getNo() + ") := '" + type.getName() + "';\n";
		}
		Set<Type> supers = new LinkedHashSet<Type>();
		supers.add(type);
		EventInterfaceGenerator.collectAllRelatives(type, true, supers);
		String result = "";
		Iterator<Type> iterator = supers.iterator();
		while (iterator.hasNext()) {
			result += "    extendsTable('" + type.getNo() + "," + iterator.next().getNo() + "') := 1;\n";
		}
		return result;
	}
}
