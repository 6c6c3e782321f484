/*
 * Names the OffloadAccountsInfo table and its seven columns, each paired with a 1-based position
 * constant in declaration order.
 */
package com.adventnet.zohosearch;

public final class OFFLOADACCOUNTSINFO {

	private OFFLOADACCOUNTSINFO() {
	}

	public static final String TABLE = "OffloadAccountsInfo";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;

	public static final String PROCESS_STATE = "PROCESS_STATE";
	/**
	 * PROCESS_STATE is position 4 here but 5 in OLDQUEUELOCKTABLE, so positions cannot be reused
	 * across tables.
	 */
	public static final int PROCESS_STATE_IDX = 4;

	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 5;

	public static final String LAST_OVERLOADED_TIME = "LAST_OVERLOADED_TIME";
	public static final int LAST_OVERLOADED_TIME_IDX = 6;

	public static final String CHANGE_COUNT = "CHANGE_COUNT";
	/**
	 * CHANGE_COUNT ends the run at 7.
	 */
	public static final int CHANGE_COUNT_IDX = 7;

}
