package belroria.search;

import java.io.File;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;

/** Index a psudo document
 * 
 * Just need to set file, summary and keywords on document so
 * initialize does nothing here.
 * 
 *
 */
class PsudoIndexedDocument extends PagesIndexedDocument {

    PsudoDocumentInfo docInfo;
    
    
    /** Create a new indexed document
     * 
     * @param pdi information describing the psudo document
     * 
     * @throws Exception 
     * 
     */
    public PsudoIndexedDocument(PsudoDocumentInfo pdi) throws Exception {
        // The super constructor calls initialize(), which is empty here, before docInfo is set.
        // All the real work therefore happens in this constructor.
        super(null, pdi.getUrl());
        docInfo = pdi;
        
        // Because fileBase is null, File resolves the url on its own as a path.
        file = new File(fileBase,fileName);
        String htmlContents = docInfo.getTitle() + " " + docInfo.getSubTitle();
        
        createDocument(docInfo.getTitle(),  docInfo.getSubTitle(), htmlContents);
        
        cancelIndexing("summary");
    }
    
    @Override
    protected void initialize() throws Exception {}
    
    
    @Override
    public String getIndexType() {
        return "activities";
    }
    
    
    /** Replace the summary field with a stored, untokenized copy.
     * 
     * @param fieldName field whose value is used
     */
    private void cancelIndexing(String fieldName) {
        // This is a separate copy because the parent's method is private. It behaves the same way:
        // the lookup uses fieldName and the rewrite always uses "summary".
        IndexableField f = _document.getField(fieldName);
        _document.removeField("summary");
        _document.add(new StringField("summary", f.stringValue(), Field.Store.YES));
    }
}
