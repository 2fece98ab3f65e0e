package belroria.search;

/** One search result.
 */
public interface Hit {

	String getTitle();

	void setTitle(String title);

	String getName();

	void setName(String name);

	String getUrl();

	String getUrlForEmbeddingInCollaboration();

	String getSummary();

	/** The hit rendered by its Velocity template. */
	String getHtml();

	String getContent();
}
