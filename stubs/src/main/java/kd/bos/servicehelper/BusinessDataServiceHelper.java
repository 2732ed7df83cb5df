// Stand-in for the platform's BusinessDataServiceHelper: records with references as nested records.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		List<Map<String, Object>> rows = QueryServiceHelper.select(type, fields, filters, null, -1);
		DynamicObject[] objects = new DynamicObject[rows.size()];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = new DynamicObject(type);
			for (Map.Entry<String, Object> value : rows.get(i).entrySet()) {
				String[] path = value.getKey().split("\\.");
				String refEntity = type.getRefEntity(path[0]);
				if (refEntity == null) {
					objects[i].set(path[0], value.getValue());
					continue;
				}
				DynamicObject ref = objects[i].getDynamicObject(path[0]);
				if (ref == null) {
					ref = new DynamicObject(EntityMetadataCache.getDataEntityType(refEntity));
					objects[i].set(path[0], ref);
				}
				ref.set(path.length > 1 ? path[1] : "id", value.getValue());
			}
		}
		return objects;
	}
}
