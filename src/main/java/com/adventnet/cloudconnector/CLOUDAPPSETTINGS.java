/*
 * Names the CloudAppSettings table and its five columns as string constants, each followed by an
 * int constant giving its position, counted from 1 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class CLOUDAPPSETTINGS
{
	/**
	 * Private, so no instance can be made outside the class.
	 */
	private CLOUDAPPSETTINGS(){}
	public static final String TABLE = "CloudAppSettings";

	public static final String APP_SERVICE_ID = "APP_SERVICE_ID";
	public static final int APP_SERVICE_ID_IDX = 1;
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 2;
	public static final String ENABLED = "ENABLED";
	public static final int ENABLED_IDX = 3;
	public static final String UPDATED_TIME = "UPDATED_TIME";
	public static final int UPDATED_TIME_IDX = 4;
	public static final String IS_SCHEDULER_PROCESSED = "IS_SCHEDULER_PROCESSED";
	public static final int IS_SCHEDULER_PROCESSED_IDX = 5;

}
