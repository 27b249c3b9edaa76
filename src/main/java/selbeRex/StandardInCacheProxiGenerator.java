package selbeRex;

import model.Model;

/** Generates the proxi of a class that the cache holds: it is made from the object it loads. */
public class StandardInCacheProxiGenerator extends StandardProxiGenerator {

	public StandardInCacheProxiGenerator(model.Class clss, Model model, boolean fake, boolean useIconVisitor) {
		super(clss, model, fake, useIconVisitor, RealClassGenerator.Server);
		this.inCache = true;
	}

	@Override
	protected String getConstructorObjectType() {
		return GeneratorConstants.PersistentObjectClassName;
	}
}
