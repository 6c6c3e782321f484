/*
 * Maps the ScrapyChangeCollector table's eight column names to 1-based positions 1 to 8 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScrapyChangeCollector table, with the index of each column.
  */
public final class SCRAPYCHANGECOLLECTOR 
{
	/**
	 * The only constructor is private, so the class is never instantiated.
	 */
	private SCRAPYCHANGECOLLECTOR()
	{
	}
	public static final String TABLE = "ScrapyChangeCollector";

	public static final String ID= "ID" ;

	public static final int ID_IDX = 1;

	public static final String ZSOID= "ZSOID" ;

	public static final int ZSOID_IDX = 2;

	public static final String S_ID= "S_ID" ;

	/**
	 * S_ID holds position 3, which RESOURCE_ID holds in SCREENPLAYCHANGECOLLECTOR and ENTITY_ID
	 * holds in SDPODCHANGECOLLECTOR.
	 */
	public static final int S_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	/**
	 * With no fifth column before it, CHANGE_TYPE is 5 here but 6 in SCREENPLAYCHANGECOLLECTOR and
	 * SDPODCHANGECOLLECTOR.
	 */
	public static final int CHANGE_TYPE_IDX = 5;

	public static final String FAIL_PROCESSED= "FAIL_PROCESSED" ;

	public static final int FAIL_PROCESSED_IDX = 6;

	public static final String CHANGE_DATA= "CHANGE_DATA" ;

	public static final int CHANGE_DATA_IDX = 7;

	public static final String RECEIVED_TIME= "RECEIVED_TIME" ;

	public static final int RECEIVED_TIME_IDX = 8;
}
