/*
 * Names the InverseIndexMigrationDetails table and its seven columns, each paired with a 1-based
 * _IDX position in declaration order.
 */
package com.adventnet.zohosearch;

public final class INVERSEINDEXMIGRATIONDETAILS
{
	private INVERSEINDEXMIGRATIONDETAILS() {}

	public static final String TABLE = "InverseIndexMigrationDetails";

	/**
	 * STORE_NAME and SERVICE_NAME take positions 1 and 2 in the same order as in
	 * InverseIndexStoreNameDetails, and both tables declare REASON at 3.
	 */
	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	/**
	 * <p>actually we overrid old reason with new reason<br>
	**/
	public static final String REASON = "REASON";

	public static final int REASON_IDX = 3;

	/**
	 * <p>NOT_ARCHIVED,<br>
ARCHIVED,<br>
MIGRATION_STARTED,<br>
MIGRATION_COMPLETED,<br>
MIGRATION_FAILED,<br>
INVERSE_INDEX_RESTORED<br>
	**/
	public static final String INVERSE_INDEX_MIGRATION_STATUS = "INVERSE_INDEX_MIGRATION_STATUS";

	public static final int INVERSE_INDEX_MIGRATION_STATUS_IDX = 4;

	/**
	 * <p>includes last failed time also<br>
	**/
	public static final String LAST_ACTIVITY_TIME = "LAST_ACTIVITY_TIME";

	public static final int LAST_ACTIVITY_TIME_IDX = 5;

	public static final String FAILED_RETRY_COUNT = "FAILED_RETRY_COUNT";

	public static final int FAILED_RETRY_COUNT_IDX = 6;

	/**
	 * <p>Default Value is ,
	**/
	public static final String TRIGGERED_BY = "TRIGGERED_BY";

	/**
	 * TRIGGERED_BY is at 7 here but at 5 in InverseIndexStoreNameDetails, so its index constant
	 * cannot be shared between the two tables.
	 */
	public static final int TRIGGERED_BY_IDX = 7;

}
