/*
 * Stand-in for the query framework's update query; UpdateQueryImpl renders it as a MySQL UPDATE
 * that PersistenceImpl runs on MariaDB through JDBC.
 */
package com.adventnet.ds.query;

import java.util.List;

public interface UpdateQuery {

	void setUpdateColumn(String columnName, Object value);

	void setCriteria(Criteria criteria);

	/**
	 * Renders the UPDATE with the table qualified by the database and every value as a parameter.
	 */
	void appendTo(StringBuilder sql, List<Object> params, String database);
}
