/*
 * Names the QueryConfig table and its four columns, QID, QUERY_ID, API_KEY_ID and CUSTOM_CRITERIA,
 * at positions 1 to 4. QID and QUERY_ID are separate columns with separate indexes.
 */
package com.adventnet.zohosearch;

public final class QUERYCONFIG
{
    private QUERYCONFIG()
    {
    }

    public static final String TABLE = "QueryConfig";

    public static final String QID = "QID";
    public static final int QID_IDX = 1;

    public static final String QUERY_ID = "QUERY_ID";
    public static final int QUERY_ID_IDX = 2;

    public static final String API_KEY_ID = "API_KEY_ID";
    public static final int API_KEY_ID_IDX = 3;

    public static final String CUSTOM_CRITERIA = "CUSTOM_CRITERIA";
    public static final int CUSTOM_CRITERIA_IDX = 4;

}
