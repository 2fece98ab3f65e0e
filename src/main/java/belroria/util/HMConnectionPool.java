package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.sql.Connection;

/** Hands out JDBC connections to the Belroria database; callers close them
 * with SqlUtilities.releaseResources.
 */
public class HMConnectionPool {

	public static Connection getConnection() throws BelroRiaException {
		try {
			return BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error getting database connection");
		}
	}
}
