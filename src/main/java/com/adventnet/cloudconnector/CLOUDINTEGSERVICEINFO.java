/*
 * Gives the CloudIntegServiceInfo table name and its three columns, each with its position 1 to 3.
 */
package com.adventnet.cloudconnector;

public final class CLOUDINTEGSERVICEINFO
{
	private CLOUDINTEGSERVICEINFO(){}
	public static final String TABLE = "CloudIntegServiceInfo";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
	/**
	 * SERVICE_ZSOID takes the last position, 3.
	 */
	public static final String SERVICE_ZSOID = "SERVICE_ZSOID";
	public static final int SERVICE_ZSOID_IDX = 3;

}
