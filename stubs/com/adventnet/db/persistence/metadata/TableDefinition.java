/*
 * Stand-in for the data dictionary's table definition: columns, primary key and foreign keys of a
 * MariaDB table, read from information_schema by MetaDataUtil.
 */
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableDefinition {

	private final String tableName;

	private final Map<String, ColumnDefinition> columns = new LinkedHashMap<>();

	private final PrimaryKeyDefinition primaryKey;

	private final List<ForeignKeyDefinition> foreignKeys;

	public TableDefinition(String tableName, List<ColumnDefinition> columnDefinitions, List<String> primaryKeyColumns, List<ForeignKeyDefinition> foreignKeys) {
		this.tableName = tableName;
		for (ColumnDefinition column : columnDefinitions) {
			columns.put(column.getColumnName(), column);
		}
		this.primaryKey = new PrimaryKeyDefinition(primaryKeyColumns);
		this.foreignKeys = foreignKeys;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The column names in table order, in a new list each time.
	 */
	public List<String> getColumnNames() {
		return new ArrayList<>(columns.keySet());
	}

	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		ColumnDefinition column = columns.get(columnName);
		if (column == null) {
			for (ColumnDefinition candidate : columns.values()) {
				if (candidate.getColumnName().equalsIgnoreCase(columnName)) {
					return candidate;
				}
			}
		}
		return column;
	}

	public String getColumnType(String columnName) {
		return getColumnDefinitionByName(columnName).getDataType();
	}

	public int getSQLType(String columnName) {
		return getColumnDefinitionByName(columnName).getSQLType();
	}

	public PrimaryKeyDefinition getPrimaryKey() {
		return primaryKey;
	}

	public List<ForeignKeyDefinition> getForeignKeyList() {
		return foreignKeys;
	}
}
