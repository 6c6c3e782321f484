/*
 * Names the DRIndexStoreNameDetails table and its three columns with 1-based positions. The table
 * has no ID column, so STORE_NAME takes index 1.
 */
package com.adventnet.zohosearch;

public final class DRINDEXSTORENAMEDETAILS
{
	
	private DRINDEXSTORENAMEDETAILS()
	{
	}
	public static final String TABLE = "DRIndexStoreNameDetails";
	
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 1;
	
	public static final String STORENAME_TYPE = "STORENAME_TYPE";
	public static final int STORENAME_TYPE_IDX = 2;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	
}
