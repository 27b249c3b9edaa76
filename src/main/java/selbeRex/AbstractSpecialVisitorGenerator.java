/*
 * Visitor generator base that forwards its arguments to VisitorGenerator and makes each subclass
 * define the user exception import.
 */
package selbeRex;

import model.NameStructure;
import model.Type;

public abstract class AbstractSpecialVisitorGenerator extends VisitorGenerator {
	public AbstractSpecialVisitorGenerator(Type type, int server1client2gwt3, NameStructure modelName) {
		super(type, server1client2gwt3, modelName);	}
	@Override
	protected abstract void generateImportOfUserException();
	}
