/*
 * Names the SearchAuthorizationFailed table and its seven columns, each string equal to its field
 * name, with 1-based indexes 1 to 7 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHAUTHORIZATIONFAILED
{
    private SEARCHAUTHORIZATIONFAILED(){}
    public static final String TABLE = "SearchAuthorizationFailed";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String ERROR_TIME = "ERROR_TIME";
    public static final int ERROR_TIME_IDX = 2;

    /**
     * ZID here is column 3, not 2 as in the SDPOD tables, because ERROR_TIME takes position 2.
     */
    public static final String ZID = "ZID";
    public static final int ZID_IDX = 3;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 4;

    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    public static final int SEARCH_QUERY_IDX = 5;

    public static final String ERROR_DETAILS = "ERROR_DETAILS";
    public static final int ERROR_DETAILS_IDX = 6;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 7;
}
