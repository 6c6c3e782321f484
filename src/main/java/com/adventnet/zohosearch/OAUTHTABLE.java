/*
 * Names the OAuthTable table and its five columns, each paired with a 1-based position constant.
 */
package com.adventnet.zohosearch;

public final class OAUTHTABLE {

	private OAUTHTABLE() {
	}

	public static final String TABLE = "OAuthTable";
	public static final String AUTH_ID = "AUTH_ID";
	/**
	 * AUTH_ID takes position 1, and the other columns follow in declaration order up to TYPE at 5.
	 */
	public static final int AUTH_ID_IDX = 1;

	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	public static final int REFRESH_TOKEN_IDX = 2;

	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final int ACCESS_TOKEN_IDX = 3;

	public static final String EXPIRES_IN = "EXPIRES_IN";
	public static final int EXPIRES_IN_IDX = 4;

	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 5;

}
