/*
 * Maps the ScreenplayFailedRows table's twelve column names to 1-based positions 1 to 12 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScreenplayFailedRows table, with the index of each column.
  */
public final class SCREENPLAYFAILEDROWS 
{
	/**
	 * The only constructor is private, so the class is never instantiated.
	 */
	private SCREENPLAYFAILEDROWS()
	{
	}
	public static final String TABLE = "ScreenplayFailedRows";

	/**
	 * The first column is CHANGE_ID rather than ID, while positions 2 to 7 carry the same names as
	 * in SCREENPLAYCHANGECOLLECTOR.
	 */
	public static final String CHANGE_ID= "CHANGE_ID" ;

	public static final int CHANGE_ID_IDX = 1;

	public static final String ZSOID= "ZSOID" ;

	public static final int ZSOID_IDX = 2;

	public static final String RESOURCE_ID= "RESOURCE_ID" ;

	public static final int RESOURCE_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	public static final String BASE_SERVICE_NAME= "BASE_SERVICE_NAME" ;

	public static final int BASE_SERVICE_NAME_IDX = 5;

	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED= "FAIL_PROCESSED" ;

	public static final int FAIL_PROCESSED_IDX = 7;

	/**
	 * The failure columns follow from here, FAILED_TIME at 8 through FAILED_STATUS at 12. Each
	 * sits one position past its place in SCRAPYFAILEDROWS because of BASE_SERVICE_NAME at 5.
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

	public static final int FAILED_STATUS_IDX = 12;
}
