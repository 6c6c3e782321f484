/*
 * Stand-in for the query framework's delete query: DELETE FROM `db`.`T` WHERE criteria ORDER BY ..
 * LIMIT ?, in MySQL with every value bound as a parameter; PersistenceImpl runs it on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

	private final String tableName;

	private final List<SortColumn> sortColumns = new ArrayList<>();

	private Criteria criteria;

	private int limit = -1;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public DeleteQueryImpl(Table table) {
		this(table.getTableName());
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	@Override
	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	@Override
	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public void appendTo(StringBuilder sql, List<Object> params, String database) {
		sql.append("DELETE FROM ").append(Column.quote(database)).append('.').append(Column.quote(tableName));
		if (criteria != null && !criteria.isEmpty()) {
			sql.append(" WHERE ");
			criteria.appendTo(sql, params);
		}
		for (int i = 0; i < sortColumns.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ");
			sortColumns.get(i).appendTo(sql, params);
		}
		if (limit >= 0) {
			sql.append(" LIMIT ?");
			params.add(limit);
		}
	}
}
