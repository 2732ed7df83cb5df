// Stand-in for the platform's ListSelectedRow: a selected bill, and the entry when one is selected.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
	private final Object primaryKeyValue;
	private final Object entryPrimaryKeyValue;

	public ListSelectedRow(Object primaryKeyValue, Object entryPrimaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}
}
