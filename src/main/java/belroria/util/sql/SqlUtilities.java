package belroria.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.logger.SbLogger;

public class SqlUtilities {

	/** Close what is given; any of them may be null. */
	public static void releaseResources(ResultSet rs, Statement stmt, Connection conn) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			SbLogger.postMessage("Error releasing database resources", "error", e);
		}
	}
}
