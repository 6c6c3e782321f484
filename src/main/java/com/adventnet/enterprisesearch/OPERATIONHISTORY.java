/*
 * Names the OperationHistory table and its seven columns, pairing each string with its 1-based
 * position from HISTORY_ID at 1 to END_TIME at 7.
 */
package com.adventnet.enterprisesearch;

final public class OPERATIONHISTORY{
    private OPERATIONHISTORY(){}
    public static final String TABLE = "OperationHistory";

    public static final String HISTORY_ID = "HISTORY_ID";
    public static final int HISTORY_ID_IDX = 1;

    /**
     * ID is a separate column at 2, after HISTORY_ID at 1, and the three count columns at 4 to 6
     * sit between START_TIME and END_TIME.
     */
    public static final String ID = "ID";
    public static final int ID_IDX = 2;

    public static final String START_TIME = "START_TIME";
    public static final int START_TIME_IDX = 3;

    public static final String INDEX_OPR_COUNT = "INDEX_OPR_COUNT";
    public static final int INDEX_OPR_COUNT_IDX = 4;

    public static final String SEARCH_OPR_COUNT = "SEARCH_OPR_COUNT";
    public static final int SEARCH_OPR_COUNT_IDX = 5;

    public static final String REINDEX_COUNT = "REINDEX_COUNT";
    public static final int REINDEX_COUNT_IDX = 6;

    public static final String END_TIME = "END_TIME";
    public static final int END_TIME_IDX = 7;

}
