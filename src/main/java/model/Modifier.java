package model;

/**
 * The modifiers of a field: bit i of the int stands for the modifier with index i (see the constants).
 * A modifier may carry a name, e.g. Indexed the secondary field of the search operation.
 */
public class Modifier {

	public static final int Transient = 0;
	public static final int Final = 1;
	public static final int Sorted = 2;
	public static final int Symmetric = 3;
	public static final int Indexed = 4;
	public static final int OneToOne = 5;
	public static final int NoView = 6;
	public static final int SkipView = 7;
	public static final int ClientAsString = 8;
	public static final int PreInitialize = 9;
	public static final int ParameterInConstructor = 10;
	public static final int Observer = 11;
	public static final int DelegateeField = 12;

	private int modifiers;

	private final NameStructure[] names = new NameStructure[DelegateeField + 1];

	public Modifier(int modifiers) {
		this.modifiers = modifiers;
	}

	public boolean has(int index) {
		return (modifiers & 1 << index) != 0;
	}

	public void add(int index) {
		modifiers |= 1 << index;
	}

	public void add(int index, NameStructure name) {
		add(index);
		names[index] = name;
	}

	public boolean hasName(int index) {
		return names[index] != null;
	}

	public NameStructure getName(int index) {
		return names[index];
	}
}
