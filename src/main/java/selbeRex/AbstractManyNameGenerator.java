package selbeRex;

import model.NameStructure;
import model.Type;

/** Generates the name of a list of objects of a type as the server sees it: the type's abstract name with the many extension. */
public class AbstractManyNameGenerator {

	private Type type;

	public AbstractManyNameGenerator(Type type) {
		this.type = type;
	}

	public NameStructure generate() {
		return new AbstractNameGenerator(type, true).generate().concat(JavaTypesGenerator.ManyExtension);
	}
}
