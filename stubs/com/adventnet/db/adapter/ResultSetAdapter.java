/*
 * Stand-in for the persistence framework's result-set wrapper: holds the JDBC ResultSet of a query
 * run on MariaDB (mariadb-java-client does the work); DataSet reads it.
 */
package com.adventnet.db.adapter;

import java.sql.ResultSet;

public class ResultSetAdapter {

	private final ResultSet resultSet;

	public ResultSetAdapter(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}
}
