/*
 * Names a request table and its seven columns as string constants, each paired with a position
 * index counted from 1; the class holds no state and cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class EDISCOVERYREQUEST 
{
	private EDISCOVERYREQUEST(){}
	public static final String TABLE = "EDiscoveryRequest";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 2;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	
	public static final String INDEX_KEY = "INDEX_KEY";
	public static final int INDEX_KEY_IDX = 4;
	
	/**
	 * EDISCOVERYSTATUS is at position 5 here, while the same column string is at 6 in
	 * EDISCOVERYSEARCHDETAILS, so an index from one class cannot be used for the other table.
	 */
	public static final String EDISCOVERYSTATUS = "EDISCOVERYSTATUS";
	public static final int EDISCOVERYSTATUS_IDX = 5;
	
	public static final String REQUEST_TIME = "REQUEST_TIME";
	public static final int REQUEST_TIME_IDX = 6;
	
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 7;
	
	
}
