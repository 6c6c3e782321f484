/*
 * Holds the DFSPublicIndexStoreNameDetails table name and its three column names, numbered 1 to 3.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSPublicIndexStoreNameDetails table.
 */
public final class DFSPUBLICINDEXSTORENAMEDETAILS
{
	private DFSPUBLICINDEXSTORENAMEDETAILS()
	{
	}
	public static final String TABLE                  = "DFSPublicIndexStoreNameDetails";
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 1;
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 2;
	/**
	 * MODIFIED_TIME is position 3 here, one lower than in DFSIndexStoreNameDetails and
	 * DFSIndexModifiedTimeDetails.
	 */
	public static final String MODIFIED_TIME          = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX         = 3;
}
