/*
 * Names the "CliqVectorFailedRowsChangeData" table and its three columns, CHANGE_ID at 1,
 * CHANGE_DATA at 2 and CHANGE_DATA_MODIFIED at 3, as static constants in a class that cannot be
 * instantiated.
 */
package com.adventnet.zohosearch;

public final class CLIQVECTORFAILEDROWSCHANGEDATA
{
    private CLIQVECTORFAILEDROWSCHANGEDATA()
    {
    }
    public static final String TABLE = "CliqVectorFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
