// Stand-in for the platform's TX: plain handles; every statement commits on its own.
package kd.bos.db.tx;

public class TX {
	public static TXHandle requiresNew() {
		return new TXHandle();
	}

	public static TXHandle required() {
		return new TXHandle();
	}
}
