package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the queries that has been previously scheduled for export the data to zohoreports.
 */
public final class SCHEDULEDQUERIES
{
    /**
     * Constant holder only; the private constructor keeps it from being instantiated. Its three
     * indices run from ID_IDX = 1 to REPORTS_TABLE_NAME_IDX = 3 in declaration order.
     */
    private SCHEDULEDQUERIES()
    {
    }

    /**
     * Table used to store the queries that has been previously scheduled for export the data to zohoreports.
     */
    public static final String TABLE ="ScheduledQueries";

    /**
     * Id value.
     */
    public static final String ID ="ID";
    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 1;

    /**
     * Query string.
     */
    public static final String QUERYSTRING ="QUERYSTRING";

    /**
     * Column Index for QUERYSTRING
     */
    public static final int QUERYSTRING_IDX = 2;

    /**
     * ReportsTableName value.
     */
    public static final String REPORTS_TABLE_NAME ="REPORTS_TABLE_NAME";

    /**
     * Column Index for REPORTS_TABLE_NAME
     */
    public static final int REPORTS_TABLE_NAME_IDX = 3;
}
