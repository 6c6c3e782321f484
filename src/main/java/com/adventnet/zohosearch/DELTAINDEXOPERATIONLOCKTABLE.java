/*
 * Holds the DeltaIndexOperationLockTable table name and its two column names with positions 1 and
 * 2.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexOperationLockTable table.
 */
public final class DELTAINDEXOPERATIONLOCKTABLE
{
	private DELTAINDEXOPERATIONLOCKTABLE()
	{
	}
	/**
	 * Column layout matches DeltaIndexLockTable; only TABLE differs.
	 */
	public static final String TABLE                  = "DeltaIndexOperationLockTable";
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 1;
	public static final String LOCK_TIME              = "LOCK_TIME";
	public static final int LOCK_TIME_IDX             = 2;
}
