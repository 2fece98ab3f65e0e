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

public class HMActivitiesIndexWriterImpl implements HMIndexWriter {
	/**
	 * Entries are matched as substrings of the slash-separated path with a trailing slash.
	 * "/help/etc" therefore also skips "/help/etcetera/", and "/help/bookindexes" already covers
	 * "/help/bookindexes2".
	 */
	private static List<String> pathsToSkip = new ArrayList<String>(15);

	static
	{
		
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
	
    private char separatorChar = System.getProperty("file.separator").charAt(0);
    private boolean replaceSeparator;
    private File indexBase;
    private IndexWriter indexWriter;
    
    /*
     * paths need their separators normalized when the platform separator is not '/'
     */
    public HMActivitiesIndexWriterImpl()
    {
        // True on platforms such as Windows, where paths use '\'.
        replaceSeparator = separatorChar != '/';
    }

	public void writeIndex(Search search, File file, IndexWriter iw) throws Exception {
		String filePath = file.getPath();
		if (replaceSeparator) {
			filePath = filePath.replace(separatorChar, '/');
		}
		// The trailing slash lets entries like "/CVS/" match the directory itself as well as its
		// contents.
		filePath += "/";
    	    	   
    	// Skips every path with a directory named temp, at any depth.
    	if(filePath.indexOf("/temp/") > -1)
    		return;
    	
    	// check for paths that we are not allowed to index
    	Iterator<String> iter = pathsToSkip.iterator();
    	while (iter.hasNext()) {
    		String path = iter.next();
    		if (filePath.indexOf(path) > -1)
    			return;
    	}
    	
		// file must be a readable directory, because listFiles returns null otherwise.
		File [] kids = file.listFiles();
		int t = kids.length;
		for (int k=0;k<t;k++) {
			if (kids[k].isDirectory()) {
				writeIndex(search, kids[k], iw);
			} else {
				String kidName = kids[k].getPath();
				if (search.shouldIndex(kidName)) {
					SbLogger.postMessage("indexing: " + kidName,"index");				
					File fileBase = kids[k].getParentFile();
					
					// check for activity doc
					ActivitiesIndexedDocument pagesDoc = new ActivitiesIndexedDocument(fileBase, kids[k].getName());
					// An invalid page also has null activity links, so nothing from it is added.
					if (pagesDoc.isValid()) {
						iw.addDocument(pagesDoc.getDocument());
					}
					
					// now check and add any subsidiary documents (in this case
					// additional Flash activities in the page).
					if (pagesDoc.getActivityLinks() != null) {
						for (PsudoDocumentInfo pdi : pagesDoc.getActivityLinks()) {
							IndexedDocumentImplDefault docLink = new PsudoIndexedDocument(pdi);
							if (docLink.isValid()) {
								iw.addDocument(docLink.getDocument());
							}
						}
					}
					
				}
			}
		}
	}

	@Override
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	
	/**
	 * Opened on first use. CREATE replaces any existing index in the "activities" directory.
	 */
	private IndexWriter getIndexWriter() throws Exception {       
    	if(indexWriter == null) {
           Path path = FileSystems.getDefault().getPath(BelroRiaProperties.getInstance().getTextIndexDirectory(), "activities");           
           
           EnglishAnalyzer englishAnalyzer = new EnglishAnalyzer();
           
           IndexWriterConfig iwc = new IndexWriterConfig(englishAnalyzer);
           iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
           indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
    	}
		return indexWriter;
	}  
	
	
    public void writeIndex() throws Exception {
    	SbLogger.postMessage("Writing index for Belroria Activities");
        indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
        Search search = SearchProcess.getDefaultActivitiesSearch().getSearch();
        try {
            // On failure, rollback discards every document added in this run. close commits them
            // only when the whole tree was indexed.
            writeIndex(search, indexBase, getIndexWriter());
        } catch (Exception e) {
            if (indexWriter != null)
                indexWriter.rollback();
            throw e;
        }
        indexWriter.close();
    }
}
