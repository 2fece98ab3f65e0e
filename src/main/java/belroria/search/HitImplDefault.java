package belroria.search;

import org.apache.lucene.document.Document;

/** A hit whose url is its document's stored name; rendered by HitImplDefault.vm.
 */
public class HitImplDefault extends HitImplBase {

	public HitImplDefault(Document doc) {
		super(doc);
		this.url = this.name;
	}
}
