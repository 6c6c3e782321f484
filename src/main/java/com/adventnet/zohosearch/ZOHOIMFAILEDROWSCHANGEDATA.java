/*
 * Holds the table name "ZohoIMFailedRowsChangeData" and three field names, CHANGE_ID, CHANGE_DATA
 * and CHANGE_DATA_MODIFIED, at indices 1, 2 and 3. The private constructor blocks outside
 * instantiation.
 */
package com.adventnet.zohosearch;

public final class ZOHOIMFAILEDROWSCHANGEDATA
{
    private ZOHOIMFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE = "ZohoIMFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";

    public static final int CHANGE_ID_IDX = 1;

    public static final String CHANGE_DATA = "CHANGE_DATA";

    public static final int CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";

    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
