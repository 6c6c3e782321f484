/*
 * Names the OfflineIndexToken table and its five columns, each paired with a 1-based position
 * constant.
 */
package com.adventnet.zohosearch;

public final class OFFLINEINDEXTOKEN {

	private OFFLINEINDEXTOKEN() {
	}

	public static final String TABLE = "OfflineIndexToken";
	public static final String UUID_TOKEN = "UUID_TOKEN";
	/**
	 * UUID_TOKEN is position 1, and the others follow in declaration order, ending with
	 * CREATED_TIME at 5.
	 */
	public static final int UUID_TOKEN_IDX = 1;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;

	public static final String TOKEN_STATE = "TOKEN_STATE";
	public static final int TOKEN_STATE_IDX = 4;

	public static final String CREATED_TIME = "CREATED_TIME";
	public static final int CREATED_TIME_IDX = 5;

}
