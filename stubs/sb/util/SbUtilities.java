/* Stand-in for the outside sb library's SbUtilities (no registry serves it): the members Belroria calls. */
package sb.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SbUtilities {

	private static boolean standAlone;

	/** Replace every occurrence of 'from' in text by 'to'. */
	public static String replaceSubString(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}

	public static String getStringValue(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The int value of a number or of numeric text, as read from a record set; null is 0. */
	public static int getInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}

	/** Marks the program as running on its own, outside the web server; returns the mark. */
	public static boolean isStandAlone(boolean isStandAlone) {
		standAlone = isStandAlone;
		return standAlone;
	}
}
