/* Stand-in for the outside sb library's SbLogger (no registry serves it): hands each message to its
 * listeners; errors are printed on standard error when no listener takes them. */
package sb.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SbLogger {

	private static List<SbLoggerListenerImplVerbose> listeners = new CopyOnWriteArrayList<SbLoggerListenerImplVerbose>();

	public static void addLogListener(SbLoggerListenerImplVerbose listener) {
		listeners.add(listener);
	}

	public static void postMessage(String message) {
		postMessage(message, "info", null);
	}

	public static void postMessage(String message, String category) {
		postMessage(message, category, null);
	}

	public static void postMessage(Throwable problem) {
		postMessage(problem.toString(), "error", problem);
	}

	public static void postMessage(String message, String category, Throwable problem) {
		if (listeners.isEmpty() && (problem != null || "error".equalsIgnoreCase(category))) {
			new SbLoggerListenerImplVerbose(System.err).messagePosted(message, category, problem);
		}
		for (SbLoggerListenerImplVerbose listener : listeners) {
			listener.messagePosted(message, category, problem);
		}
	}
}
