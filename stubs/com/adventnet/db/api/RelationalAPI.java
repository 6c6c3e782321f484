/*
 * Stand-in for the persistence framework's JDBC facade. Connections to MariaDB come from
 * mariadb-java-client (settings db.host, db.port, db.name, db.user, db.password through
 * com.zoho.conf.Configuration; db.name.prefix, none by default, goes before every database's
 * name, so that a test run's databases are apart from the server's) and are kept in a small pool;
 * inside a transaction of DataAccess.getTransactionManager() the thread's transaction connection is
 * handed out instead (its commit, rollback and setAutoCommit are left to the transaction manager),
 * so the project's raw SQL runs in that transaction. Select queries are rendered as MySQL SQL with
 * bound parameters; the project's own SQL strings run as given.
 */
package com.adventnet.db.api;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.internal.JdbcTransactionManager;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.zoho.conf.Configuration;

public class RelationalAPI {

	private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());

	private static final RelationalAPI INSTANCE = new RelationalAPI();

	private static final int MAX_IDLE_CONNECTIONS = 20;

	private static final ThreadLocal<String> CURRENT_DATASPACE = new ThreadLocal<>();

	private final ConcurrentLinkedDeque<Connection> idleConnections = new ConcurrentLinkedDeque<>();

	private final DBAdapter dbAdapter = new DBAdapter();

	private RelationalAPI() {
	}

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the dataspace of the bean whose method runs on this thread (BeanUtil), or null for the
	 * default one; returns the one set before.
	 */
	public static String setCurrentDataSpace(String dataSpace) {
		String previous = CURRENT_DATASPACE.get();
		CURRENT_DATASPACE.set(dataSpace);
		return previous;
	}

	/**
	 * The name of the database (a dataspace; null is the thread's current one); the default
	 * dataspace "searchdb" is the setting db.name. Each name starts with the setting db.name.prefix.
	 */
	public static String getDatabaseName(String dataSpace) {
		if (dataSpace == null) {
			dataSpace = CURRENT_DATASPACE.get();
		}
		String defaultDatabase = Configuration.getString("db.name", "searchdb");
		return Configuration.getString("db.name.prefix", "") + (dataSpace == null || dataSpace.isEmpty() || "searchdb".equals(dataSpace) ? defaultDatabase : dataSpace);
	}

	/**
	 * A connection whose default database is db.name: the thread's transaction connection (close()
	 * leaves it open), else a pooled one (close() gives it back to the pool).
	 */
	public Connection getConnection() throws SQLException {
		MetaDataUtil.ensureSchema(getDatabaseName(null));
		Connection transactionConnection = JdbcTransactionManager.getInstance().getTransactionConnection();
		if (transactionConnection != null) {
			return wrap(transactionConnection, false);
		}
		return wrap(borrowConnection(), true);
	}

	/**
	 * A connection of the pool, outside any transaction; give it back with releaseConnection.
	 */
	public Connection borrowConnection() throws SQLException {
		Connection connection;
		while ((connection = idleConnections.pollFirst()) != null) {
			if (!connection.isClosed()) {
				return connection;
			}
		}
		// The metadata of a connection looks in its own database when no catalog is named.
		String url = "jdbc:mariadb://" + Configuration.getString("db.host", "localhost") + ':' + Configuration.getString("db.port", "3306") + '/' + getDatabaseName("searchdb") + "?nullDatabaseMeansCurrent=true";
		return DriverManager.getConnection(url, Configuration.getString("db.user"), Configuration.getString("db.password"));
	}

	public void releaseConnection(Connection connection) {
		try {
			if (connection.isClosed()) {
				return;
			}
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
			if (idleConnections.size() < MAX_IDLE_CONNECTIONS) {
				idleConnections.addFirst(connection);
			} else {
				connection.close();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Dropping a connection that could not be reset: {0}", new Object[]{e.getMessage()});
			try {
				connection.close();
			} catch (SQLException ignored) {
				// already unusable
			}
		}
	}

	private Connection wrap(final Connection connection, final boolean pooled) {
		final AtomicBoolean closed = new AtomicBoolean(false);
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
				case "close":
					if (closed.compareAndSet(false, true) && pooled) {
						releaseConnection(connection);
					}
					return null;
				case "isClosed":
					return closed.get() || connection.isClosed();
				case "setAutoCommit":
				case "commit":
				case "rollback":
					if (!pooled) {
						return null;    // the transaction manager ends the transaction of this connection
					}
					return invoke(connection, method, args);
				case "unwrap":
					return ((Class<?>) args[0]).isInstance(proxy) ? proxy : connection.unwrap((Class<?>) args[0]);
				default:
					if (closed.get()) {
						throw new SQLException("Connection is closed");
					}
					return invoke(connection, method, args);
			}
		};
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, handler);
	}

	private static Object invoke(Connection connection, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(connection, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
		String database = CURRENT_DATASPACE.get() != null ? getDatabaseName(null) : connection.getCatalog();
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		query.appendTo(sql, params, database);
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		try {
			for (int i = 0; i < params.size(); i++) {
				bind(statement, i + 1, params.get(i));
			}
			LOGGER.log(Level.FINEST, "Query {0} {1}", new Object[]{sql, params});
			ResultSet resultSet = statement.executeQuery();
			return new DataSet(resultSet, statement, getLabelTypes(query, database));
		} catch (SQLException e) {
			statement.close();
			throw new SQLException(e.getMessage() + " in " + sql, e.getSQLState(), e.getErrorCode(), e);
		}
	}

	public DataSet executeQuery(String sql, Connection connection) throws SQLException {
		return executeQuery(sql, connection, 0);
	}

	public DataSet executeQuery(String sql, Connection connection, int maxRows) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.setMaxRows(maxRows);
			return new DataSet(statement.executeQuery(sql), statement, new HashMap<String, Integer>());
		} catch (SQLException e) {
			statement.close();
			throw e;
		}
	}

	public void execute(String sql) throws SQLException {
		try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	public DBAdapter getDBAdapter() {
		return dbAdapter;
	}

	public String getSelectSQL(SelectQueryImpl query) {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		query.appendTo(sql, params, getDatabaseName(null));
		return sql + " " + params;
	}

	/**
	 * Sets parameter index (from 1) to the value converted to the SQL type (a java.sql.Types code).
	 */
	public void setValue(PreparedStatement statement, int index, int sqlType, Object value) throws SQLException {
		if (value instanceof UniqueValueHolder) {
			value = ((UniqueValueHolder) value).getValue();
		}
		if (value == null || (value == org.json.JSONObject.NULL)) {
			statement.setNull(index, sqlType);
			return;
		}
		String text = value.toString();
		switch (sqlType) {
			case Types.BIGINT:
				statement.setLong(index, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim()));
				break;
			case Types.INTEGER:
			case Types.TINYINT:
			case Types.SMALLINT:
				statement.setInt(index, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim()));
				break;
			case Types.BOOLEAN:
			case Types.BIT:
				statement.setBoolean(index, value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(text.trim()));
				break;
			case Types.DOUBLE:
				statement.setDouble(index, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim()));
				break;
			case Types.FLOAT:
			case Types.REAL:
				statement.setFloat(index, value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text.trim()));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				statement.setBigDecimal(index, new BigDecimal(text.trim()));
				break;
			case Types.DATE:
				statement.setDate(index, value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : java.sql.Date.valueOf(text.trim()));
				break;
			case Types.TIMESTAMP:
				statement.setTimestamp(index, value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : java.sql.Timestamp.valueOf(text.trim()));
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				statement.setString(index, text);
				break;
			default:
				bind(statement, index, value);
				break;
		}
	}

	/**
	 * The value for a column of the database's table: text given for a number, BOOLEAN or BIT
	 * column as that column's Java type ("true"/"false" as a Boolean), so that it is bound as setValue
	 * binds it; other values, unknown columns and text that is no number as given.
	 */
	public static Object toColumnValue(String database, String tableName, String columnName, Object value) {
		TableDefinition definition = MetaDataUtil.getTableDefinition(database, tableName);
		ColumnDefinition column = definition == null ? null : definition.getColumnDefinitionByName(columnName);
		if (column == null || !(value instanceof String)) {
			return value;
		}
		String text = ((String) value).trim();
		try {
			switch (column.getSQLType()) {
				case Types.BOOLEAN:
				case Types.BIT:
				case Types.TINYINT:
					return "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text) ? (Object) Boolean.valueOf(text) : (Object) Integer.valueOf(text);
				case Types.INTEGER:
				case Types.SMALLINT:
					return Integer.valueOf(text);
				case Types.BIGINT:
					return Long.valueOf(text);
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DECIMAL:
				case Types.NUMERIC:
					return new BigDecimal(text);
				default:
					return value;
			}
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Binds a value as its Java type gives it: blobs and streams as binary, a holder of a generated
	 * value as that value, JSON and other objects as their text.
	 */
	public static void bind(PreparedStatement statement, int index, Object value) throws SQLException {
		if (value instanceof UniqueValueHolder) {
			value = ((UniqueValueHolder) value).getValue();
		}
		if (value == null || value == org.json.JSONObject.NULL) {
			statement.setNull(index, Types.NULL);
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			statement.setBytes(index, blob.getBytes(1, (int) blob.length()));
		} else if (value instanceof InputStream) {
			InputStream stream = (InputStream) value;
			if (stream.markSupported()) {
				stream.mark(Integer.MAX_VALUE);
			}
			try {
				byte[] bytes = stream.readAllBytes();
				if (stream.markSupported()) {
					stream.reset();
				}
				statement.setBytes(index, bytes);
			} catch (java.io.IOException e) {
				throw new SQLException(e);
			}
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Timestamp || value instanceof java.sql.Time)) {
			statement.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
		} else if (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof byte[] || value instanceof java.util.Date) {
			statement.setObject(index, value);
		} else {
			statement.setString(index, value.toString());
		}
	}

	/**
	 * The Java type each function column of the query is returned as: its own type, INTEGER for a
	 * count, or the type of the column it sums, takes the minimum/maximum of or makes distinct.
	 */
	private static Map<String, Integer> getLabelTypes(SelectQuery query, String database) {
		Map<String, Integer> labelTypes = new HashMap<>();
		for (Column column : query.getSelectColumns()) {
			if (!column.isFunction() || column.getLabel() == null) {
				continue;
			}
			int type = column.getType();
			Column base = column.getBaseColumn();
			if (type == Column.NO_TYPE && base != null) {
				TableDefinition definition = MetaDataUtil.getTableDefinition(database, base.getTableAlias());
				if (definition != null && definition.getColumnDefinitionByName(base.getColumnName()) != null) {
					type = definition.getSQLType(base.getColumnName());
				}
			}
			if (type != Column.NO_TYPE) {
				labelTypes.put(column.getLabel().toUpperCase(Locale.ROOT), type);
			}
		}
		return labelTypes;
	}
}
