/*
 * Builds the Lucene document for one INMH help page read from fileBase/fileName. A page is valid
 * only if its text contains hm_content. Valid pages index the plain text of that div, others their
 * raw HTML, and both keep the title and summary. One static parser is shared by all instances and
 * reloaded before each pass.
 */
package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

import org.apache.log4j.Logger;
import org.htmlparser.Parser;

import sb.util.SbFile;

/**
 * Create Lucene document for INMH search index.
 */

class INMHIndexedDocument extends IndexedDocumentImplDefault {

	boolean _isValid;
	static Parser htmlParser = new Parser();
	Logger logger = Logger.getLogger(INMHIndexedDocument.class);
	
	public INMHIndexedDocument(File fileBase, String fileName) throws BelroRiaException {
		try {
			this.fileBase = fileBase;
			this.fileName = fileName;
			this.file = new File(fileBase, fileName);
			
			SbFile sbFile = new SbFile(file);
			String htmlContents = sbFile.getFileContents().toString("\n");
						
			_isValid = htmlContents.indexOf("hm_content") > -1;
			htmlParser.setInputHTML(htmlContents);

			String title = getTitleContent(htmlParser);
			isValid = _isValid;

			htmlParser.setInputHTML(htmlContents);
			String summary = getSummaryContent(htmlParser);
			
			htmlParser.setInputHTML(htmlContents);
			String content = _isValid?getContent(htmlParser):htmlContents;
			
			createDocument(title,summary,content);
			// Keywords are "" when the page has no keywords meta tag, so this case is only logged.
			if (getDocument().get("keywords").length() == 0) {
				logger.debug("No Keywords: " + fileName);
			}
			
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating INMH indexed document");
		}
	}

	@Override
	public String getIndexType() {
		return "inmh";
	}

	@Override
	public boolean isValid() {		
		return _isValid;
	}
}
