/*
 * Holds one table's name and five column names with positions counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  ConnectorFeedbackTable
//---------------------------------------------------------------


public final class CONNECTORFEEDBACKTABLE
{
	private CONNECTORFEEDBACKTABLE ()
	{
	}

	public static final String TABLE = "ConnectorFeedbackTable";

	/**
	 * Starts with QUERY_ID, where ConnectorFeedbackData starts with FEEDBACK_ID and also lists
	 * QUERY and DATA_SOURCE, so shared names such as RATINGS shift from 6 there to 4 here.
	 */
	public static final String QUERY_ID	= "QUERY_ID" ;
	public static final int QUERY_ID_IDX	= 1 ;

	public static final String DATE_TIME	= "DATE_TIME" ;
	public static final int DATE_TIME_IDX	= 2 ;

	public static final String UID	= "UID" ;
	public static final int UID_IDX	= 3 ;

	public static final String RATINGS	= "RATINGS" ;
	public static final int RATINGS_IDX	= 4 ;

	public static final String FEEDBACK	= "FEEDBACK" ;
	public static final int FEEDBACK_IDX	= 5 ;

}
