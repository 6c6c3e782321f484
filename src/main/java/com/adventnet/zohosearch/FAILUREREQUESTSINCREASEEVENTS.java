/*
 * Names the "FailureRequestsIncreaseEvents" table and its eight columns, from ID at 1 to TO_TIME
 * at 8. Each is a String name matching its identifier plus an int position.
 */
package com.adventnet.zohosearch;

public final class FAILUREREQUESTSINCREASEEVENTS
{
    private FAILUREREQUESTSINCREASEEVENTS(){}

    public static final String TABLE = "FailureRequestsIncreaseEvents";

    public static final String ID              = "ID";
    public static final int    ID_IDX          = 1;

    public static final String EVENT_ID        = "EVENT_ID";
    public static final int    EVENT_ID_IDX    = 2;

    /**
     * THRESHOLD_COUNT at 3 and FAILURE_COUNT at 4 are separate columns. This class holds only
     * their names and positions and compares no stored values.
     */
    public static final String THRESHOLD_COUNT = "THRESHOLD_COUNT";
    public static final int    THRESHOLD_COUNT_IDX = 3;

    public static final String FAILURE_COUNT   = "FAILURE_COUNT";
    public static final int    FAILURE_COUNT_IDX = 4;

    public static final String REQUEST_URI     = "REQUEST_URI";
    public static final int    REQUEST_URI_IDX = 5;

    public static final String LOGS_LINK       = "LOGS_LINK";
    public static final int    LOGS_LINK_IDX   = 6;

    public static final String FROM_TIME       = "FROM_TIME";
    public static final int    FROM_TIME_IDX   = 7;

    public static final String TO_TIME         = "TO_TIME";
    public static final int    TO_TIME_IDX     = 8;

}
