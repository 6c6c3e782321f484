/*
 * Names the table LockDetailsTable and its seven columns at positions 1 through 7. CHANGE_ID is
 * declared last, at 7, whereas the failed-rows tables put their CHANGE_ID column first, at 1.
 */
package com.adventnet.zohosearch;

public final class LOCKDETAILSTABLE {
    /**
     * The constructor is private, so the class is never instantiated.
     */
    private LOCKDETAILSTABLE() {}
    public static final String TABLE = "LockDetailsTable";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;

    public static final String ERROR_CODE = "ERROR_CODE";
    public static final int ERROR_CODE_IDX = 3;

    public static final String ERROR_TIME = "ERROR_TIME";
    public static final int ERROR_TIME_IDX = 4;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 5;

    public static final String STAGE = "STAGE";
    public static final int STAGE_IDX = 6;

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 7;

}
