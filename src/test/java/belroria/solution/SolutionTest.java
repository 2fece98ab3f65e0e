/*
 * Checks solution handling against the test database: SolutionWalker filling SOLUTION_INFO, the
 * solution index writer and the connections it leaves open, and the errors for an unknown problem
 * or book.
 */
package belroria.solution;

import belroria.BelroRiaException;
import belroria.BookInfoManager;
import belroria.SolutionManager;
import belroria.TestEnvironment;
import belroria.search.HMIndexWriterFactory;

import java.util.List;

import junit.framework.TestCase;

import org.apache.lucene.document.Document;

public class SolutionTest extends TestCase {

	public void testWalkerSummarizesActiveSolutionsOfTestBooks() throws Exception {
		// Building the walker does the work; the query picks the books, every non-empty textcode
		// of HA_TEST_DEF.
		new SolutionWalker("select distinct textcode as BOOKTITLE from HA_TEST_DEF where textcode > '' order by textcode");
		assertEquals("[alg1_1_1, alg1_1_2, alg1_1_3]", TestEnvironment.query(
				"select problemindex from SOLUTION_INFO order by problemindex").toString());
		// Compiler version, then the counts of steps, hints, questions and proofs, joined by
		// spaces.
		assertEquals("[2.0 2 1 1 1]", TestEnvironment.query("select concat_ws(' ', compiler_version, step_count, "
				+ "hint_count, question_count, proof_count) from SOLUTION_INFO where problemindex = 'alg1_1_1'").toString());
		// Exactly one row whose stored XML length matches its solution's XML and whose statement
		// begins with the Solve paragraph.
		assertEquals("[1]", TestEnvironment.query("select count(*) from SOLUTION_INFO i, SOLUTIONS s where i.problemindex = "
				+ "s.problemindex and i.xml_length = length(s.solutionxml) and i.problem_statement like '<p>Solve%'").toString());
	}

	public void testSolutionIndexTakesStatedSolutionsWithThreeSteps() throws Exception {
		int connections = TestEnvironment.openConnections();
		HMIndexWriterFactory.getHMIndexWriter("solution").writeIndex();
		// After waiting for closing connections, no more may be open than before the write.
		assertTrue(TestEnvironment.openConnections(connections) <= connections);
		// The writer is named solution but writes the directory solutions.
		List<Document> solutions = TestEnvironment.documents("solutions");
		assertEquals(1, solutions.size());
		Document doc = solutions.get(0);
		assertEquals("g111", doc.get("name"));
		assertEquals("Problem 1.1", doc.get("title"));
		assertEquals("Algebra 1", doc.get("book_title"));
		// The relative image gets the solution's folder in front; the absolute image path and the
		// link with a scheme are left as they are.
		assertEquals("<p>Solve <img src=\"/solutions/alg1/ch1/g111/eq1.gif\"/> with <img src=\"/img/abs.gif\"/> and "
				+ "<a href=\"http://mathsite.example/x\">x</a></p>", doc.get("summary"));
	}

	/**
	 * Both unknown names must appear in their error messages.
	 */
	public void testUnknownProblemAndBookAreNamed() throws Exception {
		try {
			SolutionManager.getSolution("nosuch_1");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("nosuch_1"));
		}
		try {
			BookInfoManager.getInstance().getBookInfo("nobook");
			fail();
		} catch (BelroRiaException e) {
			assertTrue(e.getMessage().contains("nobook"));
		}
	}
}
