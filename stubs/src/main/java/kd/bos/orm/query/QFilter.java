// Stand-in for the platform's QFilter: one condition on a field, "=" or "in", written as a parameterised term.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter[] toArray() {
		return new QFilter[] {this};
	}

	public String getProperty() {
		return property;
	}

	/** The term after the column, its values added to params. */
	public String toSql(List<Object> params) {
		// Every operator but "in" becomes "=" here, unlike the platform's QFilter.
		if (!"in".equals(cp)) {
			params.add(value);
			return " = ?";
		}
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
		params.addAll(values);
		return values.isEmpty() ? " in (null)" : " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
	}
}
