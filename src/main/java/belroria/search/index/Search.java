package belroria.search.index;

/** Which files an index writer takes: those with one of the extensions,
 * inside a folder of the given name when one is given.
 */
public class Search {

	private String folder;
	private String[] extensions;

	public Search(String folder, String... extensions) {
		this.folder = folder;
		this.extensions = extensions;
	}

	public boolean shouldIndex(String path) {
		String p = path.replace('\\', '/').toLowerCase();
		if (folder != null && p.indexOf("/" + folder + "/") < 0) {
			return false;
		}
		for (String extension : extensions) {
			if (p.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
