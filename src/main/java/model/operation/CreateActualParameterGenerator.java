package model.operation;

import java.util.Iterator;

import model.Field;

/**
 * Generates the first actual parameters with which the initialization of a delegating object creates its delegatee
 * of the given class: the values of the class' constructor fields, taken from the field values transported to the
 * initialization. Each is followed by a separator.
 */
public class CreateActualParameterGenerator {

	private model.Class clss;

	public CreateActualParameterGenerator(model.Class clss) {
		this.clss = clss;
	}

	public String generate() {
		String result = "";
		Iterator<Field> fields = clss.getAllReachableFields(false, true).iterator();
		while (fields.hasNext()) {
			Field current = fields.next();
			if (current.isParameterInConstructor()) {
				result += InitialInitializeMethod.generateTransportedValue(current) + ", ";
			}
		}
		return result;
	}
}
