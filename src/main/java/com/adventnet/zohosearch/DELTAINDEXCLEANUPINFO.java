/*
 * Holds the DeltaIndexCleanupInfo table name and its four column names, numbered 1 to 4 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexCleanupInfo table.
 */
public final class DELTAINDEXCLEANUPINFO
{
	private DELTAINDEXCLEANUPINFO()
	{
	}
	public static final String TABLE                  = "DeltaIndexCleanupInfo";
	/**
	 * STORE_NAME and DELTA_SERVICE_NAME take positions 1 and 2, the same as in
	 * DeltaIndexCleanupOperations, so the two tables agree on these first two indices.
	 */
	public static final String STORE_NAME                     = "STORE_NAME";
	public static final int STORE_NAME_IDX                    = 1;
	public static final String DELTA_SERVICE_NAME             = "DELTA_SERVICE_NAME";
	public static final int DELTA_SERVICE_NAME_IDX            = 2;
	public static final String LAST_CLEANUP_TIME              = "LAST_CLEANUP_TIME";
	public static final int LAST_CLEANUP_TIME_IDX             = 3;
	public static final String IS_LOADED_FOR_CLEANUP          = "IS_LOADED_FOR_CLEANUP";
	public static final int IS_LOADED_FOR_CLEANUP_IDX         = 4;
}
