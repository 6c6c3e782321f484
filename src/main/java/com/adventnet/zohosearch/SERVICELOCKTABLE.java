/*
 * Names the ServiceLockTable table and its two columns, SERVICE_NAME at index 1 and LOCK_TIME at
 * index 2.
 */
package com.adventnet.zohosearch;

public final class SERVICELOCKTABLE {
	private SERVICELOCKTABLE(){}
	public static final String TABLE = "ServiceLockTable";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 2;
}
