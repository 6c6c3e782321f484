/*
 * Names the IndexMigrationAccountData table and its five columns with 1-based _IDX positions.
 */
package com.adventnet.zohosearch;

public final class INDEXMIGRATIONACCOUNTDATA
{
	private INDEXMIGRATIONACCOUNTDATA() {}

	public static final String TABLE = "IndexMigrationAccountData";

	public static final String ADDED_TIME = "ADDED_TIME";

	/**
	 * No ID column is declared, so ADDED_TIME takes position 1, ahead of SERVICE_NAME and
	 * STORE_NAME.
	 */
	public static final int ADDED_TIME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 3;

	/**
	 * <p>CACHE
DB
	**/
	public static final String TYPE = "TYPE";

	public static final int TYPE_IDX = 4;

	/**
	 * <p>ADDED-----FETCHING--------FETCH_SUCCESSFULL
	**/
	public static final String STATE = "STATE";

	/**
	 * STATE at 5 is the last position this table declares.
	 */
	public static final int STATE_IDX = 5;

}
