package belroria.search;

/** Writes the search indexes named on the command line, all of them when none is named.
 */
public class HMIndexer {

	static final String[] INDEX_WRITERS = { "pages", "activities", "inmh", "book", "video", "solution" };

	public static void main(String[] args) {
		if (writeIndexes(args) > 0) {
			System.exit(1);
		}
	}

	/** @return how many of the indexes could not be written */
	public static int writeIndexes(String... names) {
		int failed = 0;
		for (String name : names.length > 0 ? names : INDEX_WRITERS) {
			try {
				HMIndexWriterFactory.getHMIndexWriter(name).writeIndex();
				System.out.println("HMIndexer: wrote index '" + name + "'");
			} catch (Exception e) {
				failed++;
				System.out.println("HMIndexer: index '" + name + "' not written: " + e.getMessage());
			}
		}
		return failed;
	}
}
