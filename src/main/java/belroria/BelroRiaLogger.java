package belroria;

import sb.logger.SbLogger;

/** Logs Belroria messages under a category.
 */
public class BelroRiaLogger {

	public static void logMessage(String category, String message, String extra) {
		SbLogger.postMessage(message + (extra != null && extra.length() > 0 ? " (" + extra + ")" : ""), category);
	}
}
