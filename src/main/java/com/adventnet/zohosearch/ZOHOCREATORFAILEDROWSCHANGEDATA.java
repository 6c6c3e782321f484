/*
 * Holds the table name "ZohoCreatorFailedRowsChangeData" and three field names, CHANGE_ID,
 * CHANGE_DATA and CHANGE_DATA_MODIFIED, at 1-based indices 1, 2 and 3. The private constructor
 * blocks outside instantiation.
 */
package com.adventnet.zohosearch;

public final class ZOHOCREATORFAILEDROWSCHANGEDATA
{
    private ZOHOCREATORFAILEDROWSCHANGEDATA()
    {
    }

    public static final String TABLE = "ZohoCreatorFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";

    public static final int CHANGE_ID_IDX = 1;

    public static final String CHANGE_DATA = "CHANGE_DATA";

    public static final int CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";

    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
