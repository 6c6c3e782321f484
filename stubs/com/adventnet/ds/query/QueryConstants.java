/*
 * Stand-in for the query framework's comparator constants. The values are the ones the project's
 * callers pass as literals (0 equal, 1 not equal, 2 like, 4/5 greater (or equal), 6/7 less (or
 * equal), 8/9 in and not in); Criteria turns them into MySQL operators run on MariaDB through JDBC.
 */
package com.adventnet.ds.query;

public interface QueryConstants {

	int EQUAL = 0;

	int NOT_EQUAL = 1;

	int LIKE = 2;

	int GREATER_EQUAL = 4;

	int GREATER_THAN = 5;

	int LESS_EQUAL = 6;

	int LESS_THAN = 7;

	int IN = 8;

	int NOT_IN = 9;

	/**
	 * The comparators for a column with no value: new Criteria(column, IS_NULL).
	 */
	interface NullComparators {

		int IS_NULL = 20;

		int IS_NOT_NULL = 21;
	}
}
