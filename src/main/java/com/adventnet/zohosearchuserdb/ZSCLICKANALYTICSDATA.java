/*
 * Names the ZSClickAnalyticsData table and its nine columns as string constants. Each column is
 * paired with an _IDX position that starts at 1 and rises by one in declaration order.
 */
package com.adventnet.zohosearchuserdb;

public final class ZSCLICKANALYTICSDATA 
{
	private ZSCLICKANALYTICSDATA()
	{
		
	}	
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String UUID="UUID";
	public static final int UUID_IDX=2;
	public static final String SEARCH_ID="SEARCH_ID";
	public static final int SEARCH_ID_IDX=3;
	public static final String QUERY="QUERY";
	public static final int QUERY_IDX=4;
	public static final String UID="UID";
	public static final int UID_IDX=5;
	public static final String FILTER="FILTER";
	public static final int FILTER_IDX=6;
	public static final String DATE_TIME="DATE_TIME";
	public static final int DATE_TIME_IDX=7;
	public static final String POSITION="POSITION";
	public static final int POSITION_IDX=8;
	/**
	 * SEARCH_SUB_TYPE sits at index 9 here but at index 11 in ZSANALYTICSDATA, so the indices
	 * belong to each table and are not shared between tables.
	 */
	public static final String SEARCH_SUB_TYPE="SEARCH_SUB_TYPE";
	public static final int SEARCH_SUB_TYPE_IDX=9;
	/**
	* Table Name
	*/
	public static final String TABLE="ZSClickAnalyticsData";

}
