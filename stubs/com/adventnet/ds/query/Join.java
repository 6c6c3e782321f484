/*
 * Stand-in for the query framework's join: `type` JOIN `database`.`referenced table` ON the criteria
 * (or the column pairs), in the MySQL SQL that RelationalAPI runs on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.List;

public class Join {

	public static final int LEFT_JOIN = 1;

	public static final int INNER_JOIN = 2;

	private final String baseTable;

	private final String referencedTable;

	private Criteria criteria;

	private final int joinType;

	public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.criteria = criteria;
		this.joinType = joinType;
	}

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this(baseTable, referencedTable, pairs(baseTable, referencedTable, baseColumns, referencedColumns), joinType);
	}

	public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this(baseTable.getTableName(), referencedTable.getTableName(), baseColumns, referencedColumns, joinType);
	}

	private static Criteria pairs(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns) {
		Criteria criteria = new Criteria();
		for (int i = 0; i < baseColumns.length; i++) {
			criteria = criteria.and(new Criteria(new Column(baseTable, baseColumns[i]), new Column(referencedTable, referencedColumns[i]), QueryConstants.EQUAL));
		}
		return criteria;
	}

	/**
	 * Adds the criteria to the join condition.
	 */
	public void setCriteria(Criteria criteria) {
		this.criteria = this.criteria == null ? criteria : this.criteria.and(criteria);
	}

	public Criteria getCriteria() {
		return criteria;
	}

	/**
	 * Renders " LEFT JOIN `db`.`T` ON ..." joining the table of the two that is not in joinedTables.
	 */
	public void appendTo(StringBuilder sql, List<Object> params, String database, List<String> joinedTables) {
		String table = joinedTables.contains(referencedTable) && !joinedTables.contains(baseTable) ? baseTable : referencedTable;
		joinedTables.add(table);
		sql.append(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ");
		sql.append(Column.quote(database)).append('.').append(Column.quote(table)).append(" ON ");
		(criteria == null ? new Criteria() : criteria).appendTo(sql, params);
	}
}
