/*
 * Names the FormsFailedRowsChangeData table and its three columns at positions 1 to 3. The layout
 * is exactly like FinanceFailedRowsChangeData, with CHANGE_ID first as in FormsFailedRows.
 */
package com.adventnet.zohosearch;

public final class FORMSFAILEDROWSCHANGEDATA
{
    private FORMSFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE = "FormsFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;
    public static final String CHANGE_DATA= "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;
    public static final String CHANGE_DATA_MODIFIED= "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
