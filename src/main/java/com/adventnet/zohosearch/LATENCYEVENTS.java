/*
 * Names the table LatencyEvents and its eleven columns at positions 1 to 11. Each name constant's
 * value equals its identifier, so LATENCY_TYPE holds "LATENCY_TYPE" and LATENCY_TYPE_IDX holds 5.
 */
package com.adventnet.zohosearch;

public final class LATENCYEVENTS {
    private LATENCYEVENTS() {}
    public static final String TABLE = "LatencyEvents";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String EVENT_ID = "EVENT_ID";
    public static final int EVENT_ID_IDX = 2;

    public static final String SERVICE = "SERVICE";
    public static final int SERVICE_IDX = 3;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 4;

    public static final String LATENCY_TYPE = "LATENCY_TYPE";
    public static final int LATENCY_TYPE_IDX = 5;

    /**
     * AVERAGE_LATENCY and THRESHOLD_LATENCY sit next to each other at 6 and 7, as do FROM_TIME and
     * TO_TIME at 8 and 9. These constants fix only the column names and positions, not the types
     * of the stored values.
     */
    public static final String AVERAGE_LATENCY = "AVERAGE_LATENCY";
    public static final int AVERAGE_LATENCY_IDX = 6;

    public static final String THRESHOLD_LATENCY = "THRESHOLD_LATENCY";
    public static final int THRESHOLD_LATENCY_IDX = 7;

    public static final String FROM_TIME = "FROM_TIME";
    public static final int FROM_TIME_IDX = 8;

    public static final String TO_TIME = "TO_TIME";
    public static final int TO_TIME_IDX = 9;

    public static final String CHANGES_PROCESSED = "CHANGES_PROCESSED";
    public static final int CHANGES_PROCESSED_IDX = 10;

    public static final String LOGS_LINK = "LOGS_LINK";
    public static final int LOGS_LINK_IDX = 11;

}
