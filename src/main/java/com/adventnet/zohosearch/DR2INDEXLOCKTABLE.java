/*
 * Names the DR2IndexLockTable table and its two columns, ID at 1 and LOCK_TIME at 2, laid out like
 * DRIndexLockTable.
 */
package com.adventnet.zohosearch;

public final class DR2INDEXLOCKTABLE
{
	
	private DR2INDEXLOCKTABLE()
	{
	}
	public static final String TABLE = "DR2IndexLockTable";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;
	
}
