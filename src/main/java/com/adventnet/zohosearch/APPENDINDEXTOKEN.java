/*
 * Names the AppendIndexToken table and its five columns as string constants, each paired with an
 * int position counted from 1 in declaration order, so callers can refer to the table without
 * literal strings.
 */
package com.adventnet.zohosearch;

public final class APPENDINDEXTOKEN {
	/**
	 * Private, so the class is never instantiated and is used only through its static fields.
	 */
	private APPENDINDEXTOKEN() {

	}

	public static final String TABLE = "AppendIndexToken"; // No I18N
	public static final String UUID_TOKEN = "UUID_TOKEN"; // NO I18N
	public static final int UUID_TOKEN_IDX = 1;
	public static final String STORE_NAME = "STORE_NAME"; // NO I18N
	public static final int STORE_NAME_IDX = 2;
	public static final String SERVICE_NAME = "SERVICE_NAME"; // NO I18N
	public static final int SERVICE_NAME_IDX = 3;
	public static final String TOKEN_STATE = "TOKEN_STATE"; // NO I18N
	public static final int TOKEN_STATE_IDX = 4;
	public static final String CREATED_TIME = "CREATED_TIME"; // NO I18N
	public static final int CREATED_TIME_IDX = 5;
}
