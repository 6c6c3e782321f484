/*
 * Maps the SDPODChangeCollector table's nine column names to 1-based positions 1 to 9 in
 * declaration order.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the SDPODChangeCollector table, with the index of each column.
  */
public final class SDPODCHANGECOLLECTOR 
{
	/**
	 * The only constructor is private, so the class is never instantiated.
	 */
	private SDPODCHANGECOLLECTOR()
	{
	}
	public static final String TABLE = "SDPODChangeCollector";

	public static final String ID= "ID" ;

	public static final int ID_IDX = 1;

	/**
	 * ZID takes position 2, where SCRAPYCHANGECOLLECTOR and SCREENPLAYCHANGECOLLECTOR have ZSOID,
	 * and ENTITY_ID follows at 3.
	 */
	public static final String ZID= "ZID" ;

	public static final int ZID_IDX = 2;

	public static final String ENTITY_ID= "ENTITY_ID" ;

	public static final int ENTITY_ID_IDX = 3;

	public static final String MODULE_ID= "MODULE_ID" ;

	public static final int MODULE_ID_IDX = 4;

	public static final String CONFIG_TYPE= "CONFIG_TYPE" ;

	public static final int CONFIG_TYPE_IDX = 5;

	/**
	 * CONFIG_TYPE at 5 puts CHANGE_TYPE at 6. That is the same as in SCREENPLAYCHANGECOLLECTOR but
	 * one past SCRAPYCHANGECOLLECTOR.
	 */
	public static final String CHANGE_TYPE= "CHANGE_TYPE" ;

	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED= "FAIL_PROCESSED" ;

	public static final int FAIL_PROCESSED_IDX = 7;

	public static final String CHANGE_DATA= "CHANGE_DATA" ;

	public static final int CHANGE_DATA_IDX = 8;

	public static final String RECEIVED_TIME= "RECEIVED_TIME" ;

	public static final int RECEIVED_TIME_IDX = 9;
}
