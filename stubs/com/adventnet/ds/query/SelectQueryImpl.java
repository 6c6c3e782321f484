/*
 * Stand-in for the query framework's select query: renders
 * SELECT columns FROM `db`.`T` [FORCE INDEX (..)] joins WHERE .. GROUP BY .. HAVING .. ORDER BY .. LIMIT ?, ?
 * in MySQL with every value bound as a parameter; RelationalAPI and PersistenceImpl run it on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectQueryImpl implements SelectQuery {

	private final Table table;

	private final List<Column> selectColumns = new ArrayList<>();

	private final List<Join> joins = new ArrayList<>();

	private final List<SortColumn> sortColumns = new ArrayList<>();

	private final List<Column> groupByColumns = new ArrayList<>();

	private final Map<String, IndexHintClause> indexHints = new HashMap<>();

	private Criteria criteria;

	private Range range;

	private GroupByClause groupByClause;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	@Override
	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	public void addSelectColumns(List columns) {
		for (Object column : columns) {
			selectColumns.add((Column) column);
		}
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
	}

	@Override
	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public Criteria getCriteria() {
		return criteria;
	}

	@Override
	public void setRange(Range range) {
		this.range = range;
	}

	@Override
	public void setGroupByClause(GroupByClause groupByClause) {
		this.groupByClause = groupByClause;
	}

	public void addGroupByColumn(Column column) {
		groupByColumns.add(column);
	}

	public void addIndexHint(Table hintTable, IndexHintClause hint) {
		indexHints.put(hintTable.getTableName(), hint);
	}

	@Override
	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	@Override
	public List<Column> getSelectColumns() {
		return selectColumns;
	}

	@Override
	public List<Join> getJoins() {
		return joins;
	}

	@Override
	public String getBaseTableName() {
		return table.getTableName();
	}

	@Override
	public void appendTo(StringBuilder sql, List<Object> params, String database) {
		sql.append("SELECT ");
		if (selectColumns.isEmpty()) {
			sql.append('*');
		}
		for (int i = 0; i < selectColumns.size(); i++) {
			sql.append(i == 0 ? "" : ", ");
			selectColumns.get(i).appendSelectItem(sql, params);
		}
		String tableName = table.getTableName();
		sql.append(" FROM ").append(Column.quote(database)).append('.').append(Column.quote(tableName));
		if (indexHints.containsKey(tableName)) {
			indexHints.get(tableName).appendTo(sql);
		}
		List<String> joinedTables = new ArrayList<>();
		joinedTables.add(tableName);
		for (Join join : joins) {
			join.appendTo(sql, params, database, joinedTables);
		}
		if (criteria != null && !criteria.isEmpty()) {
			sql.append(" WHERE ");
			criteria.appendTo(sql, params);
		}
		if (groupByClause != null || !groupByColumns.isEmpty()) {
			sql.append(" GROUP BY ");
			if (groupByClause != null) {
				groupByClause.appendTo(sql, params);
			}
			for (int i = 0; i < groupByColumns.size(); i++) {
				sql.append(i == 0 && groupByClause == null ? "" : ", ");
				groupByColumns.get(i).appendTo(sql, params);
			}
			if (groupByClause != null && groupByClause.getHavingCriteria() != null) {
				sql.append(" HAVING ");
				groupByClause.getHavingCriteria().appendTo(sql, params);
			}
		}
		for (int i = 0; i < sortColumns.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ");
			sortColumns.get(i).appendTo(sql, params);
		}
		if (range != null) {
			sql.append(" LIMIT ?, ?");
			params.add(range.getOffset());
			params.add(range.getNumOfObjects());
		}
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		appendTo(sql, params, "searchdb");
		return sql + " " + params;
	}
}
