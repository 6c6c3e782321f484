/*
 * Names the OfflineProcessingState table and its twenty columns as string constants whose values
 * equal their identifiers. Each is paired with an int 1-based position, running from 1 to 20
 * without gaps. The class cannot be instantiated from outside, so only its static constants are
 * usable.
 */
package com.adventnet.zohosearch;

public final class OFFLINEPROCESSINGSTATE {

	private OFFLINEPROCESSINGSTATE() {
	}

	public static final String TABLE = "OfflineProcessingState";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;

	public static final String SHARD_NAME = "SHARD_NAME";
	/**
	 * SHARD_NAME is position 4 here but 3 in NOTEBOOKINDEXOPERATIONS.
	 */
	public static final int SHARD_NAME_IDX = 4;

	public static final String PROCESSING_STATE = "PROCESSING_STATE";
	public static final int PROCESSING_STATE_IDX = 5;

	public static final String START_CHANGE_ID = "START_CHANGE_ID";
	public static final int START_CHANGE_ID_IDX = 6;

	public static final String FAILED_STATE = "FAILED_STATE";
	public static final int FAILED_STATE_IDX = 7;

	public static final String IS_PROCESS_DELTA_CHANGES = "IS_PROCESS_DELTA_CHANGES";
	public static final int IS_PROCESS_DELTA_CHANGES_IDX = 8;

	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 9;

	public static final String PARSING_STAGE_RECORD_COUNT = "PARSING_STAGE_RECORD_COUNT";
	public static final int PARSING_STAGE_RECORD_COUNT_IDX = 10;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 11;

	public static final String BLOCK_ID = "BLOCK_ID";
	public static final int BLOCK_ID_IDX = 12;

	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 13;

	public static final String FILE_PATH = "FILE_PATH";
	public static final int FILE_PATH_IDX = 14;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 15;

	public static final String CHANGE_ID = "CHANGE_ID";
	/**
	 * CHANGE_ID is position 16 here, while NOTEBOOKFAILEDROWS and NOTEBOOKFAILEDROWSCHANGEDATA
	 * place it at 1 and OLDQUEUELOCKTABLE places it at 6. Use each table's own constant.
	 */
	public static final int CHANGE_ID_IDX = 16;

	public static final String SPECIAL_CHANGE_ID = "SPECIAL_CHANGE_ID";
	public static final int SPECIAL_CHANGE_ID_IDX = 17;

	public static final String CHANGES_COUNT = "CHANGES_COUNT";
	public static final int CHANGES_COUNT_IDX = 18;

	public static final String INDEXED_COUNT = "INDEXED_COUNT";
	public static final int INDEXED_COUNT_IDX = 19;

	public static final String LAST_NOTIFIED_TIME = "LAST_NOTIFIED_TIME";
	/**
	 * LAST_NOTIFIED_TIME_IDX is the last position, 20. These int fields are compile-time constants
	 * copied into referencing code, so changing a value means recompiling dependents.
	 */
	public static final int LAST_NOTIFIED_TIME_IDX = 20;

}
