/*
 * Names the table KuralFailedRows and its twelve columns at positions 1 through 12. It follows
 * IotFailedRows but puts ENTITY_ID in place of SEID at position 3 and adds one extra column. As a
 * result, the indexes of the shared columns after that extra column differ between the two
 * classes.
 */
package com.adventnet.zohosearch;

public final class KURALFAILEDROWS {
    private KURALFAILEDROWS() {}
    public static final String TABLE = "KuralFailedRows";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;

    public static final String ZSOID = "ZSOID";
    public static final int ZSOID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 5;

    /**
     * ROOT_POST_AUTHOR_ID at position 6 pushes every later column one place up from its
     * IotFailedRows position. For example, FAIL_PROCESSED is 7 here but 6 there, and FAILED_STATUS
     * is 12 here but 11 there.
     */
    public static final String ROOT_POST_AUTHOR_ID = "ROOT_POST_AUTHOR_ID";
    public static final int ROOT_POST_AUTHOR_ID_IDX = 6;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 7;

    public static final String FAILED_TIME = "FAILED_TIME";
    public static final int FAILED_TIME_IDX = 8;

    public static final String ERROR_CODE = "ERROR_CODE";
    public static final int ERROR_CODE_IDX = 9;

    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final int RETRY_COUNT_IDX = 10;

    public static final String FAILED_STAGE = "FAILED_STAGE";
    public static final int FAILED_STAGE_IDX = 11;

    public static final String FAILED_STATUS = "FAILED_STATUS";
    public static final int FAILED_STATUS_IDX = 12;

}
