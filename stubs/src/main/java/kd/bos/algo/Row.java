// Stand-in for the platform's Row: one row of a DataSet, by column name in lower case.
package kd.bos.algo;

import java.util.Map;

public class Row {
	private final Map<String, Object> values;

	public Row(Map<String, Object> values) {
		this.values = values;
	}

	public Long getLong(String name) {
		Object value = values.get(name.toLowerCase());
		return value == null ? null : ((Number) value).longValue();
	}
}
