/*
 * Stand-in for the query framework's group-by clause: GROUP BY the columns (Column or GroupByColumn)
 * HAVING the criteria, in the MySQL SQL that RelationalAPI runs on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

	private final List<Object> columns;

	private final Criteria havingCriteria;

	public GroupByClause(List columns) {
		this(columns, null);
	}

	public GroupByClause(List columns, Criteria havingCriteria) {
		this.columns = new ArrayList<Object>(columns);
		this.havingCriteria = havingCriteria;
	}

	public void appendTo(StringBuilder sql, List<Object> params) {
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ");
			Object item = columns.get(i);
			(item instanceof GroupByColumn ? ((GroupByColumn) item).getColumn() : (Column) item).appendTo(sql, params);
		}
	}

	public Criteria getHavingCriteria() {
		return havingCriteria;
	}
}
