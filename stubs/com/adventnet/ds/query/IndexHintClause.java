/*
 * Stand-in for the query framework's index hint: FORCE INDEX (names) after the table in the MySQL
 * SQL that RelationalAPI runs on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.List;

public class IndexHintClause {

	public enum IndexHint {
		FORCE
	}

	private final IndexHint hint;

	private final List<String> indexNames;

	public IndexHintClause(IndexHint hint, List<String> indexNames) {
		this.hint = hint;
		this.indexNames = indexNames;
	}

	public void appendTo(StringBuilder sql) {
		sql.append(' ').append(hint.name()).append(" INDEX (");
		for (int i = 0; i < indexNames.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(Column.quote(indexNames.get(i)));
		}
		sql.append(')');
	}
}
