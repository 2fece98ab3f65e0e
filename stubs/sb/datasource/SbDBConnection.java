/* Stand-in for the outside sb library's database connection: runs a query into an SbRecordSet. */
package sb.datasource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.util.SbException;

public class SbDBConnection {

	private DataSource source;

	SbDBConnection(DataSource source) {
		this.source = source;
	}

	/** Reads the rows of the query into memory. */
	public SbRecordSet createRecordSet(String name, String sql) throws SbException {
		try (Connection conn = source.getConnection(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return new SbRecordSet(rs);
		} catch (Exception e) {
			throw new SbException(e, "Error reading record set '" + name + "': " + sql);
		}
	}
}
