/*
 * Holds one table's name and six column names with positions counted from 1 in declaration order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorClickAnalyticsTable
//---------------------------------------------------------------


public final class CONNECTORCLICKANALYTICSTABLE
{
	/**
	 * Private constructor: the final class is a constant holder only.
	 */
	private CONNECTORCLICKANALYTICSTABLE ()
	{
	}

	public static final String TABLE = "ConnectorClickAnalyticsTable";

	public static final String CLICK_ID	= "CLICK_ID" ;
	public static final int CLICK_ID_IDX	= 1 ;

	public static final String USER_ID	= "USER_ID" ;
	public static final int USER_ID_IDX	= 2 ;

	/**
	 * Only position 3 differs from the ConnectorClickAnalyticsData holder, which names it
	 * SEARCH_ID.
	 */
	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 3 ;

	public static final String RESOURCE_ID	= "RESOURCE_ID" ;
	public static final int RESOURCE_ID_IDX	= 4 ;

	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 5 ;

	public static final String CLICK_POSITION	= "CLICK_POSITION" ;
	public static final int CLICK_POSITION_IDX	= 6 ;

}
