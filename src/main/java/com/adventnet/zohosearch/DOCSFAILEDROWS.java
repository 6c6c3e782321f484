/*
 * Holds the DocsFailedRows table name and its 13 column names with 1-based positions 1 to 13.
 * Indexes 2 to 8 match DocsChangeCollector name for name, and index 1 is CHANGE_ID instead of ID.
 * Indexes 9 to 13 hold FAILED_TIME, ERROR_CODE, RETRY_COUNT, FAILED_STAGE and FAILED_STATUS, where
 * the collector has only RECEIVED_TIME at 9.
 */
package com.adventnet.zohosearch;

public final class DOCSFAILEDROWS
{
	
	/**
	 * The private constructor means the class holds only static constants.
	 */
	private DOCSFAILEDROWS()
	{
	}
	public static final String TABLE = "DocsFailedRows";
	
	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;
	
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;
	
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 3;
	
	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 4;
	
	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 5;
	
	public static final String DOCS_CHANGE_TYPE = "DOCS_CHANGE_TYPE";
	public static final int DOCS_CHANGE_TYPE_IDX = 6;
	
	public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";
	public static final int BASE_SERVICE_NAME_IDX = 7;
	
	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 8;
	
	/**
	 * A value read at index 9 from a DocsChangeCollector row is RECEIVED_TIME, not this column.
	 */
	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 9;
	
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 10;
	
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 11;
	
	public static final String FAILED_STAGE = "FAILED_STAGE";
	public static final int FAILED_STAGE_IDX = 12;
	
	public static final String FAILED_STATUS = "FAILED_STATUS";
	public static final int FAILED_STATUS_IDX = 13;
	
}
