/*
 * Stand-in for the query framework's select query; SelectQueryImpl renders it as a MySQL SELECT
 * that RelationalAPI and PersistenceImpl run on MariaDB through JDBC.
 */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void addJoin(Join join);

	void addSortColumn(SortColumn sortColumn);

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void setRange(Range range);

	void setGroupByClause(GroupByClause groupByClause);

	List<SortColumn> getSortColumns();

	List<Column> getSelectColumns();

	List<Join> getJoins();

	String getBaseTableName();

	/**
	 * Renders the SELECT with every table qualified by the database and every value as a parameter.
	 */
	void appendTo(StringBuilder sql, List<Object> params, String database);
}
