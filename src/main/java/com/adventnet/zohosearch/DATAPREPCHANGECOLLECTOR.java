/*
 * Holds the DataPrepChangeCollector table name plus, for each of its eight columns, the column
 * name and a position counting from 1. Each column name string equals its constant's identifier.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DataPrepChangeCollector table.
 */
public final class DATAPREPCHANGECOLLECTOR
{
	/**
	 * Private and empty, so the class cannot be instantiated from outside and serves only as a
	 * namespace for its constants.
	 */
	private DATAPREPCHANGECOLLECTOR()
	{
	}
	public static final String TABLE                  = "DataPrepChangeCollector";
	public static final String ID						= "ID";
	public static final int ID_IDX  						= 1;
	public static final String ZOID						= "ZOID";
	public static final int ZOID_IDX  						= 2;
	public static final String ENTITY_ID					= "ENTITY_ID";
	public static final int ENTITY_ID_IDX  					= 3;
	public static final String MODULE_ID					= "MODULE_ID";
	public static final int MODULE_ID_IDX  					= 4;
	public static final String CHANGE_TYPE					= "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX  				= 5;
	public static final String FAIL_PROCESSED				= "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX  			= 6;
	public static final String CHANGE_DATA					= "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX  				= 7;
	public static final String RECEIVED_TIME				= "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX  				= 8;
}
