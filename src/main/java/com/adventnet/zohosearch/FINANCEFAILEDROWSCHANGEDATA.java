/*
 * Names the FinanceFailedRowsChangeData table and its three columns, numbered 1 to 3. CHANGE_ID
 * uses the same string and the same first position as in FinanceFailedRows.
 */
package com.adventnet.zohosearch;

public final class FINANCEFAILEDROWSCHANGEDATA
{
    private FINANCEFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE = "FinanceFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;
    public static final String CHANGE_DATA= "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;
    public static final String CHANGE_DATA_MODIFIED= "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
