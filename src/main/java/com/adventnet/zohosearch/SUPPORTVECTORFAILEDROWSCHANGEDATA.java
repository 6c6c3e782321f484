/*
 * Holds the table name "SupportVectorFailedRowsChangeData" and three column names at _IDX 1 to 3,
 * in the same layout as SUPPORTFAILEDROWSCHANGEDATA. The first column shares the name CHANGE_ID
 * with column 1 of SUPPORTVECTORFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class SUPPORTVECTORFAILEDROWSCHANGEDATA
{
	private SUPPORTVECTORFAILEDROWSCHANGEDATA()
	{
	}

	public static final String TABLE = "SupportVectorFailedRowsChangeData";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
