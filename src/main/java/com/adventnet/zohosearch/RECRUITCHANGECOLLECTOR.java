/*
 * Names the RecruitChangeCollector table and its eight columns as name and 1-based position pairs,
 * from ID at 1 to RECEIVED_TIME at 8. It has PKID at 3 and no NOTIFY_ID column.
 */
package com.adventnet.zohosearch;

public final class RECRUITCHANGECOLLECTOR
{
    private RECRUITCHANGECOLLECTOR()
    {
    }

    public static final String TABLE = "RecruitChangeCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String ZSOID = "ZSOID";
    public static final int ZSOID_IDX = 2;

    public static final String PKID = "PKID";
    public static final int PKID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    /**
     * CHANGE_TYPE precedes FAIL_PROCESSED here, at 5 and 6. PULSEVECTORCHANGECOLLECTOR stores them
     * in the opposite order.
     */
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 5;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 6;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 7;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 8;

}
