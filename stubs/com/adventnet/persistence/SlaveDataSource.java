/*
 * Stand-in for the persistence framework's read-replica data source: this server has one MariaDB,
 * so its connections are RelationalAPI's (the thread's transaction connection when there is one).
 */
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import com.adventnet.db.api.RelationalAPI;

public class SlaveDataSource {

	public SlaveDataSource() {
	}

	public SlaveDataSource(String dataSpace) {
	}

	public Connection getConnection() throws SQLException {
		return RelationalAPI.getInstance().getConnection();
	}
}
