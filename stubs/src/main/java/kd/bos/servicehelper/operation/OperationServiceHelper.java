// Stand-in for the platform's OperationServiceHelper: save; submit and audit set billstatus B and C and save.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

	public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
		try {
			for (DynamicObject object : objects) {
				if ("submit".equals(operation) || "audit".equals(operation)) {
					object.set("billstatus", "submit".equals(operation) ? "B" : "C");
				}
			}
			SaveServiceHelper.save(objects);
			return new OperationResult(true, null);
		} catch (RuntimeException e) {
			return new OperationResult(false, e.getMessage());
		}
	}
}
