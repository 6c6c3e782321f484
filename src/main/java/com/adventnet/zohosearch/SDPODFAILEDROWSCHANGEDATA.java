package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the SDPODFailedRowsChangeData table, with the index of each column.
  */
public final class SDPODFAILEDROWSCHANGEDATA 
{
	/**
	 * Private so the class is never instantiated.
	 */
	private SDPODFAILEDROWSCHANGEDATA()
	{
	}
	public static final String TABLE = "SDPODFailedRowsChangeData";

	/**
	 * Three columns indexed 1 to 3, as in the other FailedRowsChangeData tables.
	 */
	public static final String CHANGE_ID= "CHANGE_ID" ;

	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA= "CHANGE_DATA" ;

	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED= "CHANGE_DATA_MODIFIED" ;

	public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
