/*
 * Names the DR2RetryIndexLockDetails table and its six columns, with 1-based positions 1 to 6. The
 * column names and indexes are identical to DRRetryIndexLockDetails, so only TABLE tells the two
 * apart.
 */
package com.adventnet.zohosearch;

public final class DR2RETRYINDEXLOCKDETAILS
{
	
	/**
	 * The private constructor limits the class to static use.
	 */
	private DR2RETRYINDEXLOCKDETAILS()
	{
	}
	public static final String TABLE = "DR2RetryIndexLockDetails";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 2;
	
	public static final String ERROR_TIME = "ERROR_TIME";
	public static final int ERROR_TIME_IDX = 3;
	
	public static final String COUNTER = "COUNTER";
	public static final int COUNTER_IDX = 4;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 5;
	
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 6;
	
}
