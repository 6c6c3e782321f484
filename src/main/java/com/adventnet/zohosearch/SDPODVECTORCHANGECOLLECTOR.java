/*
 * Constant names for the SDPODVectorChangeCollector table: nine column names that match their
 * field names, each with a 1-based index from 1 to 9 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SDPODVECTORCHANGECOLLECTOR
{
    private SDPODVECTORCHANGECOLLECTOR(){}
    public static final String TABLE = "SDPODVectorChangeCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    /**
     * Columns 2 to 7, ZID through FAIL_PROCESSED, share both names and positions with
     * SDPODVectorFailedRows.
     */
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
     * CHANGE_DATA is column 8 here, while SDPODVectorFailedRowsChangeData puts the same name at 2.
     */
    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 8;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 9;
}
