/*
 * Names a field-details table and its six columns as string constants, with position indexes
 * counted from 1 that follow the order of declaration.
 */
package com.adventnet.zohosearch;

public final class EDISCOVERYFIELDDETAILS 
{
	private EDISCOVERYFIELDDETAILS(){}
	public static final String TABLE = "EDiscoveryFieldDetails";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 * REQUEST_ID, SERVICE_NAME and INDEX_KEY have the same column strings and the same positions,
	 * 2 to 4, as the matching constants in EDISCOVERYREQUEST.
	 */
	public static final String REQUEST_ID = "REQUEST_ID";
	public static final int REQUEST_ID_IDX = 2;
	
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	
	public static final String INDEX_KEY = "INDEX_KEY";
	public static final int INDEX_KEY_IDX = 4;
	
	public static final String CUSTOMFIELD_NAME = "CUSTOMFIELD_NAME";
	public static final int CUSTOMFIELD_NAME_IDX = 5;
	
	public static final String USERFIELD_VALUE = "USERFIELD_VALUE";
	public static final int USERFIELD_VALUE_IDX = 6;
	
	
}
