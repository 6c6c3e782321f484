/*
 * Names a change-collector table and its eight columns as string constants, each paired with an
 * int position from 1 in declaration order.
 */
package com.adventnet.zohosearch;

public final class ZPEOPLECHANGECOLLECTOR {
	
	private ZPEOPLECHANGECOLLECTOR() {}
	
	public static final String TABLE = "ZPeopleChangeCollector";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String ZSOID = "ZSOID";
	public static final int ZSOID_IDX = 2;
	public static final String ENTITY_ID = "ENTITY_ID";
	public static final int ENTITY_ID_IDX = 3;
	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 4;
	/**
	 * ENTITY_ID at 3 before MODULE_ID at 4, and CHANGE_TYPE at 5 before FAIL_PROCESSED at 6, is
	 * the reverse of both wiki change-collector classes.
	 */
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 5;
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 6;
	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 7;
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 8;
}
