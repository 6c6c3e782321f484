/*
 * Names the ZSAnalyticsData table and its fourteen columns, from ID to REFERRER, as string
 * constants. Each column string matches its field name and is paired with an _IDX position.
 */
package com.adventnet.zohosearchuserdb;

public final class ZSANALYTICSDATA 
{
	/**
	 * Private and empty, so this holder of static constants cannot be instantiated from outside
	 * the class.
	 */
	private ZSANALYTICSDATA()
	{
		
	}	
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String UUID="UUID";
	public static final int UUID_IDX=2;
	public static final String QUERY="QUERY";
	public static final int QUERY_IDX=3;
	public static final String FILTER="FILTER";
	public static final int FILTER_IDX=4;
	public static final String DATE_TIME="DATE_TIME";
	public static final int DATE_TIME_IDX=5;
	public static final String COUNTRY_CODE="COUNTRY_CODE";
	public static final int COUNTRY_CODE_IDX=6;
	public static final String TOTAL_HITS="TOTAL_HITS";
	public static final int TOTAL_HITS_IDX=7;
	public static final String BROWSER_NAME="BROWSER_NAME";
	public static final int BROWSER_NAME_IDX=8;
	public static final String OS="OS";
	public static final int OS_IDX=9;
	public static final String DEVICE_TYPE="DEVICE_TYPE";
	public static final int DEVICE_TYPE_IDX=10;
	public static final String SEARCH_SUB_TYPE="SEARCH_SUB_TYPE";
	public static final int SEARCH_SUB_TYPE_IDX=11;
	public static final String LANGUAGE="LANGUAGE";
	public static final int LANGUAGE_IDX=12;
	public static final String SEARCH_TIME="SEARCH_TIME";
	public static final int SEARCH_TIME_IDX=13;
	public static final String REFERRER="REFERRER";
	/**
	 * REFERRER_IDX is 14, the highest index, which equals the number of columns declared here.
	 */
	public static final int REFERRER_IDX=14;
	/**
	* Table Name
	*/
	public static final String TABLE="ZSAnalyticsData";

}
