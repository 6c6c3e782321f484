/*
 * Names the InconsistentBlocksInfo table and its eight columns, each with a 1-based _IDX position.
 * Unlike most tables here, its first column is BLOCK rather than ID or STORE_NAME.
 */
package com.adventnet.zohosearch;

public final class INCONSISTENTBLOCKSINFO
{
	private INCONSISTENTBLOCKSINFO() {}

	public static final String TABLE = "InconsistentBlocksInfo";

	public static final String BLOCK = "BLOCK";

	public static final int BLOCK_IDX = 1;

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 2;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 3;

	public static final String LOCATIONS = "LOCATIONS";

	public static final int LOCATIONS_IDX = 4;

	public static final String IS_MAIN = "IS_MAIN";

	public static final int IS_MAIN_IDX = 5;

	/**
	 * <p>INCONSISTENT<br>
VERSION_NOT_AVAILABLE<br>
	**/
	public static final String TYPE = "TYPE";

	/**
	 * TYPE at 6 and STATUS at 7 are separate columns, so code that reads by index must not swap
	 * them.
	 */
	public static final int TYPE_IDX = 6;

	public static final String STATUS = "STATUS";

	public static final int STATUS_IDX = 7;

	public static final String ADDED_TIME = "ADDED_TIME";

	public static final int ADDED_TIME_IDX = 8;

}
