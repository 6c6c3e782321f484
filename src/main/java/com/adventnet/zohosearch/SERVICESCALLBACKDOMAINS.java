/*
 * Holds the ServicesCallbackDomains table name and four column names, SERVICE_NAME, TYPE,
 * STORE_NAME and DOMAIN, each paired with an index from 1 to 4.
 */
package com.adventnet.zohosearch;

public final class SERVICESCALLBACKDOMAINS {
	private SERVICESCALLBACKDOMAINS(){}
	public static final String TABLE = "ServicesCallbackDomains";
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 1;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 2;
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 3;
	public static final String DOMAIN = "DOMAIN";
	public static final int DOMAIN_IDX = 4;
}
