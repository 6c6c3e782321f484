/*
 * Stand-in for the query framework's group-by column: the column in a MySQL GROUP BY clause (grouped
 * as the column's collation compares, whatever the case flag).
 */
package com.adventnet.ds.query;

public class GroupByColumn {

	private final Column column;

	public GroupByColumn(Column column, boolean caseSensitive) {
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}
}
