/*
 * Base for search hits. It holds title, name, url, type, summary and content strings and renders a
 * hit to HTML through a Velocity template chosen by the runtime class. A hit is built either from
 * a stored Lucene Document, whose stored fields of the same names fill these properties, or from a
 * title and name directly. No constructor here sets url.
 */
package belroria.search;

import belroria.util.VelocityTemplateClassPathManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

abstract public class HitImplBase implements Hit {
	protected String title;
	protected String name;
	protected String url;
	protected String type;
	protected String summary;
	protected String content;

	public HitImplBase(String title, String name) {
		this.title = title;
		this.name = name;
	}

	public HitImplBase(Document doc) {
		try {
			this.title = doc.get("title");
			this.name = doc.get("name");
			this.summary = doc.get("summary");
			this.type = doc.get("type");
			this.content = doc.get("content");
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}

	}

	@Override
	public String getContent() {
		return this.content;
	}

	public HitImplBase() {
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Get the URL to use when embedding into collaboration; defaults to getUrl().
	 */
	@Override
	public String getUrlForEmbeddingInCollaboration() {
		return getUrl();
	}

	@Override
	public String getSummary() {
		// Blank text also counts as missing, so a summary of "   " returns the fallback.
		if (summary == null || summary.trim().length() == 0) {
			return "No summary available";
		} else {
			return summary;
		}
	}

	@Override
	public String getHtml() {
		try {
			Map<String, Hit> mapData = new HashMap<String, Hit>();
			mapData.put("hit", this);
			// Uses the runtime subclass name, so class a.b.C loads template a/b/C.vm with this hit
			// bound as "hit". Any failure is logged and yields "".
			String templateName = getClass().getName();
			templateName = SbUtilities.replaceSubString(templateName, ".", "/")
					+ ".vm";
			String html = VelocityTemplateClassPathManager.getInstance()
					.processTemplate(templateName, mapData);
			return html;
		} catch (Exception e) {
			SbLogger.postMessage("Error getting html from template", "error",
					e);
			return "";
		}
	}

}
