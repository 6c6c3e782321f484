/*
 * Stand-in for the application framework's dataspace service of the default edition (the bean
 * "CollaborationBean"): a dataspace is a MariaDB database (RelationalAPI.getDatabaseName).
 * reserveDataSpace creates the database with the schema applied (MetaDataUtil.ensureSchema, as on
 * first use) and writes the rows the framework keeps for a dataspace in the default database: its
 * account (SASAccounts, LOGINNAME the dataspace), its customer (UserDomains) and the customer's
 * database (CustomerDatabase.SCHEMANAME). dataSpaceExists tells whether the dataspace has those
 * rows and its database exists. JDBC (mariadb-java-client) through RelationalAPI does the work.
 */
package com.adventnet.collaboration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;

public class CollaborationBeanImpl implements Collaboration {

	private static final Logger LOGGER = Logger.getLogger(CollaborationBeanImpl.class.getName());

	private static String getRegistry() {
		return Column.quote(RelationalAPI.getDatabaseName("searchdb")) + '.';
	}

	@Override
	public boolean dataSpaceExists(String dataSpace) throws Exception {
		String registry = getRegistry();
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT c.SCHEMANAME FROM " + registry + "SASAccounts a JOIN " + registry
						+ "UserDomains u ON u.ID = a.ID JOIN " + registry + "CustomerDatabase c ON c.CUSTOMERID = u.CUSTOMERID"
						+ " JOIN information_schema.SCHEMATA s ON s.SCHEMA_NAME = c.SCHEMANAME WHERE a.LOGINNAME = ?")) {
			statement.setString(1, dataSpace);
			try (ResultSet resultSet = statement.executeQuery()) {
				return resultSet.next();
			}
		}
	}

	@Override
	public void reserveDataSpace(String dataSpace) throws Exception {
		String database = RelationalAPI.getDatabaseName(dataSpace);
		MetaDataUtil.ensureSchema(database);
		String registry = getRegistry();
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			long accountId = insert(connection, "INSERT IGNORE INTO " + registry + "SASAccounts (LOGINNAME) VALUES (?)", dataSpace);
			if (accountId != -1) {
				long customerId = insert(connection, "INSERT INTO " + registry + "CustomerDatabase (SCHEMANAME) VALUES (?)", database);
				try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + registry + "UserDomains (ID, CUSTOMERID) VALUES (?, ?)")) {
					statement.setLong(1, accountId);
					statement.setLong(2, customerId);
					statement.executeUpdate();
				}
			}
		}
		if (!dataSpaceExists(dataSpace)) {
			throw new Exception("Unable to create the database " + database + " of dataspace " + dataSpace);
		}
		LOGGER.log(Level.INFO, "Dataspace {0} reserved in database {1}", new Object[]{dataSpace, database});
	}

	/**
	 * Runs the insert of one value and returns the generated id, or -1 when no row was added.
	 */
	private static long insert(Connection connection, String sql, String value) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			statement.setString(1, value);
			if (statement.executeUpdate() == 0) {
				return -1;
			}
			try (ResultSet keys = statement.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}
}
