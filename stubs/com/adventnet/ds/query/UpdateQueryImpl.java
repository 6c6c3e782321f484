/*
 * Stand-in for the query framework's update query: UPDATE `db`.`T` SET `C` = ?, ... WHERE criteria,
 * in MySQL with every value bound as a parameter (text set to a BOOLEAN column as a boolean);
 * PersistenceImpl runs it on MariaDB.
 */
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class UpdateQueryImpl implements UpdateQuery {

	private final String tableName;

	private final Map<String, Object> updateColumns = new LinkedHashMap<>();

	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void setUpdateColumn(String columnName, Object value) {
		updateColumns.put(columnName, value);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public void appendTo(StringBuilder sql, List<Object> params, String database) {
		sql.append("UPDATE ").append(Column.quote(database)).append('.').append(Column.quote(tableName)).append(" SET ");
		int i = 0;
		for (Map.Entry<String, Object> entry : updateColumns.entrySet()) {
			sql.append(i++ == 0 ? "" : ", ").append(Column.quote(entry.getKey())).append(" = ");
			if (entry.getValue() instanceof Column) {
				((Column) entry.getValue()).appendTo(sql, params);
			} else {
				sql.append('?');
				params.add(toColumnType(database, entry.getKey(), entry.getValue()));
			}
		}
		if (criteria != null && !criteria.isEmpty()) {
			sql.append(" WHERE ");
			criteria.appendTo(sql, params);
		}
	}

	/**
	 * A text value of a BOOLEAN column ("true", "false") is set as a boolean, as the framework
	 * converts a value to its column's type.
	 */
	private Object toColumnType(String database, String columnName, Object value) {
		TableDefinition table = value instanceof String ? MetaDataUtil.getTableDefinition(database, tableName) : null;
		ColumnDefinition column = table == null ? null : table.getColumnDefinitionByName(columnName);
		if (column != null && "BOOLEAN".equals(column.getDataType())) {
			return Boolean.valueOf(((String) value).trim());
		}
		return value;
	}
}
