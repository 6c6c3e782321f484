/*
 * Names an audit table and its five columns as string constants, each paired with a position index
 * counted from 1. The private constructor keeps the class from being instantiated, so it serves
 * only as a shared set of constants.
 */
package com.adventnet.zohosearch;

public final class EDISCOVERYAUDITTABLE 
{
	private EDISCOVERYAUDITTABLE(){}
	public static final String TABLE = "EDiscoveryAuditTable";
	
	public static final String AUDIT_ID = "AUDIT_ID";
	public static final int AUDIT_ID_IDX = 1;
	
	public static final String SEARCH_ID = "SEARCH_ID";
	public static final int SEARCH_ID_IDX = 2;
	
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 3;
	
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 4;
	
	public static final String REQUEST_TIME = "REQUEST_TIME";
	public static final int REQUEST_TIME_IDX = 5;
	
}
