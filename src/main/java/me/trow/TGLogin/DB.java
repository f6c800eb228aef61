/*
 * Opens one JDBC connection, to a SQLite file or a MySQL server, and runs update statements on it.
 * Any SQLException is printed with the [TGLogin] prefix, and a failed connection stays null, so
 * update then does nothing.
 */
package me.trow.TGLogin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DB {

	private Connection connection;

	private DB(String url, String user, String pass) {
		try {
			connection = DriverManager.getConnection(url, user, pass);
		} catch(SQLException e) {
			System.out.println("[TGLogin] " + e.getMessage());
		}
	}

	public static DB load(File file) {
		// The SQLite driver creates the database file but not the folders above it.
		file.getParentFile().mkdirs();
		return new DB("jdbc:sqlite:" + file.getPath(), null, null);
	}

	public static DB load(String host, String database, String user, String pass) {
		return new DB("jdbc:mysql://" + host + "/" + database, user, pass);
	}

	public Connection getConnection() {
		return connection;
	}

	public void update(String sql) {
		if(connection == null) return;
		try {
			connection.createStatement().executeUpdate(sql);
		} catch(SQLException e) {
			System.out.println("[TGLogin] " + e.getMessage());
		}
	}
}
