/*
 * Holds the GSEventData table name and eight column names, each with an _IDX int from 1 to 8 in
 * declaration order. Each name string equals its constant's identifier.
 */
package com.adventnet.zohosearch;

public final class GSEVENTDATA
{
    private GSEVENTDATA()
    {
    }

    public static final String TABLE = "GSEventData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    /**
     * DATE_TIME comes right after ID at 2, earlier than in any other GS table here.
     */
    public static final String DATE_TIME= "DATE_TIME";
    public static final int DATE_TIME_IDX = 2;
    public static final String EVENT_NAME = "EVENT_NAME";
    public static final int EVENT_NAME_IDX = 3;
    public static final String EVENT_TRIGGER = "EVENT_TRIGGER";
    public static final int EVENT_TRIGGER_IDX = 4;
    public static final String PARENT_DOMAIN= "PARENT_DOMAIN";
    public static final int PARENT_DOMAIN_IDX = 5;
    /**
     * BROWSER_NAME, OS and DEVICE_TYPE also appear in GSSearchData in the same order, but there at
     * 13 to 15 rather than 6 to 8.
     */
    public static final String BROWSER_NAME = "BROWSER_NAME";
    public static final int BROWSER_NAME_IDX = 6;
    public static final String OS = "OS";
    public static final int OS_IDX = 7;
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final int DEVICE_TYPE_IDX = 8;

}
