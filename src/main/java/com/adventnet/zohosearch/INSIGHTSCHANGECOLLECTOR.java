package com.adventnet.zohosearch;

/**
 * Positions run 1 to 9. Columns 2 to 7 match InsightsFailedRows in name and position, so those
 * fields line up index for index. CHANGE_DATA is not among them.
 */
public final class INSIGHTSCHANGECOLLECTOR
{
	private INSIGHTSCHANGECOLLECTOR() {}

	public static final String TABLE = "InsightsChangeCollector";

	/**
	 * <p>Primary key
	**/
	public static final String ID = "ID";

	public static final int ID_IDX = 1;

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
	 * <p>Change data in base64 string format.
	**/
	public static final String CHANGE_DATA = "CHANGE_DATA";

	public static final int CHANGE_DATA_IDX = 8;

	/**
	 * <p>Time when the change was received.
	**/
	public static final String RECEIVED_TIME = "RECEIVED_TIME";

	public static final int RECEIVED_TIME_IDX = 9;

}
