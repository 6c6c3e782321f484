/*
 * Names the DSInfo table and its nine columns, pairing each column string with its 1-based
 * position, from DS_ID at 1 through IS_PRIVATE at 9.
 */
package com.adventnet.enterprisesearch;

final public class DSINFO{
    private DSINFO(){}
    public static final String TABLE = "DSInfo";

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 1;

    public static final String DS_KEY = "DS_KEY";
    public static final int DS_KEY_IDX = 2;

    public static final String DS_NAME = "DS_NAME";
    public static final int DS_NAME_IDX = 3;

    public static final String CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX = 4;

    public static final String MODIFIED_BY = "MODIFIED_BY";
    public static final int MODIFIED_BY_IDX = 5;

    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 6;

    /**
     * DS_STATUS at 7 sits between CREATED_TIME at 6 and LAST_MODIFIED_TIME at 8, so position order
     * does not keep the two time columns together.
     */
    public static final String DS_STATUS = "DS_STATUS";
    public static final int DS_STATUS_IDX = 7;

    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
    public static final int LAST_MODIFIED_TIME_IDX = 8;

    public static final String IS_PRIVATE = "IS_PRIVATE";
    public static final int IS_PRIVATE_IDX = 9;

}
