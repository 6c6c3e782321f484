/*
 * Constants for a failed-rows table: its name and fourteen column names with their positions,
 * numbered 1 through 14 with no gaps. The private constructor on a final class keeps it from being
 * instantiated or subclassed.
 */
package com.adventnet.zohosearch;

public final class WSDOCSFAILEDROWS {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private WSDOCSFAILEDROWS()
    {
    }

    public static final String TABLE           = "WSDocsFailedRows";

    public static final String CHANGE_ID       = "CHANGE_ID";
    public static final int    CHANGE_ID_IDX   = 1;

    public static final String RESOURCE_ID     = "RESOURCE_ID";
    public static final int    RESOURCE_ID_IDX = 2;

    public static final String ZSOID           = "ZSOID";
    public static final int    ZSOID_IDX       = 3;

    /**
     * ZUID is 4 and DOCS_CHANGE_TYPE is 5 here, the reverse of WSDOCSCHANGECOLLECTOR. Positions 2,
     * 3 and 6 through 9 carry the same column names in both classes.
     */
    public static final String ZUID            = "ZUID";
    public static final int    ZUID_IDX        = 4;

    public static final String DOCS_CHANGE_TYPE    = "DOCS_CHANGE_TYPE";
    public static final int    DOCS_CHANGE_TYPE_IDX = 5;

    public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";
    public static final int    BASE_SERVICE_NAME_IDX = 6;

    public static final String CHANGE_TIME     = "CHANGE_TIME";
    public static final int    CHANGE_TIME_IDX = 7;

    public static final String CHANGE_DATA     = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 8;

    public static final String FAIL_PROCESSED     = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 9;

    /**
     * Positions 10 to 14 hold columns that WSDOCSCHANGECOLLECTOR lacks, since its position 10 is
     * RECEIVED_TIME. Code that reads both tables by index cannot share positions past 9 unchanged.
     */
    public static final String FAILED_TIME     = "FAILED_TIME";
    public static final int    FAILED_TIME_IDX = 10;

    public static final String ERROR_CODE      = "ERROR_CODE";
    public static final int    ERROR_CODE_IDX  = 11;

    public static final String RETRY_COUNT     = "RETRY_COUNT";
    public static final int    RETRY_COUNT_IDX = 12;

    public static final String FAILED_STAGE    = "FAILED_STAGE";
    public static final int    FAILED_STAGE_IDX = 13;

    public static final String FAILED_STATUS   = "FAILED_STATUS";
    public static final int    FAILED_STATUS_IDX = 14;

}
