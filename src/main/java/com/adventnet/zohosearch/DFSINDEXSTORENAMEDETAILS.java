/*
 * Holds the DFSIndexStoreNameDetails table name and, for its six columns, each column name and
 * position counting from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSIndexStoreNameDetails table.
 */
public final class DFSINDEXSTORENAMEDETAILS
{
	private DFSINDEXSTORENAMEDETAILS()
	{
	}
	public static final String TABLE                  = "DFSIndexStoreNameDetails";
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 1;
	/**
	 * STORENAME_TYPE takes position 2, which pushes SERVICE_NAME to 3 and MODIFIED_TIME to 4; in
	 * DFSPublicIndexStoreNameDetails, which lacks this column, they are 2 and 3.
	 */
	public static final String STORENAME_TYPE         = "STORENAME_TYPE";
	public static final int STORENAME_TYPE_IDX        = 2;
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 3;
	public static final String MODIFIED_TIME          = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX         = 4;
	public static final String SEARCH_USED_TIME       = "SEARCH_USED_TIME";
	public static final int SEARCH_USED_TIME_IDX      = 5;
	public static final String IS_INACTIVE_ACCOUNT    = "IS_INACTIVE_ACCOUNT";
	public static final int IS_INACTIVE_ACCOUNT_IDX   = 6;
}
