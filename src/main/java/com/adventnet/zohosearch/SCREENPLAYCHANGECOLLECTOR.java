/*
 * Maps the ScreenplayChangeCollector table's nine column names to 1-based positions 1 to 9 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScreenplayChangeCollector table, with the index of each column.
  */
public final class SCREENPLAYCHANGECOLLECTOR 
{
	/**
	 * The only constructor is private, so the class is never instantiated.
	 */
	private SCREENPLAYCHANGECOLLECTOR()
	{
	}
	public static final String TABLE = "ScreenplayChangeCollector";

	public static final String ID= "ID" ;

	public static final int ID_IDX = 1;

	public static final String ZSOID= "ZSOID" ;

	public static final int ZSOID_IDX = 2;

	public static final String RESOURCE_ID= "RESOURCE_ID" ;

	public static final int RESOURCE_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	/**
	 * BASE_SERVICE_NAME at 5 pushes CHANGE_TYPE through RECEIVED_TIME one position past their
	 * places in SCRAPYCHANGECOLLECTOR. For example, CHANGE_DATA is 8 here and 7 there.
	 */
	public static final String BASE_SERVICE_NAME= "BASE_SERVICE_NAME" ;

	public static final int BASE_SERVICE_NAME_IDX = 5;

	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED= "FAIL_PROCESSED" ;

	public static final int FAIL_PROCESSED_IDX = 7;

	public static final String CHANGE_DATA= "CHANGE_DATA" ;

	public static final int CHANGE_DATA_IDX = 8;

	public static final String RECEIVED_TIME= "RECEIVED_TIME" ;

	/**
	 * Callers inline these int constants, so reordering the columns needs every user recompiled.
	 */
	public static final int RECEIVED_TIME_IDX = 9;
}
