package belroria.search;

import belroria.BelroRiaProperties;

import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;

public class HMBookIndexWriterImpl implements HMIndexWriter {
	
	private void writeIndex(IndexWriter iw) throws Exception {
	
		// Only rows with a positive LOADORDER are indexed, in LOADORDER order.
		String sql = "SELECT * FROM BOOKINFO WHERE LOADORDER > 0 ORDER BY LOADORDER";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		try {
			int t = rs.getTotalRowCount();
			for (int i=0;i<t;i++) {
				SbRecordSetRow row = rs.getRow(i);
				// The full_* columns are preferred. A null or empty value falls back to the short
				// column of the same name.
				String textName = rs.getRow(i).getString("full_textname");
				String publisher = rs.getRow(i).getString("full_publisher");
				String author = rs.getRow(i).getString("full_author");
				String ISBN = rs.getRow(i).getString("full_ISBN");
				if (textName == null || textName.length() < 1)
					textName = row.getString("textname");
				if (publisher == null || publisher.length() < 1)
					publisher = row.getString("publisher");
				if (author == null || author.length() < 1)
					author = row.getString("author");
				if (ISBN == null || ISBN.length() < 1)
					ISBN = row.getString("ISBN");
				
				String textCode = row.getString("textcode");
				// Subject is always empty, so it adds nothing to "content".
				String subject = "";
				String bookImage = row.getString("imagefile");

				iw.addDocument(new BookIndexedDocument(textCode, textName, author, publisher, ISBN, subject, bookImage).getDocument());
			}
		} catch(Exception e) {
			// Logged here and rethrown, so writeIndex() can roll back.
			SbLogger.postMessage(e);
			throw e;
		}
	}

	@Override
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;		
	}
	
	private IndexWriter indexWriter;
	
	/**
	 * Opened on first use. CREATE replaces any existing "book" index.
	 */
	private IndexWriter getIndexWriter() throws Exception {      
    	if(indexWriter == null) {
    		Path path = FileSystems.getDefault().getPath(BelroRiaProperties.getInstance().getTextIndexDirectory(), "book");
    		IndexWriterConfig iwc = new IndexWriterConfig(new EnglishAnalyzer());
    		iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
    		indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
    	}
		return indexWriter;		
	}    
    
	@Override
	public void writeIndex() throws Exception {
    	SbLogger.postMessage("Writing index for Belroria Books");
    	// Rollback on failure discards this run's documents. close commits them only after every
    	// row was added.
    	try {
    		writeIndex(getIndexWriter());
    	} catch (Exception e) {
    		if (indexWriter != null)
    			indexWriter.rollback();
    		throw e;
    	}
    	indexWriter.close();
	}
}
