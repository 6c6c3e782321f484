/*
 * Names an account-details table and its eight columns as string constants, each paired with a
 * position index counted from 1. No ID constant is declared, so SERVICE_NAME takes position 1.
 */
package com.adventnet.zohosearch;

public final class ENUMACCOUNTDETAILS 
{
	private ENUMACCOUNTDETAILS(){}
	public static final String TABLE = "ENUMAccountDetails";
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;
	
	public static final String LAST_SEARCH_TIME = "LAST_SEARCH_TIME";
	public static final int LAST_SEARCH_TIME_IDX = 3;
	
	public static final String ENUM_DATA_SYNC_TIME = "ENUM_DATA_SYNC_TIME";
	public static final int ENUM_DATA_SYNC_TIME_IDX = 4;
	
	/**
	 * RETRY_COUNT, NEXT_RETRY_TIME and the two LAST_META_FETCH columns follow at 5 to 8 in
	 * declaration order, so inserting a column earlier in the list would shift every later index.
	 */
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 5;
	
	public static final String NEXT_RETRY_TIME = "NEXT_RETRY_TIME";
	public static final int NEXT_RETRY_TIME_IDX = 6;
	
	public static final String LAST_META_FETCH_TIME = "LAST_META_FETCH_TIME";
	public static final int LAST_META_FETCH_TIME_IDX = 7;
	
	public static final String LAST_META_FETCH_OFFSET = "LAST_META_FETCH_OFFSET";
	public static final int LAST_META_FETCH_OFFSET_IDX = 8;
	
	
}
