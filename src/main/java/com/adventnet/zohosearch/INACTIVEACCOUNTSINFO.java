/*
 * Names the InactiveAccountsInfo table and its six columns, each paired with a 1-based _IDX
 * position in declaration order.
 */
package com.adventnet.zohosearch;

public final class INACTIVEACCOUNTSINFO
{
	private INACTIVEACCOUNTSINFO() {}

	/**
	 * Each column string below equals its own field name; only TABLE differs, using mixed case.
	 */
	public static final String TABLE = "InactiveAccountsInfo";

	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 3;

	/**
	 * <p>NOT_ARCHIVED--->
ARCHIVED<br>
	**/
	public static final String STATUS = "STATUS";

	public static final int STATUS_IDX = 4;

	public static final String SIZE = "SIZE";

	public static final int SIZE_IDX = 5;

	public static final String TIME = "TIME";

	public static final int TIME_IDX = 6;

}
