/*
 * Stand-in for the persistence framework's generator registry. A generator is named "Table.COLUMN"
 * after a generated column of the default database; it is made on first use, starting after the
 * highest value in MariaDB (MAX of the column, and AUTO_INCREMENT - 1 for an auto-increment column).
 */
package com.adventnet.persistence.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.persistence.PersistenceException;

public class SequenceGeneratorRepository {

	private static final Map<String, SequenceGenerator> GENERATORS = new ConcurrentHashMap<>();

	private SequenceGeneratorRepository() {
	}

	/**
	 * The generator of a generated column of the default database, or null for any other name.
	 */
	public static SequenceGenerator get(String generatorName) throws PersistenceException {
		return get(RelationalAPI.getDatabaseName(null), generatorName);
	}

	public static SequenceGenerator get(String database, String generatorName) throws PersistenceException {
		String key = database + '.' + generatorName;
		SequenceGenerator generator = GENERATORS.get(key);
		if (generator != null) {
			return generator;
		}
		int dot = generatorName.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String tableName = generatorName.substring(0, dot);
		String columnName = generatorName.substring(dot + 1);
		TableDefinition table = MetaDataUtil.getTableDefinition(database, tableName);
		ColumnDefinition column = table == null ? null : table.getColumnDefinitionByName(columnName);
		if (column == null || column.getUniqueValueGeneration() == null) {
			return null;
		}
		synchronized (GENERATORS) {
			generator = GENERATORS.get(key);
			if (generator == null) {
				generator = new SequenceGenerator(readLastValue(database, tableName, columnName, column.isAutoIncrement()));
				GENERATORS.put(key, generator);
			}
		}
		return generator;
	}

	/**
	 * Generators are made on first use by get, so there is nothing to load ahead for a module.
	 */
	public static void initGeneratorValues(String moduleName) throws PersistenceException {
	}

	private static long readLastValue(String database, String tableName, String columnName, boolean autoIncrement) throws PersistenceException {
		RelationalAPI api = RelationalAPI.getInstance();
		try {
			Connection connection = api.borrowConnection();
			try {
				long last = 0;
				try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("SELECT MAX(" + Column.quote(columnName) + ") FROM " + Column.quote(database) + '.' + Column.quote(tableName))) {
					if (resultSet.next()) {
						last = resultSet.getLong(1);
					}
				}
				if (autoIncrement) {
					try (PreparedStatement statement = connection.prepareStatement("SELECT AUTO_INCREMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
						statement.setString(1, database);
						statement.setString(2, tableName);
						try (ResultSet resultSet = statement.executeQuery()) {
							if (resultSet.next()) {
								last = Math.max(last, resultSet.getLong(1) - 1);
							}
						}
					}
				}
				return last;
			} finally {
				api.releaseConnection(connection);
			}
		} catch (SQLException e) {
			throw new PersistenceException("Unable to read the last value of " + tableName + '.' + columnName, e);
		}
	}
}
