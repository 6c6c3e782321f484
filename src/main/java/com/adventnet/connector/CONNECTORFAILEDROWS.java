/*
 * Names the ConnectorFailedRows table and eleven columns, each string paired with an int position
 * from 1 to 11 in declaration order.
 */
package com.adventnet.connector;

public final class CONNECTORFAILEDROWS
{
	private CONNECTORFAILEDROWS(){}
	public static final String TABLE = "ConnectorFailedRows";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String APP_ID = "APP_ID";
	public static final int APP_ID_IDX = 2;
	/**
	 * APP_ID, DS_ID and OBJECT_ID take positions 2 to 4, directly after ID.
	 */
	public static final String DS_ID = "DS_ID";
	public static final int DS_ID_IDX = 3;
	public static final String OBJECT_ID = "OBJECT_ID";
	public static final int OBJECT_ID_IDX = 4;
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 5;
	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 6;
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 7;
	/**
	 * FAIL_PROCESSED (8) and FAIL_PROCESSED_TIME (11) are not adjacent, since RETRY_COUNT and
	 * FAILED_STAGE sit between them at 9 and 10.
	 */
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 8;
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 9;
	public static final String FAILED_STAGE = "FAILED_STAGE";
	public static final int FAILED_STAGE_IDX = 10;
	public static final String FAIL_PROCESSED_TIME = "FAIL_PROCESSED_TIME";
	public static final int FAIL_PROCESSED_TIME_IDX = 11;

}
