/*
 * Holds one table's name and seven column names, each paired with an int giving its position from
 * 1 to 7 in declaration order.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  AppUserDetails
//---------------------------------------------------------------


public final class APPUSERDETAILS
{
	/**
	 * Private and empty, so this constant holder cannot be instantiated from outside.
	 */
	private APPUSERDETAILS ()
	{
	}

	public static final String TABLE = "AppUserDetails";

	public static final String APP_USER_ID	= "APP_USER_ID" ;
	public static final int APP_USER_ID_IDX	= 1 ;

	public static final String ZUID	= "ZUID" ;
	public static final int ZUID_IDX	= 2 ;

	public static final String USER_STATUS	= "USER_STATUS" ;
	public static final int USER_STATUS_IDX	= 3 ;

	public static final String USER_ROLE	= "USER_ROLE" ;
	public static final int USER_ROLE_IDX	= 4 ;

	public static final String ADDED_TIME	= "ADDED_TIME" ;
	public static final int ADDED_TIME_IDX	= 5 ;

	public static final String MAIL_ID	= "MAIL_ID" ;
	public static final int MAIL_ID_IDX	= 6 ;

	/**
	 * Last at position 7; an extra column appended after it would take 8.
	 */
	public static final String CUSTOM_ROLE_ID	= "CUSTOM_ROLE_ID" ;
	public static final int CUSTOM_ROLE_ID_IDX	= 7 ;

}
