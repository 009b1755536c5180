// Stand-in for the Java Communications API (javax.comm), written for this project.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
