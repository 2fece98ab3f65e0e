package belroria.search;

import org.apache.lucene.document.Document;

/** A Lucene document made from one page, book, video or solution.
 */
public interface IndexedDocument {

	/**
	 * Read only when isValid() is true, since a source with nothing to index has no document worth
	 * adding.
	 */
	Document getDocument();

	/** false when the source has nothing to index */
	boolean isValid();
}
