/*
 * Names an error-details table and its eight columns as string constants, each paired with a
 * position index counted from 1, so callers refer to columns without repeating literal names.
 */
package com.adventnet.zohosearch;

public final class DRUNKNOWNERRORDETAILS 
{
	private DRUNKNOWNERRORDETAILS(){}
	public static final String TABLE = "DRUnknownErrorDetails";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String ERROR_TIME = "ERROR_TIME";
	public static final int ERROR_TIME_IDX = 2;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	
	public static final String ZSOID = "ZSOID";
	public static final int ZSOID_IDX = 4;
	
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 5;
	
	/**
	 * The index values run from 1 to 8 in declaration order with no gaps, so PK_COLUMNS is 6
	 * because it is the sixth column listed.
	 */
	public static final String PK_COLUMNS = "PK_COLUMNS";
	public static final int PK_COLUMNS_IDX = 6;
	
	public static final String EXCEPTION_TRACE = "EXCEPTION_TRACE";
	public static final int EXCEPTION_TRACE_IDX = 7;
	
	public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
	public static final int EXCEPTION_MESSAGE_IDX = 8;
	
}
