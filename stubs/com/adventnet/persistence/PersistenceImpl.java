/*
 * Stand-in for the persistence framework's persistence beans ("Persistence", "PurePersistenceLite",
 * "ZSPurePersistenceLite-NT", the "Cached...Persistence" beans, ...): each on one dataspace, and
 * a dataspace is a MariaDB database ("searchdb" is the setting db.name). Every call is MySQL SQL with
 * bound parameters (text converted to its column's type) run through JDBC (mariadb-java-client): in
 * the thread's transaction when DataAccess.getTransactionManager() has begun one, else in a
 * transaction of its own.
 */
package com.adventnet.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.internal.JdbcTransactionManager;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.persistence.internal.UniqueValueHolder;

public class PersistenceImpl implements Persistence {

	private static final Logger LOGGER = Logger.getLogger(PersistenceImpl.class.getName());

	private final String database;

	public PersistenceImpl(String dataSpace) {
		this.database = RelationalAPI.getDatabaseName(dataSpace);
	}

	private interface Work<T> {
		T run(Connection connection) throws SQLException, DataAccessException;
	}

	/**
	 * Runs the work on the thread's transaction connection, or on a pooled connection in a
	 * transaction of its own (committed when the work ends, rolled back when it fails).
	 */
	private <T> T execute(Work<T> work) throws DataAccessException {
		MetaDataUtil.ensureSchema(database);
		Connection transactionConnection = JdbcTransactionManager.getInstance().getTransactionConnection();
		try {
			if (transactionConnection != null) {
				return work.run(transactionConnection);
			}
			RelationalAPI api = RelationalAPI.getInstance();
			Connection connection = api.borrowConnection();
			try {
				connection.setAutoCommit(false);
				T result = work.run(connection);
				connection.commit();
				return result;
			} finally {
				api.releaseConnection(connection);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	@Override
	public DataObject constructDataObject() {
		return new WritableDataObject();
	}

	@Override
	public DataObject get(SelectQuery query) throws DataAccessException {
		return execute(connection -> {
			StringBuilder sql = new StringBuilder();
			List<Object> params = new ArrayList<>();
			query.appendTo(sql, params, database);
			DataObject dataObject = new WritableDataObject();
			dataObject.setJoins(query.getJoins());
			boolean joined = !query.getJoins().isEmpty();
			Set<String> seen = new HashSet<>();
			try (PreparedStatement statement = prepare(connection, sql.toString(), params); ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				while (resultSet.next()) {
					Map<String, Map<String, Object>> tableValues = new LinkedHashMap<>();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						String table = metaData.getTableName(i);
						if (table == null || table.isEmpty()) {
							continue;
						}
						tableValues.computeIfAbsent(table, t -> new LinkedHashMap<>()).putIfAbsent(metaData.getColumnName(i), DataSet.toValue(resultSet.getObject(i)));
					}
					for (Map.Entry<String, Map<String, Object>> entry : tableValues.entrySet()) {
						Map<String, Object> values = entry.getValue();
						if (joined && (values.values().stream().allMatch(v -> v == null) || !seen.add(entry.getKey() + identity(entry.getKey(), values)))) {
							continue;
						}
						dataObject.addStoredRow(new Row(entry.getKey(), values));
					}
				}
			}
			return dataObject;
		});
	}

	/**
	 * What tells rows of a table apart: the primary key values when they were selected, else all values.
	 */
	private String identity(String tableName, Map<String, Object> values) {
		TableDefinition definition = MetaDataUtil.getTableDefinition(database, tableName);
		List<String> key = definition == null ? new ArrayList<>() : definition.getPrimaryKey().getColumnList();
		if (!key.isEmpty() && values.keySet().containsAll(key)) {
			List<Object> keyValues = new ArrayList<>();
			for (String column : key) {
				keyValues.add(values.get(column));
			}
			return keyValues.toString();
		}
		return values.toString();
	}

	@Override
	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	@Override
	public DataObject get(String tableName, Row row) throws DataAccessException {
		return get(tableName, rowCriteria(row, row.getValues()));
	}

	@Override
	public DataObject add(DataObject dataObject) throws DataAccessException {
		return update(dataObject);
	}

	@Override
	public int add(InsertQueryImpl insertQuery) throws DataAccessException {
		return execute(connection -> {
			int count = 0;
			for (Row row : insertQuery.getRows()) {
				count += insert(connection, row, insertQuery.getCondition());
			}
			return count;
		});
	}

	/**
	 * Writes the data object's pending rows in the order they were given, except that a row holding
	 * the generated value of another pending row waits until that row is added.
	 */
	@Override
	public DataObject update(DataObject dataObject) throws DataAccessException {
		execute(connection -> {
			List<Object[]> pending = new ArrayList<>(dataObject.getOperations());
			while (!pending.isEmpty()) {
				Object[] operation = pending.get(0);
				for (Object[] candidate : pending) {
					if (candidate[1] != DataObject.Operation.INSERT || !((Row) candidate[0]).waitsForOtherRow()) {
						operation = candidate;
						break;
					}
				}
				pending.remove(operation);
				Row row = (Row) operation[0];
				switch ((DataObject.Operation) operation[1]) {
					case INSERT:
						insert(connection, row, null);
						break;
					case UPDATE:
						updateRow(connection, row);
						break;
					default:
						deleteRow(connection, row);
						break;
				}
			}
			return null;
		});
		dataObject.getOperations().clear();
		return dataObject;
	}

	@Override
	public int update(UpdateQuery updateQuery) throws DataAccessException {
		return execute(connection -> {
			StringBuilder sql = new StringBuilder();
			List<Object> params = new ArrayList<>();
			updateQuery.appendTo(sql, params, database);
			return executeUpdate(connection, sql.toString(), params);
		});
	}

	@Override
	public int delete(Criteria criteria) throws DataAccessException {
		DeleteQuery deleteQuery = new DeleteQueryImpl(criteria.getColumns().get(0).getTableAlias());
		deleteQuery.setCriteria(criteria);
		return delete(deleteQuery);
	}

	@Override
	public int delete(DeleteQuery deleteQuery) throws DataAccessException {
		return execute(connection -> {
			StringBuilder sql = new StringBuilder();
			List<Object> params = new ArrayList<>();
			deleteQuery.appendTo(sql, params, database);
			return executeUpdate(connection, sql.toString(), params);
		});
	}

	@Override
	public int delete(Row row) throws DataAccessException {
		return execute(connection -> deleteRow(connection, row));
	}

	/**
	 * Inserts the row: generated columns without a value get one (auto-increment by MariaDB, a
	 * sequence or UUID here), and the values are put back into the row and its holders.
	 */
	private int insert(Connection connection, Row row, InsertQueryImpl.Condition condition) throws SQLException, DataAccessException {
		String tableName = row.getTableName();
		TableDefinition definition = MetaDataUtil.getTableDefinition(database, tableName);
		ColumnDefinition autoIncrement = null;
		if (definition != null) {
			for (String columnName : definition.getColumnNames()) {
				ColumnDefinition column = definition.getColumnDefinitionByName(columnName);
				if (column.getUniqueValueGeneration() == null || !row.needsValue(column)) {
					continue;
				}
				if (column.isAutoIncrement()) {
					autoIncrement = column;
				} else if ("uuid".equals(column.getGeneration())) {
					setGenerated(row, columnName, UUID.randomUUID().toString());
				} else {
					try {
						setGenerated(row, columnName, SequenceGeneratorRepository.get(database, tableName + '.' + columnName).nextValue());
					} catch (PersistenceException e) {
						throw new DataAccessException(e.getMessage(), e);
					}
				}
			}
		}
		List<String> columns = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (Map.Entry<String, Object> entry : new ArrayList<>(row.getValues().entrySet())) {
			Object value = entry.getValue();
			if (autoIncrement != null && entry.getKey().equalsIgnoreCase(autoIncrement.getColumnName())) {
				continue;
			}
			if (value instanceof UniqueValueHolder) {
				value = ((UniqueValueHolder) value).getValue();
				row.putValue(entry.getKey(), value);
			}
			columns.add(entry.getKey());
			params.add(RelationalAPI.toColumnValue(database, tableName, entry.getKey(), value));
		}
		StringBuilder sql = new StringBuilder(condition == InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE ? "INSERT IGNORE INTO " : "INSERT INTO ");
		sql.append(Column.quote(database)).append('.').append(Column.quote(tableName)).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(Column.quote(columns.get(i)));
		}
		sql.append(") VALUES (");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(')');
		if (condition == InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE) {
			List<String> key = definition == null ? new ArrayList<>() : definition.getPrimaryKey().getColumnList();
			String separator = " ON DUPLICATE KEY UPDATE ";
			for (String column : columns) {
				if (!key.contains(column)) {
					sql.append(separator).append(Column.quote(column)).append(" = VALUES(").append(Column.quote(column)).append(')');
					separator = ", ";
				}
			}
		}
		int count;
		try (PreparedStatement statement = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, params);
			LOGGER.log(Level.FINEST, "Insert {0} {1}", new Object[]{sql, params});
			count = statement.executeUpdate();
			if (autoIncrement != null && count > 0) {
				try (ResultSet keys = statement.getGeneratedKeys()) {
					if (keys.next()) {
						setGenerated(row, autoIncrement.getColumnName(), keys.getLong(1));
					}
				}
			}
		}
		row.markStored();
		return count;
	}

