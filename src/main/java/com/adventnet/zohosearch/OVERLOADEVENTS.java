/*
 * Names the OverloadEvents table and its six columns, each paired with a 1-based position
 * constant.
 */
package com.adventnet.zohosearch;

public final class OVERLOADEVENTS {

	private OVERLOADEVENTS() {
	}

	public static final String TABLE = "OverloadEvents";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String EVENT_ID = "EVENT_ID";
	public static final int EVENT_ID_IDX = 2;

	/**
	 * The service column is named SERVICE here, not SERVICE_NAME as in the offline tables, so
	 * lookups by name must use this constant.
	 */
	public static final String SERVICE = "SERVICE";
	public static final int SERVICE_IDX = 3;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 4;

	public static final String COUNT = "COUNT";
	public static final int COUNT_IDX = 5;

	public static final String ERROR_DESCRIPTION = "ERROR_DESCRIPTION";
	public static final int ERROR_DESCRIPTION_IDX = 6;

}
