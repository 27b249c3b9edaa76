package selbeRex;

import model.NameStructure;
import model.Type;

/**
 * Generates the name of the list entry proxi of a class (&lt;name&gt;ListEntryProxi) or of its interface
 * (&lt;name&gt;PersistentListEntryProxi), as the templates XXXXXListEntryProxi and XXXXXPersistentListEntryProxi name them.
 */
public class ListEntryProxiNameGenerator {

	private Type type;
	private boolean forInterface;

	public ListEntryProxiNameGenerator(Type type, boolean forInterface) {
		this.type = type;
		this.forInterface = forInterface;
	}

	public NameStructure generate() {
		NameStructure name = forInterface ? type.getName().concat(JavaTypesGenerator.AbstractExtension) : type.getName();
		return name.concat(JavaTypesGenerator.ListEntryProxiExtension);
	}
}
