// Stand-in for the platform's form model: one record, loaded by id (new when not found).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel {
	private final String entity;
	private final Object pkValue;
	private DynamicObject dataEntity;

	public DataModel(String entity, Object pkValue) {
		this.entity = entity;
		this.pkValue = pkValue;
		refresh();
	}

	public void refresh() {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		DynamicObject[] loaded = BusinessDataServiceHelper.load(entity, "id," + String.join(",", type.getProperties()),
				new QFilter("id", "=", pkValue).toArray());
		dataEntity = loaded.length > 0 ? loaded[0] : new DynamicObject(type);
	}

	public Object getValue(String name) {
		return dataEntity.get(name);
	}

	/**
	 * Only stores the value in this stub; the platform's model also raises propertyChanged for the
	 * plug-ins.
	 */
	public void setValue(String name, Object value) {
		dataEntity.set(name, value);
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
