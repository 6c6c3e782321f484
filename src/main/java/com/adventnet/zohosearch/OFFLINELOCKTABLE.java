/*
 * Names the OfflineLockTable table and its three columns: ID at position 1, LOCK_TIME at 2 and IP
 * at 3.
 */
package com.adventnet.zohosearch;

public final class OFFLINELOCKTABLE {

	private OFFLINELOCKTABLE() {
	}

	public static final String TABLE = "OfflineLockTable";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;

	public static final String IP = "IP";
	public static final int IP_IDX = 3;

}
