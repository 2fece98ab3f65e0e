package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HMVideoIndexWriterImpl implements HMIndexWriter {
	/**
	 * Videos come from the database, namely online TW_VIDEOS rows joined to their TW_TOC parent.
	 */
	public void writeIndex(Search s, File dirToSearch, IndexWriter iw)
			throws Exception {

		Set<String> uniqVideos = new HashSet<String>();
		String sql = "select t.subject, t.title as group_title, v.* "
				+ "from " + " TW_VIDEOS v, " + "TW_TOC t " + "where "
				+ " v.online = 1 " + "and t.id = v.parent_id";

		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
				.getSbDBConnection().createRecordSet("", sql);

		for (int i = 0; i < rs.getTotalRowCount(); i++) {
			int mapKey = SbUtilities.getInt(rs.getRow(i).getColumnValue("set_number"));
			int parentId = SbUtilities.getInt(rs.getRow(i).getColumnValue("parent_id"));
			int videoKey = SbUtilities.getInt(rs.getRow(i).getColumnValue("video_number"));

			// index each video only once
			if (uniqVideos.add(mapKey + "/" + parentId + "/" + videoKey)) {
				String groupTitle = rs.getRow(i).getString("group_title");
				String title = rs.getRow(i).getString("title");
				String runTime = rs.getRow(i).getString("runtime");
				String subject = rs.getRow(i).getString("subject");
	

				try {
					// Errors are printed and rethrown, so writeIndex() still rolls back.
					iw.addDocument(new VideoIndexedDocument(subject, groupTitle, title, parentId, mapKey, videoKey, runTime).getDocument());
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

			}
		}
	}

	private File indexBase;

	private IndexWriter indexWriter;

	@Override
	public void setIndexWriter(IndexWriter iw) {
		this.indexWriter = iw;
	}

	/**
	 * The writer is opened lazily on <textIndexDirectory>/video with CREATE mode, unless one was
	 * set through setIndexWriter.
	 */
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			Path path = FileSystems.getDefault().getPath(
					BelroRiaProperties.getInstance().getTextIndexDirectory(),
					"video");

			IndexWriterConfig iwc = new IndexWriterConfig(new EnglishAnalyzer());

			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			indexWriter = new IndexWriter(FSDirectory.open(path), iwc);
		}
		return indexWriter;
	}

	@Override
	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for Belroria Videos");
		indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "videos");
		Search s = SearchProcess.getDefaultPagesSearch().getSearch();
		// On failure the previous video index is kept. It is replaced only when close commits.
		try {
			writeIndex(s, indexBase, getIndexWriter());
		} catch (Exception e) {
			if (indexWriter != null)
				indexWriter.rollback();
			throw e;
		}
		indexWriter.close();
	}
}
