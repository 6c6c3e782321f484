/*
 * Column constants for SearchChangesHourlyData, the largest table here: twenty-seven column names
 * equal to their field names, paired with 1-based indexes 1 to 27 in declaration order with no
 * gaps. The indexes are written out by hand, so inserting a column means renumbering every later
 * one to keep the sequence.
 */
package com.adventnet.zohosearch;

public final class SEARCHCHANGESHOURLYDATA
{
    /**
     * Private constructor prevents instantiation, leaving only the static constants in use.
     */
    private SEARCHCHANGESHOURLYDATA(){}
    public static final String TABLE = "SearchChangesHourlyData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 2;

    /**
     * This table uses ZUID, spelled differently from the ZID column of the other tables here, and
     * the two names are distinct strings.
     */
    public static final String ZUID = "ZUID";
    public static final int ZUID_IDX = 3;

    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 4;

    public static final String HOUR = "HOUR";
    public static final int HOUR_IDX = 5;

    /**
     * The four timing columns, SEARCH_TIME through VALIDATE_RESULTS_TIME, occupy 6 to 9
     * consecutively.
     */
    public static final String SEARCH_TIME = "SEARCH_TIME";
    public static final int SEARCH_TIME_IDX = 6;

    public static final String SEARCH_TIME_ALONE = "SEARCH_TIME_ALONE";
    public static final int SEARCH_TIME_ALONE_IDX = 7;

    public static final String FETCH_SUMMARY_TIME = "FETCH_SUMMARY_TIME";
    public static final int FETCH_SUMMARY_TIME_IDX = 8;

    public static final String VALIDATE_RESULTS_TIME = "VALIDATE_RESULTS_TIME";
    public static final int VALIDATE_RESULTS_TIME_IDX = 9;

    public static final String START = "START";
    public static final int START_IDX = 10;

    public static final String NO_OF_RESULTS = "NO_OF_RESULTS";
    public static final int NO_OF_RESULTS_IDX = 11;

    public static final String FETCH_SUMMARY = "FETCH_SUMMARY";
    public static final int FETCH_SUMMARY_IDX = 12;

    public static final String SORT_CRITERIA = "SORT_CRITERIA";
    public static final int SORT_CRITERIA_IDX = 13;

    public static final String INDEX_KEY = "INDEX_KEY";
    public static final int INDEX_KEY_IDX = 14;

    /**
     * RETRY_COUNTER at 15 is spelled differently from the RETRY_COUNT columns of the SDPOD tables.
     */
    public static final String RETRY_COUNTER = "RETRY_COUNTER";
    public static final int RETRY_COUNTER_IDX = 15;

    public static final String FEATURE_TYPE = "FEATURE_TYPE";
    public static final int FEATURE_TYPE_IDX = 16;

    public static final String TOTAL_HITS = "TOTAL_HITS";
    public static final int TOTAL_HITS_IDX = 17;

    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final int COUNTRY_CODE_IDX = 18;

    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final int CATEGORY_ID_IDX = 19;

    public static final String SEARCH_SUB_TYPE = "SEARCH_SUB_TYPE";
    public static final int SEARCH_SUB_TYPE_IDX = 20;

    /**
     * QUERY_TYPE, QUERY_LENGTH and NO_OF_WORDS take 21 to 23, and BROWSER_NAME, OS and DEVICE_TYPE
     * close the list at 25 to 27.
     */
    public static final String QUERY_TYPE = "QUERY_TYPE";
    public static final int QUERY_TYPE_IDX = 21;

    public static final String QUERY_LENGTH = "QUERY_LENGTH";
    public static final int QUERY_LENGTH_IDX = 22;

    public static final String NO_OF_WORDS = "NO_OF_WORDS";
    public static final int NO_OF_WORDS_IDX = 23;

    public static final String IS_PUBLIC = "IS_PUBLIC";
    public static final int IS_PUBLIC_IDX = 24;

    public static final String BROWSER_NAME = "BROWSER_NAME";
    public static final int BROWSER_NAME_IDX = 25;

    public static final String OS = "OS";
    public static final int OS_IDX = 26;

    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final int DEVICE_TYPE_IDX = 27;
}
