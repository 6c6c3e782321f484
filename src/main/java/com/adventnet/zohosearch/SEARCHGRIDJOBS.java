/*
 * Column constants for the SearchGridJobs table: seven names equal to their field names, with
 * 1-based indexes 1 to 7 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHGRIDJOBS
{
    private SEARCHGRIDJOBS(){}
    public static final String TABLE = "SearchGridJobs";

    /**
     * Column 1 is JOB_ID, and this table has no column named ID.
     */
    public static final String JOB_ID = "JOB_ID";
    public static final int JOB_ID_IDX = 1;

    public static final String REPETITION_NAME = "REPETITION_NAME";
    public static final int REPETITION_NAME_IDX = 2;

    public static final String REPETITION_TYPE = "REPETITION_TYPE";
    public static final int REPETITION_TYPE_IDX = 3;

    public static final String TIME_DETAILS = "TIME_DETAILS";
    public static final int TIME_DETAILS_IDX = 4;

    public static final String JOB_CLASS = "JOB_CLASS";
    public static final int JOB_CLASS_IDX = 5;

    public static final String THREAD_POOLNAME = "THREAD_POOLNAME";
    public static final int THREAD_POOLNAME_IDX = 6;

    /**
     * DESCRIPTION is column 7 here and column 4 in SearchGridJobsConfiguration.
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 7;
}
