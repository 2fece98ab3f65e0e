/* Stand-in for the outside sb library's SbRecordSet (no registry serves it): the rows of a query. */
package sb.client.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SbRecordSet {

	private List<SbRecordSetRow> rows = new ArrayList<SbRecordSetRow>();

	public SbRecordSet(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		String[] columns = new String[md.getColumnCount()];
		for (int c = 0; c < columns.length; c++) {
			columns[c] = md.getColumnLabel(c + 1);
		}
		while (rs.next()) {
			Object[] values = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				values[c] = rs.getObject(c + 1);
			}
			rows.add(new SbRecordSetRow(columns, values));
		}
	}

	public int getTotalRowCount() {
		return rows.size();
	}

	public SbRecordSetRow getRow(int row) {
		return rows.get(row);
	}

	public Object getColumnValue(int row, String column) {
		return getRow(row).getColumnValue(column);
	}
}
