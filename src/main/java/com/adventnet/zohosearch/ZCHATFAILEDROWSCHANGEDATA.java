/*
 * Names a three-column table, with CHANGE_ID, CHANGE_DATA and CHANGE_DATA_MODIFIED at positions 1
 * to 3. Its CHANGE_ID shares its name and position 1 with ZCHATFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class ZCHATFAILEDROWSCHANGEDATA {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCHATFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE           = "ZChatFailedRowsChangeData";

    public static final String CHANGE_ID       = "CHANGE_ID";
    public static final int    CHANGE_ID_IDX   = 1;

    public static final String CHANGE_DATA     = "CHANGE_DATA";
    public static final int    CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED     = "CHANGE_DATA_MODIFIED";
    public static final int    CHANGE_DATA_MODIFIED_IDX     = 3;

}
