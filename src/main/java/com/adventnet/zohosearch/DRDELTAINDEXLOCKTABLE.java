/*
 * Names the DRDeltaIndexLockTable table and its two columns, ID at 1 and LOCK_TIME at 2, the same
 * layout as DRIndexLockTable.
 */
package com.adventnet.zohosearch;

public final class DRDELTAINDEXLOCKTABLE
{
	
	private DRDELTAINDEXLOCKTABLE()
	{
	}
	public static final String TABLE = "DRDeltaIndexLockTable";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;
	
}
