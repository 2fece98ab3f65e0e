/*
 * Builds a Lucene document describing one video from values the caller passes in, reading nothing
 * from files. Identifying values are stored as untokenized strings for exact matching, while the
 * title is indexed as text both in the unstored content field and in the stored title field.
 */
package belroria.search;

import java.util.Date;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.htmlparser.Parser;

import sb.util.SbUtilities;

class VideoIndexedDocument extends IndexedDocumentImplDefault {

	static Parser htmlParser = new Parser();

	public VideoIndexedDocument(String subject, String groupTitle, String title, int parentId, int setNumber, int videoNumber, String runTime)
			throws Exception {
		
		_document.add(new StringField("type", "video", Field.Store.YES));
		// The set number, not the video number, becomes the name field.
		_document.add(new StringField("name", Integer.toString(setNumber), Field.Store.YES));
		_document.add(new StringField("parent_id", Integer.toString(parentId), Field.Store.YES));
		_document.add(new StringField("video_number", Integer.toString(videoNumber), Field.Store.YES));
		
		_document.add(new TextField("content", title, Field.Store.NO));
		_document.add(new TextField("title", title, Field.Store.YES));
		_document.add(new TextField("group_title", groupTitle, Field.Store.YES));
		_document.add(new StringField("runtime", runTime, Field.Store.YES));
		_document.add(new StringField("subject", subject, Field.Store.YES));
		// Records when this document was built, not when the video itself changed.
		_document.add(new StringField("lastmodified", SbUtilities.getStringValue(new Date()), Field.Store.YES));
        
	}
	
	@Override
	public String getIndexType() {
		return "video";
	}
}
