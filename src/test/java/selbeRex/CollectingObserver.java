/*
 * Records the messages and error messages a generation sends and counts single steps, ignoring
 * aims and the other step variants. The lists are public so callers can compare them directly.
 */
package selbeRex;

import java.util.Vector;

/** Keeps what a generation or the database reports. */
public class CollectingObserver implements GeneratorObserver {

	public final Vector<String> messages = new Vector<String>();
	public final Vector<String> errors = new Vector<String>();
	public int steps;

	public void setAim(int steps) {
	}

	public void addAim(int steps) {
	}

	public void step() {
		steps++;
	}

	public void step(int steps) {
	}

	public void step(String description) {
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	public void sendError(GeneratorException error) {
		errors.add(error.getMessage());
	}
}
