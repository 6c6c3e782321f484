package com.adventnet.zohosearch;

/**
 * Three columns counted from 1. CHANGE_ID comes first, then CHANGE_DATA and CHANGE_DATA_MODIFIED,
 * so the original and modified payloads sit side by side in one row.
 */
public final class MPFAILEDROWSCHANGEDATA
{
/**
 * Private, so the class is never instantiated.
 */
private MPFAILEDROWSCHANGEDATA()
{
}

public static final String TABLE = "MPFailedRowsChangeData";

/**
              *Key used while sorting the changes before processing
              **/
            public static final String CHANGE_ID = "CHANGE_ID";

    /**
     *Index position of the column CHANGE_ID .
     **/
    public static final int CHANGE_ID_IDX = 1;

/**
              *Change Data
              **/
            public static final String CHANGE_DATA = "CHANGE_DATA";

    /**
     *Index position of the column CHANGE_DATA .
     **/
    public static final int CHANGE_DATA_IDX = 2;

/**
              *Modified Change Data
              **/
            public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";

    /**
     *Index position of the column CHANGE_DATA_MODIFIED .
     **/
    public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
