/*
 * Names the ConnectorSearchFeedbackData table and its five columns, each with a 1-based position
 * constant running from 1 to 5 in declaration order.
 */
package com.adventnet.enterprisesearch;

final public class CONNECTORSEARCHFEEDBACKDATA{
    private CONNECTORSEARCHFEEDBACKDATA(){}
    public static final String TABLE = "ConnectorSearchFeedbackData";

    public static final String SEARCH_ID = "SEARCH_ID";
    /**
     * SEARCH_ID is first here, as in CONNECTORSEARCHANALYTICSDATA, but DATE_TIME moves from 4
     * there to 2 here.
     */
    public static final int SEARCH_ID_IDX = 1;

    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 2;

    public static final String UID = "UID";
    public static final int UID_IDX = 3;

    public static final String RATINGS = "RATINGS";
    public static final int RATINGS_IDX = 4;

    public static final String FEEDBACK = "FEEDBACK";
    public static final int FEEDBACK_IDX = 5;

}
