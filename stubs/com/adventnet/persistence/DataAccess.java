/*
 * Stand-in for the persistence framework's static data access: the default dataspace's
 * PersistenceImpl (MariaDB through JDBC) and the thread-bound JDBC transaction manager.
 */
package com.adventnet.persistence;

import javax.transaction.TransactionManager;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.internal.JdbcTransactionManager;

public class DataAccess {

	private static final Persistence PERSISTENCE = new PersistenceImpl("searchdb");

	private DataAccess() {
	}

	public static TransactionManager getTransactionManager() {
		return JdbcTransactionManager.getInstance();
	}

	public static DataObject constructDataObject() {
		return PERSISTENCE.constructDataObject();
	}

	public static DataObject get(SelectQueryImpl query) throws DataAccessException {
		return PERSISTENCE.get(query);
	}

	public static DataObject add(DataObject dataObject) throws DataAccessException {
		return PERSISTENCE.add(dataObject);
	}
}
