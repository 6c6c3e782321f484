/*
 * Stand-in for the persistence framework's row: the column values of one row of a table, as Java
 * objects (the JDBC types of MariaDB's columns; BLOBs as a ByteArrayInputStream). A new Row holds a
 * UniqueValueHolder for each generated column of the table (table metadata from information_schema),
 * filled in by PersistenceImpl when the row is added.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;

public class Row {

	private final String tableName;

	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * The values as last read from or written to the table; null while the row is not stored.
	 */
	private Map<String, Object> storedValues;

	private final Set<String> changedColumns = new LinkedHashSet<>();

	/**
	 * The holders this row made for its own generated columns.
	 */
	private final Map<String, UniqueValueHolder> ownHolders = new HashMap<>();

	public Row(String tableName) {
		this.tableName = tableName;
		TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
		if (definition != null) {
			for (String columnName : definition.getColumnNames()) {
				if (definition.getColumnDefinitionByName(columnName).getUniqueValueGeneration() != null) {
					UniqueValueHolder holder = new UniqueValueHolder();
					ownHolders.put(columnName, holder);
					values.put(columnName, holder);
				}
			}
		}
	}

	/**
	 * A row read from the table.
	 */
	Row(String tableName, Map<String, Object> storedValues) {
		this.tableName = tableName;
		this.values.putAll(storedValues);
		markStored();
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String columnName) {
		Object value = values.get(columnName);
		if (value == null && !values.containsKey(columnName)) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(columnName)) {
					return entry.getValue();
				}
			}
		}
		return value;
	}

	public void set(String columnName, Object value) {
		String key = columnName;
		for (String existing : values.keySet()) {
			if (existing.equalsIgnoreCase(columnName)) {
				key = existing;
				break;
			}
		}
		values.put(key, value);
		changedColumns.add(key);
	}

	public String getString(String columnName) {
		Object value = get(columnName);
		return value == null ? null : value.toString();
	}

	public int getInt(String columnName) {
		Object value = get(columnName);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	public long getLong(String columnName) {
		Object value = get(columnName);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	public boolean getBoolean(String columnName) {
		Object value = get(columnName);
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value != null && Boolean.parseBoolean(value.toString().trim());
	}

	/**
	 * The column names of the table in table order (the row's own columns when the table is unknown).
	 */
	public List getColumns() {
		TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
		return definition != null ? definition.getColumnNames() : new ArrayList<>(values.keySet());
	}

	/**
	 * The columns that have a value, with that value.
	 */
	public JSONObject getAsJSON() {
		JSONObject json = new JSONObject();
		for (Object columnName : getColumns()) {
			Object value = get((String) columnName);
			if (value != null) {
				json.put((String) columnName, value instanceof UniqueValueHolder ? ((UniqueValueHolder) value).getValue() : value);
			}
		}
		return json;
	}

	/**
	 * The row's own columns and values, in the order they were set or read.
	 */
	Map<String, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}

	Map<String, Object> getStoredValues() {
		return storedValues;
	}

	Set<String> getChangedColumns() {
		return changedColumns;
	}

	boolean isStored() {
		return storedValues != null;
	}

	/**
	 * Takes the current values as the stored ones (after the row is read or written).
	 */
	void markStored() {
		storedValues = new LinkedHashMap<>(values);
		changedColumns.clear();
	}

	void putValue(String columnName, Object value) {
		values.put(columnName, value);
	}

	/**
	 * Whether the column's value is still to be generated: absent, null or the row's own empty holder.
	 */
	boolean needsValue(ColumnDefinition column) {
		Object value = get(column.getColumnName());
		return value == null || (value == ownHolders.get(column.getColumnName()) && ((UniqueValueHolder) value).getValue() == null);
	}

	/**
	 * Whether a value of the row is the still empty holder of another row (which must be added first).
	 */
	boolean waitsForOtherRow() {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof UniqueValueHolder && value != ownHolders.get(entry.getKey()) && ((UniqueValueHolder) value).getValue() == null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
