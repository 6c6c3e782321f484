/*
 * Stand-in for a data-dictionary module (zohosearch, zohosearchUserDB, ...): every module's tables
 * live in one MariaDB database, and the table definitions are read from its information_schema.
 */
package com.adventnet.db.persistence.metadata;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class DataDictionary {

	private final String database;

	public DataDictionary(String database) {
		this.database = database;
	}

	public TableDefinition getTableDefinitionByName(String tableName) {
		return MetaDataUtil.getTableDefinition(database, tableName);
	}
}
