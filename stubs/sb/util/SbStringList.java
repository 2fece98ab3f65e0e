/* Stand-in for the outside sb library's list of lines, as SbFile.getFileContents returns it. */
package sb.util;

import java.util.ArrayList;

public class SbStringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	/** The lines joined by the separator. */
	public String toString(String separator) {
		return String.join(separator, this);
	}
}
