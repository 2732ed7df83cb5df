// Stand-in for the platform's OperateOption: no options are read.
package kd.bos.dataentity;

public class OperateOption {
	public static OperateOption create() {
		return new OperateOption();
	}
}
