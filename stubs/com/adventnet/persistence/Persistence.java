/*
 * Stand-in for the persistence framework's persistence: reads and writes the tables of one
 * dataspace; PersistenceImpl does it as MySQL SQL on a MariaDB database through JDBC.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence extends ReadOnlyPersistence {

	DataObject constructDataObject();

	DataObject get(String tableName, Criteria criteria) throws DataAccessException;

	DataObject get(String tableName, Row row) throws DataAccessException;

	DataObject add(DataObject dataObject) throws DataAccessException;

	int add(InsertQueryImpl insertQuery) throws DataAccessException;

	DataObject update(DataObject dataObject) throws DataAccessException;

	int update(UpdateQuery updateQuery) throws DataAccessException;

	int delete(Criteria criteria) throws DataAccessException;

	int delete(DeleteQuery deleteQuery) throws DataAccessException;

	int delete(Row row) throws DataAccessException;
}
