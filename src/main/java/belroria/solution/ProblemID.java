package belroria.solution;

/** Which problem a solution solves: its book, the path of its files and its statement.
 */
public class ProblemID {

	private String book;
	private String solutionPath;
	private String statement;

	public ProblemID(String book, String solutionPath, String statement) {
		this.book = book;
		this.solutionPath = solutionPath;
		this.statement = statement;
	}

	public String getBook() {
		return book;
	}

	public String getSolutionPath() {
		return solutionPath;
	}

	public String getStatement() {
		return statement;
	}
}
