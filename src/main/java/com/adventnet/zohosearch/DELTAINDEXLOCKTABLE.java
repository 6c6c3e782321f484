/*
 * Holds the DeltaIndexLockTable table name and its two column names with positions 1 and 2.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexLockTable table.
 */
public final class DELTAINDEXLOCKTABLE
{
	private DELTAINDEXLOCKTABLE()
	{
	}
	/**
	 * Same column layout as DeltaIndexOperationLockTable; only the table name differs.
	 */
	public static final String TABLE                  = "DeltaIndexLockTable";
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 1;
	public static final String LOCK_TIME              = "LOCK_TIME";
	public static final int LOCK_TIME_IDX             = 2;
}
