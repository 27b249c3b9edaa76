package selbeRex;

import model.NameStructure;
import model.Type;

/**
 * Generates the name of the Java interface by which the generated code refers to a type:
 * Persistent&lt;name&gt; on the server and &lt;name&gt;View in the view for a class, the name itself
 * for an interface, and for an exception its class (on the server with its package).
 */
public class AbstractNameGenerator {

	private Type type;
	private boolean forPersistence;

	public AbstractNameGenerator(Type type, boolean forPersistence) {
		this.type = type;
		this.forPersistence = forPersistence;
	}

	public NameStructure generate() {
		NameStructure name = type.getName();
		// An interface keeps its own name on the server and in the view.
		if (type.isInterface()) {
			return name;
		}
		if (type.isException()) {
			// On the server an exception is named by its qualified class name.
			return forPersistence ? new NameStructure(GeneratorConstants.calculateQualifiedName((model.Class) type, RealClassGenerator.Server)) : name;
		}
		// A class gets the extension in front on the server and behind its name in the view.
		return forPersistence ? JavaTypesGenerator.AbstractExtension.concat(name) : name.concat(JavaTypesGenerator.ViewExtension);
	}
}
