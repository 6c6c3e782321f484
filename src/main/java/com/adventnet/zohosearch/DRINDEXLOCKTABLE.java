/*
 * Names the DRIndexLockTable table and its columns, ID at 1 and LOCK_TIME at 2, a layout that
 * three other lock tables share.
 */
package com.adventnet.zohosearch;

public final class DRINDEXLOCKTABLE
{
	
	private DRINDEXLOCKTABLE()
	{
	}
	public static final String TABLE = "DRIndexLockTable";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;
	
}
