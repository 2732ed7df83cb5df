// Stand-in for the platform's TXHandle: a plain handle.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
	/**
	 * Does nothing here, since every statement has already committed; the platform's handle rolls
	 * the transaction back on close.
	 */
	public void markRollback() {
	}

	@Override
	public void close() {
	}
}
