package com.adventnet.zohosearch;

/**
 * Ten columns numbered 1 to 10. PROCESSING_STATE shares NOT_ARCHIVED, ARCHIVED and the MIGRATION_*
 * names with INVERSE_INDEX_MIGRATION_STATUS in InverseIndexMigrationDetails.
 */
public final class INDEXMIGRATIONINFO
{
	private INDEXMIGRATIONINFO() {}

	public static final String TABLE = "IndexMigrationInfo";

	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String PARENT_SERVICE = "PARENT_SERVICE";

	public static final int PARENT_SERVICE_IDX = 3;

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 4;

	public static final String MODULE_ID = "MODULE_ID";

	public static final int MODULE_ID_IDX = 5;

	/**
	 * <p>NOT_ARCHIVED<br>
ARCHIVED<br>
MIGRATION_STARTED<br>
MIGRATION_COMPLETED<br>
MIGRATION_FAILED<br>
REINDEX_STARTED<br>
REINDEX_FAILED<br>
	**/
	public static final String PROCESSING_STATE = "PROCESSING_STATE";

	public static final int PROCESSING_STATE_IDX = 6;

	public static final String MODIFIED_TIME = "MODIFIED_TIME";

	public static final int MODIFIED_TIME_IDX = 7;

	public static final String JOB_ID = "JOB_ID";

	public static final int JOB_ID_IDX = 8;

	/**
	 * <p>either reindex or inverseindex migration.
	**/
	public static final String FEATURE_TYPE = "FEATURE_TYPE";

	public static final int FEATURE_TYPE_IDX = 9;

	/**
	 * <p>if migration is triggered by &lt;adminId&gt; then TRIGGERED_BY will be  adminId<br>
default value if it is triggered by cron is","
	**/
	public static final String TRIGGERED_BY = "TRIGGERED_BY";

	/**
	 * Uses the same "," default as the TRIGGERED_BY columns of the two inverse index tables.
	 */
	public static final int TRIGGERED_BY_IDX = 10;

}
