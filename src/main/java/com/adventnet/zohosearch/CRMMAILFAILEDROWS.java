/*
 * Holds string constants for CRMMailFailedRows and its twelve columns, each name string paired
 * with a 1-based position from 1 to 12. CHANGE_ID takes position 1, and ZUID through
 * FAIL_PROCESSED keep positions 2 to 7 as in CRMMAILCHANGECOLLECTOR. The columns after that differ
 * from the change collector.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CRMMAILFAILEDROWS
{
	/**
	 * Private constructor, so this class only holds constants.
	 */
	private CRMMAILFAILEDROWS () 
	{
	}

	public static final String TABLE = "CRMMailFailedRows";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 2;

	public static final String ZSOID = "ZSOID";
	public static final int ZSOID_IDX = 3;

	public static final String CRMMAILUID = "CRMMAILUID";
	public static final int CRMMAILUID_IDX = 4;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 5;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 7;

	/**
	 * Positions 8 to 12 (FAILED_TIME, ERROR_CODE, RETRY_COUNT, FAILED_STAGE and FAILED_STATUS)
	 * exist only here. In the change collector, position 8 is CHANGE_DATA.
	 */
	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 8;

	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 9;

	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 10;

	public static final String FAILED_STAGE = "FAILED_STAGE";
	public static final int FAILED_STAGE_IDX = 11;

	public static final String FAILED_STATUS = "FAILED_STATUS";
	public static final int FAILED_STATUS_IDX = 12;

}
