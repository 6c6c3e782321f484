/*
 * Stand-in for the query framework's delete query; DeleteQueryImpl renders it as a MySQL DELETE
 * that PersistenceImpl runs on MariaDB through JDBC.
 */
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery {

	void setCriteria(Criteria criteria);

	void addSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();

	void setLimit(int limit);

	/**
	 * Renders the DELETE with the table qualified by the database and every value as a parameter.
	 */
	void appendTo(StringBuilder sql, List<Object> params, String database);
}
