/*
 * Names the "ConnectorFailedOrgs" table and its four columns, APP_ID, JOB_STATUS, JOB_START_TIME
 * and JOB_SCHEDULED_TIME, at positions 1 to 4, as static constants in a class that cannot be
 * instantiated.
 */
package com.adventnet.zohosearch;

public final class CONNECTORFAILEDORGS
{
    private CONNECTORFAILEDORGS()
    {
    }
    public static final String TABLE = "ConnectorFailedOrgs";

    public static final String APP_ID = "APP_ID";
    public static final int APP_ID_IDX = 1;

    public static final String JOB_STATUS = "JOB_STATUS";
    public static final int JOB_STATUS_IDX = 2;

    public static final String JOB_START_TIME = "JOB_START_TIME";
    public static final int JOB_START_TIME_IDX = 3;

    public static final String JOB_SCHEDULED_TIME = "JOB_SCHEDULED_TIME";
    public static final int JOB_SCHEDULED_TIME_IDX = 4;

}
