/*
 * Names the OfflineStatsInfo table and its ten columns, each string equal to its identifier and
 * paired with a 1-based position from 1 to 10.
 */
package com.adventnet.zohosearch;

public final class OFFLINESTATSINFO {

	private OFFLINESTATSINFO() {
	}

	public static final String TABLE = "OfflineStatsInfo";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 4;

	/**
	 * CHANGE_TYPE is position 5 here, 7 in NOTEBOOKFAILEDROWS and 15 in OFFLINEPROCESSINGSTATE.
	 */
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 5;

	public static final String STAGE = "STAGE";
	public static final int STAGE_IDX = 6;

	public static final String CLIENT_TYPE = "CLIENT_TYPE";
	public static final int CLIENT_TYPE_IDX = 7;

	public static final String UUID = "UUID";
	public static final int UUID_IDX = 8;

	public static final String TIME = "TIME";
	/**
	 * TIME is position 9, and PROP_VAL follows at 10, the highest index in this table.
	 */
	public static final int TIME_IDX = 9;

	public static final String PROP_VAL = "PROP_VAL";
	public static final int PROP_VAL_IDX = 10;

}
