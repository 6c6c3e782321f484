/*
 * Names the GSSubSearchData table and its ten columns as string constants, pairing each column
 * with an _IDX integer that gives its 1-based position, from ID at 1 to QUERY_LENGTH at 10.
 */
package com.adventnet.zohosearch;

public final class GSSUBSEARCHDATA
{
	/**
	 * The private constructor and the final class mean no instance can be made, so only the static
	 * constants are used.
	 */
	private GSSUBSEARCHDATA() {}

	public static final String TABLE = "GSSubSearchData";

	/**
	 * <p>ID</p>
	**/
	public static final String ID = "ID";

	/**
	 * Positions start at 1, not 0, and run in the same order as the columns are declared below.
	 */
	public static final int ID_IDX = 1;

	/**
	 * <p>SEARCH_ID</p>
	**/
	public static final String SEARCH_ID = "SEARCH_ID";

	public static final int SEARCH_ID_IDX = 2;

	/**
	 * <p>SERVICE_NAME</p>
	**/
	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 3;

	/**
	 * <p>DATE_TIME</p>
	**/
	public static final String DATE_TIME = "DATE_TIME";

	public static final int DATE_TIME_IDX = 4;

	/**
	 * <p>TIME</p>
	**/
	public static final String TIME = "TIME";

	public static final int TIME_IDX = 5;

	/**
	 * <p>TOTAL_HITS</p>
	**/
	public static final String TOTAL_HITS = "TOTAL_HITS";

	public static final int TOTAL_HITS_IDX = 6;

	/**
	 * <p>START</p>
	**/
	public static final String START = "START";

	public static final int START_IDX = 7;

	/**
	 * <p>API_CONSUMER</p>
	**/
	public static final String API_CONSUMER = "API_CONSUMER";

	public static final int API_CONSUMER_IDX = 8;

	/**
	 * <p>SEARCH_SUB_TYPE</p>
	**/
	public static final String SEARCH_SUB_TYPE = "SEARCH_SUB_TYPE";

	public static final int SEARCH_SUB_TYPE_IDX = 9;

	/**
	 * <p>QUERY_LENGTH</p>
	**/
	public static final String QUERY_LENGTH = "QUERY_LENGTH";

	public static final int QUERY_LENGTH_IDX = 10;

}
