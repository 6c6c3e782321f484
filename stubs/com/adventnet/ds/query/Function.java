/*
 * Stand-in for the query framework's SQL function column (Column.createFunction("SUM", column)):
 * rendered as NAME(args) in the MySQL SQL that RelationalAPI runs on MariaDB.
 */
package com.adventnet.ds.query;

public class Function extends Column {

	Function(String functionName, Object[] arguments) {
		super(null, null, functionName.toUpperCase(), arguments);
	}
}
