/*
 * Names the OverloadMigrateLockTable table and its three columns: INDEX_KEY at position 1,
 * LOCK_TIME at 2 and IP at 3.
 */
package com.adventnet.zohosearch;

public final class OVERLOADMIGRATELOCKTABLE {

	private OVERLOADMIGRATELOCKTABLE() {
	}

	public static final String TABLE = "OverloadMigrateLockTable";
	public static final String INDEX_KEY = "INDEX_KEY";
	public static final int INDEX_KEY_IDX = 1;

	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;

	public static final String IP = "IP";
	public static final int IP_IDX = 3;

}
