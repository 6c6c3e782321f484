package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions for hourly index change counts. Positions run 1 to 12 with no
 * gaps.
 */
public final class INDEXCHANGESHOURLYDATA
{
	private INDEXCHANGESHOURLYDATA() {}

	public static final String TABLE = "IndexChangesHourlyData";

	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String IP_ADDRESS = "IP_ADDRESS";

	public static final int IP_ADDRESS_IDX = 3;

	public static final String DATE_TIME = "DATE_TIME";

	public static final int DATE_TIME_IDX = 4;

	public static final String INDEX_CHANGE_COUNT = "INDEX_CHANGE_COUNT";

	public static final int INDEX_CHANGE_COUNT_IDX = 5;

	/**
	 * <p>userName # loginId
	**/
	public static final String INDEX_KEY = "INDEX_KEY";

	public static final int INDEX_KEY_IDX = 6;

	/**
	 * <p>ANNOTATIONS, USER, GROUP, ..
	**/
	public static final String CHANGE_TYPE = "CHANGE_TYPE";

	public static final int CHANGE_TYPE_IDX = 7;

	/**
	 * <p>index changes on particular hour
	**/
	public static final String HOUR = "HOUR";

	public static final int HOUR_IDX = 8;

	/**
	 * <p>change time ---def index time
	**/
	public static final String INDEXING_TIME = "INDEXING_TIME";

	public static final int INDEXING_TIME_IDX = 9;

	/**
	 * <p>Time difference between before index time & after index time.
	**/
	public static final String INDEX_LATENCY = "INDEX_LATENCY";

	/**
	 * INDEX_LATENCY and OVERALL_LATENCY are differences between two times, so they hold durations,
	 * not timestamps like DATE_TIME and INDEXING_TIME.
	 */
	public static final int INDEX_LATENCY_IDX = 10;

	/**
	 * <p>Time difference between crawler notification time and after index time.
	**/
	public static final String OVERALL_LATENCY = "OVERALL_LATENCY";

	public static final int OVERALL_LATENCY_IDX = 11;

	public static final String CRAWL_LATENCY = "CRAWL_LATENCY";

	public static final int CRAWL_LATENCY_IDX = 12;

}
