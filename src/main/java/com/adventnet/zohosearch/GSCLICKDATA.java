/*
 * Defines the GSClickData table name and eleven column-name constants, each with an _IDX int
 * numbering it 1 to 11 in declaration order. Each name string equals its identifier, and the class
 * cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class GSCLICKDATA
{
    private GSCLICKDATA()
    {
    }

    public static final String TABLE = "GSClickData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String CLICKED_SERVICE= "CLICKED_SERVICE";
    public static final int CLICKED_SERVICE_IDX = 2;
    /**
     * ZUID is at 3 here, not at 2 as in GSCardEvent, GSDashboardEvent and GSDashboardItemEvent,
     * because CLICKED_SERVICE takes position 2.
     */
    public static final String ZUID = "ZUID";
    public static final int ZUID_IDX = 3;
    public static final String POSITION = "POSITION";
    public static final int POSITION_IDX = 4;
    public static final String SERVICE_ORDER = "SERVICE_ORDER";
    public static final int SERVICE_ORDER_IDX = 5;
    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 6;
    public static final String PARENT_DOMAIN = "PARENT_DOMAIN";
    public static final int PARENT_DOMAIN_IDX = 7;
    public static final String PAGE = "PAGE";
    public static final int PAGE_IDX = 8;
    /**
     * QUERY_LENGTH, API_CONSUMER and SEARCH_SUB_TYPE also appear in GSSearchData, but there at 11,
     * 16 and 17 rather than 9, 10 and 11.
     */
    public static final String QUERY_LENGTH = "QUERY_LENGTH";
    public static final int QUERY_LENGTH_IDX = 9;
    public static final String API_CONSUMER = "API_CONSUMER";
    public static final int API_CONSUMER_IDX = 10;
    public static final String SEARCH_SUB_TYPE = "SEARCH_SUB_TYPE";
    public static final int SEARCH_SUB_TYPE_IDX = 11;

}