	private static void setGenerated(Row row, String columnName, Object value) {
		Object current = row.get(columnName);
		if (current instanceof UniqueValueHolder) {
			((UniqueValueHolder) current).setValue(value);
		}
		row.putValue(columnName, value);
	}

	private int updateRow(Connection connection, Row row) throws SQLException, DataAccessException {
		if (!row.isStored()) {
			return insert(connection, row, null);
		}
		if (row.getChangedColumns().isEmpty()) {
			return 0;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(Column.quote(database)).append('.').append(Column.quote(row.getTableName())).append(" SET ");
		List<Object> params = new ArrayList<>();
		int i = 0;
		for (String column : row.getChangedColumns()) {
			sql.append(i++ == 0 ? "" : ", ").append(Column.quote(column)).append(" = ?");
			params.add(RelationalAPI.toColumnValue(database, row.getTableName(), column, row.get(column)));
		}
		sql.append(" WHERE ");
		rowCriteria(row, row.getStoredValues()).appendTo(sql, params);
		int count = executeUpdate(connection, sql.toString(), params);
		row.markStored();
		return count;
	}

	private int deleteRow(Connection connection, Row row) throws SQLException {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(Column.quote(database)).append('.').append(Column.quote(row.getTableName())).append(" WHERE ");
		List<Object> params = new ArrayList<>();
		rowCriteria(row, row.isStored() ? row.getStoredValues() : row.getValues()).appendTo(sql, params);
		return executeUpdate(connection, sql.toString(), params);
	}

	/**
	 * The criteria that finds the row: its primary key values when it has them all, else every value
	 * it has (empty holders of generated values left out).
	 */
	private Criteria rowCriteria(Row row, Map<String, Object> values) {
		String tableName = row.getTableName();
		TableDefinition definition = MetaDataUtil.getTableDefinition(database, tableName);
		List<String> columns = definition == null ? new ArrayList<>() : definition.getPrimaryKey().getColumnList();
		Map<String, Object> byName = new HashMap<>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			byName.put(entry.getKey().toUpperCase(), entry.getValue());
		}
		boolean hasKey = !columns.isEmpty();
		for (String column : columns) {
			hasKey &= byName.get(column.toUpperCase()) != null;
		}
		if (!hasKey) {
			columns = new ArrayList<>(values.keySet());
		}
		Criteria criteria = new Criteria();
		for (String column : columns) {
			Object value = byName.get(column.toUpperCase());
			if (value instanceof UniqueValueHolder) {
				value = ((UniqueValueHolder) value).getValue();
			}
			if (value != null && !(value instanceof java.io.InputStream)) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, column), value, QueryConstants.EQUAL));
			}
		}
		return criteria;
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			bind(statement, params);
		} catch (SQLException e) {
			statement.close();
			throw e;
		}
		LOGGER.log(Level.FINEST, "Query {0} {1}", new Object[]{sql, params});
		return statement;
	}

	private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			RelationalAPI.bind(statement, i + 1, params.get(i));
		}
	}

	private static int executeUpdate(Connection connection, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, params)) {
			return statement.executeUpdate();
		}
	}
}
