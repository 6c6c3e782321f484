/*
 * Holds a table name and its eight column names with positions 1 through 8, in a final class whose
 * private constructor prevents instances.
 */
package com.adventnet.zohosearch;

public final class ZCATALYSTCHANGECOLLECTOR {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCATALYSTCHANGECOLLECTOR()
    {
    }

    public static final String TABLE           = "ZCatalystChangeCollector";

    public static final String ID              = "ID";
    public static final int    ID_IDX          = 1;

    public static final String ZSOID           = "ZSOID";
    public static final int    ZSOID_IDX       = 2;

    /**
     * ROWID at 3 fills the slot that ZCHARMCHANGECOLLECTOR gives to ENTITY_ID. The other seven
     * names and positions are the same in both classes.
     */
    public static final String ROWID           = "ROWID";
    public static final int    ROWID_IDX       = 3;

    public static final String MODULE_ID       = "MODULE_ID";
    public static final int    MODULE_ID_IDX    = 4;

    public static final String CHANGE_TYPE     = "CHANGE_TYPE";
    public static final int    CHANGE_TYPE_IDX  = 5;

    public static final String FAIL_PROCESSED   = "FAIL_PROCESSED";
    public static final int    FAIL_PROCESSED_IDX = 6;

    public static final String CHANGE_DATA      = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX  = 7;

    public static final String RECEIVED_TIME   = "RECEIVED_TIME";
    public static final int    RECEIVED_TIME_IDX = 8;


}
