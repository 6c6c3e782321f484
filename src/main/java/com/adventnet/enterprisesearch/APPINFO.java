/*
 * Holds one table's name and eleven column names as string constants, each paired with an int
 * position counted from 1; the table name is mixed case while every column string is upper case
 * and equal to its constant's name.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  AppInfo
//---------------------------------------------------------------


public final class APPINFO
{
	/**
	 * Empty private constructor, so the final class cannot be instantiated from outside itself.
	 */
	private APPINFO ()
	{
	}

	/**
	 * Kept beside the column strings so callers can name the table and its columns from one class.
	 */
	public static final String TABLE = "AppInfo";

	public static final String ID	= "ID" ;
	public static final int ID_IDX	= 1 ;

	public static final String APP_ID	= "APP_ID" ;
	public static final int APP_ID_IDX	= 2 ;

	public static final String CREATED_BY	= "CREATED_BY" ;
	public static final int CREATED_BY_IDX	= 3 ;

	public static final String IS_TRUE_PUBLIC	= "IS_TRUE_PUBLIC" ;
	public static final int IS_TRUE_PUBLIC_IDX	= 4 ;

	public static final String CREATED_TIME	= "CREATED_TIME" ;
	public static final int CREATED_TIME_IDX	= 5 ;

	public static final String ANALYTICS_RETENTION_PERIOD	= "ANALYTICS_RETENTION_PERIOD" ;
	public static final int ANALYTICS_RETENTION_PERIOD_IDX	= 6 ;

	public static final String ORG_STATUS	= "ORG_STATUS" ;
	public static final int ORG_STATUS_IDX	= 7 ;

	public static final String ANALYTICS_STATUS	= "ANALYTICS_STATUS" ;
	public static final int ANALYTICS_STATUS_IDX	= 8 ;

	public static final String ANALYTICS_POST_PROCESSING_ENABLED	= "ANALYTICS_POST_PROCESSING_ENABLED" ;
	public static final int ANALYTICS_POST_PROCESSING_ENABLED_IDX	= 9 ;

	public static final String FIELD_NAME_TO_ID_MIG	= "FIELD_NAME_TO_ID_MIG" ;
	public static final int FIELD_NAME_TO_ID_MIG_IDX	= 10 ;

	/**
	 * The highest index here is 11; a column added after it would take 12 to keep positions
	 * unbroken.
	 */
	public static final String LAST_DS_KEY	= "LAST_DS_KEY" ;
	public static final int LAST_DS_KEY_IDX	= 11 ;

}
