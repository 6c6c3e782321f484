/*
 * Names a lock table and its four columns as string constants, each paired with a position index
 * counted from 1 in declaration order; the class has no state and cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class DRSERVICEINDEXLOCKTABLE
{
	private DRSERVICEINDEXLOCKTABLE(){}
	public static final String TABLE = "DRServiceIndexLockTable";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
	
	public static final String SCOPE_NAME = "SCOPE_NAME";
	public static final int SCOPE_NAME_IDX = 3;
	
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final int LOCK_TIME_IDX = 4;
	
	
}
