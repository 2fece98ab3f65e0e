/* Stand-in for the outside sb library's SbRecordSetRow: one row, its columns named without regard to case. */
package sb.client.data;

public class SbRecordSetRow {

	private String[] columns;
	private Object[] values;

	SbRecordSetRow(String[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	/** @param index the column's index, from 0 */
	public Object getColumnValue(int index) {
		return values[index];
	}

	public Object getColumnValue(String column) {
		for (int c = 0; c < columns.length; c++) {
			if (columns[c].equalsIgnoreCase(column)) {
				return values[c];
			}
		}
		throw new IllegalArgumentException("No column '" + column + "' in record set");
	}

	public String getString(String column) {
		Object value = getColumnValue(column);
		return value != null ? value.toString() : null;
	}
}
