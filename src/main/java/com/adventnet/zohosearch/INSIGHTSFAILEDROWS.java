package com.adventnet.zohosearch;

/**
 * Positions run 1 to 12. CHANGE_ID can refer to either a collector row or a parser row, so
 * FAILED_STAGE is needed to know which table that ID belongs to.
 */
public final class INSIGHTSFAILEDROWS
{
	private INSIGHTSFAILEDROWS() {}

	public static final String TABLE = "InsightsFailedRows";

	/**
	 * <p>Id of the change row in Collector or Parser based on stage of failure<br>
	**/
	public static final String CHANGE_ID = "CHANGE_ID";

	public static final int CHANGE_ID_IDX = 1;

	/**
	 * <p>ZSOID
	**/
	public static final String ZSOID = "ZSOID";

	public static final int ZSOID_IDX = 2;

	/**
	 * <p>Resource Id
	**/
	public static final String RESOURCE_ID = "RESOURCE_ID";

	public static final int RESOURCE_ID_IDX = 3;

	/**
	 * <p>Module Id
	**/
	public static final String MODULE_ID = "MODULE_ID";

	public static final int MODULE_ID_IDX = 4;

	/**
	 * <p>Base Service Name
	**/
	public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";

	public static final int BASE_SERVICE_NAME_IDX = 5;

	/**
	 * <p>Change Type
	**/
	public static final String CHANGE_TYPE = "CHANGE_TYPE";

	public static final int CHANGE_TYPE_IDX = 6;

	/**
	 * <p>Field to check if this has failed before.
	**/
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

	public static final int FAIL_PROCESSED_IDX = 7;

	/**
	 * <p>Time when the change failed.
	**/
	public static final String FAILED_TIME = "FAILED_TIME";

	public static final int FAILED_TIME_IDX = 8;

	/**
	 * <p>Error Code
	**/
	public static final String ERROR_CODE = "ERROR_CODE";

	public static final int ERROR_CODE_IDX = 9;

	/**
	 * <p>Denotes the number of times this row has been retried until now.
	**/
	public static final String RETRY_COUNT = "RETRY_COUNT";

	public static final int RETRY_COUNT_IDX = 10;

	/**
	 * <p>Stage of failure<br>
1-->Failed in Collector<br>
2-->Failed in Parser<br>
	**/
	public static final String FAILED_STAGE = "FAILED_STAGE";

	public static final int FAILED_STAGE_IDX = 11;

	/**
	 * <p>Status of the failed change.<br>
0-->Failed and payload not present<br>
1-->Failed and payload present<br>
	**/
	public static final String FAILED_STATUS = "FAILED_STATUS";

	/**
	 * FAILED_STATUS records whether a payload exists, separately from RETRY_COUNT and
	 * FAIL_PROCESSED, so a retried row may still have no payload.
	 */
	public static final int FAILED_STATUS_IDX = 12;

}
