/*
 * Holds the DFSIndexModifiedTimeDetails table name and its four column names, numbered 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSIndexModifiedTimeDetails table.
 */
public final class DFSINDEXMODIFIEDTIMEDETAILS
{
	private DFSINDEXMODIFIEDTIMEDETAILS()
	{
	}
	public static final String TABLE                  = "DFSIndexModifiedTimeDetails";
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 1;
	public static final String MODULE_ID              = "MODULE_ID";
	public static final int MODULE_ID_IDX             = 2;
	/**
	 * SERVICE_NAME is position 3 here but 2 in DFSPublicIndexStoreNameDetails, where MODULE_ID is
	 * absent; MODIFIED_TIME likewise shifts from 4 here to 3 there.
	 */
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 3;
	public static final String MODIFIED_TIME          = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX         = 4;
}
