/*
 * Builds the "pages" Lucene index from the whole web base directory. writeIndex() gets a writer,
 * either injected or opened lazily, and hands the web base to the recursive overload. That
 * overload skips any directory whose path contains /temp/ or a skip fragment and recurses into the
 * rest. It adds a PagesIndexedDocument for each file that the default pages Search accepts and
 * that reports itself valid. A successful walk ends with close(); a failure rolls the writer back
 * and rethrows.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

import sb.logger.SbLogger;

/**
 * write index for belroria web pages
 */
public class HMPagesIndexWriterImpl implements HMIndexWriter {
	/**
	 * Fragments are matched by substring against a directory path that uses '/' and ends in '/'.
	 * So '/help/solutions' also skips '/help/solutions_rt/', and '/CVS/' matches only a whole
	 * directory name.
	 */
	private static List<String> pathsToSkip = new ArrayList<String>(15);
	

	static {
		pathsToSkip.add("/help/AOL-SCHOOL");
		pathsToSkip.add("/help/bookindexes");
		pathsToSkip.add("/help/bookindexes2");
		pathsToSkip.add("/help/etc");
		pathsToSkip.add("/help/gt");
		pathsToSkip.add("/help/flvs");
		pathsToSkip.add("/help/member");
		pathsToSkip.add("/help/secure");
		pathsToSkip.add("/help/solutions");
		pathsToSkip.add("/help/solutions_rt");
		pathsToSkip.add("/jlibs");		
		pathsToSkip.add("/CVS/");
		pathsToSkip.add("/WEB-INF/");
	}

	private boolean replaceSeparator;
	private char separatorChar;
	/**
	 * Records whether the platform separator differs from '/', for example '\' on Windows, so
	 * paths are rewritten only there.
	 */
	public HMPagesIndexWriterImpl() {
		this.separatorChar = System.getProperty("file.separator").charAt(0);
		replaceSeparator = separatorChar != '/';
	}
	
	public void writeIndex(Search s, File dirToSearch, IndexWriter iw) throws Exception {
		String filePath = dirToSearch.getPath();
		// normalize separators so the '/' based skip paths match
		if (replaceSeparator) 
			filePath = filePath.replace(separatorChar, '/');
		// The trailing slash lets fragments like '/CVS/' and '/temp/' match when that directory is
		// the last element of the path.
		filePath += "/";
		
		if (filePath.indexOf("/temp/") > -1)
			return;
		
		for (Iterator<String> iter = pathsToSkip.iterator(); iter.hasNext();) {
			String path = iter.next();
			if (filePath.indexOf(path) > -1) {
				return;
			}
		}

		File kids[] = dirToSearch.listFiles();
		int t = kids.length;
		for (int k = 0; k < t; k++) {
			if (kids[k].isDirectory()) {
				writeIndex(s, kids[k], iw);
			} else {
				String kidName = kids[k].getPath();
				if (s.shouldIndex(kidName)) {
                    SbLogger.postMessage("indexing: " + kidName, "index");
					// Each page document is built from the file's parent directory and its bare
					// file name.
					File fileBase = kids[k].getParentFile();
					PagesIndexedDocument pagesDoc = new PagesIndexedDocument(fileBase, kids[k].getName());
					if (pagesDoc.isValid()) {
						iw.addDocument(pagesDoc.getDocument());
					}
				}
			}
		}

	}
	
	
	private IndexWriter indexWriter;

	@Override
	public void setIndexWriter(IndexWriter iw) {
		this.indexWriter = iw;
	}
	
	
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			Path path = FileSystems
			        .getDefault().getPath(BelroRiaProperties.getInstance().getTextIndexDirectory(), "pages");
			
			IndexWriterConfig iwc = new IndexWriterConfig(new EnglishAnalyzer());
			
	        // CREATE mode replaces any index already in the pages subdirectory.
	        iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
	        indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
		}
		return indexWriter;
	}


	@Override
	public void writeIndex() throws Exception {

		SbLogger.postMessage("Writing index for Belroria Pages");
		indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
		Search s = SearchProcess.getDefaultPagesSearch().getSearch();
		try {
			writeIndex(s, indexBase, getIndexWriter());
		} catch (Exception e) {
			if (indexWriter != null)
				indexWriter.rollback();
			throw e;
		}
		indexWriter.close();
	}
	
	private File indexBase;
}
