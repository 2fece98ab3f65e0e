package belroria.search;

/** What describes a document that is not a page of its own, such as an
 * activity linked from a page.
 */
public class PsudoDocumentInfo {

	private String title;
	private String subTitle;
	private String url;
	private String keywords;

	public PsudoDocumentInfo(String title, String subTitle, String url, String keywords) {
		this.title = title;
		this.subTitle = subTitle;
		this.url = url;
		this.keywords = keywords;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getUrl() {
		return url;
	}
}
