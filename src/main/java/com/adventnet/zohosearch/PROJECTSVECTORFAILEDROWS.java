/*
 * Holds the table name ProjectsVectorFailedRows and twelve column names with indices 1 to 12. The
 * first five match PROJECTSVECTORCHANGECOLLECTOR by name, except that CHANGE_ID takes the place of
 * ID. Instead of CHANGE_DATA and RECEIVED_TIME, it has failure details such as time, error code,
 * retry count, stage and status.
 */
package com.adventnet.zohosearch;

public final class PROJECTSVECTORFAILEDROWS
{
	private PROJECTSVECTORFAILEDROWS(){}
	public static final String TABLE="ProjectsVectorFailedRows";
	public static final String CHANGE_ID="CHANGE_ID";
	public static final int CHANGE_ID_IDX=1;
	public static final String ZOID="ZOID";
	public static final int ZOID_IDX=2;
	public static final String ENTITY_ID="ENTITY_ID";
	public static final int ENTITY_ID_IDX=3;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=4;
	public static final String PROJECT_ID="PROJECT_ID";
	public static final int PROJECT_ID_IDX=5;
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=6;
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX=7;
	/**
	 * Index 8 is FAILED_TIME here but CHANGE_DATA in PROJECTSVECTORCHANGECOLLECTOR. Read each
	 * index from the class of the table being used, never from a sibling class.
	 */
	public static final String FAILED_TIME="FAILED_TIME";
	public static final int FAILED_TIME_IDX=8;
	public static final String ERROR_CODE="ERROR_CODE";
	public static final int ERROR_CODE_IDX=9;
	public static final String RETRY_COUNT="RETRY_COUNT";
	public static final int RETRY_COUNT_IDX=10;
	public static final String FAILED_STAGE="FAILED_STAGE";
	public static final int FAILED_STAGE_IDX=11;
	public static final String FAILED_STATUS="FAILED_STATUS";
	public static final int FAILED_STATUS_IDX=12;
}
