package com.adventnet.zohosearch;

/**
 * Positions run 1 to 12. Columns 2 to 5 line up with InsightsChangeCollector, but CHANGE_TYPE
 * moves from position 6 there to position 12 here.
 */
public final class INSIGHTSPARSERCOLLECTOR
{
	private INSIGHTSPARSERCOLLECTOR() {}

	public static final String TABLE = "InsightsParserCollector";

	/**
	 * <p>Primary key<br>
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
	 * <p>0-->Picked up for processing.<br>
1-->Processed in File Field Operations, File operation payload prepared.<br>
2-->Processed in Call back Field Operations, callback operation payload prepared.<br>
	**/
	public static final String STATE = "STATE";

	/**
	 * STATE 1 goes with FILE_FIELD_MAP and STATE 2 with CALL_BACK_FIELD_MAP, per the notes on
	 * those columns.
	 */
	public static final int STATE_IDX = 6;

	/**
	 * <p>Stores the number of times this change has been attempted to.
	**/
	public static final String RETRY_COUNT = "RETRY_COUNT";

	public static final int RETRY_COUNT_IDX = 7;

	/**
	 * <p>Time when the change was picked up for parsing.<br>
	**/
	public static final String PARSING_START_TIME = "PARSING_START_TIME";

	public static final int PARSING_START_TIME_IDX = 8;

	/**
	 * <p>MsgspackIndexFieldOperationsV2 file field operations for the particular ZSOID.
	**/
	public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";

	public static final int FILE_FIELD_MAP_IDX = 9;

	/**
	 * <p>Call back related field operations for a particular ZSOID.
	**/
	public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";

	public static final int CALL_BACK_FIELD_MAP_IDX = 10;

	public static final String FILE_ID = "FILE_ID";

	public static final int FILE_ID_IDX = 11;

	/**
	 * <p>Denotes the change type.<br>
	**/
	public static final String CHANGE_TYPE = "CHANGE_TYPE";

	public static final int CHANGE_TYPE_IDX = 12;

}
