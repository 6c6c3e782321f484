/*
 * Defines the GSSearchData table name and seventeen column-name constants, each paired with an
 * _IDX int giving its position from 1 to 17 in declaration order. The class is final and has a
 * private constructor, so it serves only as a holder of these values, and each name string equals
 * its constant's identifier.
 */
package com.adventnet.zohosearch;

public final class GSSEARCHDATA
{
    private GSSEARCHDATA()
    {
    }

    public static final String TABLE = "GSSearchData";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String SEARCH_ID= "SEARCH_ID";
    public static final int SEARCH_ID_IDX = 2;
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 3;
    public static final String ZUID = "ZUID";
    public static final int ZUID_IDX = 4;
    public static final String UUID = "UUID";
    public static final int UUID_IDX = 5;
    public static final String DATE_TIME = "DATE_TIME";
    public static final int DATE_TIME_IDX = 6;
    /**
     * DATE_TIME at 6 and TIME at 7 are two separate columns with their own names and positions.
     */
    public static final String TIME = "TIME";
    public static final int TIME_IDX = 7;
    public static final String COUNTRY_CODE= "COUNTRY_CODE";
    public static final int COUNTRY_CODE_IDX = 8;
    public static final String PARENT_DOMAIN = "PARENT_DOMAIN";
    public static final int PARENT_DOMAIN_IDX = 9;
    /**
     * QUERY at 10 and QUERY_LENGTH at 11 are adjacent here, while GSClickData has QUERY_LENGTH at
     * 9 and no QUERY column at all.
     */
    public static final String QUERY= "QUERY";
    public static final int QUERY_IDX = 10;
    public static final String QUERY_LENGTH = "QUERY_LENGTH";
    public static final int QUERY_LENGTH_IDX = 11;
    public static final String FILTER_CODE= "FILTER_CODE";
    public static final int FILTER_CODE_IDX = 12;
    public static final String BROWSER_NAME = "BROWSER_NAME";
    public static final int BROWSER_NAME_IDX = 13;
    public static final String OS = "OS";
    public static final int OS_IDX = 14;
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final int DEVICE_TYPE_IDX = 15;
    /**
     * API_CONSUMER and SEARCH_SUB_TYPE end the list at 16 and 17, in the same order that
     * GSClickData gives them at 10 and 11.
     */
    public static final String API_CONSUMER = "API_CONSUMER";
    public static final int API_CONSUMER_IDX = 16;
    public static final String SEARCH_SUB_TYPE= "SEARCH_SUB_TYPE";
    public static final int SEARCH_SUB_TYPE_IDX = 17;

}
