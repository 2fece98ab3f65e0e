package belroria.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.logger.SbLogger;

public class SqlUtilities {

	/** Close what is given; any of them may be null. */
	public static void releaseResources(ResultSet rs, Statement stmt, Connection conn) {
		// Closed in reverse order of creation: the result set, then its statement, then the
		// connection.
		release(rs);
		release(stmt);
		release(conn);
	}

	/** Close one of them, so that an error closing it leaves the others to be closed. */
	private static void release(AutoCloseable resource) {
		try {
			if (resource != null)
				resource.close();
		} catch (Exception e) {
			// Logged and swallowed, so callers never see an error from closing.
			SbLogger.postMessage("Error releasing database resources", "error", e);
		}
	}
}
