// Stand-in for the platform's DynamicObject: a record of one entity, its values by field name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {
	private final MainEntityType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(MainEntityType type) {
		this.type = type;
		values.put("id", 0L);
	}

	public MainEntityType getDataEntityType() {
		return type;
	}

	/**
	 * This checks only the fields set so far, unlike the platform's DynamicObject, which checks
	 * the properties its entity type declares. Here a declared field that was never set gives
	 * false.
	 */
	public boolean containsProperty(String name) {
		return values.containsKey(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String name) {
		Object value = values.get(name);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = values.get(name);
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) values.get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
