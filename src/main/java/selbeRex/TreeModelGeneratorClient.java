package selbeRex;

/** A generator into whose text the TreeModelGenerator writes the tree model operations of its class. */
public interface TreeModelGeneratorClient {

	public model.Class getClss();

	public void append(String string);

	public void newline();

	public void pushStandardTab();

	public void pushStandardTabAndNewline();

	public void popTab();

	/** Appends the class' own test whether it is a leaf of the tree. */
	public void handleIsLeaf();
}
