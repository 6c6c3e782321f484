/*
 * Stand-in for the persistence framework's read-only persistence; PersistenceImpl runs the query on
 * MariaDB through JDBC.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

public interface ReadOnlyPersistence {

	DataObject get(SelectQuery query) throws DataAccessException;
}
