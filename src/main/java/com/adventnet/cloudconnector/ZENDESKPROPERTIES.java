/*
 * Names the ZendeskProperties table and its two columns, CONNECTOR_ID at position 1 and
 * SUBDOMAIN_NAME at position 2.
 */
package com.adventnet.cloudconnector;

public final class ZENDESKPROPERTIES
{
	private ZENDESKPROPERTIES(){}
	public static final String TABLE = "ZendeskProperties";

	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 1;
	public static final String SUBDOMAIN_NAME = "SUBDOMAIN_NAME";
	public static final int SUBDOMAIN_NAME_IDX = 2;

}
