/*
 * Holds one table's name and three column names, each with its position counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorFeedbackValidationAnalytics
//---------------------------------------------------------------


public final class CONNECTORFEEDBACKVALIDATIONANALYTICS
{
	private CONNECTORFEEDBACKVALIDATIONANALYTICS ()
	{
	}

	public static final String TABLE = "ConnectorFeedbackValidationAnalytics";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	/**
	 * Same layout as the AI summary validation holder, except that position 2 is named
	 * SENTIMENT_STATUS.
	 */
	public static final String SENTIMENT_STATUS	= "SENTIMENT_STATUS" ;
	public static final int SENTIMENT_STATUS_IDX	= 2 ;

	public static final String PROCESSED_TIME	= "PROCESSED_TIME" ;
	public static final int PROCESSED_TIME_IDX	= 3 ;

}
