/*
 * Names the table LockedIds and its three columns as string and index constants: ID at 1,
 * LOCK_COUNT at 2 and LOCK_TIME at 3.
 */
package com.adventnet.zohosearch;

public final class LOCKEDIDS {
    private LOCKEDIDS() {}
    public static final String TABLE = "LockedIds";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String LOCK_COUNT = "LOCK_COUNT";
    public static final int LOCK_COUNT_IDX = 2;

    public static final String LOCK_TIME = "LOCK_TIME";
    public static final int LOCK_TIME_IDX = 3;

}
