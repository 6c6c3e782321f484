/*
 * Names the OfflineAuditTable table and its nine columns as string constants equal to their
 * identifiers, each paired with a 1-based position.
 */
package com.adventnet.zohosearch;

public final class OFFLINEAUDITTABLE {

	private OFFLINEAUDITTABLE() {
	}

	public static final String TABLE = "OfflineAuditTable";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String CHANGE_TIME = "CHANGE_TIME";
	/**
	 * CHANGE_TIME is position 2 here but 6 in NOTEBOOKINDEXOPERATIONS, so reading this table needs
	 * this class's index.
	 */
	public static final int CHANGE_TIME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 4;

	public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";
	public static final int CHUNK_OP_TYPE_IDX = 5;

	public static final String CHANGES_COUNT = "CHANGES_COUNT";
	public static final int CHANGES_COUNT_IDX = 6;

	public static final String FILE_PATH = "FILE_PATH";
	public static final int FILE_PATH_IDX = 7;

	public static final String STATE = "STATE";
	public static final int STATE_IDX = 8;

	public static final String INDEX_TIME = "INDEX_TIME";
	/**
	 * INDEX_TIME closes the run at 9, with no gaps from 1.
	 */
	public static final int INDEX_TIME_IDX = 9;

}
