package belroria;

/** An error of the Belroria back end, with a message that says what failed.
 */
public class BelroRiaException extends Exception {

	private static final long serialVersionUID = 1L;

	public BelroRiaException(String message) {
		super(message);
	}

	public BelroRiaException(Throwable cause, String message) {
		// A null cause, or a cause with no message, adds nothing after the given message.
		super(message + (cause != null && cause.getMessage() != null ? ": " + cause.getMessage() : ""), cause);
	}
}
