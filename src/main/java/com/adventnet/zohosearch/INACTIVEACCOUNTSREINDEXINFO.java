/*
 * Names the InactiveAccountsReindexInfo table and its five columns with 1-based _IDX positions. It
 * shares ID, SERVICE_NAME, STORE_NAME and STATUS with InactiveAccountsInfo but has no SIZE column,
 * so TIME sits at position 5 here rather than 6.
 */
package com.adventnet.zohosearch;

public final class INACTIVEACCOUNTSREINDEXINFO
{
	private INACTIVEACCOUNTSREINDEXINFO() {}

	public static final String TABLE = "InactiveAccountsReindexInfo";

	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 3;

	/**
	 * <p>ADDED-------->FETCHING------------>WRITING------->COMPLETED------->NOT_ARCHIVED<br>
	**/
	public static final String STATUS = "STATUS";

	public static final int STATUS_IDX = 4;

	public static final String TIME = "TIME";

	public static final int TIME_IDX = 5;

}
