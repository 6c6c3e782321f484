/*
 * Names the ParserServiceLockTable table and its two columns: SERVICE_NAME at position 1 and
 * LOCK_TIME at 2.
 */
package com.adventnet.zohosearch;

public final class PARSERSERVICELOCKTABLE {

	private PARSERSERVICELOCKTABLE() {
	}

	public static final String TABLE = "ParserServiceLockTable";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;

	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;

}
