/*
 * Holds the ArattaiChangeCollector table name and its eight column names as constants, each with a
 * matching index from 1 to 8 in declaration order; the class is final with a private constructor,
 * so it exists only for its static fields.
 */
package com.adventnet.zohosearch;

public final class ARATTAICHANGECOLLECTOR {
	private ARATTAICHANGECOLLECTOR() {

	}

	public static final String TABLE = "ArattaiChangeCollector"; // No I18N
	public static final String ID = "ID"; // No I18N
	public static final int ID_IDX = 1;
	/**
	 * ZID and ENTITY_ID sit at positions 2 and 3, the same slots that ZSOID and PKID take in
	 * BACKOFFICECHANGECOLLECTOR.
	 */
	public static final String ZID = "ZID"; // No I18N
	public static final int ZID_IDX = 2;
	public static final String ENTITY_ID = "ENTITY_ID"; // No I18N
	public static final int ENTITY_ID_IDX = 3;
	public static final String MODULE_ID = "MODULE_ID"; // No I18N
	public static final int MODULE_ID_IDX = 4;
	public static final String CHANGE_TYPE = "CHANGE_TYPE"; // No I18N
	public static final int CHANGE_TYPE_IDX = 5;
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED"; // No I18N
	public static final int FAIL_PROCESSED_IDX = 6;
	public static final String CHANGE_DATA = "CHANGE_DATA"; // No I18N
	public static final int CHANGE_DATA_IDX = 7;
	public static final String RECEIVED_TIME = "RECEIVED_TIME"; // No I18N
	public static final int RECEIVED_TIME_IDX = 8;
}
