/*
 * Column constants for SearchMigrationLogs: eight names equal to their field names, at 1-based
 * indexes 1 to 8 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHMIGRATIONLOGS
{
    private SEARCHMIGRATIONLOGS(){}
    public static final String TABLE = "SearchMigrationLogs";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    /**
     * STORE_NAME, FEATURE_TYPE and SERVICE_NAME take 2, 3 and 4, the same indexes they hold in
     * SearchMigrations.
     */
    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;

    public static final String FEATURE_TYPE = "FEATURE_TYPE";
    public static final int FEATURE_TYPE_IDX = 3;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 4;

    public static final String LOGS_TIME = "LOGS_TIME";
    public static final int LOGS_TIME_IDX = 5;

    public static final String IS_MAIN = "IS_MAIN";
    public static final int IS_MAIN_IDX = 6;

    public static final String LOG_MESSAGE = "LOG_MESSAGE";
    public static final int LOG_MESSAGE_IDX = 7;

    /**
     * LOG_MESSAGE and EXCEPTION_MESSAGE are separate columns at 7 and 8.
     */
    public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
    public static final int EXCEPTION_MESSAGE_IDX = 8;
}
