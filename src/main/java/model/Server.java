package model;

import java.io.File;
import java.util.Iterator;

import model.operation.Operation;

/**
 * A class whose objects serve the clients: their operations can be called from the view.
 */
public class Server extends Class {

	public Server(TypeModifier modifier, NameStructure name, int endPosition, File file, ClassReference extension,
			InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name, endPosition, file, extension, implementations, coveredClasses);
	}

	public Server(TypeModifier modifier, NameStructure name, ClassReference extension,
			InterfaceReferenceList implementations, ClassReferenceList coveredClasses) {
		super(modifier, name, extension, implementations, coveredClasses);
	}

	@Override
	public boolean isServer() {
		return true;
	}

	/** The server this one extends, null for a root server. */
	public Server getParentServer() {
		if (isRootClass() || !getExtension().getDefinition().isServer()) {
			return null;
		}
		return (Server) getExtension().getDefinition();
	}

	/** Whether the server declares operations that clients can call. */
	public boolean hasExternalOperation() {
		Iterator<Operation> operations = iteratorOnOperations();
		while (operations.hasNext()) {
			if (!operations.next().isInternal()) {
				return true;
			}
		}
		return false;
	}

	public Iterator<Operation> iteratorOnCompleteInterface(boolean sortedByViewName) {
		return getCompleteInterface().iterator(sortedByViewName);
	}
}
