/*
 * Holds one table's name and three column names with their 1-based positions.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorAISummaryValidationAnalytics
//---------------------------------------------------------------


public final class CONNECTORAISUMMARYVALIDATIONANALYTICS
{
	private CONNECTORAISUMMARYVALIDATIONANALYTICS ()
	{
	}

	public static final String TABLE = "ConnectorAISummaryValidationAnalytics";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	public static final String VALIDATION_STATUS	= "VALIDATION_STATUS" ;
	public static final int VALIDATION_STATUS_IDX	= 2 ;

	/**
	 * PROCESSED_TIME sits at 3 here, as in the feedback validation holder, but the status column
	 * at 2 has a different name there.
	 */
	public static final String PROCESSED_TIME	= "PROCESSED_TIME" ;
	public static final int PROCESSED_TIME_IDX	= 3 ;

}
