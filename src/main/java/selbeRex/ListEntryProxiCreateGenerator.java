package selbeRex;

import model.Model;

/**
 * Generates the list entry proxi factories of PersistentProxi, indexed like the proxi factories.
 */
public class ListEntryProxiCreateGenerator extends ProxiCreateGenerator {

	public ListEntryProxiCreateGenerator(Model model) {
		super(model, false);
	}

	@Override
	protected String generateFactoryType() {
		return "ListEntryProxiFactory";
	}

	@Override
	protected String generateCreateHead() {
		return GeneratorConstants.PersistentListEntryProxiInterfaceName + " create(long objectId, long entryId)";
	}

	@Override
	protected String generateCreation(model.Class clss) {
		return "new " + JavaTypesGenerator.generateListEntryProxiName(clss) + "(objectId, entryId)";
	}
}
