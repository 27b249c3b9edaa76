package selbeRex;

import java.util.Iterator;

import model.Field;
import model.Model;
import model.ModelConstants;
import model.Type;

/**
 * Generates the initialisation of the mappings of mapped fields in the connection handler:
 * each mapping object class is filled from its mapping information file.
 */
public class MappedFieldsInitializationGenerator {

	private Model model;

	public MappedFieldsInitializationGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			Iterator<Field> fields = classes.next().getTheFields(true).iterator();
			while (fields.hasNext()) {
				Field current = fields.next();
				if (current.isMapped()) {
					String initialization = "        this.initializeMapping(\"" + ModelConstants.getMappingObjectClassName(current) + "\", \"" +
							GeneratorConstants.generateMappingInformationFileName(current) + "\");\n";
					if (result.indexOf(initialization) < 0) {
						result.append(initialization);
					}
				}
			}
		}
		return result.toString();
	}
}
