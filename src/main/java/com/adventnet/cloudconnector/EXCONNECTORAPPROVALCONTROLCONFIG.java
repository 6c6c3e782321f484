/*
 * Names the ExConnectorApprovalControlConfig table and eight columns, each string paired with an
 * int position from 1 to 8 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class EXCONNECTORAPPROVALCONTROLCONFIG
{
	private EXCONNECTORAPPROVALCONTROLCONFIG(){}
	public static final String TABLE = "ExConnectorApprovalControlConfig";

	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 1;
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 2;
	/**
	 * ACC_STATUS_CODE (3) and ACCOUNT_ID (4) have separate positions despite the shared prefix.
	 */
	public static final String ACC_STATUS_CODE = "ACC_STATUS_CODE";
	public static final int ACC_STATUS_CODE_IDX = 3;
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX = 4;
	public static final String APPROVER_ID = "APPROVER_ID";
	public static final int APPROVER_ID_IDX = 5;
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 6;
	public static final String UPDATED_TIME = "UPDATED_TIME";
	public static final int UPDATED_TIME_IDX = 7;
	/**
	 * SERVICE_ID is position 8 here but 2 in EXTERNALCONNECTORDETAILS and CLOUDAPPSETTINGS, so a
	 * shared name does not mean a shared index.
	 */
	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 8;

}
