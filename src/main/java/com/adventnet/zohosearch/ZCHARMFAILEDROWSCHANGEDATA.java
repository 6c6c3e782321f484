/*
 * Names a three-column table with CHANGE_ID, CHANGE_DATA and CHANGE_DATA_MODIFIED at positions 1
 * to 3, the same layout as ZCATALYSTFAILEDROWSCHANGEDATA. Its CHANGE_ID matches position 1 of
 * ZCHARMFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class ZCHARMFAILEDROWSCHANGEDATA {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCHARMFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE           = "ZCharmFailedRowsChangeData";

    public static final String CHANGE_ID       = "CHANGE_ID";
    public static final int    CHANGE_ID_IDX   = 1;

    public static final String CHANGE_DATA     = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED     = "CHANGE_DATA_MODIFIED";
    public static final int    CHANGE_DATA_MODIFIED_IDX     = 3;

}
