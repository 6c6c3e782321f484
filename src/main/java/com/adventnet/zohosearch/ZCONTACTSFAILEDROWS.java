/*
 * Constants for a failed-rows table: its name and thirteen column names at positions 1 through 13,
 * in a final class with a private constructor.
 */
package com.adventnet.zohosearch;

public final class ZCONTACTSFAILEDROWS {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCONTACTSFAILEDROWS()
    {
    }

    public static final String TABLE           = "ZContactsFailedRows";

    public static final String CHANGE_ID       = "CHANGE_ID";
    public static final int    CHANGE_ID_IDX   = 1;

    /**
     * Four columns, OWNERID, CONTACT_ID, ZID and ZUID, sit at 2 to 5 before MODULE_ID. As a
     * result, MODULE_ID is 6 here rather than 4 as in ZCHATFAILEDROWS.
     */
    public static final String OWNERID           = "OWNERID";
    public static final int    OWNERID_IDX       = 2;
	
	public static final String CONTACT_ID       = "CONTACT_ID";
    public static final int    CONTACT_ID_IDX   = 3;

    public static final String ZID           = "ZID";
    public static final int    ZID_IDX       = 4;
	
    public static final String ZUID            = "ZUID";
    public static final int    ZUID_IDX        = 5;
    
    public static final String MODULE_ID            = "MODULE_ID";
    public static final int    MODULE_ID_IDX        = 6;

    public static final String CHANGE_TYPE    = "CHANGE_TYPE";
    public static final int    CHANGE_TYPE_IDX = 7;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 8;

    /**
     * From CHANGE_TYPE at 7 to FAILED_STATUS at 13, the order matches ZCHATFAILEDROWS shifted by
     * two. For example, ERROR_CODE is 10 here and 8 there.
     */
    public static final String FAILED_TIME     = "FAILED_TIME";
    public static final int    FAILED_TIME_IDX = 9;

    public static final String ERROR_CODE      = "ERROR_CODE";
    public static final int    ERROR_CODE_IDX  = 10;

    public static final String RETRY_COUNT     = "RETRY_COUNT";
    public static final int    RETRY_COUNT_IDX = 11;

    public static final String FAILED_STAGE    = "FAILED_STAGE";
    public static final int    FAILED_STAGE_IDX = 12;

    public static final String FAILED_STATUS   = "FAILED_STATUS";
    public static final int    FAILED_STATUS_IDX = 13;

}
