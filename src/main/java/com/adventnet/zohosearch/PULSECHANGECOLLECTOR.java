/*
 * Holds the table name PulseChangeCollector and eight column names with indices 1 to 8. It
 * identifies rows by ZSOID, MODULE_ID and ENTITY_ID, and has no project or base service column.
 */
package com.adventnet.zohosearch;

public final class PULSECHANGECOLLECTOR
{
	private PULSECHANGECOLLECTOR(){}
	public static final String TABLE="PulseChangeCollector";
	public static final String ID="ID";
	public static final int ID_IDX=1;
	public static final String ZSOID="ZSOID";
	public static final int ZSOID_IDX=2;
	public static final String MODULE_ID="MODULE_ID";
	public static final int MODULE_ID_IDX=3;
	public static final String ENTITY_ID="ENTITY_ID";
	public static final int ENTITY_ID_IDX=4;
	/**
	 * FAIL_PROCESSED has index 5 and CHANGE_TYPE has index 6 here, the reverse of their order in
	 * PULSEFAILEDROWS.
	 */
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX=5;
	public static final String CHANGE_TYPE="CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX=6;
	public static final String CHANGE_DATA="CHANGE_DATA";
	public static final int CHANGE_DATA_IDX=7;
	public static final String RECEIVED_TIME="RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX=8;
}
