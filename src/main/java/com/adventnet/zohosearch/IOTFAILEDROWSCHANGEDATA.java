/*
 * Names the table IotFailedRowsChangeData and its three columns at positions 1 to 3. It shares the
 * CHANGE_ID column name with IotFailedRows and holds both CHANGE_DATA and CHANGE_DATA_MODIFIED.
 */
package com.adventnet.zohosearch;

public final class IOTFAILEDROWSCHANGEDATA {
    private IOTFAILEDROWSCHANGEDATA() {}
    public static final String TABLE = "IotFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
