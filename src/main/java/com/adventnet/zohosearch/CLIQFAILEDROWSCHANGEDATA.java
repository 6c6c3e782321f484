/*
 * Names the "CliqFailedRowsChangeData" table and its three columns with 1-based indices; the
 * layout is identical to CHEMSTUDIOFAILEDROWSCHANGEDATA, and CHANGE_ID matches the first column
 * name of CLIQFAILEDROWS.
 */
package com.adventnet.zohosearch;

public  final class CLIQFAILEDROWSCHANGEDATA
{
    private CLIQFAILEDROWSCHANGEDATA()
    {
    }
    public static final String TABLE = "CliqFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;
    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;
    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
