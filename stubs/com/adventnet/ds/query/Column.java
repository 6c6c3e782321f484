/*
 * Stand-in for the query framework's column: a table column, "*", or a function over columns
 * (COUNT, SUM, AVG, DISTINCT, any named SQL function). It renders itself as MySQL SQL; the SQL is
 * run on MariaDB through JDBC by RelationalAPI and PersistenceImpl.
 */
package com.adventnet.ds.query;

import java.sql.Types;
import java.util.List;

public class Column {

	/**
	 * No type asked for: the value comes back as the JDBC driver gives it.
	 */
	public static final int NO_TYPE = Integer.MIN_VALUE;

	private final String tableAlias;

	private final String columnName;

	private String columnAlias;

	private int type = NO_TYPE;

	/**
	 * Function name (COUNT, SUM, AVG, DISTINCT or a name given to createFunction), null for a plain column.
	 */
	final String function;

	/**
	 * Arguments of the function: columns are rendered, other values are bound as parameters.
	 */
	final Object[] arguments;

	public Column(String tableAlias, String columnName) {
		this(tableAlias, columnName, null, null);
	}

	Column(String tableAlias, String columnName, String function, Object[] arguments) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
		this.function = function;
		this.arguments = arguments;
	}

	public static Column getColumn(String tableAlias, String columnName) {
		return new Column(tableAlias, columnName);
	}

	public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
		Column column = new Column(tableAlias, columnName);
		column.setColumnAlias(columnAlias);
		return column;
	}

	public static Function createFunction(String functionName, Object... arguments) {
		return new Function(functionName, arguments);
	}

	public Column count() {
		return new Column(tableAlias, null, "COUNT", new Object[]{this});
	}

	public Column summation() {
		return new Column(tableAlias, null, "SUM", new Object[]{this});
	}

	public Column average() {
		return new Column(tableAlias, null, "AVG", new Object[]{this});
	}

	public Column distinct() {
		return new Column(tableAlias, null, "DISTINCT", new Object[]{this});
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The java.sql.Types code the value is returned as: the one set, INTEGER for a count, else NO_TYPE
	 * (for SUM, MIN, MAX and DISTINCT the caller takes the type of the column underneath, see getBaseColumn).
	 */
	public int getType() {
		if (type == NO_TYPE && "COUNT".equals(function)) {
			return Types.INTEGER;
		}
		return type;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isFunction() {
		return function != null;
	}

	/**
	 * For SUM, MIN, MAX and DISTINCT over one column (or over a DISTINCT), that column; else null.
	 */
	public Column getBaseColumn() {
		if (function == null || "COUNT".equals(function) || "AVG".equals(function) || arguments == null || arguments.length != 1 || !(arguments[0] instanceof Column)) {
			return null;
		}
		Column inner = (Column) arguments[0];
		if (inner.function == null) {
			return inner.columnName == null || "*".equals(inner.columnName) ? null : inner;
		}
		return inner.getBaseColumn();
	}

	/**
	 * The name a result column is read by: the alias, else the column name.
	 */
	public String getLabel() {
		return columnAlias != null ? columnAlias : columnName;
	}

	/**
	 * Renders the column (without its alias): `T`.`C`, *, or FUNC(args).
	 */
	public void appendTo(StringBuilder sql, List<Object> params) {
		if (function == null) {
			if ("*".equals(columnName)) {
				sql.append(tableAlias == null ? "*" : quote(tableAlias) + ".*");
			} else {
				if (tableAlias != null) {
					sql.append(quote(tableAlias)).append('.');
				}
				sql.append(quote(columnName));
			}
			return;
		}
		if ("DISTINCT".equals(function)) {
			sql.append("DISTINCT ");
			appendArgument(sql, params, arguments[0]);
			return;
		}
		sql.append(function).append('(');
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			appendArgument(sql, params, arguments[i]);
		}
		sql.append(')');
	}

	private static void appendArgument(StringBuilder sql, List<Object> params, Object argument) {
		if (argument instanceof Column) {
			Column column = (Column) argument;
			if (column.function == null && "*".equals(column.columnName)) {
				sql.append('*');
			} else {
				column.appendTo(sql, params);
			}
		} else {
			sql.append('?');
			params.add(argument);
		}
	}

	/**
	 * Renders the column as a select item, with its alias.
	 */
	public void appendSelectItem(StringBuilder sql, List<Object> params) {
		appendTo(sql, params);
		if (columnAlias != null) {
			sql.append(" AS ").append(quote(columnAlias));
		}
	}

	public static String quote(String identifier) {
		return '`' + identifier.replace("`", "``") + '`';
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		appendSelectItem(sql, new java.util.ArrayList<>());
		return sql.toString();
	}
}
