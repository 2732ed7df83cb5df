// Stand-in for the platform's ConvertOperationResult: success, message and the (unsaved) target bills.
package kd.bos.entity.botp.runtime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertOperationResult {
	private final boolean success;
	private final String message;
	private final List<DynamicObject> targetBills;

	public ConvertOperationResult(boolean success, String message, List<DynamicObject> targetBills) {
		this.success = success;
		this.message = message;
		this.targetBills = targetBills;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public List<DynamicObject> getTargetBills() {
		return targetBills;
	}
}
