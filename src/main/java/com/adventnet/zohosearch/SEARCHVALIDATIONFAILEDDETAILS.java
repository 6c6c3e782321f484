/*
 * Names the SearchValidationFailedDetails table and eight of its columns, pairing each column
 * string with an index from 1 to 8 that follows declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHVALIDATIONFAILEDDETAILS {
	private SEARCHVALIDATIONFAILEDDETAILS(){}
	public static final String TABLE = "SearchValidationFailedDetails";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 3;
	/**
	 * The indexes are written as literals, not derived from position, so inserting a column here
	 * means renumbering every later _IDX by hand to keep the run from 1 to 8 without gaps.
	 */
	public static final String ZID = "ZID";
	public static final int ZID_IDX = 4;
	public static final String ERROR_TIME = "ERROR_TIME";
	public static final int ERROR_TIME_IDX = 5;
	public static final String VALIDATION_RESULT = "VALIDATION_RESULT";
	public static final int VALIDATION_RESULT_IDX = 6;
	public static final String SEARCH_RESULT = "SEARCH_RESULT";
	public static final int SEARCH_RESULT_IDX = 7;
	public static final String INVALIDATION_RESULT = "INVALIDATION_RESULT";
	public static final int INVALIDATION_RESULT_IDX = 8;
}
