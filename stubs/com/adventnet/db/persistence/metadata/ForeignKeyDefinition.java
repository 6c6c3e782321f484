/*
 * Stand-in for the data dictionary's foreign key, read from MariaDB's information_schema
 * (KEY_COLUMN_USAGE and REFERENTIAL_CONSTRAINTS).
 */
package com.adventnet.db.persistence.metadata;

import java.util.List;

public class ForeignKeyDefinition {

	private final String masterTableName;

	private final List<String> fkColumns;

	private final List<String> fkRefColumns;

	private final String deleteRule;

	public ForeignKeyDefinition(String masterTableName, List<String> fkColumns, List<String> fkRefColumns, String deleteRule) {
		this.masterTableName = masterTableName;
		this.fkColumns = fkColumns;
		this.fkRefColumns = fkRefColumns;
		this.deleteRule = deleteRule;
	}

	public String getMasterTableName() {
		return masterTableName;
	}

	public List<String> getFkColumns() {
		return fkColumns;
	}

	public List<String> getFkRefColumns() {
		return fkRefColumns;
	}

	/**
	 * The delete rule with its words joined by '-', e.g. ON-DELETE-CASCADE.
	 */
	public String getConstraintsAsString() {
		return ("ON DELETE " + deleteRule).replace(' ', '-');
	}
}
