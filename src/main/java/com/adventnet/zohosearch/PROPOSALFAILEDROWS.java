/*
 * Holds the table name ProposalFailedRows and twelve column names with indices 1 to 12. It opens
 * with CHANGE_ID and the proposal identifying columns, then CHANGE_TYPE and FAIL_PROCESSED, then
 * the failure details: time, error code, retry count, stage and status.
 */
package com.adventnet.zohosearch;

public final class PROPOSALFAILEDROWS
{
	private PROPOSALFAILEDROWS(){}
	public static final String TABLE="ProposalFailedRows";
	public static final String CHANGE_ID="CHANGE_ID";
	public static final int CHANGE_ID_IDX=1;
	public static final String ZSOID="ZSOID";
	public static final int ZSOID_IDX=2;
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=3;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=4;
	public static final String BASE_SERVICE_NAME="BASE_SERVICE_NAME";
	public static final int BASE_SERVICE_NAME_IDX=5;
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=6;
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX=7;
	/**
	 * FAILED_TIME has index 8, the position that CHANGE_DATA holds in PROPOSALCHANGECOLLECTOR.
	 * NOTIFY_ID is not among these columns.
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
