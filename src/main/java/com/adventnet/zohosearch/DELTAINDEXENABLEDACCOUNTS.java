/*
 * Holds the DeltaIndexEnabledAccounts table name and its four column names, numbered 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexEnabledAccounts table.
 */
public final class DELTAINDEXENABLEDACCOUNTS
{
	private DELTAINDEXENABLEDACCOUNTS()
	{
	}
	public static final String TABLE                  = "DeltaIndexEnabledAccounts";
	public static final String PARENT_SERVICE_NAME            = "PARENT_SERVICE_NAME";
	public static final int PARENT_SERVICE_NAME_IDX           = 1;
	/**
	 * DELTA_SERVICE_NAME is position 2, as in the cleanup tables, but STORE_NAME is position 3
	 * here rather than 1, so the store column index is not shared with them.
	 */
	public static final String DELTA_SERVICE_NAME             = "DELTA_SERVICE_NAME";
	public static final int DELTA_SERVICE_NAME_IDX            = 2;
	public static final String STORE_NAME                     = "STORE_NAME";
	public static final int STORE_NAME_IDX                    = 3;
	public static final String ADDED_TIME                     = "ADDED_TIME";
	public static final int ADDED_TIME_IDX                    = 4;
}
