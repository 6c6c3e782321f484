package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of MPChangeCollector, running from 1 to 8. The layout matches
 * NILACHANGECOLLECTOR position for position, with ZSOID and EXTENSION_ID where that table has ZOID
 * and ENTITY_ID.
 */
public final class MPCHANGECOLLECTOR
{
/**
 * Private, so the class is never instantiated.
 */
private MPCHANGECOLLECTOR()
{
}

public static final String TABLE = "MPChangeCollector";

/**
              *Key used while sorting the changes before processing
              **/
            public static final String ID = "ID";

    /**
     *Index position of the column ID .
     **/
    public static final int ID_IDX = 1;

/**
              *The id of the pod using the search cluster
              **/
            public static final String ZSOID = "ZSOID";

    /**
     *Index position of the column ZSOID .
     **/
    public static final int ZSOID_IDX = 2;

            /**
             * Positions 2 to 6 carry the same names in MPFAILEDROWS, so those index values read
             * the same column in both tables; only position 1 is named differently there.
             */
            public static final String EXTENSION_ID = "EXTENSION_ID";

    /**
     *Index position of the column EXTENSION_ID .
     **/
    public static final int EXTENSION_ID_IDX = 3;

            public static final String MODULE_ID = "MODULE_ID";

    /**
     *Index position of the column MODULE_ID .
     **/
    public static final int MODULE_ID_IDX = 4;

            public static final String CHANGE_TYPE = "CHANGE_TYPE";

    /**
     *Index position of the column CHANGE_TYPE .
     **/
    public static final int CHANGE_TYPE_IDX = 5;

/**
              *Failure processed count
              **/
            public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

    /**
     *Index position of the column FAIL_PROCESSED .
     **/
    public static final int FAIL_PROCESSED_IDX = 6;

/**
              *Change data
              **/
            public static final String CHANGE_DATA = "CHANGE_DATA";

    /**
     *Index position of the column CHANGE_DATA .
     **/
    public static final int CHANGE_DATA_IDX = 7;

/**
              *Date and time when the change was received
              **/
            public static final String RECEIVED_TIME = "RECEIVED_TIME";

    /**
     *Index position of the column RECEIVED_TIME .
     **/
    public static final int RECEIVED_TIME_IDX = 8;

}
