/*
 * Names the DSPermissionInfo table and its seven columns, each with an int constant giving its
 * 1-based position from DS_ID at 1 to LAST_MODIFIED_TIME at 7.
 */
package com.adventnet.enterprisesearch;

final public class DSPERMISSIONINFO{
    private DSPERMISSIONINFO(){}
    public static final String TABLE = "DSPermissionInfo";

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 1;

    public static final String ROLE_ID = "ROLE_ID";
    public static final int ROLE_ID_IDX = 2;

    /**
     * HAS_FULL_ACCESS and HAS_SEARCH_ACCESS are separate columns at 3 and 4; this class holds only
     * their names and positions, not their types or values.
     */
    public static final String HAS_FULL_ACCESS = "HAS_FULL_ACCESS";
    public static final int HAS_FULL_ACCESS_IDX = 3;

    public static final String HAS_SEARCH_ACCESS = "HAS_SEARCH_ACCESS";
    public static final int HAS_SEARCH_ACCESS_IDX = 4;

    public static final String ADDED_BY = "ADDED_BY";
    public static final int ADDED_BY_IDX = 5;

    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 6;

    public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
    public static final int LAST_MODIFIED_TIME_IDX = 7;

}
