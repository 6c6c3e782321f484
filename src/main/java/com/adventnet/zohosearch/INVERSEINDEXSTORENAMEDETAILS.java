/*
 * Names the InverseIndexStoreNameDetails table and its five columns with 1-based _IDX positions.
 * It has REASON and TRIGGERED_BY like InverseIndexMigrationDetails but holds only ADDED_TIME, with
 * no status, activity time or retry count.
 */
package com.adventnet.zohosearch;

public final class INVERSEINDEXSTORENAMEDETAILS
{
	private INVERSEINDEXSTORENAMEDETAILS() {}

	public static final String TABLE = "InverseIndexStoreNameDetails";

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String REASON = "REASON";

	public static final int REASON_IDX = 3;

	/**
	 * <p>Added time only.<br>
	**/
	public static final String ADDED_TIME = "ADDED_TIME";

	public static final int ADDED_TIME_IDX = 4;

	/**
	 * <p>by default it is ","<br>
	**/
	public static final String TRIGGERED_BY = "TRIGGERED_BY";

	public static final int TRIGGERED_BY_IDX = 5;

}
