/*
 * Shared base that turns an HTML file into a Lucene document with keywords, type, name, content,
 * title, summary and lastmodified fields. Subclasses set fileBase, fileName and file and extract
 * title, summary and content with an HTML parser. They then call createDocument, which replaces
 * the document that getDocument() returns. The parser is reloaded with the same HTML between
 * extractions because each extraction walks through the input.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

import sb.util.SbFile;
import sb.util.SbUtilities;

public abstract class IndexedDocumentImplDefault implements IndexedDocument {

	boolean isValid = true;
	File fileBase;
	String fileName;
	File file;

	Document _document=new Document();

	@Override
	public Document getDocument() {
		return _document;
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	protected void createDocument(String title, String summary, String htmlContents) {
		createDocument(title, summary, htmlContents, extractKeywords(htmlContents));
	}

	protected void createDocument(String title, String summary, String htmlContents, String keywords) {
		if (summary == null || summary.length() == 0) {
			summary = "No summary information found";
		}
		
		_document = new Document();
		
		fileName = SbUtilities.replaceSubString(fileName, "\\", "/");
		
		// StringField values are indexed as one untokenized term, so type, name and lastmodified
		// match only exactly. TextField values are analyzed for full-text search.
		_document.add(new TextField("keywords", keywords, Field.Store.YES));
		_document.add(new StringField("type", getIndexType(), Field.Store.YES));
		
		String filePath = null;
		if(fileBase!=null) {
			// Turns the path into '/' form and strips the web base prefix: web base /srv/web and
			// file /srv/web/belroria_help/a.htm give /belroria_help/a.htm. Without a fileBase,
			// fileName is used as it stands.
			filePath = new File(fileBase,fileName).getPath().replace('\\','/').substring(BelroRiaProperties.getInstance().getBelroRiaWebBase().length());
		} else {
			filePath = fileName;
		}
		_document.add(new StringField("name", filePath, Field.Store.YES));
		_document.add(new TextField("content", htmlContents, Field.Store.YES));
		_document.add(new TextField("title", title, Field.Store.YES));
		_document.add(new TextField("summary", summary, Field.Store.YES));
		
		// Requires file to be set. A file that does not exist reports lastModified 0, which
		// becomes the epoch date.
		_document.add(new StringField("lastmodified", SbUtilities.getStringValue(new Date(file.lastModified())), Field.Store.YES));
	}
	
	/**
	 * Searches a lowercased copy but cuts the result from the original HTML, so the case is kept.
	 * For example, <META NAME="keywords" CONTENT="Algebra, Graphs"> yields "Algebra, Graphs". Only
	 * this exact attribute order and quoting is found; null or unmatched HTML yields "".
	 */
	public static String extractKeywords(String html) {
		String lhtml = html != null ? html.toLowerCase() : "";
		String searchFor = "<meta name=\"keywords\" content=\"";
		String keywords = "";
		int start = lhtml.indexOf(searchFor);
		if(start > -1) {
			int end = lhtml.indexOf("\">", start);
			if(end > -1) {
				keywords = html.substring((start + searchFor.length()), end);
			}
		}
		return keywords;
	}
	
	abstract String getIndexType();
	
	/**
	 * Read the file and make the document of its title, summary and hm_content text.
	 */
	protected void initialize() throws Exception {
		// file must be set before the title is read, because the no-title fallback uses its
		// canonical path.
		file = new File(fileBase, fileName);
		String htmlContents = new SbFile(file).getFileContents().toString("\n");
		Parser htmlParser = Parser.createParser(htmlContents, null);
		String title = getTitleContent(htmlParser);
		htmlParser.setInputHTML(htmlContents);
		String summary = getSummaryContent(htmlParser);
		htmlParser.setInputHTML(htmlContents);
		createDocument(title, summary, getContent(htmlParser));
	}
	
	
	/**
	 * Keeps the trimmed plain text of the div whose id is exactly hm_content, minus the Main
	 * Content marker. Text over 200 characters becomes its first 199 plus " ...", so 250
	 * characters give 203. The last such div wins; none gives null, which createDocument replaces.
	 */
	protected String getSummaryContent(Parser htmlParser) throws ParserException {
		NodeVisitor visitor = new NodeVisitor() {
			
			public String firstPText;
			
			@Override
			public String toString() {
				return firstPText;
			}
			
			public void visitTag(Tag tag) {
				String name = tag.getTagName();
				if (name.equalsIgnoreCase("DIV")) {
					String id = tag.getAttribute("id");
					if (id != null && id.equals("hm_content")) {
						firstPText = tag.toPlainTextString();
						
						firstPText = SbUtilities.replaceSubString(firstPText, "InstanceBeginEditable name=\"Main Content\"", "");
						
						firstPText = firstPText.trim();
						if(firstPText.length() > 200) {
							firstPText = firstPText.substring(0,199) + " ...";
						}
					}
				}
			}

		};
	
		/*
		 * parse out just the display portion
		 */
		htmlParser.visitAllNodesWith(visitor);
		String summary = visitor.toString();
		return summary;
	}

	/**
	 * Parse out the plain text of the <div id="hm_content"> section
	 */
	protected String getContent(Parser htmlParser) throws ParserException {

		// Works like the summary visitor but keeps the whole text untrimmed. A page without the
		// div yields "".
		NodeVisitor visitor = new NodeVisitor() {
			public String content;
			
			@Override
			public String toString() {
				return this.content;
			}
			
			public void visitTag(Tag tag) {
				String name = tag.getTagName();
				if (name.equalsIgnoreCase("DIV")) {
					String id = tag.getAttribute("id");
					if (id != null && id.equals("hm_content")) {
						content = tag.toPlainTextString();
						content = SbUtilities.replaceSubString(content, "InstanceBeginEditable name=\"Main Content\"", "");
					}
				}
			}

		};

		
		// just get the div
		htmlParser.visitAllNodesWith(visitor);
		String result = visitor.toString();

		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * Parse out the 'TitleTag' from the target HTML.
	 * 	
	 * @param htmlParser
	 * @throws ParserException
	 * @throws IOException
	 */
	protected String getTitleContent(Parser htmlParser) throws ParserException, IOException {
		// Only the first title tag counts. A page without one gets a message naming its canonical
		// path.
		String title;
		NodeList list = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(TitleTag.class));
		if (list.size() == 0) {
			title = "No title found for '" + file.getCanonicalPath() + "'";
		} else {
			title = ((TitleTag) list.elementAt(0)).getTitle();
		}
		return title;
	}
}
