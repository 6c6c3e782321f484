/*
 * Names the "FeedbackCenterFailedRows" table and its twelve columns, from CHANGE_ID at 1 to
 * FAILED_STATUS at 12. Each column is a String name equal to its identifier plus a 1-based int
 * position.
 */
package com.adventnet.zohosearch;

public final class FEEDBACKCENTERFAILEDROWS
{
    private FEEDBACKCENTERFAILEDROWS(){}

    public static final String TABLE = "FeedbackCenterFailedRows";

    /**
     * Positions 2 to 7, ZSOID through FAIL_PROCESSED, repeat FEEDBACKCENTERCHANGECOLLECTOR's names
     * and positions exactly. Position 1 here is CHANGE_ID rather than ID, and this class has no
     * CHANGE_DATA or RECEIVED_TIME.
     */
    public static final String CHANGE_ID       = "CHANGE_ID";
    public static final int    CHANGE_ID_IDX   = 1;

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

    public static final String FAIL_PROCESSED  = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 7;

    /**
     * Of the columns at 8 to 12, only ERROR_CODE appears in another class here: FAILEDLOCKDETAILS,
     * at position 2.
     */
    public static final String FAILED_TIME     = "FAILED_TIME";
    public static final int    FAILED_TIME_IDX = 8;

    public static final String ERROR_CODE      = "ERROR_CODE";
    public static final int    ERROR_CODE_IDX  = 9;

    public static final String RETRY_COUNT     = "RETRY_COUNT";
    public static final int    RETRY_COUNT_IDX = 10;

    public static final String FAILED_STAGE    = "FAILED_STAGE";
    public static final int    FAILED_STAGE_IDX = 11;

    public static final String FAILED_STATUS   = "FAILED_STATUS";
    public static final int    FAILED_STATUS_IDX = 12;

}
