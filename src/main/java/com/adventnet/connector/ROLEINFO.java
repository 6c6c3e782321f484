/*
 * Holds one table's name and five column names, each with its 1-based position; these are
 * compile-time constants, so classes compiled against them keep the inlined values until rebuilt.
 */
package com.adventnet.connector;

//---------------------------------------------------------------
//              TABLE  RoleInfo
//---------------------------------------------------------------


public final class ROLEINFO
{
	private ROLEINFO ()
	{
	}

	public static final String TABLE = "RoleInfo";

	public static final String ROLE_ID	= "ROLE_ID" ;
	public static final int ROLE_ID_IDX	= 1 ;

	public static final String ROLE_NAME	= "ROLE_NAME" ;
	public static final int ROLE_NAME_IDX	= 2 ;

	public static final String CREATED_BY	= "CREATED_BY" ;
	public static final int CREATED_BY_IDX	= 3 ;

	public static final String CREATED_TIME	= "CREATED_TIME" ;
	public static final int CREATED_TIME_IDX	= 4 ;

	/**
	 * Position 5 is the last, matching the five columns.
	 */
	public static final String LAST_MODIFIED_TIME	= "LAST_MODIFIED_TIME" ;
	public static final int LAST_MODIFIED_TIME_IDX	= 5 ;

}
