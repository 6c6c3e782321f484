/*
 * Names the ParserOperationLockTable table and its two columns: ID at position 1 and LOCK_TIME at
 * 2.
 */
package com.adventnet.zohosearch;

public final class PARSEROPERATIONLOCKTABLE {

	private PARSEROPERATIONLOCKTABLE() {
	}

	public static final String TABLE = "ParserOperationLockTable";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;

}
