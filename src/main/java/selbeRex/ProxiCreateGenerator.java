/*
 * Writes Java statements that fill a factory array with one anonymous factory for each concrete
 * class; each factory builds that class's proxi from an object id, and view proxies also get a
 * class id and a connection key. generate sets forPersistence before it calls generateCreateHead
 * and generateCreation, because both read it. Subclasses can rename the factory type.
 */
package selbeRex;

import java.util.Iterator;

import model.Model;
import model.Type;

/**
 * Generates the proxi factories of PersistentProxi, PersistentInCacheProxi or ViewProxi:
 * for each concrete class the factory at index (class number - 101) creates the class' proxi.
 */
public class ProxiCreateGenerator {

	private Model model;
	private boolean inCache;
	protected boolean forPersistence;

	public ProxiCreateGenerator(Model model, boolean inCache) {
		this.model = model;
		this.inCache = inCache;
	}

	public String generate(boolean forPersistence) {
		this.forPersistence = forPersistence;
		String factory = generateFactoryType();
		// Turns the type name into the array name by lowering its first letter and replacing its
		// last letter with "ies", so "ProxiFactory" becomes "proxiFactories".
		String factories = factory.substring(0, 1).toLowerCase() + factory.substring(1, factory.length() - 1) + "ies";
		StringBuffer result = new StringBuffer();
		Iterator<Type> classes = this.model.iteratorOnClasses();
		while (classes.hasNext()) {
			model.Class current = (model.Class) classes.next();
			// Server-only classes get a factory only in the persistence variant.
			if (!current.isAbstract() && (forPersistence || !current.isServerOnly())) {
				// Class number "101" fills index 0 and "105" fills index 4; getNo must parse as a
				// long.
				result.append("        " + factories + "[" + (Long.parseLong(current.getNo()) - 101) + "] = new " + factory + "(){\n" +
						"            " + generateCreateHead() + "{\n" +
						"                return " + generateCreation(current) + ";\n" +
						"            }\n" +
						"        };\n");
			}
		}
		return result.toString();
	}

	protected String generateFactoryType() {
		return "ProxiFactory";
	}

	protected String generateCreateHead() {
		return this.forPersistence ? (this.inCache ? GeneratorConstants.PersistentInCacheProxiClassName : GeneratorConstants.PersistentProxiClassName) + " create(long objectId)"
				: GeneratorConstants.ViewProxiClassName + " create(long objectId, long classId, " + GeneratorConstants.ExceptionAndEventHandlerName + " connectionKey)";
	}

	protected String generateCreation(model.Class clss) {
		return "new " + JavaTypesGenerator.generateProxiName(clss, this.inCache) + "(objectId" + (this.forPersistence ? "" : ", classId, connectionKey") + ")";
	}
}
