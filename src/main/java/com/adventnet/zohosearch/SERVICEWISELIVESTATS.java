/*
 * Holds the ServiceWiseLiveStats table name and twenty-eight column names as string constants,
 * each matched by an _IDX int running from 1 to 28 in declaration order. The class carries only
 * names and positions; it has no mutable state and no methods, so there is no call order to keep.
 */
package com.adventnet.zohosearch;

public final class SERVICEWISELIVESTATS {
	/**
	 * The private constructor blocks instantiation from outside, and because the class is final it
	 * cannot be extended either.
	 */
	private SERVICEWISELIVESTATS(){}
	public static final String TABLE = "ServiceWiseLiveStats";
	public static final String DATE = "DATE";
	public static final int DATE_IDX = 1;
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX = 2;
	public static final String AVG_INDEX_LATENCY = "AVG_INDEX_LATENCY";
	public static final int AVG_INDEX_LATENCY_IDX = 3;
	public static final String AVG_CRAWL_LATENCY = "AVG_CRAWL_LATENCY";
	public static final int AVG_CRAWL_LATENCY_IDX = 4;
	public static final String AVG_OVERALL_LATENCY = "AVG_OVERALL_LATENCY";
	public static final int AVG_OVERALL_LATENCY_IDX = 5;
	public static final String AVG_INDEXING_TIME = "AVG_INDEXING_TIME";
	public static final int AVG_INDEXING_TIME_IDX = 6;
	public static final String TOTAL_CHANGES_COUNT = "TOTAL_CHANGES_COUNT";
	public static final int TOTAL_CHANGES_COUNT_IDX = 7;
	public static final String TOTAL_MODIFIED_DOCS_COUNT = "TOTAL_MODIFIED_DOCS_COUNT";
	public static final int TOTAL_MODIFIED_DOCS_COUNT_IDX = 8;
	public static final String INDEX_UNIQUE_USERS = "INDEX_UNIQUE_USERS";
	public static final int INDEX_UNIQUE_USERS_IDX = 9;
	public static final String INCOMING_SEARCH_COUNT = "INCOMING_SEARCH_COUNT";
	public static final int INCOMING_SEARCH_COUNT_IDX = 10;
	public static final String AVG_SEARCH_TIME = "AVG_SEARCH_TIME";
	public static final int AVG_SEARCH_TIME_IDX = 11;
	public static final String AVG_SEARCH_TIME_ALONE = "AVG_SEARCH_TIME_ALONE";
	public static final int AVG_SEARCH_TIME_ALONE_IDX = 12;
	public static final String AVG_VALIDATION_TIME = "AVG_VALIDATION_TIME";
	public static final int AVG_VALIDATION_TIME_IDX = 13;
	public static final String SEARCH_UNIQUE_USERS = "SEARCH_UNIQUE_USERS";
	public static final int SEARCH_UNIQUE_USERS_IDX = 14;
	/**
	 * The DFS columns run contiguously from index 15 to 23; adding one among them means shifting
	 * each later literal by one, so STATS_LAST_UPDATED_TIME, for example, would move from 28 to
	 * 29.
	 */
	public static final String AVG_DFS_INDEXING_TIME = "AVG_DFS_INDEXING_TIME";
	public static final int AVG_DFS_INDEXING_TIME_IDX = 15;
	public static final String AVG_DFS_GET_DOC_TIME = "AVG_DFS_GET_DOC_TIME";
	public static final int AVG_DFS_GET_DOC_TIME_IDX = 16;
	public static final String TOTAL_DFS_CHANGES_COUNT = "TOTAL_DFS_CHANGES_COUNT";
	public static final int TOTAL_DFS_CHANGES_COUNT_IDX = 17;
	public static final String TOTAL_DFS_DOC_MODIFIED_COUNT = "TOTAL_DFS_DOC_MODIFIED_COUNT";
	public static final int TOTAL_DFS_DOC_MODIFIED_COUNT_IDX = 18;
	public static final String TOTAL_DFS_OPERATIONS_COUNT = "TOTAL_DFS_OPERATIONS_COUNT";
	public static final int TOTAL_DFS_OPERATIONS_COUNT_IDX = 19;
	public static final String DFS_SEARCH_COUNT = "DFS_SEARCH_COUNT";
	public static final int DFS_SEARCH_COUNT_IDX = 20;
	public static final String AVG_DFS_SEARCH_TIME = "AVG_DFS_SEARCH_TIME";
	public static final int AVG_DFS_SEARCH_TIME_IDX = 21;
	public static final String AVG_DFS_SEARCHER_TIME = "AVG_DFS_SEARCHER_TIME";
	public static final int AVG_DFS_SEARCHER_TIME_IDX = 22;
	public static final String AVG_DFS_SEARCH_TIME_ALONE = "AVG_DFS_SEARCH_TIME_ALONE";
	public static final int AVG_DFS_SEARCH_TIME_ALONE_IDX = 23;
	/**
	 * The four _IN_SECS columns at 24 to 27 are separate entries from AVG_INDEX_LATENCY,
	 * AVG_CRAWL_LATENCY, AVG_OVERALL_LATENCY and AVG_INDEXING_TIME at 3 to 6, so each pair has two
	 * distinct column names and indexes.
	 */
	public static final String AVG_INDEX_LATENCY_IN_SECS = "AVG_INDEX_LATENCY_IN_SECS";
	public static final int AVG_INDEX_LATENCY_IN_SECS_IDX = 24;
	public static final String AVG_CRAWL_LATENCY_IN_SECS = "AVG_CRAWL_LATENCY_IN_SECS";
	public static final int AVG_CRAWL_LATENCY_IN_SECS_IDX = 25;
	public static final String AVG_OVERALL_LATENCY_IN_SECS = "AVG_OVERALL_LATENCY_IN_SECS";
	public static final int AVG_OVERALL_LATENCY_IN_SECS_IDX = 26;
	public static final String AVG_INDEXING_TIME_IN_SECS = "AVG_INDEXING_TIME_IN_SECS";
	public static final int AVG_INDEXING_TIME_IN_SECS_IDX = 27;
	/**
	 * STATS_LAST_UPDATED_TIME is the last entry, so its index 28 equals the number of column
	 * constants declared here.
	 */
	public static final String STATS_LAST_UPDATED_TIME = "STATS_LAST_UPDATED_TIME";
	public static final int STATS_LAST_UPDATED_TIME_IDX = 28;
}
