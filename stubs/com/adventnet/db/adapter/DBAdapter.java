/*
 * Stand-in for the persistence framework's database adapter: the database is MariaDB, spoken to in
 * the MySQL dialect ("mysql"); queries run through mariadb-java-client.
 */
package com.adventnet.db.adapter;

import java.sql.SQLException;
import java.sql.Statement;

public class DBAdapter {

	private final SQLGenerator sqlGenerator = new SQLGenerator();

	public String getDBType() {
		return "mysql";
	}

	public ResultSetAdapter executeQuery(Statement statement, String sql) throws SQLException {
		return new ResultSetAdapter(statement.executeQuery(sql));
	}

	public SQLGenerator getSQLGenerator() {
		return sqlGenerator;
	}
}
