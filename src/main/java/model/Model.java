package model;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The model read from a model file: its classes, exceptions, interfaces and
 * string type restrictions, each kind ordered by name.
 */
public class Model {

	private static boolean shortNames = false;

	/** While on, names give their short form (for Oracle) as string. */
	public static void setShortNames(boolean shortNames) {
		Model.shortNames = shortNames;
	}

	public static boolean isShortNames() {
		return shortNames;
	}

	private NameStructure name;

	private File file;

	private Map<String, Class> classes = new TreeMap<String, Class>();

	private Map<String, Class> exceptions = new TreeMap<String, Class>();

	private Map<String, Interface> interfaces = new TreeMap<String, Interface>();

	private Vector<StringTypeRestriction> restrictions = new Vector<StringTypeRestriction>();

	private boolean allParametersFinal;

	private boolean allClassesInvokers;

	private long maximalTypeNumber;

	/** A model holds the interfaces every model has. */
	public Model() {
		Iterator<Type> initial = Interface.getInitialInterfaces().iterator();
		while (initial.hasNext()) {
			addInterface((Interface) initial.next());
		}
	}

	public NameStructure getName() {
		return name;
	}

	public void setName(NameStructure name) {
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** Adds a class, server or exception class. */
	public void addClass(Class clss) {
		(clss.isException() ? exceptions : classes).put(clss.getName().getLongName(), clss);
	}

	public void addInterface(Interface interfce) {
		interfaces.put(interfce.getName().getLongName(), interfce);
	}

	/** The class or exception class of that name, null if there is none. */
	public Class getClass(NameStructure name) {
		Class result = classes.get(name.getLongName());
		return result != null ? result : exceptions.get(name.getLongName());
	}

	/** The class, exception class or interface of that name, null if there is none. */
	public Type getType(NameStructure name) {
		Type result = getClass(name);
		return result != null ? result : interfaces.get(name.getLongName());
	}

	private static Iterator<Type> iteratorOn(Map<String, ? extends Type> types) {
		return new Vector<Type>(types.values()).iterator();
	}

	/** The classes and servers, without the exception classes. */
	public Iterator<Type> iteratorOnClasses() {
		return iteratorOn(classes);
	}

	public Iterator<Type> iteratorOnExceptions() {
		return iteratorOn(exceptions);
	}

	public Iterator<Type> iteratorOnInterfaces() {
		return iteratorOn(interfaces);
	}

	public Iterator<? extends Class> iteratorOnSortedClasses() {
		return classes.values().iterator();
	}

	public Iterator<? extends Class> iteratorOnSortedExceptions() {
		return exceptions.values().iterator();
	}

	public int getNumberOfClasses() {
		return classes.size();
	}

	public int getNumberOfExceptions() {
		return exceptions.size();
	}

	/** The names of the classes that have objects. */
	public Iterator<String> iteratorOnConcreteClassKeys() {
		Vector<String> result = new Vector<String>();
		for (Class current : classes.values()) {
			if (!current.isAbstract()) {
				result.add(current.getName().getLongName());
			}
		}
		return result.iterator();
	}

	public TypeList getServers() {
		TypeList result = new TypeList();
		for (Class current : classes.values()) {
			if (current.isServer()) {
				result.add(current);
			}
		}
		return result;
	}

	public boolean hasServer() {
		return getServers().length() > 0;
	}

	/** The classes whose objects the database keeps. */
	public TypeList getPersistentClasses() {
		TypeList result = new TypeList();
		for (Class current : classes.values()) {
			if (!current.isTransientHierarchy()) {
				result.add(current);
			}
		}
		return result;
	}

	public void addRestriction(StringTypeRestriction restriction) {
		restrictions.add(restriction);
	}

	/** The string type restriction of that name, null if there is none. */
	public StringTypeRestriction getRestriction(NameStructure name) {
		for (StringTypeRestriction current : restrictions) {
			if (current.getName().equals(name)) {
				return current;
			}
		}
		return null;
	}

	public Vector<StringTypeRestriction> getRestrictions() {
		return restrictions;
	}

	public boolean hasRestrictions() {
		return !restrictions.isEmpty();
	}

	public void setAllParametersFinal(boolean allParametersFinal) {
		this.allParametersFinal = allParametersFinal;
	}

	public boolean areAllParametersFinal() {
		return allParametersFinal;
	}

	public void setAllClassesInvokers(boolean allClassesInvokers) {
		this.allClassesInvokers = allClassesInvokers;
	}

	public boolean areAllClassesInvokers() {
		return allClassesInvokers;
	}

	public void setMaximalTypeNumber(long maximalTypeNumber) {
		this.maximalTypeNumber = maximalTypeNumber;
	}

	public long getMaximalTypeNumber() {
		return maximalTypeNumber;
	}
}
