package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScrapyFailedRowsChangeData table, with the index of each column.
  */
public final class SCRAPYFAILEDROWSCHANGEDATA 
{
	/**
	 * Private so the class is never instantiated.
	 */
	private SCRAPYFAILEDROWSCHANGEDATA()
	{
	}
	public static final String TABLE = "ScrapyFailedRowsChangeData";

	/**
	 * Three columns indexed 1 to 3; CHANGE_ID shares its name with ScrapyFailedRows.
	 */
	public static final String CHANGE_ID= "CHANGE_ID" ;

	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA= "CHANGE_DATA" ;

	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED= "CHANGE_DATA_MODIFIED" ;

	public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
