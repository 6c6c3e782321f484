/*
 * Names the JobNotificationTable table and its nine columns as string constants, each with its
 * 1-based position from NOTIFY_ID at 1 to END_TIME at 9.
 */
package com.adventnet.enterprisesearch;

final public class JOBNOTIFICATIONTABLE{
    private JOBNOTIFICATIONTABLE(){}
    public static final String TABLE = "JobNotificationTable";

    public static final String NOTIFY_ID = "NOTIFY_ID";
    public static final int NOTIFY_ID_IDX = 1;

    public static final String APP_ID = "APP_ID";
    public static final int APP_ID_IDX = 2;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 3;

    public static final String OP_TYPE = "OP_TYPE";
    public static final int OP_TYPE_IDX = 4;

    public static final String ADDED_BY = "ADDED_BY";
    public static final int ADDED_BY_IDX = 5;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 6;

    /**
     * ADDED_TIME, STARTED_TIME and END_TIME take the last three positions, 7 to 9, after STATUS at
     * 6.
     */
    public static final String ADDED_TIME = "ADDED_TIME";
    public static final int ADDED_TIME_IDX = 7;

    public static final String STARTED_TIME = "STARTED_TIME";
    public static final int STARTED_TIME_IDX = 8;

    public static final String END_TIME = "END_TIME";
    public static final int END_TIME_IDX = 9;

}
