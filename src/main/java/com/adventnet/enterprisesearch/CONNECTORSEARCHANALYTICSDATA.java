/*
 * Holds the table name and the fifteen column names of ConnectorSearchAnalyticsData as string
 * constants, each paired with an int constant giving that column's position. The positions run
 * from 1 to 15 in declaration order, so SEARCH_ID is 1 and NO_OF_RESULTS is 15. The class keeps no
 * instance state.
 */
package com.adventnet.enterprisesearch;

final public class CONNECTORSEARCHANALYTICSDATA{
    /**
     * The private constructor keeps the class a pure constant holder, so nothing can instantiate
     * it.
     */
    private CONNECTORSEARCHANALYTICSDATA(){}
    public static final String TABLE = "ConnectorSearchAnalyticsData";

    public static final String SEARCH_ID = "SEARCH_ID";
    public static final int SEARCH_ID_IDX = 1;

    public static final String USER_ID = "USER_ID";
    public static final int USER_ID_IDX = 2;

    public static final String QUERY = "QUERY";
    public static final int QUERY_IDX = 3;

    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 4;

    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final int COUNTRY_CODE_IDX = 5;

    public static final String TOTAL_HITS = "TOTAL_HITS";
    public static final int TOTAL_HITS_IDX = 6;

    public static final String LATITUDE = "LATITUDE";
    public static final int LATITUDE_IDX = 7;

    public static final String LONGITUDE = "LONGITUDE";
    public static final int LONGITUDE_IDX = 8;

    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final int DEVICE_TYPE_IDX = 9;

    public static final String OS = "OS";
    public static final int OS_IDX = 10;

    public static final String BROWSER_NAME = "BROWSER_NAME";
    public static final int BROWSER_NAME_IDX = 11;

    public static final String TAG = "TAG";
    public static final int TAG_IDX = 12;

    /**
     * SEARCH_TIME, START and NO_OF_RESULTS also appear in CONNECTORSEARCHANALYTICSTABLE, but at 5,
     * 6 and 7 there, so an index constant must come from the same class as the table name it is
     * used with.
     */
    public static final String SEARCH_TIME = "SEARCH_TIME";
    public static final int SEARCH_TIME_IDX = 13;

    public static final String START = "START";
    public static final int START_IDX = 14;

    public static final String NO_OF_RESULTS = "NO_OF_RESULTS";
    public static final int NO_OF_RESULTS_IDX = 15;

}
