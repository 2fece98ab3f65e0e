package belroria;

/** A textbook of the BOOKINFO table.
 */
public class BookInfo {

	private String title;

	public BookInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
