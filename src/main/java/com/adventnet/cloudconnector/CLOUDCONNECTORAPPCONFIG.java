/*
 * Names the CloudConnectorAppConfig table and nine columns, each string paired with an int
 * position from 1 to 9 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class CLOUDCONNECTORAPPCONFIG
{
	private CLOUDCONNECTORAPPCONFIG(){}
	/**
	 * These literal static finals are compile-time constants that Java inlines into callers, so a
	 * changed value only takes effect once callers are recompiled.
	 */
	public static final String TABLE = "CloudConnectorAppConfig";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String PARENT_PORTAL_ID = "PARENT_PORTAL_ID";
	public static final int PARENT_PORTAL_ID_IDX = 2;
	public static final String PARENT_SERVICE_ID = "PARENT_SERVICE_ID";
	public static final int PARENT_SERVICE_ID_IDX = 3;
	/**
	 * ORIGINAL_PARENT_ID (4) and ORIGINAL_SERVICE_ID (5) are separate from PARENT_PORTAL_ID (2)
	 * and PARENT_SERVICE_ID (3).
	 */
	public static final String ORIGINAL_PARENT_ID = "ORIGINAL_PARENT_ID";
	public static final int ORIGINAL_PARENT_ID_IDX = 4;
	public static final String ORIGINAL_SERVICE_ID = "ORIGINAL_SERVICE_ID";
	public static final int ORIGINAL_SERVICE_ID_IDX = 5;
	public static final String TRUSTED_DOMAIN_ENABLED = "TRUSTED_DOMAIN_ENABLED";
	public static final int TRUSTED_DOMAIN_ENABLED_IDX = 6;
	public static final String ADMIN_APPROVAL_ENABLED = "ADMIN_APPROVAL_ENABLED";
	public static final int ADMIN_APPROVAL_ENABLED_IDX = 7;
	public static final String ALL_CLOUD_APPS_ENABLED = "ALL_CLOUD_APPS_ENABLED";
	public static final int ALL_CLOUD_APPS_ENABLED_IDX = 8;
	public static final String CLOUD_ENABLED = "CLOUD_ENABLED";
	public static final int CLOUD_ENABLED_IDX = 9;

}
