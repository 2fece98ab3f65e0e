package belroria.search;

/** The hits that one index gave for a search.
 */
public class HitInfo {

	private SearchIndex searchIndex;
	private Hit[] hits;

	public HitInfo(SearchIndex searchIndex, Hit[] hits) {
		this.searchIndex = searchIndex;
		this.hits = hits;
	}

	public SearchIndex getSearchIndex() {
		return searchIndex;
	}

	public Hit[] getHits() {
		return hits;
	}
}
