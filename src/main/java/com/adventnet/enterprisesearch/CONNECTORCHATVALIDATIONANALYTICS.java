/*
 * Holds one table's name and four column names, each with its position counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorChatValidationAnalytics
//---------------------------------------------------------------


public final class CONNECTORCHATVALIDATIONANALYTICS
{
	/**
	 * Private constructor, so the class is reached only through its constants.
	 */
	private CONNECTORCHATVALIDATIONANALYTICS ()
	{
	}

	public static final String TABLE = "ConnectorChatValidationAnalytics";

	public static final String CONV_ID	= "CONV_ID" ;
	public static final int CONV_ID_IDX	= 1 ;

	public static final String SENTIMENT_STATUS	= "SENTIMENT_STATUS" ;
	public static final int SENTIMENT_STATUS_IDX	= 2 ;

	public static final String HUMAN_TRANSFERRED	= "HUMAN_TRANSFERRED" ;
	public static final int HUMAN_TRANSFERRED_IDX	= 3 ;

	/**
	 * With four columns here, PROCESSED_TIME is at 4 rather than 3 as in the three-column
	 * validation holders.
	 */
	public static final String PROCESSED_TIME	= "PROCESSED_TIME" ;
	public static final int PROCESSED_TIME_IDX	= 4 ;

}
