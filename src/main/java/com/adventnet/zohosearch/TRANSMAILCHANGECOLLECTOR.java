/*
 * Holds the table name "TransMailChangeCollector" and nine column names with _IDX positions 1 to
 * 9. Compared with SUPPORTCHANGECOLLECTOR, it has ZAAID, MAIL_ID and MAIL_IDENTIFIER in place of
 * ZSOID and ENTITY_ID. That moves every later column one position on, for example CHANGE_TYPE to 6
 * instead of 5.
 */
package com.adventnet.zohosearch;

public final class TRANSMAILCHANGECOLLECTOR
{
	private TRANSMAILCHANGECOLLECTOR()
	{
	}

	public static final String TABLE = "TransMailChangeCollector";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String ZAAID = "ZAAID";
	public static final int ZAAID_IDX = 2;

	public static final String MAIL_ID = "MAIL_ID";
	public static final int MAIL_ID_IDX = 3;

	public static final String MAIL_IDENTIFIER = "MAIL_IDENTIFIER";
	public static final int MAIL_IDENTIFIER_IDX = 4;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 5;

	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_IDX = 6;

	public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
	public static final int FAIL_PROCESSED_IDX = 7;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 8;

	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 9;

}
