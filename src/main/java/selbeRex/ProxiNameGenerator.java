package selbeRex;

import model.NameStructure;
import model.Type;

/** Generates the name of the proxi class of a class: the standard proxi or the proxi held in the cache. */
public class ProxiNameGenerator {

	private Type type;
	private boolean inCache;

	public ProxiNameGenerator(Type type, boolean inCache) {
		this.type = type;
		this.inCache = inCache;
	}

	public NameStructure generate() {
		return type.getName().concat(inCache ? JavaTypesGenerator.InCacheProxiExtension : JavaTypesGenerator.ProxiExtension);
	}
}
