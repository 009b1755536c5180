// Stand-in for the Java Communications API (javax.comm), written for this project.
package javax.comm;

public class NoSuchPortException extends Exception {
	public NoSuchPortException(String message) {
		super(message);
	}
}
