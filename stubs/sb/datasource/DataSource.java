/* Stand-in for the outside sb library's DataSource (no registry serves it): JDBC connections to the
 * database that the settings name. */
package sb.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DataSource {

	private String url;
	private String user;
	private String password;

	public DataSource(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	public SbDBConnection getSbDBConnection() {
		return new SbDBConnection(this);
	}
}
