package fileAndDatabaseServices;

/** Thrown by Database when a call needs the database connection and none has been made. */
public class NotConnectedException extends Exception {

	public NotConnectedException() {
		super("Not connected to a database: connect first!");
	}
}
