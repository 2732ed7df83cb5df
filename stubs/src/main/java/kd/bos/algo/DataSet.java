// Stand-in for the platform's DataSet: the rows of a query, read once.
package kd.bos.algo;

import java.util.Iterator;

public class DataSet {
	private final Iterator<Row> rows;

	public DataSet(Iterator<Row> rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public Row next() {
		return rows.next();
	}

	/**
	 * Does nothing here; the platform's close releases the query's resources.
	 */
	public void close() {
	}
}
