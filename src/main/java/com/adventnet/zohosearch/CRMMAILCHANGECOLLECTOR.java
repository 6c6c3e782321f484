/*
 * Holds string constants for CRMMailChangeCollector and its nine columns, each name string paired
 * with a 1-based position from 1 to 9 in declaration order.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CRMMAILCHANGECOLLECTOR
{
	/**
	 * Private and empty, leaving only the static constants.
	 */
	private CRMMAILCHANGECOLLECTOR () 
	{
	}

	public static final String TABLE = "CRMMailChangeCollector";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	/**
	 * ZUID through FAIL_PROCESSED (positions 2 to 7) keep the same positions in CRMMAILFAILEDROWS.
	 */
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 2;

	public static final String ZSOID = "ZSOID";
	public static final int ZSOID_IDX = 3;

	public static final String CRMMAILUID = "CRMMAILUID";
	public static final int CRMMAILUID_IDX = 4;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 5;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 7;

	/**
	 * CRMMAILFAILEDROWS has no CHANGE_DATA column and puts FAILED_TIME at 8 instead. The
	 * CHANGE_DATA name appears instead at position 2 in CRMMAILFAILEDROWSCHANGEDATA.
	 */
	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 8;

	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 9;

}
