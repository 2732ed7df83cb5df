// Stand-in for the platform's conversion (BOTP) service: one new target bill (status A) a source bill, one target
// entry a selected source entry, fields of the same name copied, each entry linked to its source (srcbillid,
// srcbillentryid). The rule id is passed, not interpreted. Fails when a source bill or entry is not there.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public class ConvertServiceHelper {

	public static ConvertOperationResult push(PushArgs args) {
		MainEntityType sourceType = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
		MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
		Map<Object, DynamicObject> targets = new LinkedHashMap<>();
		for (ListSelectedRow row : args.getSelectedRows()) {
			List<Map<String, Object>> head = DB.query("select * from " + sourceType.getTable() + " where fid = ?",
					row.getPrimaryKeyValue());
			List<Map<String, Object>> entry = DB.query("select * from " + sourceType.getEntryType().getTable()
					+ " where fid = ? and fentryid = ?", row.getPrimaryKeyValue(), row.getEntryPrimaryKeyValue());
			if (head.isEmpty() || entry.isEmpty()) {
				return new ConvertOperationResult(false, "源单" + row.getPrimaryKeyValue() + "或其分录"
						+ row.getEntryPrimaryKeyValue() + "不存在。", null);
			}
			DynamicObject target = targets.computeIfAbsent(row.getPrimaryKeyValue(), id -> {
				DynamicObject bill = copy(head.get(0), new DynamicObject(targetType));
				bill.set("billstatus", "A");
				return bill;
			});
			DynamicObject targetEntry = copy(entry.get(0), new DynamicObject(targetType.getEntryType()));
			targetEntry.set("srcbillid", row.getPrimaryKeyValue());
			targetEntry.set("srcbillentryid", row.getEntryPrimaryKeyValue());
			target.getDynamicObjectCollection("billentry").add(targetEntry);
		}
		return new ConvertOperationResult(true, null, new ArrayList<>(targets.values()));
	}

	private static DynamicObject copy(Map<String, Object> source, DynamicObject target) {
		for (String property : target.getDataEntityType().getProperties()) {
			if (source.containsKey("f" + property)) {
				target.set(property, source.get("f" + property));
			}
		}
		return target;
	}
}
