/*
 * Names the DRRetryIndexLockDetails table and its six columns, with 1-based positions 1 to 6, a
 * layout repeated exactly in DR2RetryIndexLockDetails.
 */
package com.adventnet.zohosearch;

public final class DRRETRYINDEXLOCKDETAILS
{
	
	private DRRETRYINDEXLOCKDETAILS()
	{
	}
	public static final String TABLE = "DRRetryIndexLockDetails";
	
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
	
	/**
	 * CHANGE_ID is the last column here, at index 6, whereas it is index 1 in DocsFailedRows and
	 * DiscussionsFailedRows.
	 */
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 6;
	
}
