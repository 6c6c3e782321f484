/*
 * Names the IndexOperationLockTable table with the same two columns and positions as
 * IndexLockTable: ID at 1 and LOCK_TIME at 2.
 */
package com.adventnet.zohosearch;

public final class INDEXOPERATIONLOCKTABLE
{
	private INDEXOPERATIONLOCKTABLE() {}

	public static final String TABLE = "IndexOperationLockTable";

	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	public static final String LOCK_TIME = "LOCK_TIME";

	public static final int LOCK_TIME_IDX = 2;

}
