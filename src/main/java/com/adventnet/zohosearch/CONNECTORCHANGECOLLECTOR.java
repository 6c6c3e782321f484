/*
 * Names the "ConnectorChangeCollector" table and its nine columns, each with a position from 1 to
 * 9. Positions 2 and 3 hold _ZS_ZSOID and _ZS_OBJECT_ID, whose constant names keep the leading
 * underscore of the column strings. NOTIFY_ID at 8 pushes RECEIVED_TIME to 9.
 */
package com.adventnet.zohosearch;

public final class CONNECTORCHANGECOLLECTOR
{
    /**
     * Private, so the class serves only as a holder of constants.
     */
    private CONNECTORCHANGECOLLECTOR()
    {
    }
    public static final String TABLE = "ConnectorChangeCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String _ZS_ZSOID = "_ZS_ZSOID";
    public static final int _ZS_ZSOID_IDX = 2;

    public static final String _ZS_OBJECT_ID = "_ZS_OBJECT_ID";
    public static final int _ZS_OBJECT_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 5;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 6;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 7;

    public static final String NOTIFY_ID = "NOTIFY_ID";
    public static final int NOTIFY_ID_IDX = 8;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 9;

}
