/*
 * Stand-in for the persistence framework's metadata access. Table definitions are read from
 * MariaDB's information_schema (through mariadb-java-client) and cached. On the first use of a
 * database the schema in the resource searchgrid-schema.sql (CREATE TABLE IF NOT EXISTS, one
 * statement per table) is applied to it: the database is created and the missing tables are made.
 */
package com.adventnet.db.persistence.metadata.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

public class MetaDataUtil {

	private static final Logger LOGGER = Logger.getLogger(MetaDataUtil.class.getName());

	private static final String SCHEMA_RESOURCE = "/searchgrid-schema.sql";

	private static final Pattern CREATE_TABLE = Pattern.compile("CREATE TABLE IF NOT EXISTS `([^`]+)`", Pattern.CASE_INSENSITIVE);

	private static final Set<String> READY_DATABASES = ConcurrentHashMap.newKeySet();

	private static final Map<String, TableDefinition> DEFINITIONS = new ConcurrentHashMap<>();

	private MetaDataUtil() {
	}

	/**
	 * The module name is ignored in this stub: every module gets a dictionary over the database
	 * that RelationalAPI.getDatabaseName(null) names, whereas the persistence framework keeps a
	 * separate data dictionary for each module.
	 */
	public static DataDictionary getDataDictionary(String moduleName) {
		return new DataDictionary(RelationalAPI.getDatabaseName(null));
	}

	/**
	 * The table of the default database, or null when there is no such table.
	 */
	public static TableDefinition getTableDefinitionByName(String tableName) {
		return getTableDefinition(RelationalAPI.getDatabaseName(null), tableName);
	}

