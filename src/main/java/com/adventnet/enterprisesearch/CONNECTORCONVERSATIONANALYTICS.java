/*
 * Holds one table's name and eleven column names as string constants, each paired with an int
 * position from 1 to 11; every string equals its constant's name, and as compile-time constants
 * they are inlined into callers when those are compiled.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorConversationAnalytics
//---------------------------------------------------------------


public final class CONNECTORCONVERSATIONANALYTICS
{
	private CONNECTORCONVERSATIONANALYTICS ()
	{
	}

	public static final String TABLE = "ConnectorConversationAnalytics";

	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	/**
	 * Holds both QUERY_ID at 1 and CONV_ID at 2, the two names that lead the validation holders.
	 */
	public static final String CONV_ID	= "CONV_ID" ;
	public static final int CONV_ID_IDX	= 2 ;

	public static final String CONV_OUTPUT	= "CONV_OUTPUT" ;
	public static final int CONV_OUTPUT_IDX	= 3 ;

	public static final String CONV_TYPE	= "CONV_TYPE" ;
	public static final int CONV_TYPE_IDX	= 4 ;

	public static final String KEYWORDS	= "KEYWORDS" ;
	public static final int KEYWORDS_IDX	= 5 ;

	public static final String DETECTED_LANGUAGE	= "DETECTED_LANGUAGE" ;
	public static final int DETECTED_LANGUAGE_IDX	= 6 ;

	public static final String FILTERS	= "FILTERS" ;
	public static final int FILTERS_IDX	= 7 ;

	public static final String RESPONSE_TIME	= "RESPONSE_TIME" ;
	public static final int RESPONSE_TIME_IDX	= 8 ;

	public static final String STATUS	= "STATUS" ;
	public static final int STATUS_IDX	= 9 ;

	/**
	 * Credits sit at 10 and 11 here, but at 6 and 7 in the AI summary holder.
	 */
	public static final String INPUT_CREDITS	= "INPUT_CREDITS" ;
	public static final int INPUT_CREDITS_IDX	= 10 ;

	public static final String OUTPUT_CREDITS	= "OUTPUT_CREDITS" ;
	public static final int OUTPUT_CREDITS_IDX	= 11 ;

}
