/*
 * Column constants for SDPODVectorFailedRows: twelve names equal to their field names, with
 * 1-based indexes running 1 to 12 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SDPODVECTORFAILEDROWS
{
    /**
     * Private constructor blocks instantiation.
     */
    private SDPODVECTORFAILEDROWS(){}
    public static final String TABLE = "SDPODVectorFailedRows";

    /**
     * The first column is CHANGE_ID rather than ID, and the same name is column 1 of
     * SDPODVectorFailedRowsChangeData.
     */
    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;

    public static final String ZID = "ZID";
    public static final int ZID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String CONFIG_TYPE = "CONFIG_TYPE";
    public static final int CONFIG_TYPE_IDX = 5;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 6;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 7;

    /**
     * From FAILED_TIME at 8 on, the columns have no counterpart in the change collector table,
     * whose position 8 is CHANGE_DATA.
     */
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
