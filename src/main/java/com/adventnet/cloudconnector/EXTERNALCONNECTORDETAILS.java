/*
 * Holds the ExternalConnectorDetails table name and twelve columns, each string paired with an int
 * position from 1 to 12 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class EXTERNALCONNECTORDETAILS
{
	private EXTERNALCONNECTORDETAILS(){}
	public static final String TABLE = "ExternalConnectorDetails";

	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 1;
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 2;
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 3;
	/**
	 * ACCOUNT_ID (4) and ACC_ID (10), UID (5) and USER_ID (11), and ACCOUNT_NAME (6) and ACC_NAME
	 * (12) are three pairs of distinct constants; in each pair the later index is 6 greater.
	 */
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX = 4;
	public static final String UID = "UID";
	public static final int UID_IDX = 5;
	public static final String ACCOUNT_NAME = "ACCOUNT_NAME";
	public static final int ACCOUNT_NAME_IDX = 6;
	/**
	 * ADDED_TIME (7) and UPDATED_TIME (8) are adjacent but separate positions.
	 */
	public static final String ADDED_TIME = "ADDED_TIME";
	public static final int ADDED_TIME_IDX = 7;
	public static final String UPDATED_TIME = "UPDATED_TIME";
	public static final int UPDATED_TIME_IDX = 8;
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 9;
	public static final String ACC_ID = "ACC_ID";
	public static final int ACC_ID_IDX = 10;
	public static final String USER_ID = "USER_ID";
	public static final int USER_ID_IDX = 11;
	public static final String ACC_NAME = "ACC_NAME";
	public static final int ACC_NAME_IDX = 12;

}
