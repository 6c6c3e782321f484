/*
 * Holds one table's name and six column names, each paired with a 1-based position in declaration
 * order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorClickAnalyticsData
//---------------------------------------------------------------


public final class CONNECTORCLICKANALYTICSDATA
{
	private CONNECTORCLICKANALYTICSDATA ()
	{
	}

	public static final String TABLE = "ConnectorClickAnalyticsData";

	public static final String CLICK_ID	= "CLICK_ID" ;
	public static final int CLICK_ID_IDX	= 1 ;

	public static final String USER_ID	= "USER_ID" ;
	public static final int USER_ID_IDX	= 2 ;

	/**
	 * Position 3 holds SEARCH_ID here, where the ConnectorClickAnalyticsTable holder has QUERY_ID;
	 * the other five names and positions match in both.
	 */
	public static final String SEARCH_ID	= "SEARCH_ID" ;
	public static final int SEARCH_ID_IDX	= 3 ;

	public static final String RESOURCE_ID	= "RESOURCE_ID" ;
	public static final int RESOURCE_ID_IDX	= 4 ;

	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 5 ;

	public static final String CLICK_POSITION	= "CLICK_POSITION" ;
	public static final int CLICK_POSITION_IDX	= 6 ;

}
