package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.SimpleNodeIterator;

import sb.util.SbFile;

/** An indexer for a given HTML page file.
 *
 */
class PagesIndexedDocument extends IndexedDocumentImplDefault {

    /**
     * Shared by every instance, so each use must reset its input with setInputHTML before reading
     * from it.
     */
    static Parser htmlParser = new Parser();
    /** Create a new indexed document
     * 
     * @param fileBase
     * @param fileName
     * 
     * @throws BelroRiaException 
     * 
     */
    public PagesIndexedDocument(File fileBase, String fileName) throws BelroRiaException {
        try {
            this.fileBase = fileBase;
            this.fileName = fileName;
            
            initialize();
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error creating Pages indexed document");
        }
    }
    
    
    
    
    /** @see IndexedDocumentImpl#initialize
     */
    @Override
    protected void initialize() throws Exception {
        
        file = new File(fileBase, fileName);
        
        String htmlContents = new SbFile(file).getFileContents().toString("\n");
        
        // A page is only indexed if its raw text contains "hm_content" anywhere.
        isValid = (htmlContents.indexOf("hm_content") > -1);
        
        htmlParser.setInputHTML(htmlContents);
        
        // The title is read before the validity check, so even a page that will be skipped is
        // parsed for it.
        String title = getTitleContent(htmlParser);
        
        // Pages without "hm_content" stop here, and no document is created.
        if(isValid == false)
            return;
        
        String headingContent = getHeadingContent(htmlContents);
        
        if(isValid == false)
            return;
        
        // The parser was consumed by the heading pass, so it is reset before the summary pass.
        htmlParser.setInputHTML(htmlContents);
        String summary = getSummaryContent(htmlParser);
        
        createDocument(title, summary, headingContent, extractKeywords(htmlContents));
        
        // The summary stays stored for display but is no longer split into words for search.
        cancelIndexing("summary");
    }
    
    @Override
    public String getIndexType() {
        return "pages";
    }
    
    /** Replace the summary field with a stored, untokenized copy.
     * 
     * @param fieldName field whose value is used
     */
    private void cancelIndexing(String fieldName) {
        // The field must already exist, because getField returns null otherwise. Only this lookup
        // uses fieldName; the removal and re-add always use "summary".
        IndexableField f = _document.getField(fieldName);
        _document.removeField("summary");
        _document.add(new StringField("summary", f.stringValue(), Field.Store.YES));
    }
    
    
    /** Get HTML headings h1 and h2 concatenated.
     * 
     * Marks the document invalid when no such heading text exists.
     * 
     * @param htmlContents
     * @return the heading text, or null if there are no headings
     * @throws Exception
     */
    private String getHeadingContent(String htmlContents) throws Exception {
          
          htmlParser.setInputHTML(htmlContents);
          
          // This matches every heading level, but only h1 and h2 text is kept below.
          NodeList headingList = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(HeadingTag.class));
          
          // No headings at all marks the page invalid and returns null.
          if(headingList.size() == 0) {
              isValid = false;
              return null;
          }
          
          StringBuilder sb = new StringBuilder(1000);
          
          SimpleNodeIterator iter = headingList.elements();
          while(iter.hasMoreNodes()) {
              HeadingTag ht = (HeadingTag)iter.nextNode();
              String text = ht.toPlainTextString().trim();
              String tag = ht.getTagName();
              // For example, "<h1>Intro</h1><h2>Setup</h2>" gives "Intro Setup " with a trailing
              // space.
              if(tag.equalsIgnoreCase("h1") || tag.equalsIgnoreCase("h2")) {
                  sb.append(text).append(" ");
              }
          }
          
          String content = sb.toString();
          // If the headings are only h3 and below, or are blank, the page is invalid but the blank
          // text is still returned.
          isValid = (content.trim().length() > 0);
          return content;
    }
}
