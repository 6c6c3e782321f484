/*
 * Names the "FailedLockDetails" table and its eight columns, from ID at 1 to DESCRIPTION at 8.
 * Each upper-case column name is paired with its 1-based position.
 */
package com.adventnet.zohosearch;

public final class FAILEDLOCKDETAILS
{
    private FAILEDLOCKDETAILS(){}

    public static final String TABLE = "FailedLockDetails";

    public static final String ID          = "ID";
    public static final int    ID_IDX      = 1;

    public static final String ERROR_CODE  = "ERROR_CODE";
    public static final int    ERROR_CODE_IDX = 2;

    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int    CHANGE_TIME_IDX = 3;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int    SERVICE_NAME_IDX = 4;

    /**
     * STORE_NAME is 5 here but 2 in EXPLORERINDEXOPERATIONS and 8 in
     * FIELDATTRIBUTEMISMATCHRECORDS. The same name string therefore maps to a different position
     * in each class.
     */
    public static final String STORE_NAME  = "STORE_NAME";
    public static final int    STORE_NAME_IDX = 5;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 6;

    public static final String STAGE       = "STAGE";
    public static final int    STAGE_IDX   = 7;

    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int    DESCRIPTION_IDX = 8;

}
