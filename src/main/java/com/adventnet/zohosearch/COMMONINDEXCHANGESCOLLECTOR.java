/*
 * Names the "CommonIndexChangesCollector" table and its seven columns, each with a position from 1
 * to 7. It holds STORE_NAME, SERVICE_NAME and DOCUMENT_ID at positions 2 to 4 and has no MODULE_ID
 * or RECEIVED_TIME column, unlike the other change collectors.
 */
package com.adventnet.zohosearch;

public final class COMMONINDEXCHANGESCOLLECTOR
{
    private COMMONINDEXCHANGESCOLLECTOR()
    {
    }
    public static final String TABLE = "CommonIndexChangesCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 3;

    public static final String DOCUMENT_ID = "DOCUMENT_ID";
    public static final int DOCUMENT_ID_IDX = 4;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 5;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 6;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 7;

}
