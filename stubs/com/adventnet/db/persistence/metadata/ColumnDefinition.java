/*
 * Stand-in for the data dictionary's column definition, read from MariaDB's information_schema.COLUMNS.
 * Data types are named as the dictionary names them: BIGINT, INTEGER, TINYINT, BOOLEAN, CHAR (any
 * string), BLOB, DOUBLE, FLOAT, DECIMAL, DATE, TIME, DATETIME, TIMESTAMP, and SERIAL for an
 * auto-increment column.
 */
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

	private final String columnName;

	private final String dataType;

	private final int sqlType;

	private final boolean nullable;

	private final Object defaultValue;

	private final boolean autoIncrement;

	/**
	 * "sequence", "uuid", or null: how a value is generated for the column when a row is added.
	 */
	private final String generation;

	private final UniqueValueGeneration uniqueValueGeneration;

	public ColumnDefinition(String tableName, String columnName, String dataType, int sqlType, boolean nullable, Object defaultValue, boolean autoIncrement, String generation) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.sqlType = sqlType;
		// MariaDB fills an auto-increment column that is given NULL, so a row may leave it out.
		this.nullable = nullable || autoIncrement;
		this.defaultValue = defaultValue;
		this.autoIncrement = autoIncrement;
		this.generation = generation;
		this.uniqueValueGeneration = autoIncrement || generation != null ? new UniqueValueGeneration(tableName + '.' + columnName) : null;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public int getSQLType() {
		return sqlType;
	}

	public boolean isNullable() {
		return nullable;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object defaultValue() {
		return defaultValue;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public String getGeneration() {
		return generation;
	}

	public UniqueValueGeneration getUniqueValueGeneration() {
		return uniqueValueGeneration;
	}
}
