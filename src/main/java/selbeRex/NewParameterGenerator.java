package selbeRex;

import java.util.Iterator;
import java.util.Vector;

import model.Field;

/**
 * Generates formal parameter lists of a class: those of its static create operation (the fields given to the
 * constructor, with their written types) or those of its constructor, which takes the values of the stored fields
 * (on the server with the lists of an exception) or of the view's fields of its hierarchy, root class first.
 * Each parameter is followed by a separator, the last one only if the list is not to end without it.
 */
public class NewParameterGenerator {

	public static final int ForCreateFormalParameters = 1;

	private static final String Separator = ", ";

	private model.Class clss;
	private boolean withoutLastSeparator;

	public NewParameterGenerator(model.Class clss, boolean withoutLastSeparator) {
		this.clss = clss;
		this.withoutLastSeparator = withoutLastSeparator;
	}

	public String generate(boolean forPersistence, boolean persistentException, int kind) {
		String result = kind == ForCreateFormalParameters ? generateCreateParameters() : generateConstructorParameters(clss, forPersistence, persistentException);
		return withoutLastSeparator && result.endsWith(Separator) ? result.substring(0, result.length() - Separator.length()) : result;
	}

	private String generateCreateParameters() {
		String result = "";
		Iterator<Field> fields = clss.getAllReachableFields(false, true).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			if (current.isParameterInConstructor()) {
				result += new JavaTypeGenerator(current.getOriginalTypeBeforeObserverAdapter()).generate(true) + " " + current.getName() + Separator;
			}
		}
		return result;
	}

	private static String generateConstructorParameters(model.Class clss, boolean forPersistence, boolean persistentException) {
		String result = "";
		Iterator<Field> fields = getConstructorFields(clss, forPersistence, persistentException).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			result += new JavaFieldTypeGenerator(current, forPersistence, true).generate() + " " + current.getName() + Separator;
		}
		return result;
	}

	/** The fields whose values the constructor of the class takes, root class first. */
	static Vector<Field> getConstructorFields(model.Class clss, boolean forPersistence, boolean persistentException) {
		Vector<Field> result = clss.isRootClass() ? new Vector<Field>() : getConstructorFields(clss.getExtension().getDefinition(), forPersistence, persistentException);
		Iterator<Field> fields = (forPersistence ? clss.getOwnReachableFields(true, false) : clss.getClientFields()).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			if (forPersistence ? persistentException || current.getType().isNotManyOrMap() : current.isObserver() || !current.getType().isServerOnly()) {
				result.add(current);
			}
		}
		return result;
	}
}
