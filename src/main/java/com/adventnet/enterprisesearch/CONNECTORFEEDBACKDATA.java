/*
 * Holds one table's name and seven column names, each with a position from 1 to 7 in declaration
 * order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorFeedbackData
//---------------------------------------------------------------


public final class CONNECTORFEEDBACKDATA
{
	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private CONNECTORFEEDBACKDATA ()
	{
	}

	public static final String TABLE = "ConnectorFeedbackData";

	public static final String FEEDBACK_ID	= "FEEDBACK_ID" ;
	public static final int FEEDBACK_ID_IDX	= 1 ;

	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 2 ;

	public static final String QUERY	= "QUERY" ;
	public static final int QUERY_IDX	= 3 ;

	public static final String DATA_SOURCE	= "DATA_SOURCE" ;
	public static final int DATA_SOURCE_IDX	= 4 ;

	/**
	 * UID is at 5 here but at 3 in the ConnectorFeedbackTable holder, so positions must come from
	 * this class when reading this table.
	 */
	public static final String UID	= "UID" ;
	public static final int UID_IDX	= 5 ;

	public static final String RATINGS	= "RATINGS" ;
	public static final int RATINGS_IDX	= 6 ;

	public static final String FEEDBACK	= "FEEDBACK" ;
	public static final int FEEDBACK_IDX	= 7 ;

}
