/*
 * Holds the DeltaIndexCleanupOperations table name and its four column names, each with a position
 * counting from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexCleanupOperations table.
 */
public final class DELTAINDEXCLEANUPOPERATIONS
{
	private DELTAINDEXCLEANUPOPERATIONS()
	{
	}
	public static final String TABLE                  = "DeltaIndexCleanupOperations";
	public static final String STORE_NAME                     = "STORE_NAME";
	public static final int STORE_NAME_IDX                    = 1;
	public static final String DELTA_SERVICE_NAME             = "DELTA_SERVICE_NAME";
	public static final int DELTA_SERVICE_NAME_IDX            = 2;
	/**
	 * Positions 3 and 4 differ from DeltaIndexCleanupInfo: here they are LAST_ACTIVITY_TIME and
	 * CLEANUP_STATUS, there LAST_CLEANUP_TIME and IS_LOADED_FOR_CLEANUP.
	 */
	public static final String LAST_ACTIVITY_TIME             = "LAST_ACTIVITY_TIME";
	public static final int LAST_ACTIVITY_TIME_IDX            = 3;
	public static final String CLEANUP_STATUS                 = "CLEANUP_STATUS";
	public static final int CLEANUP_STATUS_IDX                = 4;
}
