/* Stand-in for the outside sb library's verbose log listener: prints every message. */
package sb.logger;

import java.io.PrintStream;

public class SbLoggerListenerImplVerbose {

	private PrintStream out;

	public SbLoggerListenerImplVerbose() {
		this(null);
	}

	/** @param out where messages are printed; null for standard output */
	public SbLoggerListenerImplVerbose(PrintStream out) {
		this.out = out != null ? out : System.out;
	}

	public void messagePosted(String message, String category, Throwable problem) {
		out.println("[" + category + "] " + message);
		if (problem != null) {
			problem.printStackTrace(out);
		}
	}
}
