/*
 * Holds the GSCardEvent table name and eight column names, each paired with an _IDX int from 1 to
 * 8 in declaration order, in a final class with a private constructor.
 */
package com.adventnet.zohosearch;

public final class GSCARDEVENT
{
    private GSCARDEVENT()
    {
    }

    public static final String TABLE = "GSCardEvent";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String ZUID= "ZUID";
    public static final int ZUID_IDX = 2;
    /**
     * CARDID is spelled as one word. GSDashboardEvent uses DASHBOARD_ID with an underscore and
     * GSDashboardItemEvent uses DASHBOARDID, so copy each string as its own class spells it.
     */
    public static final String CARDID = "CARDID";
    public static final int CARDID_IDX = 3;
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final int EVENT_TYPE_IDX = 4;
    public static final String SERVICE = "SERVICE";
    public static final int SERVICE_IDX = 5;
    public static final String CARD_TYPE= "CARD_TYPE";
    public static final int CARD_TYPE_IDX = 6;
    public static final String IDENTIFIER= "IDENTIFIER";
    public static final int IDENTIFIER_IDX = 7;
    /**
     * DATE_TIME is last here at 8, while the other GS tables place it at 2, 5, 6 or 9.
     */
    public static final String DATE_TIME= "DATE_TIME";
    public static final int DATE_TIME_IDX = 8;

}
