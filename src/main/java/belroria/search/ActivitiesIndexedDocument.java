/*
 * Turns one HTML activities page into an index document plus a list of Flash activity entries. A
 * page counts as valid only if its text contains the marker "hm_content". For a valid page it
 * builds the main document from the title, summary, full text and keywords. It then scans every
 * anchor for showFlashMovie calls, and each call yields one PsudoDocumentInfo entry. Finally it
 * stores the summary as one untokenized value. A single static parser is shared by every instance,
 * so its input is loaded anew before each extraction pass.
 */
package belroria.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.SimpleNodeIterator;
import org.htmlparser.visitors.NodeVisitor;

import sb.util.SbFile;
import sb.util.SbUtilities;

/**
 * provides access to an activities link page as a java object
 * 
 * This version extracts the Flash activity links found in the page so they
 * can be added as separate index entries.
 */
class ActivitiesIndexedDocument extends PagesIndexedDocument {
	/**
	 * Shared by all instances; each use first loads fresh HTML with setInputHTML.
	 */
	static Parser htmlParser = new Parser();

	/**
	 * Stays null for pages that fail the "hm_content" check, because initialize returns before
	 * filling it.
	 */
	List<PsudoDocumentInfo> activityLinks;

	public ActivitiesIndexedDocument(File fileBase, String fileName)
			throws Exception {
		super(fileBase, fileName);
	}

	/**
	 * The page is read into one string with its lines joined by newlines, and the parser is
	 * reloaded from that string before each of its three passes.
	 */
	protected void initialize() throws Exception {
		super.initialize();

		file = new File(fileBase, fileName);
		SbFile hFile = new SbFile(file);
		String htmlContents = hFile.getFileContents().toString("\n");
		// Validity is a plain substring test over the raw HTML, so the marker counts even inside a
		// comment or an attribute.
		isValid = htmlContents.indexOf("hm_content") > -1;

		htmlParser.setInputHTML(htmlContents);

		// The title is read before the validity check, so the parser runs once even on pages that
		// are then skipped.
		String title = getTitleContent(htmlParser);

		if (!isValid)
			return;

		htmlParser.setInputHTML(htmlContents);

		String summary = getSummaryContent(htmlParser);
		createDocument(title, summary, htmlContents, extractKeywords(htmlContents));

		// get all activity links
		htmlParser.setInputHTML(htmlContents);
		// This must run after createDocument, because the link visitor reads the "keywords" field
		// from the finished document.
		activityLinks = getLinks(htmlParser);

		// store the summary as a single untokenized value
		cancelIndexing("summary");
	}

	/**
	 * Returns null for an invalid page.
	 */
	public List<PsudoDocumentInfo> getActivityLinks() {
		return this.activityLinks;
	}

	/**
	 * Matches the "activities" key under which HMIndexSearcher registers this index.
	 */
	public String getIndexType() {
		return "activities";
	}

	/**
	 * Reads the current stored value, removes the "summary" field and adds the value back as a
	 * stored StringField, so it is kept whole and not split into terms.
	 */
	private void cancelIndexing(String fieldName) {
		String content = _document.getField(fieldName).stringValue();
		_document.removeField("summary");
		_document.add(new StringField("summary", content, Field.Store.YES));
	}

	/**
	 * Sets isValid to false when the page has no heading tags at all. Otherwise it joins the
	 * trimmed text of the h1 and h2 headings, each followed by a space, and sets isValid to false
	 * if that text is blank.
	 */
	private String getHeadingContent(String htmlContents) throws Exception {
		htmlParser.setInputHTML(htmlContents);
		NodeList headingList = htmlParser
				.extractAllNodesThatMatch(new NodeClassFilter(HeadingTag.class));

		if (headingList.size() == 0) {
			isValid = false;
			return null;
		}

		StringBuilder sb = new StringBuilder(1000);
		SimpleNodeIterator iter = headingList.elements();
		while (iter.hasMoreNodes()) {
			HeadingTag ht = (HeadingTag) iter.nextNode();
			String text = ht.toPlainTextString();
			text = text.trim();
			String tag = ht.getTagName();
			if (tag.equalsIgnoreCase("h1") || tag.equalsIgnoreCase("h2"))
				sb.append(text).append(" ");
		}

		String content = sb.toString();
		isValid = content.trim().length() > 0;
		return content;
	}

	/**
	 * Collects every anchor tag and passes its href, with the document's keywords, to
	 * extractActivityLink. An exception for one link is printed and skipped, so the other links
	 * are still collected.
	 */
	protected List<PsudoDocumentInfo> getLinks(Parser htmlParser)
			throws ParserException, IOException {
		NodeList list = htmlParser.extractAllNodesThatMatch(new TagNameFilter(
				"a"));
    	final List<PsudoDocumentInfo> links = new ArrayList<PsudoDocumentInfo>();
        NodeVisitor nv = new NodeVisitor() {
            public void visitTag(Tag tag) {
                String s = tag.getAttribute("href");
                try {
    	        	String keyWords =getDocument().get("keywords");
    	        	PsudoDocumentInfo extLink=extractActivityLink(s, keyWords);
    	            if (extLink != null) {
    	                links.add(extLink);
    	            }
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
        };
        list.visitAllNodesWith(nv);        
        return links;		
	}

	// parses an href of the form ...showFlashMovie('movie','title'[,'subtitle'])
	private PsudoDocumentInfo extractActivityLink(String link, String keyWords) throws Exception {
		// Trace for "javascript:showFlashMovie('a.swf','Add Fractions','Part 1')": the text after
		// the name becomes "'a.swf','Add Fractions','Part 1')" and splits on "'," into three
		// pieces. These give the movie a.swf, the title "Add Fractions" and the subtitle "Part 1",
		// and the link becomes /util/hm_flash_movie.html?movie=a.swf&title=Add%20Fractions.
		String swfFile="";
		String title="";
		String subTitle="";
		// A null href becomes an empty array, and an href without the call name splits into one
		// piece, so both return null.
		String pieces[] = (link!=null ? link.split("showFlashMovie") : new String[] {} );
		if (pieces.length == 2) {
			String data = pieces[1].substring(1);
			pieces = data.split("',");
			swfFile = pieces[0].substring(1);
			// next piece is the title
			title = pieces[1];
			if (title.endsWith("')")) {
				title = title.substring(0, title.length() - 2);
			}
			title = title.substring(title.indexOf("'") + 1);

			// Only the spaces in the title are encoded, and the subtitle is not added to the link.
			String linkOut = "/util/hm_flash_movie.html?movie="+swfFile+"&title="+SbUtilities.replaceSubString(title, " ", "%20");
			if (pieces.length == 3) {
				subTitle = pieces[2];
				if (subTitle.endsWith("')")) {
					subTitle = subTitle.substring(0, subTitle.length() - 2);
				}
				subTitle=subTitle.substring(subTitle.indexOf("'")+1);
			}		
			return new PsudoDocumentInfo(title, subTitle,linkOut, keyWords);
		}
		return null;
	}
}
