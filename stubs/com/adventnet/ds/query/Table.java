/*
 * Stand-in for the query framework's table reference; the queries render it as `database`.`Table`
 * in the MySQL SQL run on MariaDB.
 */
package com.adventnet.ds.query;

public class Table {

	private final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public String toString() {
		return tableName;
	}
}
