/*
 * Holds string constants for CRMMailFailedRowsChangeData and its three columns, CHANGE_ID,
 * CHANGE_DATA and CHANGE_DATA_MODIFIED, at 1-based positions 1 to 3. CHANGE_ID is also the first
 * column of CRMMAILFAILEDROWS.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CRMMAILFAILEDROWSCHANGEDATA
{
	/**
	 * Private constructor; the class is not meant to be instantiated.
	 */
	private CRMMAILFAILEDROWSCHANGEDATA () 
	{
	}

	public static final String TABLE = "CRMMailFailedRowsChangeData";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
