/*
 * Stand-in for the query framework's insert query (the rows name their table): the rows go in with
 * one MySQL INSERT each (INSERT IGNORE, or ... ON DUPLICATE KEY UPDATE for the other columns, by
 * the condition), run by PersistenceImpl on MariaDB with every value bound as a parameter.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.adventnet.persistence.Row;

public class InsertQueryImpl {

	public enum Condition {
		ON_DUPLICATE_PK_IGNORE, ON_DUPLICATE_PK_UPDATE
	}

	private final Condition condition;

	private final List<Row> rows = new ArrayList<>();

	public InsertQueryImpl(String tableName, int rowCount) {
		this(tableName, rowCount, null);
	}

	public InsertQueryImpl(String tableName, int rowCount, Condition condition) {
		this.condition = condition;
	}

	public void addRow(Row row) {
		rows.add(row);
	}

	public void addRows(Row[] newRows) {
		rows.addAll(Arrays.asList(newRows));
	}

	public Condition getCondition() {
		return condition;
	}

	public List<Row> getRows() {
		return rows;
	}
}
