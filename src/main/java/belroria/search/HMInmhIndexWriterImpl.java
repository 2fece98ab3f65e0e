/*
 * Builds the "inmh" Lucene index from the help pages in the belroria_help directory under the web
 * base. writeIndex() sets that base directory, takes the default INMH Search as the file filter
 * and gets a writer. The recursive overload then walks every subdirectory and adds an
 * INMHIndexedDocument for each file the filter accepts. The base directory is kept in a field
 * because the recursion needs it to compute relative names.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

public class HMInmhIndexWriterImpl implements HMIndexWriter {
	Logger logger = Logger.getLogger(HMInmhIndexWriterImpl.class);

	private File _indexBase;

	private void writeIndex(Search s, File dirToSearch, IndexWriter iw)
			throws Exception {

		File kids[] = dirToSearch.listFiles();			
		int t = kids.length;
		for (int k = 0; k < t; k++) {
			if (kids[k].isDirectory()) {
				writeIndex(s, kids[k], iw);
			} else {
				String kidName = kids[k].getCanonicalPath();
				if (s.shouldIndex(kidName)) {
					logger.debug("indexing: " + kidName);
					// Strips the base path and its trailing separator, so base /web/belroria_help
					// and file /web/belroria_help/alg/a.htm give alg/a.htm. _indexBase must
					// already be set by writeIndex().
					String name = kids[k].getCanonicalPath().substring(_indexBase.getCanonicalPath().length() + 1);
					iw.addDocument(new INMHIndexedDocument(_indexBase, name).getDocument());
				} else {
					logger.debug("not indexing: " + kidName);
				}
			}
		}

	}

	private IndexWriter indexWriter;

	@Override
	public void setIndexWriter(IndexWriter iw) {
		this.indexWriter = iw;
	}
	
	
	/**
	 * Opens a writer only when none was injected through setIndexWriter. CREATE mode replaces any
	 * index already in the inmh subdirectory.
	 */
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			Path path = FileSystems
			        .getDefault().getPath(BelroRiaProperties.getInstance().getTextIndexDirectory(), "inmh");
			
			IndexWriterConfig iwc = new IndexWriterConfig(new EnglishAnalyzer());
			
	        iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
	        indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
		}
		return indexWriter;
	}

	@Override
	public void writeIndex() throws Exception {
		_indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "belroria_help");
		System.out.println("INMH index directory: " + _indexBase);
		Search s = SearchProcess.getDefaultINMHSearch().getSearch();
		try {
			writeIndex(s, _indexBase, getIndexWriter());
		} catch (Exception e) {
			// Rollback discards the uncommitted additions and closes the writer, so the close()
			// below runs only after a walk that succeeded.
			if (indexWriter != null)
				indexWriter.rollback();
			throw e;
		}
		
		indexWriter.close();
	}

	/****************************************************************
	 * do command line writing (for testing/debugging)
	 *****************************************************************/

	public static void main(String[] args) {
		try {
			System.out.println("HMInmhIndexWriterImpl starting ...");
			HMIndexWriter hmIw = HMIndexWriterFactory.getHMIndexWriter("inmh");
			hmIw.writeIndex();
			System.out.println("HMInmhIndexWriterImpl complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
