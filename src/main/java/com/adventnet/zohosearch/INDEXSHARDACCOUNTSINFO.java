/*
 * Names the IndexShardAccountsInfo table and its five columns with 1-based _IDX positions.
 */
package com.adventnet.zohosearch;

public final class INDEXSHARDACCOUNTSINFO
{
	private INDEXSHARDACCOUNTSINFO() {}

	public static final String TABLE = "IndexShardAccountsInfo";

	/**
	 * STORE_NAME comes before SERVICE_NAME here, the reverse of several other tables in this
	 * package, so positions 1 and 2 must not be copied across tables.
	 */
	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String IS_PARALLEL_INDEX_ENABLED = "IS_PARALLEL_INDEX_ENABLED";

	public static final int IS_PARALLEL_INDEX_ENABLED_IDX = 3;

	public static final String IS_MAIN_ENABLED = "IS_MAIN_ENABLED";

	public static final int IS_MAIN_ENABLED_IDX = 4;

	public static final String IS_DR_ENABLED = "IS_DR_ENABLED";

	public static final int IS_DR_ENABLED_IDX = 5;

}
