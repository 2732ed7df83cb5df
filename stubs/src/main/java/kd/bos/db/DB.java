// Stand-in for the platform's DB: one embedded H2 database (system property kd.db.url, default in memory), made
// on first use from the app's schema (msbd.sql) and the stand-in's own (platform.sql).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
	private static Connection connection;

	public static synchronized Connection connection() {
		try {
			if (connection == null) {
				connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:msbd;DB_CLOSE_DELAY=-1"));
				try (Statement statement = connection.createStatement()) {
					statement.execute("runscript from 'classpath:/msbd.sql'");
					statement.execute("runscript from 'classpath:/platform.sql'");
					// A run of the start ends as soon as its work is done: each commit is written at once.
					statement.execute("set write_delay 0");
				}
			}
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows keyed by their column labels in lower case. */
	public static List<Map<String, Object>> query(String sql, Object... params) {
		try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (resultSet.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int execute(String sql, Object... params) {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement statement = connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * algoKey and route are ignored here, one database serving all, unlike the platform, which
	 * picks the database by route.
	 */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return new DataSet(query(sql).stream().map(Row::new).iterator());
	}

	public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
		params.forEach(values -> execute(sql, values));
	}
}
