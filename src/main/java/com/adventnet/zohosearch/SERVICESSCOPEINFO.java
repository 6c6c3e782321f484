/*
 * Holds the ServicesScopeInfo table name and four column names, SERVICE_NAME, SCOPE_NAME,
 * QUEUE_NAME and GROUP_ID, with indexes 1 to 4 in that order.
 */
package com.adventnet.zohosearch;

public final class SERVICESSCOPEINFO {
	private SERVICESSCOPEINFO(){}
	public static final String TABLE = "ServicesScopeInfo";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String SCOPE_NAME = "SCOPE_NAME";
	public static final int SCOPE_NAME_IDX = 2;
	public static final String QUEUE_NAME = "QUEUE_NAME";
	public static final int QUEUE_NAME_IDX = 3;
	public static final String GROUP_ID = "GROUP_ID";
	public static final int GROUP_ID_IDX = 4;
}
