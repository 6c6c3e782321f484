/*
 * Holds the UsersConfigServicesInfo table name and its four column names as string constants. Each
 * column is paired with an _IDX position that starts at 1 and rises by one in declaration order.
 */
package com.adventnet.zohosearchuserdb;

public final class USERSCONFIGSERVICESINFO 
{
	private USERSCONFIGSERVICESINFO()
	{
		
	}	
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String SERVICE_ID="SERVICE_ID";
	public static final int SERVICE_ID_IDX=2;
	public static final String ENABLED="ENABLED";
	public static final int ENABLED_IDX=3;
	public static final String SORT_BY="SORT_BY";
	public static final int SORT_BY_IDX=4;
	/**
	* Table Name
	*/
	public static final String TABLE="UsersConfigServicesInfo";

}
