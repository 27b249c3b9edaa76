package selbeRex;

/** Receives the progress, the messages and the errors of a generation. */
public interface GeneratorObserver {

	/** Sets the number of steps the generation is expected to take. */
	public void setAim(int steps);

	/** Adds steps to the expected number of steps. */
	public void addAim(int steps);

	/** One step is done. */
	public void step();

	/** The given number of steps is done. */
	public void step(int steps);

	/** One step is done and the next one is described. */
	public void step(String description);

	public void sendMessage(String message);

	public void sendError(GeneratorException error);
}
