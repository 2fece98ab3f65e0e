/*
 * Fetches one solution row by problem index, parses its SOLUTIONXML with the DOM parser and
 * assembles a Solution from it. The book title comes from the BOOKTITLE column, and the path,
 * label and guid come from attributes of the root element. The statement and compiler version come
 * from the first statement and inputter elements, and the steps from all step elements.
 * Connection, statement and result set are released in the finally block whatever the outcome.
 */
package belroria;

import belroria.solution.ProblemID;
import belroria.solution.Solution;
import belroria.solution.SolutionInputter;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Reads solutions from the SOLUTIONS table. The SOLUTIONXML of a row:
 * <pre>
 * &lt;solution guid="..." label="..." path="..."&gt;
 *   &lt;inputter compiler_version="..."/&gt;
 *   &lt;statement&gt;HTML&lt;/statement&gt;
 *   &lt;step type="question|step|hint|proofstep"&gt;HTML&lt;/step&gt; ...
 * &lt;/solution&gt;
 * </pre>
 */
public class SolutionManager {

	public static Solution getSolution(String problemIndex) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement("SELECT BOOKTITLE, SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
			ps.setString(1, problemIndex);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new BelroRiaException("Solution '" + problemIndex + "' not found");
			}
			// A null or malformed SOLUTIONXML makes this throw, and the error reaches the caller
			// wrapped as 'Error reading solution'.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(rs.getString("SOLUTIONXML")))).getDocumentElement();
			NodeList statement = root.getElementsByTagName("statement");
			NodeList inputter = root.getElementsByTagName("inputter");
			// getElementsByTagName searches the whole tree in document order, so step elements at
			// any depth are taken, in the order they appear.
			NodeList steps = root.getElementsByTagName("step");
			StepUnit[] stepUnits = new StepUnit[steps.getLength()];
			for (int i = 0; i < stepUnits.length; i++) {
				Element step = (Element) steps.item(i);
				stepUnits[i] = new StepUnit(step.getAttribute("type"), step.getTextContent());
			}
			// A missing statement or inputter element gives null here, while a missing attribute
			// gives an empty string, as getAttribute returns.
			ProblemID id = new ProblemID(rs.getString("BOOKTITLE"), root.getAttribute("path"),
					statement.getLength() > 0 ? statement.item(0).getTextContent() : null);
			return new Solution(id, root.getAttribute("label"), root.getAttribute("guid"), new SolutionInputter(
					inputter.getLength() > 0 ? ((Element) inputter.item(0)).getAttribute("compiler_version") : null),
					stepUnits);
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reading solution '" + problemIndex + "'");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
}
