/* Stand-in for the outside sb library's SbRecordSetIterator: walks the rows of a record set. */
package sb.client.data;

public class SbRecordSetIterator {

	private SbRecordSet rs;
	private int next;

	public SbRecordSetIterator(SbRecordSet rs) {
		this.rs = rs;
	}

	public boolean hasNext() {
		return next < rs.getTotalRowCount();
	}

	public SbRecordSetRow nextRow() {
		return rs.getRow(next++);
	}
}
