// Stand-in for the platform's entity metadata, read from the database: entity x is table t_x, field y column fy,
// id column fid; a foreign key makes a reference field; a table t_xentry holds the entry billentry, linked by fid.
package kd.bos.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class MainEntityType {
	private final String name;
	private final String table;
	private final String idColumn;
	private final List<String> properties = new ArrayList<>();
	private final Map<String, String> refEntities = new HashMap<>();
	private MainEntityType entryType;

	MainEntityType(String name, String table, String idColumn) {
		this.name = name;
		this.table = table;
		this.idColumn = idColumn;
		try (ResultSet columns = DB.connection().getMetaData().getColumns(null, null, table.toUpperCase(), null);
			 ResultSet refs = DB.connection().getMetaData().getImportedKeys(null, null, table.toUpperCase())) {
			while (columns.next()) {
				String column = columns.getString("COLUMN_NAME").toLowerCase();
				if (!column.equals("fid") && !column.equals(idColumn)) {
					properties.add(column.substring(1));
				}
			}
			while (refs.next()) {
				refEntities.put(refs.getString("FKCOLUMN_NAME").toLowerCase().substring(1),
						refs.getString("PKTABLE_NAME").toLowerCase().substring(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		if ("fid".equals(idColumn)) {
			MainEntityType entry = new MainEntityType("billentry", table + "entry", "fentryid");
			entryType = entry.properties.isEmpty() ? null : entry;
		}
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	/** The fields other than id. */
	public List<String> getProperties() {
		return properties;
	}

	public String column(String property) {
		return "id".equals(property) ? idColumn : "f" + property;
	}

	public String getRefEntity(String property) {
		return refEntities.get(property);
	}

	public MainEntityType getEntryType() {
		return entryType;
	}
}
