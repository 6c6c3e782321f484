/*
 * Holds a table name and its eight column names with positions 1 to 8, in a final class with a
 * private constructor so no instance is created.
 */
package com.adventnet.zohosearch;

public final class ZCHARMCHANGECOLLECTOR {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCHARMCHANGECOLLECTOR()
    {
    }

    public static final String TABLE           = "ZCharmChangeCollector";

    public static final String ID              = "ID";
    public static final int    ID_IDX          = 1;

    public static final String ZSOID           = "ZSOID";
    public static final int    ZSOID_IDX       = 2;

    /**
     * ENTITY_ID at 3 is the only column whose name differs from ZCATALYSTCHANGECOLLECTOR, which
     * has ROWID there. The rest match in both name and position.
     */
    public static final String ENTITY_ID       = "ENTITY_ID";
    public static final int    ENTITY_ID_IDX    = 3;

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
