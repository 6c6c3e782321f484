package com.adventnet.zohosearch;

/**
 * This table will be used to store the change data of failed rows.
 */
public final class ZWIKIFAILEDROWSCHANGEDATA
{
    /**
     * Constant holder only, never instantiated. Its three indices run from 1 to 3 in declaration
     * order. CHANGE_ID shares its name with the first column of ZWIKIFAILEDROWS.
     */
    private ZWIKIFAILEDROWSCHANGEDATA()
    {
    }

    /**
     * This table will be used to store the change data of failed rows.
     */
    public static final String TABLE ="ZWikiFailedRowsChangeData";

    /**
     * Id of the change.
     */
    public static final String CHANGE_ID ="CHANGE_ID";
    /**
     * Column Index for CHANGE_ID
     */
    public static final int CHANGE_ID_IDX = 1;

    /**
     * Change data of the ID
     */
    public static final String CHANGE_DATA ="CHANGE_DATA";

    /**
     * Column Index for CHANGE_DATA
     */
    public static final int CHANGE_DATA_IDX = 2;

    /**
     * Last modified time of the change.
     */
    public static final String CHANGE_DATA_MODIFIED ="CHANGE_DATA_MODIFIED";

    /**
     * Column Index for CHANGE_DATA_MODIFIED
     */
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
