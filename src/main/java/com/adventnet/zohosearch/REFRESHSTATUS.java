/*
 * Names the RefreshStatus table and its seven columns as name and 1-based position pairs, from ID
 * at 1 to STATUS_MESSAGE at 7. The private constructor blocks instantiation.
 */
package com.adventnet.zohosearch;

public final class REFRESHSTATUS
{
    private REFRESHSTATUS()
    {
    }

    public static final String TABLE = "RefreshStatus";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String INDEXSTOREID = "INDEXSTOREID";
    public static final int INDEXSTOREID_IDX = 2;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    /**
     * REFRESH_STATUS repeats the table's name as a column name, but it is a separate constant from
     * TABLE, which holds "RefreshStatus".
     */
    public static final String REFRESH_STATUS = "REFRESH_STATUS";
    public static final int REFRESH_STATUS_IDX = 5;

    public static final String EXCEPTION_TIME = "EXCEPTION_TIME";
    public static final int EXCEPTION_TIME_IDX = 6;

    public static final String STATUS_MESSAGE = "STATUS_MESSAGE";
    public static final int STATUS_MESSAGE_IDX = 7;

}
