/*
 * Names the "FeedbackCenterChangeCollector" table and its nine columns, from ID at 1 to
 * RECEIVED_TIME at 9. Each column has a String name matching its identifier and a 1-based int
 * position. It holds only static compile-time constants and cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class FEEDBACKCENTERCHANGECOLLECTOR
{
    private FEEDBACKCENTERCHANGECOLLECTOR(){}

    public static final String TABLE = "FeedbackCenterChangeCollector";

    public static final String ID              = "ID";
    public static final int    ID_IDX          = 1;

    public static final String ZSOID           = "ZSOID";
    public static final int    ZSOID_IDX       = 2;

    public static final String PORTAL_UUID     = "PORTAL_UUID";
    public static final int    PORTAL_UUID_IDX = 3;

    public static final String ENTITY_ID       = "ENTITY_ID";
    public static final int    ENTITY_ID_IDX   = 4;

    public static final String MODULE_ID       = "MODULE_ID";
    public static final int    MODULE_ID_IDX   = 5;

    public static final String CHANGE_TYPE     = "CHANGE_TYPE";
    public static final int    CHANGE_TYPE_IDX = 6;

    /**
     * FAIL_PROCESSED is 7 here, 6 in FINANCECHANGECOLLECTOR and 32 in EXPLORERFAILEDROWS.
     */
    public static final String FAIL_PROCESSED  = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 7;

    public static final String CHANGE_DATA     = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 8;

    public static final String RECEIVED_TIME   = "RECEIVED_TIME";
    public static final int    RECEIVED_TIME_IDX = 9;

}
