/*
 * Names a parser-collector table and its twelve columns as string constants, each with an int
 * position from 1 in declaration order. Its layout matches ZOHOWIKIVECTORPARSERCOLLECTOR column
 * for column, so both classes give the same position for each shared name.
 */
package com.adventnet.zohosearch;

public final class ZOHOWIKIPARSERCOLLECTOR {
	
	/**
	 * Private, so the class is never instantiated and exists only for its constants.
	 */
	private ZOHOWIKIPARSERCOLLECTOR() {}
	
	public static final String TABLE = "ZohowikiParserCollector";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String ZSOID = "ZSOID";
	public static final int ZSOID_IDX = 2;
	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 3;
	public static final String ENTITY_ID = "ENTITY_ID";
	public static final int ENTITY_ID_IDX = 4;
	public static final String STATE = "STATE";
	public static final int STATE_IDX = 5;
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 6;
	public static final String PARSING_START_TIME = "PARSING_START_TIME";
	public static final int PARSING_START_TIME_IDX = 7;
	/**
	 * The three field-map columns are not adjacent: FILE_ID and CHANGE_TYPE at 10 and 11 sit
	 * between CALL_BACK_FIELD_MAP at 9 and VECTOR_SOURCE_FIELD_MAP at 12.
	 */
	public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
	public static final int FILE_FIELD_MAP_IDX = 8;
	public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";
	public static final int CALL_BACK_FIELD_MAP_IDX = 9;
	public static final String FILE_ID = "FILE_ID";
	public static final int FILE_ID_IDX = 10;
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 11;
	public static final String VECTOR_SOURCE_FIELD_MAP = "VECTOR_SOURCE_FIELD_MAP";
	public static final int VECTOR_SOURCE_FIELD_MAP_IDX = 12;
}
