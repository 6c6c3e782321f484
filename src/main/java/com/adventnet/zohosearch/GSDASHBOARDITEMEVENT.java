/*
 * Holds the GSDashboardItemEvent table name and nine column names, each paired with an _IDX int
 * from 1 to 9 in declaration order, in a final class that cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class GSDASHBOARDITEMEVENT
{
    private GSDASHBOARDITEMEVENT()
    {
    }

    public static final String TABLE = "GSDashboardItemEvent";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String ZUID= "ZUID";
    public static final int ZUID_IDX = 2;
    public static final String DASHBOARDID= "DASHBOARDID";
    public static final int DASHBOARDID_IDX = 3;
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final int EVENT_TYPE_IDX = 4;
    public static final String SERVICE = "SERVICE";
    public static final int SERVICE_IDX = 5;
    public static final String CARD_TYPE= "CARD_TYPE";
    public static final int CARD_TYPE_IDX = 6;
    /**
     * DASHBOARD_CARD_TYPE is inserted at 7, between CARD_TYPE and IDENTIFIER. Compared with
     * GSCardEvent, IDENTIFIER and DATE_TIME therefore sit one place later, at 8 and 9 instead of 7
     * and 8.
     */
    public static final String DASHBOARD_CARD_TYPE = "DASHBOARD_CARD_TYPE";
    public static final int DASHBOARD_CARD_TYPE_IDX = 7;
    public static final String IDENTIFIER= "IDENTIFIER";
    public static final int IDENTIFIER_IDX = 8;
    public static final String DATE_TIME= "DATE_TIME";
    public static final int DATE_TIME_IDX = 9;

}
