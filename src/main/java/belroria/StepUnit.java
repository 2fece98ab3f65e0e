package belroria;

/** One unit of a worked solution: a question, step, hint or proof step, as HTML.
 */
public class StepUnit {

	private String type;
	private String html;

	public StepUnit(String type, String html) {
		this.type = type;
		this.html = html;
	}

	public String getType() {
		return type;
	}

	public String getHTML() {
		return html;
	}
}
