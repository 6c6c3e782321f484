/*
 * Holds the SlackInternalOAuth table name and five columns, each paired with its position from 1
 * to 5 in declaration order.
 */
package com.adventnet.cloudconnector;

public final class SLACKINTERNALOAUTH
{
	private SLACKINTERNALOAUTH(){}
	public static final String TABLE = "SlackInternalOAuth";

	public static final String AUTH_ID = "AUTH_ID";
	public static final int AUTH_ID_IDX = 1;
	public static final String ZUID = "ZUID";
	public static final int ZUID_IDX = 2;
	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	public static final int REFRESH_TOKEN_IDX = 3;
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final int ACCESS_TOKEN_IDX = 4;
	/**
	 * EXPIRES_IN takes the last position, 5; it is named differently from TOKEN_EXPIRY in
	 * EXTERNALCONNECTOROAUTHDETAILS.
	 */
	public static final String EXPIRES_IN = "EXPIRES_IN";
	public static final int EXPIRES_IN_IDX = 5;

}
