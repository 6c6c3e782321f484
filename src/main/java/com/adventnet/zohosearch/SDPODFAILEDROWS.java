/*
 * Maps the SDPODFailedRows table's twelve column names to 1-based positions 1 to 12 in declaration
 * order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the SDPODFailedRows table, with the index of each column.
  */
public final class SDPODFAILEDROWS 
{
	/**
	 * The only constructor is private, so the class is never instantiated.
	 */
	private SDPODFAILEDROWS()
	{
	}
	public static final String TABLE = "SDPODFailedRows";

	/**
	 * The first column is CHANGE_ID rather than ID, while positions 2 to 7 carry the same names as
	 * in SDPODCHANGECOLLECTOR.
	 */
	public static final String CHANGE_ID= "CHANGE_ID" ;

	public static final int CHANGE_ID_IDX = 1;

	public static final String ZID= "ZID" ;

	public static final int ZID_IDX = 2;

	public static final String ENTITY_ID= "ENTITY_ID" ;

	public static final int ENTITY_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	public static final String CONFIG_TYPE= "CONFIG_TYPE" ;

	public static final int CONFIG_TYPE_IDX = 5;

	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED= "FAIL_PROCESSED" ;

	public static final int FAIL_PROCESSED_IDX = 7;

	/**
	 * The failure columns run from FAILED_TIME at 8 to FAILED_STATUS at 12, the same positions as
	 * in SCREENPLAYFAILEDROWS.
	 */
	public static final String FAILED_TIME= "FAILED_TIME" ;

	public static final int FAILED_TIME_IDX = 8;

	public static final String ERROR_CODE= "ERROR_CODE" ;

	public static final int ERROR_CODE_IDX = 9;

	public static final String RETRY_COUNT= "RETRY_COUNT" ;

	public static final int RETRY_COUNT_IDX = 10;

	public static final String FAILED_STAGE= "FAILED_STAGE" ;

	public static final int FAILED_STAGE_IDX = 11;

	public static final String FAILED_STATUS= "FAILED_STATUS" ;

	/**
	 * The highest position, 12, equals the number of columns named here, so adding a column means
	 * giving it 13 or shifting later indices.
	 */
	public static final int FAILED_STATUS_IDX = 12;
}
