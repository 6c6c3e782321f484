/*
 * Holds the table name "SupportFailedRowsChangeData" and three column names at _IDX positions 1 to
 * 3. The first column shares the name CHANGE_ID with column 1 of SUPPORTFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class SUPPORTFAILEDROWSCHANGEDATA
{
	private SUPPORTFAILEDROWSCHANGEDATA()
	{
	}

	public static final String TABLE = "SupportFailedRowsChangeData";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
