package model;

import java.util.Iterator;
import java.util.Vector;

public class FieldList implements Iterable<Field> {

	private Vector<Field> fields = new Vector<Field>();

	public void add(Field field) {
		fields.add(field);
	}

	public void remove(Field field) {
		fields.remove(field);
	}

	public boolean contains(NameStructure name) {
		return get(name.getLongName()) != null;
	}

	/** The field with the long name, or null. */
	public Field get(String name) {
		for (Field current : fields) {
			if (current.getName().getLongName().equals(name)) return current;
		}
		return null;
	}

	public FieldList copy() {
		FieldList result = new FieldList();
		result.fields.addAll(fields);
		return result;
	}

	public Iterator<Field> iterator() {
		return fields.iterator();
	}

	/** The fields in the order: to-one fields, to-one fields skipped in the view, many fields, map fields. */
	public FieldList sortByComplexity_One_OneSkip_Many_Map() {
		FieldList result = new FieldList();
		for (int complexity = 0; complexity < 4; complexity++) {
			for (Field current : fields) {
				if (getComplexity(current) == complexity) result.add(current);
			}
		}
		return result;
	}

	private static int getComplexity(Field field) {
		return field.isMap() ? 3 : field.isMany() ? 2 : field.isSkipView() ? 1 : 0;
	}
}
