/*
 * Maps the ScannerParserCollector table's twelve column names to 1-based positions 1 to 12 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScannerParserCollector table, with the index of each column.
  */
public final class SCANNERPARSERCOLLECTOR 
{
	/**
	 * The only constructor is private, so the class holds static constants and is never
	 * instantiated.
	 */
	private SCANNERPARSERCOLLECTOR()
	{
	}
	public static final String TABLE = "ScannerParserCollector";

	public static final String ID= "ID" ;

	public static final int ID_IDX = 1;

	public static final String ZSOID= "ZSOID" ;

	public static final int ZSOID_IDX = 2;

	public static final String RESOURCE_ID= "RESOURCE_ID" ;

	public static final int RESOURCE_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	public static final String ZUID= "ZUID" ;

	/**
	 * ZUID takes position 5, where SCREENPLAYPARSERCOLLECTOR has BASE_SERVICE_NAME. Positions 6 to
	 * 12, STATE through CHANGE_TYPE, are the same in both classes.
	 */
	public static final int ZUID_IDX = 5;

	public static final String STATE= "STATE" ;

	public static final int STATE_IDX = 6;

	public static final String RETRY_COUNT= "RETRY_COUNT" ;

	public static final int RETRY_COUNT_IDX = 7;

	public static final String PARSING_START_TIME= "PARSING_START_TIME" ;

	public static final int PARSING_START_TIME_IDX = 8;

	public static final String FILE_FIELD_MAP= "FILE_FIELD_MAP" ;

	public static final int FILE_FIELD_MAP_IDX = 9;

	public static final String CALL_BACK_FIELD_MAP= "CALL_BACK_FIELD_MAP" ;

	public static final int CALL_BACK_FIELD_MAP_IDX = 10;

	public static final String FILE_ID= "FILE_ID" ;

	/**
	 * Inserting a column before this one would shift FILE_ID_IDX and CHANGE_TYPE_IDX up by one,
	 * and callers keep the inlined old values until recompiled.
	 */
	public static final int FILE_ID_IDX = 11;

	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	public static final int CHANGE_TYPE_IDX = 12;
}
