/*
 * Names a three-column table whose first column, CHANGE_ID at position 1, shares its name with the
 * first column of ZOHOWIKIVECTORFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class ZOHOWIKIVECTORFAILEDROWSCHANGEDATA {
	
	private ZOHOWIKIVECTORFAILEDROWSCHANGEDATA() {}
	
	public static final String TABLE = "ZohowikiVectorFailedRowsChangeData";
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;
	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;
	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
