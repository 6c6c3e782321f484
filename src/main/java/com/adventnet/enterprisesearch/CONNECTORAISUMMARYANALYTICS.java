/*
 * Holds one table's name and seven column names, each paired with an int position from 1 to 7 in
 * declaration order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorAISummaryAnalytics
//---------------------------------------------------------------


public final class CONNECTORAISUMMARYANALYTICS
{
	/**
	 * Private and empty, so this final class only exposes static constants.
	 */
	private CONNECTORAISUMMARYANALYTICS ()
	{
	}

	public static final String TABLE = "ConnectorAISummaryAnalytics";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	public static final String SUMMARY	= "SUMMARY" ;
	public static final int SUMMARY_IDX	= 2 ;

	public static final String RESPONSE_TIME	= "RESPONSE_TIME" ;
	public static final int RESPONSE_TIME_IDX	= 3 ;

	public static final String STATUS	= "STATUS" ;
	public static final int STATUS_IDX	= 4 ;

	public static final String ANSWER_CODE	= "ANSWER_CODE" ;
	public static final int ANSWER_CODE_IDX	= 5 ;

	/**
	 * The credit columns are 6 and 7 here, while the conversation analytics holder puts the same
	 * names at 10 and 11, so each index belongs to its own class.
	 */
	public static final String INPUT_CREDITS	= "INPUT_CREDITS" ;
	public static final int INPUT_CREDITS_IDX	= 6 ;

	public static final String OUTPUT_CREDITS	= "OUTPUT_CREDITS" ;
	public static final int OUTPUT_CREDITS_IDX	= 7 ;

}
