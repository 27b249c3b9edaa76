package model;

/**
 * The modifiers written before a type's name, each kept with the position where it is written
 * (-1: not written), and the position where the type's declaration starts.
 */
public class TypeModifier {

	private static final int Abstract = 0;
	private static final int Singleton = 1;
	private static final int Transient = 2;
	private static final int ServerOnly = 3;
	private static final int Decorator = 4;

	private final int startPosition;

	private final int[] positions = {-1, -1, -1, -1, -1};

	public TypeModifier(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setAbstract(int position) {
		positions[Abstract] = position;
	}

	public void setSingleton(int position) {
		positions[Singleton] = position;
	}

	public void setTransient(int position) {
		positions[Transient] = position;
	}

	public void setDecorator(int position) {
		positions[Decorator] = position;
	}

	public void setServerOnly() {
		positions[ServerOnly] = startPosition;
	}

	public boolean isAbstract() {
		return positions[Abstract] >= 0;
	}

	public boolean isSingleton() {
		return positions[Singleton] >= 0;
	}

	public boolean isTransient() {
		return positions[Transient] >= 0;
	}

	public boolean isServerOnly() {
		return positions[ServerOnly] >= 0;
	}

	public boolean isDecorator() {
		return positions[Decorator] >= 0;
	}
}
