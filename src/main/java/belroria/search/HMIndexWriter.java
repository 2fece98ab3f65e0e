package belroria.search;

import org.apache.lucene.index.IndexWriter;

/** Writes one of the Belroria search indexes.
 */
public interface HMIndexWriter {

	/** Write the index, into the writer given by setIndexWriter if any. */
	void writeIndex() throws Exception;

	void setIndexWriter(IndexWriter indexWriter);
}
