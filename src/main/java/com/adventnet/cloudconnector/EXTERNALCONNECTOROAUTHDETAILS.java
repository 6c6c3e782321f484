/*
 * Names the ExternalConnectorOauthDetails table and five columns, each paired with its position
 * from 1 to 5 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class EXTERNALCONNECTOROAUTHDETAILS
{
	private EXTERNALCONNECTOROAUTHDETAILS(){}
	public static final String TABLE = "ExternalConnectorOauthDetails";

	public static final String CONNECTOR_ID = "CONNECTOR_ID";
	public static final int CONNECTOR_ID_IDX = 1;
	/**
	 * REFRESH_TOKEN is 2 and ACCESS_TOKEN is 3 here, while SLACKINTERNALOAUTH has the same names
	 * at 3 and 4.
	 */
	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	public static final int REFRESH_TOKEN_IDX = 2;
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final int ACCESS_TOKEN_IDX = 3;
	public static final String TOKEN_EXPIRY = "TOKEN_EXPIRY";
	public static final int TOKEN_EXPIRY_IDX = 4;
	public static final String SCOPE = "SCOPE";
	public static final int SCOPE_IDX = 5;

}
