/* Stand-in for the outside sb library's SbException (no registry serves it). */
package sb.util;

public class SbException extends Exception {

	private static final long serialVersionUID = 1L;

	public SbException(String message) {
		super(message);
	}

	public SbException(Exception cause, String message) {
		super(message + (cause.getMessage() != null ? ": " + cause.getMessage() : ""), cause);
	}
}
