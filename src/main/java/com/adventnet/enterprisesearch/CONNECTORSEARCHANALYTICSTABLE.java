/*
 * Names the ConnectorSearchAnalyticsTable table and its seven columns, pairing each column string
 * with its 1-based position from QUERY_ID at 1 to NO_OF_RESULTS at 7.
 */
package com.adventnet.enterprisesearch;

final public class CONNECTORSEARCHANALYTICSTABLE{
    private CONNECTORSEARCHANALYTICSTABLE(){}
    public static final String TABLE = "ConnectorSearchAnalyticsTable";

    public static final String QUERY_ID = "QUERY_ID";
    public static final int QUERY_ID_IDX = 1;

    public static final String SEARCH_TYPE = "SEARCH_TYPE";
    public static final int SEARCH_TYPE_IDX = 2;

    public static final String QUERY = "QUERY";
    public static final int QUERY_IDX = 3;

    /**
     * TOTAL_HITS sits at 4 here but at 6 in CONNECTORSEARCHANALYTICSDATA; of the names the two
     * classes share, only QUERY keeps the same position, 3, in both.
     */
    public static final String TOTAL_HITS = "TOTAL_HITS";
    public static final int TOTAL_HITS_IDX = 4;

    public static final String SEARCH_TIME = "SEARCH_TIME";
    public static final int SEARCH_TIME_IDX = 5;

    public static final String START = "START";
    public static final int START_IDX = 6;

    public static final String NO_OF_RESULTS = "NO_OF_RESULTS";
    public static final int NO_OF_RESULTS_IDX = 7;

}
