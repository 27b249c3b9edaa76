package model;

import java.io.File;

/** A use of a type by its name; the Checker sets the definition that the name stands for. */
public abstract class AbstractReference extends SyntaxObject {

	private SystemType definition;

	public AbstractReference(NameStructure name, int startPosition, int endPosition, File file) {
		super(name, startPosition, endPosition, file);
	}

	public AbstractReference(NameStructure name) {
		super(name);
	}

	public SystemType getDefinition() {
		return definition;
	}

	public void setDefinition(SystemType definition) {
		this.definition = definition;
	}
}
