/*
 * Holds one table's name and five column names with their positions counted from 1.
 */
package com.adventnet.enterprisesearch;

//---------------------------------------------------------------
//              TABLE  CatalystProjectZSOIDMappingTable
//---------------------------------------------------------------


public final class CATALYSTPROJECTZSOIDMAPPINGTABLE
{
	/**
	 * Blocks instantiation; with the final class, only the static constants are usable.
	 */
	private CATALYSTPROJECTZSOIDMAPPINGTABLE ()
	{
	}

	public static final String TABLE = "CatalystProjectZSOIDMappingTable";

	public static final String MAPPING_ID	= "MAPPING_ID" ;
	public static final int MAPPING_ID_IDX	= 1 ;

	public static final String PROJECT_ID	= "PROJECT_ID" ;
	public static final int PROJECT_ID_IDX	= 2 ;

	/**
	 * APP_ID is at 3 here but at 2 in the AppInfo holder, so an index from one class must not be
	 * used with another.
	 */
	public static final String APP_ID	= "APP_ID" ;
	public static final int APP_ID_IDX	= 3 ;

	public static final String STATUS	= "STATUS" ;
	public static final int STATUS_IDX	= 4 ;

	public static final String ENVIRONMENT	= "ENVIRONMENT" ;
	public static final int ENVIRONMENT_IDX	= 5 ;

}
