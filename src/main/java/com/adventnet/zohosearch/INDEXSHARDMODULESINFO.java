/*
 * Names the IndexShardModulesInfo table and its six columns with 1-based _IDX positions. It keeps
 * the STORE_NAME, SERVICE_NAME order and the two enabled flags of IndexShardAccountsInfo.
 */
package com.adventnet.zohosearch;

public final class INDEXSHARDMODULESINFO
{
	private INDEXSHARDMODULESINFO() {}

	public static final String TABLE = "IndexShardModulesInfo";

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String MODULE_ID = "MODULE_ID";

	public static final int MODULE_ID_IDX = 3;

	public static final String DFS_PATH_SUFFIX = "DFS_PATH_SUFFIX";

	public static final int DFS_PATH_SUFFIX_IDX = 4;

	/**
	 * MODULE_ID and DFS_PATH_SUFFIX push the two flags to positions 5 and 6 here, against 4 and 5
	 * in IndexShardAccountsInfo.
	 */
	public static final String IS_MAIN_ENABLED = "IS_MAIN_ENABLED";

	public static final int IS_MAIN_ENABLED_IDX = 5;

	public static final String IS_DR_ENABLED = "IS_DR_ENABLED";

	public static final int IS_DR_ENABLED_IDX = 6;

}
