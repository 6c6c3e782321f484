/*
 * Stand-in for the persistence framework's data object: rows grouped by table, as read by
 * PersistenceImpl.get from MariaDB, plus the rows added, updated and deleted since, which
 * PersistenceImpl.add / update write back (INSERT, UPDATE and DELETE by primary key, over JDBC).
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;

public class DataObject {

	enum Operation {
		INSERT, UPDATE, DELETE
	}

	private final Map<String, List<Row>> tables = new LinkedHashMap<>();

	/**
	 * The pending writes, in the order they were asked for: {Row, Operation}.
	 */
	private final List<Object[]> operations = new ArrayList<>();

	private List<Join> joins = Collections.emptyList();

	/**
	 * Adds a new row to be inserted; a row read from the table is updated instead.
	 */
	public void addRow(Row row) {
		List<Row> rows = tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>());
		if (row.isStored()) {
			if (rows.stream().noneMatch(r -> r == row)) {
				rows.add(row);
			}
			updateRow(row);
			return;
		}
		rows.add(row);
		operations.add(new Object[]{row, Operation.INSERT});
	}

	public void updateRow(Row row) {
		for (Object[] operation : operations) {
			if (operation[0] == row) {
				return;
			}
		}
		operations.add(new Object[]{row, Operation.UPDATE});
	}

	public void deleteRow(Row row) {
		List<Row> rows = tables.get(row.getTableName());
		if (rows != null) {
			rows.removeIf(r -> r == row);
		}
		boolean pendingInsert = operations.removeIf(operation -> operation[0] == row && operation[1] == Operation.INSERT);
		operations.removeIf(operation -> operation[0] == row);
		if (!pendingInsert && row.isStored()) {
			operations.add(new Object[]{row, Operation.DELETE});
		}
	}

	public Iterator getRows(String tableName) {
		return rowList(tableName).iterator();
	}

	/**
	 * The rows of the table that satisfy the criteria.
	 */
	public Iterator getRows(String tableName, Criteria criteria) {
		List<Row> matching = new ArrayList<>();
		for (Row row : rowList(tableName)) {
			if (criteria == null || criteria.matches(row)) {
				matching.add(row);
			}
		}
		return matching.iterator();
	}

	/**
	 * The rows of the table joined (by the query's join conditions) to the given row of another table.
	 */
	public Iterator getRows(String tableName, Row joinedRow) {
		List<Column[]> pairs = new ArrayList<>();
		for (Join join : joins) {
			if (join.getCriteria() != null) {
				for (Column[] pair : join.getCriteria().getEqualColumnPairs()) {
					if (tableName.equals(pair[0].getTableAlias()) && joinedRow.getTableName().equals(pair[1].getTableAlias())) {
						pairs.add(pair);
					} else if (tableName.equals(pair[1].getTableAlias()) && joinedRow.getTableName().equals(pair[0].getTableAlias())) {
						pairs.add(new Column[]{pair[1], pair[0]});
					}
				}
			}
		}
		List<Row> matching = new ArrayList<>();
		for (Row row : rowList(tableName)) {
			boolean match = !pairs.isEmpty();
			for (Column[] pair : pairs) {
				Object value = row.get(pair[0].getColumnName());
				match &= value != null && String.valueOf(value).equals(String.valueOf(joinedRow.get(pair[1].getColumnName())));
			}
			if (match) {
				matching.add(row);
			}
		}
		return matching.iterator();
	}

	public Stream<Row> getRowsAsStream(String tableName) {
		return rowList(tableName).stream();
	}

	public Row getFirstRow(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public Row getRow(String tableName) {
		return getFirstRow(tableName);
	}

	public boolean containsTable(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows != null && !rows.isEmpty();
	}

	public boolean isEmpty() {
		for (List<Row> rows : tables.values()) {
			if (!rows.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public int size(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null ? 0 : rows.size();
	}

	private List<Row> rowList(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
	}

	/**
	 * Adds a row read from the table (no write pending).
	 */
	void addStoredRow(Row row) {
		tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
	}

	void setJoins(List<Join> joins) {
		this.joins = new ArrayList<>(joins);
	}

	List<Object[]> getOperations() {
		return operations;
	}

	@Override
	public String toString() {
		return tables.toString();
	}
}
