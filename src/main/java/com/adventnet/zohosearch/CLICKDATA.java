/*
 * Names the "ClickData" table and its five columns, ID through DATE_TIME, each as a name string
 * paired with its 1-based index.
 */
package com.adventnet.zohosearch;

public  final class CLICKDATA
{
    /**
     * Private constructor, so the class only carries constants.
     */
    private CLICKDATA()
    {
    }
    public static final String TABLE = "ClickData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 2;
    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 3;
    public static final String POSITION = "POSITION";
    public static final int POSITION_IDX = 4;
    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 5;
}
