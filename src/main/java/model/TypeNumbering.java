package model;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import fileAndDatabaseServices.FileManagement;

/**
 * Numbers the classes, exception classes and interfaces of a model. A type keeps the number that the last
 * generation saved for it in the number file (lines "name=number"), so the class numbers in the database stay valid;
 * new types get numbers above all saved ones. The first number is 101, below lie the base types' numbers.
 * The abstract number of a class is the number of its hierarchy's root class, that of an interface its own number.
 */
public class TypeNumbering {

	private static final long FirstTypeNumber = 101;

	private final Model model;

	public TypeNumbering(Model model) {
		this.model = model;
	}

	public void numberTypesAndSaveNumbers() throws IOException {
		Map<String, Long> saved = new HashMap<String, Long>();
		long next = FirstTypeNumber;
		File numberFile = FileManagement.getNumberFile();
		if (numberFile.exists()) {
			for (String line : FileManagement.openFile(numberFile).split("\\R")) {
				int separator = line.lastIndexOf('=');
				if (separator > 0) {
					long number = Long.parseLong(line.substring(separator + 1).trim());
					saved.put(line.substring(0, separator).trim(), number);
					next = Math.max(next, number + 1);
				}
			}
		}
		Vector<Type> types = Checker.getAllTypes(model);
		StringBuffer numbers = new StringBuffer();
		long maximum = 0;
		for (Type current : types) {
			Long saving = saved.get(current.getName().getLongName());
			long number = saving != null ? saving : next++;
			current.setNo(number);
			maximum = Math.max(maximum, number);
			numbers.append(current.getName().getLongName() + "=" + number + "\n");
		}
		for (Type current : types) {
			current.setAbstractNo(Long.parseLong(getRoot(current).getNo()));
		}
		model.setMaximalTypeNumber(maximum);
		FileManagement.saveFile(numberFile, numbers.toString(), false);
	}

	/** The root class of a class's hierarchy; an interface is its own root. */
	private static Type getRoot(Type type) {
		while (type instanceof Class && !((Class) type).isRootClass()) {
			type = ((Class) type).getExtension().getDefinition();
		}
		return type;
	}
}
