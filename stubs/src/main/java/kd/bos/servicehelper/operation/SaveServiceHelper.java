// Stand-in for the platform's SaveServiceHelper: inserts or updates the fields a record holds, and replaces its
// billentry rows; a new record (id 0) gets its id from the sequence kd_id.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;

public class SaveServiceHelper {

	public static Object[] save(DynamicObject[] objects) {
		for (DynamicObject object : objects) {
			save(object.getDataEntityType(), object, null);
		}
		return objects;
	}

	private static void save(MainEntityType type, DynamicObject object, Object parentId) {
		if (object.getLong("id") == 0L) {
			object.set("id", DB.query("values next value for kd_id").get(0).values().iterator().next());
		}
		List<String> columns = new ArrayList<>(List.of(type.column("id")));
		List<Object> values = new ArrayList<>(List.of(object.getPkValue()));
		if (parentId != null) {
			columns.add("fid");
			values.add(parentId);
		}
		for (String property : type.getProperties()) {
			if (object.containsProperty(property)) {
				Object value = object.get(property);
				columns.add(type.column(property));
				values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
		}
		DB.execute("merge into " + type.getTable() + " (" + String.join(", ", columns) + ") key (" + columns.get(0)
				+ ") values (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.toArray());
		MainEntityType entryType = type.getEntryType();
		if (entryType != null && object.containsProperty("billentry")) {
			DB.execute("delete from " + entryType.getTable() + " where fid = ?", object.getPkValue());
			for (DynamicObject entry : object.getDynamicObjectCollection("billentry")) {
				save(entryType, entry, object.getPkValue());
			}
		}
	}
}
