/*
 * Names the "FileIdLockTable" table with three columns at positions 1 to 3, including LOCK_TIME at
 * 2. They are paired String and int constants in a final class with a private constructor.
 */
package com.adventnet.zohosearch;

public final class FILEIDLOCKTABLE
{
    private FILEIDLOCKTABLE(){}

    public static final String TABLE = "FileIdLockTable";

    public static final String ID        = "ID";
    public static final int    ID_IDX    = 1;

    public static final String LOCK_TIME = "LOCK_TIME";
    public static final int    LOCK_TIME_IDX = 2;

    public static final String IP        = "IP";
    public static final int    IP_IDX    = 3;

}
