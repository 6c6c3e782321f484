/*
 * Gives the SearchTimeIncreaseEvents table name and eleven column names as string constants, each
 * matched by an _IDX int running from 1 to 11 in the order declared. Each column constant's value
 * equals its own identifier, so the text and the Java name read the same.
 */
package com.adventnet.zohosearch;

public final class SEARCHTIMEINCREASEEVENTS {
	/**
	 * The private constructor together with the final class leaves no way to create or extend an
	 * instance, so code can reach only the static members.
	 */
	private SEARCHTIMEINCREASEEVENTS(){}
	public static final String TABLE = "SearchTimeIncreaseEvents";
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String EVENT_ID = "EVENT_ID";
	public static final int EVENT_ID_IDX = 2;
	public static final String SERVICE = "SERVICE";
	public static final int SERVICE_IDX = 3;
	public static final String NO_OF_SEARCHES = "NO_OF_SEARCHES";
	public static final int NO_OF_SEARCHES_IDX = 4;
	public static final String THRESHOLD_TIME = "THRESHOLD_TIME";
	public static final int THRESHOLD_TIME_IDX = 5;
	public static final String SEARCH_TIME_ALL = "SEARCH_TIME_ALL";
	public static final int SEARCH_TIME_ALL_IDX = 6;
	public static final String SEARCH_TIME_ALONE = "SEARCH_TIME_ALONE";
	public static final int SEARCH_TIME_ALONE_IDX = 7;
	public static final String VALIDATION_TIME_ALONE = "VALIDATION_TIME_ALONE";
	public static final int VALIDATION_TIME_ALONE_IDX = 8;
	public static final String FROM_TIME = "FROM_TIME";
	public static final int FROM_TIME_IDX = 9;
	public static final String TO_TIME = "TO_TIME";
	public static final int TO_TIME_IDX = 10;
	public static final String LOGS_LINK = "LOGS_LINK";
	public static final int LOGS_LINK_IDX = 11;
}
