/*
 * Stand-in for the query framework's data set: a cursor over the JDBC ResultSet of a query run on
 * MariaDB. Values come back as the driver gives them, except: BLOBs as a ByteArrayInputStream, and a
 * function column (count, sum, ...) as the Java type of its SQL type (a count as Integer).
 */
package com.adventnet.ds.query;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import com.adventnet.db.adapter.ResultSetAdapter;

public class DataSet {

	private final ResultSet resultSet;

	private final Statement statement;

	/**
	 * Upper-case label of a result column to the java.sql.Types code its value is returned as.
	 */
	private final Map<String, Integer> labelTypes;

	public DataSet(ResultSetAdapter resultSetAdapter, Statement statement) {
		this(resultSetAdapter.getResultSet(), statement, Collections.<String, Integer>emptyMap());
	}

	public DataSet(ResultSet resultSet, Statement statement, Map<String, Integer> labelTypes) {
		this.resultSet = resultSet;
		this.statement = statement;
		this.labelTypes = labelTypes;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public Object getValue(String columnLabel) throws SQLException {
		Object value = toValue(resultSet.getObject(columnLabel));
		Integer type = labelTypes.get(columnLabel.toUpperCase(Locale.ROOT));
		return type == null ? value : convert(value, type);
	}

	public String getString(String columnLabel) throws SQLException {
		Object value = getValue(columnLabel);
		return value == null ? null : value.toString();
	}

	public int getInt(String columnLabel) throws SQLException {
		Object value = getValue(columnLabel);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	public long getLong(String columnLabel) throws SQLException {
		Object value = getValue(columnLabel);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	public int getColumnCount() throws SQLException {
		return resultSet.getMetaData().getColumnCount();
	}

	public String getColumnName(int columnIndex) throws SQLException {
		return resultSet.getMetaData().getColumnLabel(columnIndex);
	}

	public void close() throws SQLException {
		try {
			resultSet.close();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * A JDBC value as the persistence layer hands it out: BLOBs become a ByteArrayInputStream.
	 */
	public static Object toValue(Object value) throws SQLException {
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return new ByteArrayInputStream(blob.getBytes(1, (int) blob.length()));
		}
		if (value instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) value);
		}
		return value;
	}

	/**
	 * A number as the Java type of the SQL type (INTEGER gives Integer, BIGINT Long, ...).
	 */
	private static Object convert(Object value, int sqlType) {
		if (!(value instanceof Number)) {
			return value;
		}
		Number number = (Number) value;
		switch (sqlType) {
			case Types.INTEGER:
			case Types.TINYINT:
			case Types.SMALLINT:
				return number.intValue();
			case Types.BIGINT:
				return number.longValue();
			case Types.DOUBLE:
				return number.doubleValue();
			case Types.FLOAT:
			case Types.REAL:
				return number.floatValue();
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(number.toString());
			case Types.BOOLEAN:
			case Types.BIT:
				return number.intValue() != 0;
			default:
				return value;
		}
	}
}
