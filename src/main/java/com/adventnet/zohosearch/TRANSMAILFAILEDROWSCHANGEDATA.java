/*
 * Holds the table name "TransMailFailedRowsChangeData" and three column names at _IDX 1 to 3, with
 * the same names and positions as SUPPORTFAILEDROWSCHANGEDATA. CHANGE_ID is also the first column
 * of TRANSMAILFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class TRANSMAILFAILEDROWSCHANGEDATA
{
	private TRANSMAILFAILEDROWSCHANGEDATA()
	{
	}

	public static final String TABLE = "TransMailFailedRowsChangeData";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
