/*
 * Names the OldQueueLockTable table and its six columns, each string equal to its identifier and
 * paired with a 1-based position from 1 to 6.
 */
package com.adventnet.zohosearch;

public final class OLDQUEUELOCKTABLE {

	private OLDQUEUELOCKTABLE() {
	}

	public static final String TABLE = "OldQueueLockTable";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;

	public static final String SCOPE_NAME = "SCOPE_NAME";
	public static final int SCOPE_NAME_IDX = 4;

	public static final String PROCESS_STATE = "PROCESS_STATE";
	public static final int PROCESS_STATE_IDX = 5;

	public static final String CHANGE_ID = "CHANGE_ID";
	/**
	 * CHANGE_ID comes last here, at 6, unlike position 1 in NOTEBOOKFAILEDROWS.
	 */
	public static final int CHANGE_ID_IDX = 6;

}
