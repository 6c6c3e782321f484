/*
 * Names the ServicesQueueInfo table and its three columns, SERVICE_NAME, GROUP_ID and
 * IS_GROUP_SWITCH, at indexes 1, 2 and 3.
 */
package com.adventnet.zohosearch;

public final class SERVICESQUEUEINFO {
	private SERVICESQUEUEINFO(){}
	public static final String TABLE = "ServicesQueueInfo";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String GROUP_ID = "GROUP_ID";
	public static final int GROUP_ID_IDX = 2;
	public static final String IS_GROUP_SWITCH = "IS_GROUP_SWITCH";
	public static final int IS_GROUP_SWITCH_IDX = 3;
}
