/*
 * Holds the SearchStatisticsInfo table name and its four column names as string constants, each
 * paired with an int index counting from 1 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHSTATISTICSINFO {
	private SEARCHSTATISTICSINFO(){}
	public static final String TABLE = "SearchStatisticsInfo";
	public static final String DATE = "DATE";
	public static final int DATE_IDX = 1;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
	public static final String SEARCH_COUNT = "SEARCH_COUNT";
	public static final int SEARCH_COUNT_IDX = 3;
	public static final String SEARCH_AVERAGE_TIME = "SEARCH_AVERAGE_TIME";
	public static final int SEARCH_AVERAGE_TIME_IDX = 4;
}
