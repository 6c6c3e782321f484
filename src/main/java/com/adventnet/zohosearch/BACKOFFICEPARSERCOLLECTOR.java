/*
 * Lists the BackofficeParserCollector table and its eleven columns as name constants paired with
 * indexes 1 to 11 in declaration order. Its first four names and positions match
 * BACKOFFICECHANGECOLLECTOR, and it shares every column from MODULE_ID on with
 * ARATTAIPARSERCOLLECTOR at the same indexes.
 */
package com.adventnet.zohosearch;

public final class BACKOFFICEPARSERCOLLECTOR {
	private BACKOFFICEPARSERCOLLECTOR() {

	}

	public static final String TABLE = "BackofficeParserCollector"; // No I18N
	public static final String ID = "ID"; // No I18N
	public static final int ID_IDX = 1;
	public static final String ZSOID = "ZSOID"; // No I18N
	public static final int ZSOID_IDX = 2;
	public static final String PKID = "PKID"; // No I18N
	public static final int PKID_IDX = 3;
	public static final String MODULE_ID = "MODULE_ID"; // No I18N
	public static final int MODULE_ID_IDX = 4;
	public static final String STATE = "STATE"; // No I18N
	public static final int STATE_IDX = 5;
	public static final String RETRY_COUNT = "RETRY_COUNT"; // No I18N
	public static final int RETRY_COUNT_IDX = 6;
	public static final String PARSING_START_TIME = "PARSING_START_TIME"; // No I18N
	public static final int PARSING_START_TIME_IDX = 7;
	public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP"; // No I18N
	public static final int FILE_FIELD_MAP_IDX = 8;
	public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP"; // No I18N
	public static final int CALL_BACK_FIELD_MAP_IDX = 9;
	public static final String FILE_ID = "FILE_ID"; // No I18N
	public static final int FILE_ID_IDX = 10;
	/**
	 * CHANGE_TYPE is last here at index 11, while the change collector and failed rows tables hold
	 * it at index 5.
	 */
	public static final String CHANGE_TYPE = "CHANGE_TYPE"; // No I18N
	public static final int CHANGE_TYPE_IDX = 11;
}