	/**
	 * The table of the database, or null when there is no such table (or it cannot be read).
	 */
	public static TableDefinition getTableDefinition(String database, String tableName) {
		if (tableName == null) {
			return null;
		}
		String key = database + '.' + tableName;
		TableDefinition definition = DEFINITIONS.get(key);
		if (definition == null) {
			try {
				definition = readTableDefinition(database, tableName);
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, "Unable to read the definition of table {0}.{1}: {2}", new Object[]{database, tableName, e.getMessage()});
			}
			if (definition != null) {
				DEFINITIONS.put(key, definition);
			}
		}
		return definition;
	}

	private static TableDefinition readTableDefinition(String database, String tableName) throws SQLException {
		ensureSchema(database);
		RelationalAPI api = RelationalAPI.getInstance();
		Connection connection = api.borrowConnection();
		try {
			List<ColumnDefinition> columns = new ArrayList<>();
			try (PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, COLUMN_TYPE, IS_NULLABLE, COLUMN_DEFAULT, EXTRA, COLUMN_COMMENT FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
				statement.setString(1, database);
				statement.setString(2, tableName);
				try (ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						columns.add(toColumnDefinition(tableName, resultSet));
					}
				}
			}
			if (columns.isEmpty()) {
				return null;
			}
			List<String> primaryKey = new ArrayList<>();
			Map<String, Object[]> foreignKeys = new LinkedHashMap<>();
			try (PreparedStatement statement = connection.prepareStatement("SELECT k.CONSTRAINT_NAME, k.COLUMN_NAME, k.REFERENCED_TABLE_NAME, k.REFERENCED_COLUMN_NAME, r.DELETE_RULE FROM information_schema.KEY_COLUMN_USAGE k LEFT JOIN information_schema.REFERENTIAL_CONSTRAINTS r ON r.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND r.CONSTRAINT_NAME = k.CONSTRAINT_NAME AND r.TABLE_NAME = k.TABLE_NAME WHERE k.TABLE_SCHEMA = ? AND k.TABLE_NAME = ? ORDER BY k.CONSTRAINT_NAME, k.ORDINAL_POSITION")) {
				statement.setString(1, database);
				statement.setString(2, tableName);
				try (ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						String constraint = resultSet.getString(1);
						if ("PRIMARY".equals(constraint)) {
							primaryKey.add(resultSet.getString(2));
						} else if (resultSet.getString(3) != null) {
							Object[] foreignKey = foreignKeys.computeIfAbsent(constraint, c -> new Object[]{null, new ArrayList<String>(), new ArrayList<String>(), null});
							foreignKey[0] = resultSet.getString(3);
							((List<String>) foreignKey[1]).add(resultSet.getString(2));
							((List<String>) foreignKey[2]).add(resultSet.getString(4));
							foreignKey[3] = resultSet.getString(5);
						}
					}
				}
			}
			List<ForeignKeyDefinition> foreignKeyList = new ArrayList<>();
			for (Object[] foreignKey : foreignKeys.values()) {
				foreignKeyList.add(new ForeignKeyDefinition((String) foreignKey[0], (List<String>) foreignKey[1], (List<String>) foreignKey[2], (String) foreignKey[3]));
			}
			return new TableDefinition(tableName, columns, primaryKey, foreignKeyList);
		} finally {
			api.releaseConnection(connection);
		}
	}

	private static ColumnDefinition toColumnDefinition(String tableName, ResultSet resultSet) throws SQLException {
		String name = resultSet.getString(1);
		String dataType = resultSet.getString(2).toLowerCase(Locale.ROOT);
		String columnType = resultSet.getString(3).toLowerCase(Locale.ROOT);
		boolean nullable = "YES".equals(resultSet.getString(4));
		String defaultText = resultSet.getString(5);
		boolean autoIncrement = resultSet.getString(6) != null && resultSet.getString(6).toLowerCase(Locale.ROOT).contains("auto_increment");
		String comment = resultSet.getString(7);
		String generation = comment != null && comment.startsWith("generated:") ? comment.substring("generated:".length()) : null;
		String type;
		int sqlType;
		switch (dataType) {
			case "bigint":
				type = autoIncrement ? "SERIAL" : "BIGINT";
				sqlType = Types.BIGINT;
				break;
			case "int":
			case "integer":
			case "mediumint":
			case "smallint":
				type = "INTEGER";
				sqlType = Types.INTEGER;
				break;
			case "tinyint":
			case "bit":
			case "boolean":
				boolean isBoolean = columnType.startsWith("tinyint(1)") || "bit".equals(dataType) || "boolean".equals(dataType);
				type = isBoolean ? "BOOLEAN" : "TINYINT";
				sqlType = isBoolean ? Types.BOOLEAN : Types.TINYINT;
				break;
			case "double":
				type = "DOUBLE";
				sqlType = Types.DOUBLE;
				break;
			case "float":
				type = "FLOAT";
				sqlType = Types.FLOAT;
				break;
			case "decimal":
				type = "DECIMAL";
				sqlType = Types.DECIMAL;
				break;
			case "date":
				type = "DATE";
				sqlType = Types.DATE;
				break;
			case "time":
				type = "TIME";
				sqlType = Types.TIME;
				break;
			case "datetime":
				type = "DATETIME";
				sqlType = Types.TIMESTAMP;
				break;
			case "timestamp":
				type = "TIMESTAMP";
				sqlType = Types.TIMESTAMP;
				break;
			default:
				boolean isBinary = dataType.contains("blob") || dataType.contains("binary");
				type = isBinary ? "BLOB" : "CHAR";
				sqlType = isBinary ? Types.BLOB : Types.VARCHAR;
				break;
		}
		return new ColumnDefinition(tableName, name, type, sqlType, nullable, parseDefault(defaultText, type), autoIncrement, generation);
	}

	/**
	 * The column default as a value of the column's type; null for none, NULL or an expression.
	 */
	private static Object parseDefault(String text, String type) {
		if (text == null || "NULL".equalsIgnoreCase(text)) {
			return null;
		}
		if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
			return text.substring(1, text.length() - 1).replace("''", "'");
		}
		try {
			switch (type) {
				case "BIGINT":
				case "SERIAL":
					return Long.valueOf(text);
				case "INTEGER":
				case "TINYINT":
					return Integer.valueOf(text);
				case "BOOLEAN":
					return !"0".equals(text) && !"false".equalsIgnoreCase(text);
				case "DOUBLE":
					return Double.valueOf(text);
				case "FLOAT":
					return Float.valueOf(text);
				default:
					return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Creates the database and the schema's missing tables in it, once per database.
	 */
	public static void ensureSchema(String database) {
		if (READY_DATABASES.contains(database)) {
			return;
		}
		synchronized (READY_DATABASES) {
			if (READY_DATABASES.contains(database)) {
				return;
			}
			RelationalAPI api = RelationalAPI.getInstance();
			try {
				Connection connection = api.borrowConnection();
				String defaultCatalog = connection.getCatalog();
				try (Statement statement = connection.createStatement()) {
					statement.execute("CREATE DATABASE IF NOT EXISTS `" + database.replace("`", "``") + '`');
					Set<String> existing = new HashSet<>();
					try (PreparedStatement query = connection.prepareStatement("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ?")) {
						query.setString(1, database);
						try (ResultSet resultSet = query.executeQuery()) {
							while (resultSet.next()) {
								existing.add(resultSet.getString(1));
							}
						}
					}
					connection.setCatalog(database);
					int created = 0;
					for (String ddl : readSchema()) {
						Matcher matcher = CREATE_TABLE.matcher(ddl);
						if (matcher.find() && !existing.contains(matcher.group(1))) {
							statement.execute(ddl);
							created++;
						}
					}
					LOGGER.log(Level.INFO, "Schema applied to database {0}: {1} tables created", new Object[]{database, created});
				} finally {
					connection.setCatalog(defaultCatalog);
					api.releaseConnection(connection);
				}
				READY_DATABASES.add(database);
			} catch (SQLException | IOException e) {
				LOGGER.log(Level.SEVERE, "Unable to apply the schema to database " + database, e);
			}
		}
	}

	private static List<String> readSchema() throws IOException {
		List<String> statements = new ArrayList<>();
		try (InputStream in = MetaDataUtil.class.getResourceAsStream(SCHEMA_RESOURCE)) {
			if (in == null) {
				throw new IOException("Schema resource " + SCHEMA_RESOURCE + " not found");
			}
			StringBuilder statement = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.trim().startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					statements.add(statement.toString().trim());
					statement.setLength(0);
				}
			}
		}
		return statements;
	}
}
