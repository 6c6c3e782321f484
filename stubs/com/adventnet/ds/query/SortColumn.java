/*
 * Stand-in for the query framework's sort column: ORDER BY column ASC|DESC in the MySQL SQL that
 * RelationalAPI runs on MariaDB. A function column with an alias is sorted by its alias.
 */
package com.adventnet.ds.query;

import java.util.List;

public class SortColumn {

	private final Column column;

	private final boolean ascending;

	public SortColumn(Column column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public SortColumn(String tableAlias, String columnName, boolean ascending) {
		this(new Column(tableAlias, columnName), ascending);
	}

	public Column getColumn() {
		return column;
	}

	public void appendTo(StringBuilder sql, List<Object> params) {
		if (column.isFunction() && column.getColumnAlias() != null) {
			sql.append(Column.quote(column.getColumnAlias()));
		} else {
			column.appendTo(sql, params);
		}
		sql.append(ascending ? " ASC" : " DESC");
	}
}
