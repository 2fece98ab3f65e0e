/*
 * Opens the "book" index under the configured text index directory and runs a single-term query
 * for "course" on the content field. It prints the hit count and the textName of each document
 * found. The reader and the directory are closed even if the search fails.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.nio.file.FileSystems;
import java.nio.file.Path;

import junit.framework.TestCase;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class HMIndexerTest extends TestCase {

	public HMIndexerTest(String name) {
		super(name);
	}

	public void testBook() throws Exception {
		String fName = BelroRiaProperties.getInstance().getTextIndexDirectory() + "/book";
		
		Path path = FileSystems.getDefault().getPath(fName);
		Directory directory = FSDirectory.open(path);
		
		DirectoryReader reader = DirectoryReader.open(directory);
		try {
			IndexSearcher is = new IndexSearcher(reader);

			// A TermQuery is not analyzed, so "course" has to match an indexed token exactly.
			TermQuery tq = new TermQuery(new Term("content", "course"));
			TopDocs hits = is.search(tq, 1000);
				
			System.out.println("Hits: " + hits.totalHits);
		
			for (int i=0;i<hits.totalHits;i++) {
				ScoreDoc hit = hits.scoreDocs[i];
				Document doc = is.doc(hit.doc);
				System.out.println("Found: " + doc.get("textName"));
			}
		} finally {
			reader.close();
			directory.close();
		}
	}
}
