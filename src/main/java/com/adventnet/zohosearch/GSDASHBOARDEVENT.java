/*
 * Holds the GSDashboardEvent table name and five column names, ID, ZUID, DASHBOARD_ID, EVENT_TYPE
 * and DATE_TIME, numbered 1 to 5 in that order.
 */
package com.adventnet.zohosearch;

public final class GSDASHBOARDEVENT
{
    private GSDASHBOARDEVENT()
    {
    }

    public static final String TABLE = "GSDashboardEvent";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String ZUID= "ZUID";
    public static final int ZUID_IDX = 2;
    /**
     * DASHBOARD_ID keeps its underscore, unlike DASHBOARDID in GSDashboardItemEvent.
     */
    public static final String DASHBOARD_ID = "DASHBOARD_ID";
    public static final int DASHBOARD_ID_IDX = 3;
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final int EVENT_TYPE_IDX = 4;
    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 5;

}
