/*
 * Names a search-details table and its ten columns as string constants, each paired with a
 * position index counted from 1 in declaration order.
 */
package com.adventnet.zohosearch;

public final class EDISCOVERYSEARCHDETAILS 
{
	private EDISCOVERYSEARCHDETAILS(){}
	public static final String TABLE = "EDiscoverySearchDetails";
	
	public static final String SEARCH_ID = "SEARCH_ID";
	public static final int SEARCH_ID_IDX = 1;
	
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 2;
	
	/**
	 * Placing QUERY at 3 moves SERVICE_NAME and INDEX_KEY to 4 and 5, one place later than in
	 * EDISCOVERYREQUEST, so the indexes of the two classes cannot be swapped even where the column
	 * strings match.
	 */
	public static final String QUERY = "QUERY";
	public static final int QUERY_IDX = 3;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 4;
	
	public static final String INDEX_KEY = "INDEX_KEY";
	public static final int INDEX_KEY_IDX = 5;
	
	public static final String EDISCOVERYSTATUS = "EDISCOVERYSTATUS";
	public static final int EDISCOVERYSTATUS_IDX = 6;
	
	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 7;
	
	public static final String COMPLETED_TIME = "COMPLETED_TIME";
	public static final int COMPLETED_TIME_IDX = 8;
	
	public static final String DFSBLOCKID = "DFSBLOCKID";
	public static final int DFSBLOCKID_IDX = 9;
	
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 10;
	
	
}
