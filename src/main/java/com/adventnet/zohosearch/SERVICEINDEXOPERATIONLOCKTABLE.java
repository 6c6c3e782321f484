/*
 * Holds the ServiceIndexOperationLockTable name and four column names, ID, SERVICE_NAME,
 * SCOPE_NAME and LOCK_TIME, with indexes 1 to 4.
 */
package com.adventnet.zohosearch;

public final class SERVICEINDEXOPERATIONLOCKTABLE {
	private SERVICEINDEXOPERATIONLOCKTABLE(){}
	public static final String TABLE = "ServiceIndexOperationLockTable";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
	public static final String SCOPE_NAME = "SCOPE_NAME";
	public static final int SCOPE_NAME_IDX = 3;
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 4;
}
