/*
 * Stand-in for the data dictionary's primary key: its columns, read from MariaDB's
 * information_schema.KEY_COLUMN_USAGE.
 */
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyDefinition {

	private final List<String> columnList;

	public PrimaryKeyDefinition(List<String> columnList) {
		this.columnList = columnList;
	}

	public List<String> getColumnList() {
		return new ArrayList<>(columnList);
	}
}
