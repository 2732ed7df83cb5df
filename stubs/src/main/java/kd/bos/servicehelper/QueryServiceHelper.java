// Stand-in for the platform's QueryServiceHelper: flat rows; a field a.b is read through the reference a and
// keeps that name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters, null, -1);
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> values : select(type, fields, filters, orderBy, top)) {
			DynamicObject row = new DynamicObject(type);
			values.forEach(row::set);
			rows.add(row);
		}
		return rows;
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static List<Map<String, Object>> select(MainEntityType type, String fields, QFilter[] filters, String orderBy, int top) {
		StringBuilder sql = new StringBuilder("select ");
		StringBuilder joins = new StringBuilder();
		Set<String> joined = new HashSet<>();
		String separator = "";
		for (String field : fields.split(",")) {
			field = field.trim();
			String[] path = field.split("\\.");
			String column = "a." + type.column(path[0]);
			if (path.length > 1) {
				MainEntityType refType = EntityMetadataCache.getDataEntityType(type.getRefEntity(path[0]));
				if (joined.add(path[0])) {
					joins.append(" left join ").append(refType.getTable()).append(" r_").append(path[0])
							.append(" on r_").append(path[0]).append(".fid = ").append(column);
				}
				column = "r_" + path[0] + "." + refType.column(path[1]);
			}
			sql.append(separator).append(column).append(" as \"").append(field).append('"');
			separator = ", ";
		}
		sql.append(" from ").append(type.getTable()).append(" a").append(joins);
		List<Object> params = new ArrayList<>();
		separator = " where ";
		for (QFilter filter : filters) {
			// A dotted filter field such as a.b is not joined here, unlike the platform, which
			// reads it through the reference.
			sql.append(separator).append("a.").append(type.column(filter.getProperty())).append(filter.toSql(params));
			separator = " and ";
		}
		if (orderBy != null) {
			sql.append(" order by a.").append(type.column(orderBy));
		}
		if (top >= 0) {
			sql.append(" limit ").append(top);
		}
		return DB.query(sql.toString(), params.toArray());
	}
}
