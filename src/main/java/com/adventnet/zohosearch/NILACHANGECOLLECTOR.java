package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of NilaChangeCollector, running from 1 to 8. The layout
 * matches MPCHANGECOLLECTOR, with ZOID and ENTITY_ID where that table has ZSOID and EXTENSION_ID.
 */
public final class NILACHANGECOLLECTOR
{
/**
 * Private, so the class is never instantiated.
 */
private NILACHANGECOLLECTOR()
{
}

public static final String TABLE = "NilaChangeCollector";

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
            public static final String ZOID = "ZOID";

    /**
     *Index position of the column ZOID .
     **/
    public static final int ZOID_IDX = 2;

            /**
             * Positions 2 to 6 carry the same names in NILAFAILEDROWS, so those index values read
             * the same column in both tables; only position 1 is named CHANGE_ID there instead of
             * ID.
             */
            public static final String ENTITY_ID = "ENTITY_ID";

    /**
     *Index position of the column ENTITY_ID .
     **/
    public static final int ENTITY_ID_IDX = 3;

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
