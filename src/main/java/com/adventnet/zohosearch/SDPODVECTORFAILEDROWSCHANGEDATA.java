/*
 * Names the SDPODVectorFailedRowsChangeData table and its three columns, CHANGE_ID, CHANGE_DATA
 * and CHANGE_DATA_MODIFIED, at 1-based indexes 1, 2 and 3; each name string equals its field name.
 */
package com.adventnet.zohosearch;

public final class SDPODVECTORFAILEDROWSCHANGEDATA
{
    private SDPODVECTORFAILEDROWSCHANGEDATA(){}
    public static final String TABLE = "SDPODVectorFailedRowsChangeData";

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;

    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 2;

    public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
