/* Stand-in for the outside sb library's SbFile (no registry serves it): reads a file's lines from disk. */
package sb.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SbFile {

	private File file;

	public SbFile(File file) {
		this.file = file;
	}

	public SbFile(String fileName) {
		this(new File(fileName));
	}

	public SbStringList getFileContents() throws SbException {
		try {
			SbStringList lines = new SbStringList();
			lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			return lines;
		} catch (Exception e) {
			throw new SbException(e, "Error reading file '" + file + "'");
		}
	}
}
