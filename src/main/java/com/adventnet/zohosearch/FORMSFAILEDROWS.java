/*
 * Holds the FormsFailedRows table name and nine column names, each paired with an _IDX int from 1
 * to 9 in declaration order, in a final class that cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class FORMSFAILEDROWS
{
    private FORMSFAILEDROWS()
    {
    }

    public static final String TABLE = "FormsFailedRows";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;
    /**
     * Positions 1 to 9 match FinanceFailedRows column for column, except that ZAAID takes the
     * place of ZSOID at 2. This class stops at RETRY_COUNT and has no FAILED_STAGE or
     * FAILED_STATUS.
     */
    public static final String ZAAID= "ZAAID";
    public static final int ZAAID_IDX = 2;
    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;
    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 5;
    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 6;
    public static final String FAILED_TIME= "FAILED_TIME";
    public static final int FAILED_TIME_IDX = 7;
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final int ERROR_CODE_IDX = 8;
    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final int RETRY_COUNT_IDX = 9;

}
