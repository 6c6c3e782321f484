/*
 * Names the NotebookParserCollector table and its thirteen columns, pairing each column name with
 * its 1-based position from 1 to 13.
 */
package com.adventnet.zohosearch;

public final class NOTEBOOKPARSERCOLLECTOR {

	private NOTEBOOKPARSERCOLLECTOR() {
	}

	public static final String TABLE = "NotebookParserCollector";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String ZAAID = "ZAAID";
	public static final int ZAAID_IDX = 2;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 4;

	public static final String ZUID = "ZUID";
	/**
	 * ZUID is position 5 here but 3 in NOTEBOOKFAILEDROWS, because each table has its own
	 * positions.
	 */
	public static final int ZUID_IDX = 5;

	public static final String STATE = "STATE";
	public static final int STATE_IDX = 6;

	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 7;

	public static final String PARSING_START_TIME = "PARSING_START_TIME";
	public static final int PARSING_START_TIME_IDX = 8;

	public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
	public static final int FILE_FIELD_MAP_IDX = 9;

	public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";
	public static final int CALL_BACK_FIELD_MAP_IDX = 10;

	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 11;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 12;

	public static final String VECTOR_SOURCE_FIELD_MAP = "VECTOR_SOURCE_FIELD_MAP";
	/**
	 * The int fields are compile-time constants that the compiler copies into referencing code.
	 * Renumbering any of them, such as this final 13, means every dependent must be rebuilt.
	 */
	public static final int VECTOR_SOURCE_FIELD_MAP_IDX = 13;

}
