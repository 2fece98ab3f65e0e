package belroria.search.index;

/** The file searches that the index writers walk the web folder with.
 */
public class SearchProcess {

	private Search search;

	public SearchProcess(Search search) {
		this.search = search;
	}

	public Search getSearch() {
		return search;
	}

	public static SearchProcess getDefaultPagesSearch() {
		return new SearchProcess(new Search(null, ".html", ".htm"));
	}

	public static SearchProcess getDefaultActivitiesSearch() {
		return new SearchProcess(new Search("activities", ".html", ".htm"));
	}

	public static SearchProcess getDefaultINMHSearch() {
		return getDefaultPagesSearch();
	}
}
