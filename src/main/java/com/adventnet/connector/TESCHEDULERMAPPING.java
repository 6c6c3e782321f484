/*
 * Holds one table's name and nine column names as strings, each paired with an int position that
 * starts at 1 and rises by one per column in declaration order.
 */
package com.adventnet.connector;

//---------------------------------------------------------------
//              TABLE  TESchedulerMapping
//---------------------------------------------------------------


public final class TESCHEDULERMAPPING
{
	/**
	 * Private constructor keeps the class a pure constant holder.
	 */
	private TESCHEDULERMAPPING ()
	{
	}

	public static final String TABLE = "TESchedulerMapping";

	/**
	 * Every column string equals the name of the constant holding it, so the string and the
	 * identifier read the same.
	 */
	public static final String JOB_ID	= "JOB_ID" ;
	public static final int JOB_ID_IDX	= 1 ;

	public static final String APP_ID	= "APP_ID" ;
	public static final int APP_ID_IDX	= 2 ;

	public static final String DS_ID	= "DS_ID" ;
	public static final int DS_ID_IDX	= 3 ;

	public static final String JOB_TYPE	= "JOB_TYPE" ;
	public static final int JOB_TYPE_IDX	= 4 ;

	public static final String RETRY_COUNT	= "RETRY_COUNT" ;
	public static final int RETRY_COUNT_IDX	= 5 ;

	public static final String JOB_SCHEDULED_TIME	= "JOB_SCHEDULED_TIME" ;
	public static final int JOB_SCHEDULED_TIME_IDX	= 6 ;

	public static final String JOB_STATUS	= "JOB_STATUS" ;
	public static final int JOB_STATUS_IDX	= 7 ;

	public static final String ERROR_TIME	= "ERROR_TIME" ;
	public static final int ERROR_TIME_IDX	= 8 ;

	public static final String ERROR_CODE	= "ERROR_CODE" ;
	public static final int ERROR_CODE_IDX	= 9 ;

}
