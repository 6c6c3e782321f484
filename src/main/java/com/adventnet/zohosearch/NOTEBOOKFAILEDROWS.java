/*
 * Names the NotebookFailedRows table and its thirteen columns as string constants, each paired
 * with an int giving its 1-based position in declaration order. The private constructor blocks
 * instantiation from outside, so the static constants are the only usable members.
 */
package com.adventnet.zohosearch;

public final class NOTEBOOKFAILEDROWS {

	private NOTEBOOKFAILEDROWS() {
	}

	public static final String TABLE = "NotebookFailedRows";
	public static final String CHANGE_ID = "CHANGE_ID";
	/**
	 * Positions run from 1 to 13 with no gaps. These are compile-time constants, so code that
	 * references them keeps the old value until it is recompiled if one changes.
	 */
	public static final int CHANGE_ID_IDX = 1;

	public static final String ZAAID = "ZAAID";
	public static final int ZAAID_IDX = 2;

	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 3;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 4;

	public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
	public static final int RESOURCE_TYPE_IDX = 5;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 6;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 7;

	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 8;

	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 9;

	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 10;

	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 11;

	public static final String FAILED_STAGE = "FAILED_STAGE";
	public static final int FAILED_STAGE_IDX = 12;

	public static final String FAILED_STATUS = "FAILED_STATUS";
	public static final int FAILED_STATUS_IDX = 13;

}
