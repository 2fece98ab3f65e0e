/*
 * Wraps each Lucene document in a HitImplDefault, whose url is the document's name.
 */
package belroria.search;

import org.apache.lucene.document.Document;

public class HitFactory {

	public static Hit getHit(Document document) {
		return new HitImplDefault(document);
	}
}
