/*
 * Declares the BackofficeFailedRows table and its eleven columns as name and index pairs, with
 * indexes 1 through 11 in declaration order. It repeats the first six column names of
 * BACKOFFICECHANGECOLLECTOR, except that it begins with CHANGE_ID instead of ID, and it has no
 * CHANGE_DATA column.
 */
package com.adventnet.zohosearch;

public final class BACKOFFICEFAILEDROWS {
	private BACKOFFICEFAILEDROWS() {

	}

	public static final String TABLE = "BackofficeFailedRows"; // No I18N
	/**
	 * CHANGE_ID is also at index 1 in BACKOFFICEFAILEDROWSCHANGEDATA.
	 */
	public static final String CHANGE_ID = "CHANGE_ID"; // No I18N
	public static final int CHANGE_ID_IDX = 1;
	public static final String ZSOID = "ZSOID"; // No I18N
	public static final int ZSOID_IDX = 2;
	public static final String PKID = "PKID"; // No I18N
	public static final int PKID_IDX = 3;
	public static final String MODULE_ID = "MODULE_ID"; // No I18N
	public static final int MODULE_ID_IDX = 4;
	public static final String CHANGE_TYPE = "CHANGE_TYPE"; // No I18N
	public static final int CHANGE_TYPE_IDX = 5;
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED"; // No I18N
	public static final int FAIL_PROCESSED_IDX = 6;
	/**
	 * Index 7 is FAILED_TIME here but CHANGE_DATA in BACKOFFICECHANGECOLLECTOR.
	 */
	public static final String FAILED_TIME = "FAILED_TIME"; // No I18N
	public static final int FAILED_TIME_IDX = 7;
	public static final String ERROR_CODE = "ERROR_CODE"; // No I18N
	public static final int ERROR_CODE_IDX = 8;
	public static final String RETRY_COUNT = "RETRY_COUNT"; // No I18N
	public static final int RETRY_COUNT_IDX = 9;
	public static final String FAILED_STAGE = "FAILED_STAGE"; // No I18N
	public static final int FAILED_STAGE_IDX = 10;
	public static final String FAILED_STATUS = "FAILED_STATUS"; // No I18N
	public static final int FAILED_STATUS_IDX = 11;

}
