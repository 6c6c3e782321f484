/*
 * Holds the table name "TransMailFailedRows" and twelve column names with _IDX positions 1 to 12.
 * It follows the SUPPORTFAILEDROWS layout but has ZAAID, MAIL_ID and MAIL_IDENTIFIER in place of
 * ZSOID and ENTITY_ID. That pushes each later column one place along, so RETRY_COUNT is 10 here
 * against 9 there.
 */
package com.adventnet.zohosearch;

public final class TRANSMAILFAILEDROWS
{
	/**
	 * Private so the class, which holds only static constants, cannot be instantiated from
	 * outside.
	 */
	private TRANSMAILFAILEDROWS()
	{
	}

	public static final String TABLE = "TransMailFailedRows";

	public static final String CHANGE_ID = "CHANGE_ID";
	public static final int CHANGE_ID_IDX = 1;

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

	public static final String FAILED_TIME = "FAILED_TIME";
	public static final int FAILED_TIME_IDX = 8;

	public static final String ERROR_CODE = "ERROR_CODE";
	public static final int ERROR_CODE_IDX = 9;

	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final int RETRY_COUNT_IDX = 10;

	public static final String FAILED_STAGE = "FAILED_STAGE";
	public static final int FAILED_STAGE_IDX = 11;

	public static final String FAILED_STATUS = "FAILED_STATUS";
	public static final int FAILED_STATUS_IDX = 12;

}
