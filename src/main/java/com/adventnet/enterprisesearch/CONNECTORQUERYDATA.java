/*
 * Holds one table's name and thirteen column names as string constants, each paired with an int
 * position from 1 to 13 that follows declaration order, the most columns of these holders.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorQueryData
//---------------------------------------------------------------


public final class CONNECTORQUERYDATA
{
	/**
	 * Private and empty; with the final class it leaves only the static constants.
	 */
	private CONNECTORQUERYDATA ()
	{
	}

	public static final String TABLE = "ConnectorQueryData";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	public static final String QUERY	= "QUERY" ;
	public static final int QUERY_IDX	= 2 ;

	public static final String USER_ID	= "USER_ID" ;
	public static final int USER_ID_IDX	= 3 ;

	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 4 ;

	public static final String COUNTRY_CODE	= "COUNTRY_CODE" ;
	public static final int COUNTRY_CODE_IDX	= 5 ;

	/**
	 * Latitude and longitude take adjacent positions 6 and 7.
	 */
	public static final String LATITUDE	= "LATITUDE" ;
	public static final int LATITUDE_IDX	= 6 ;

	public static final String LONGITUDE	= "LONGITUDE" ;
	public static final int LONGITUDE_IDX	= 7 ;

	public static final String DEVICE_TYPE	= "DEVICE_TYPE" ;
	public static final int DEVICE_TYPE_IDX	= 8 ;

	public static final String OS	= "OS" ;
	public static final int OS_IDX	= 9 ;

	public static final String BROWSER_NAME	= "BROWSER_NAME" ;
	public static final int BROWSER_NAME_IDX	= 10 ;

	public static final String TAG	= "TAG" ;
	public static final int TAG_IDX	= 11 ;

	public static final String MODE	= "MODE" ;
	public static final int MODE_IDX	= 12 ;

	/**
	 * At 13, the highest index; a new column appended after it would take 14.
	 */
	public static final String API_KEY	= "API_KEY" ;
	public static final int API_KEY_IDX	= 13 ;

}
