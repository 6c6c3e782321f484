/*
 * Holds the DataPrepFailedRowsChangeData table name and its three column names, numbered 1 to 3.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DataPrepFailedRowsChangeData table.
 */
public final class DATAPREPFAILEDROWSCHANGEDATA
{
	private DATAPREPFAILEDROWSCHANGEDATA()
	{
	}
	public static final String TABLE                  = "DataPrepFailedRowsChangeData";
	public static final String CHANGE_ID				= "CHANGE_ID";
	public static final int CHANGE_ID_IDX  				= 1;
	/**
	 * CHANGE_DATA is column 2 here but column 7 in DataPrepChangeCollector, so an index is valid
	 * only for its own table.
	 */
	public static final String CHANGE_DATA				= "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX  			= 2;
	public static final String CHANGE_DATA_MODIFIED		= "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX  	= 3;
}
