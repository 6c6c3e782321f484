/*
 * Holds the table name ProjectsVectorFailedRowsChangeData and three columns, CHANGE_ID,
 * CHANGE_DATA and CHANGE_DATA_MODIFIED, at indices 1 to 3. CHANGE_DATA does not appear in
 * PROJECTSVECTORFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class PROJECTSVECTORFAILEDROWSCHANGEDATA
{
	private PROJECTSVECTORFAILEDROWSCHANGEDATA(){}
	public static final String TABLE="ProjectsVectorFailedRowsChangeData";
	public static final String CHANGE_ID="CHANGE_ID";
	public static final int CHANGE_ID_IDX=1;
	public static final String CHANGE_DATA="CHANGE_DATA";
	public static final int CHANGE_DATA_IDX=2;
	public static final String CHANGE_DATA_MODIFIED="CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX=3;
}
