/*
 * Holds the DocsChangeCollector table name and its nine column names, each paired with a 1-based
 * position from 1 to 9. DocsFailedRows repeats the names and indexes 2 to 8 of this layout.
 */
package com.adventnet.zohosearch;

public final class DOCSCHANGECOLLECTOR
{
	
	/**
	 * The private constructor keeps this final class from being instantiated.
	 */
	private DOCSCHANGECOLLECTOR()
	{
	}
	public static final String TABLE = "DocsChangeCollector";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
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
	 * Index 9 is RECEIVED_TIME here but FAILED_TIME in DocsFailedRows.
	 */
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 9;
	
}
