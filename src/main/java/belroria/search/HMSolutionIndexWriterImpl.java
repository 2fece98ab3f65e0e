/*
 * Builds the "solutions" Lucene index from database rows rather than files.
 * writeIndex(IndexWriter) reads, in text code order, the text codes of books flagged
 * solutions_have_statement = 1. For each code it runs a single prepared query for that book's
 * problem indexes and loads each Solution through SolutionManager. It adds a
 * SolutionIndexedDocument only when the solution has a non-empty statement and the document is
 * valid. writeIndex() supplies the writer, injected or opened lazily, rolls it back if indexing
 * throws and closes it after success; main runs the same work from the command line.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetIterator;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

/**
 * index all available solutions of the books in the BOOKINFO table whose
 * property 'solutions_have_statement' is true
 * 
 */
public class HMSolutionIndexWriterImpl implements HMIndexWriter {

	public void writeIndex(IndexWriter iw) throws Exception {

		String sql = "SELECT BOOKINFO.TEXTCODE FROM BOOKINFO "
				+ "WHERE solutions_have_statement = 1 " + "ORDER BY TEXTCODE";

		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
				.getSbDBConnection().createRecordSet("", sql);
		SbRecordSetIterator it = new SbRecordSetIterator(rs);

		Connection conn = HMConnectionPool.getConnection();

		// Prepared once and rebound for each book inside the loop. The finally block releases this
		// statement and the pooled connection whether indexing succeeds or throws.
		PreparedStatement ps = conn
				.prepareStatement("SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = ?");

		try {
			while (it.hasNext()) {
				String textCode = it.nextRow().getString("textcode");
				ps.setString(1, textCode);

				SbLogger.postMessage("indexing '" + textCode + "'");
				ResultSet ids = ps.executeQuery();
				while (ids.next()) {
										
					Solution solution = SolutionManager.getSolution(ids.getString(1));
					
					// add to index only if statement is present
					String statement = solution.getID().getStatement();
					// Solutions with a null or empty statement are skipped before any document is
					// built, so they never reach the index.
					if (statement == null || statement.length() == 0)
						continue;

					SolutionIndexedDocument solutionDocument = new SolutionIndexedDocument(solution);
					if (solutionDocument.isValid()) {
						iw.addDocument(solutionDocument.getDocument());
					}
				}
			}
		} catch (Exception e) {
			// Logged here and then rethrown so that writeIndex() can roll back the writer.
			SbLogger.postMessage(e);
			throw e;
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	private IndexWriter indexWriter;

	@Override
	public void setIndexWriter(IndexWriter iw) {
		this.indexWriter = iw;
	}

	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			Path path = FileSystems.getDefault().getPath(
					BelroRiaProperties.getInstance().getTextIndexDirectory(),
					"solutions");

			IndexWriterConfig iwc = new IndexWriterConfig(new EnglishAnalyzer());

			// CREATE mode replaces any index already in the solutions subdirectory.
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

			indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
		}
		return indexWriter;
	}

	@Override
	public void writeIndex() throws Exception {

		SbLogger.postMessage("Writing index for Solutions");

		try {
			writeIndex(getIndexWriter());
		} catch (Exception e) {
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
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			System.out.println("HMSolutionIndexWriterImpl starting ...");
			HMIndexWriter hmIw = HMIndexWriterFactory
					.getHMIndexWriter("solution");
			hmIw.writeIndex();
			System.out.println("HMSolutionIndexWriterImpl complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
