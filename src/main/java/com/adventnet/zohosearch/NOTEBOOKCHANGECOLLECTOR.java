package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of NotebookChangeCollector, running from 1 to 9. Its layout
 * differs from the other change collectors by the extra ZUID column at 3.
 */
public final class NOTEBOOKCHANGECOLLECTOR
{
/**
 * Private, so the class is never instantiated.
 */
private NOTEBOOKCHANGECOLLECTOR()
{
}

public static final String TABLE = "NotebookChangeCollector";

/**
              *KEY USED WHILE SORTING THE CHANGES BEFORE PROCESSING
              **/
            public static final String ID = "ID";

    /**
     *Index position of the column ID .
     **/
    public static final int ID_IDX = 1;

/**
              *THE ID OF THE POD USING THE SEARCH CLUSTER
              **/
            public static final String ZAAID = "ZAAID";

    /**
     *Index position of the column ZAAID .
     **/
    public static final int ZAAID_IDX = 2;

            /**
             * ZUID at 3 shifts every later column one place. For example, CHANGE_TYPE is 6 here
             * but 5 in NILACHANGECOLLECTOR, so index values cannot be shared between them.
             */
            public static final String ZUID = "ZUID";

    /**
     *Index position of the column ZUID .
     **/
    public static final int ZUID_IDX = 3;

            public static final String RESOURCE_ID = "RESOURCE_ID";

    /**
     *Index position of the column RESOURCE_ID .
     **/
    public static final int RESOURCE_ID_IDX = 4;

            public static final String MODULE_ID = "MODULE_ID";

    /**
     *Index position of the column MODULE_ID .
     **/
    public static final int MODULE_ID_IDX = 5;

            /**
             * From CHANGE_TYPE on, the names match NILACHANGECOLLECTOR in the same order, each one
             * position later, ending with RECEIVED_TIME at 9.
             */
            public static final String CHANGE_TYPE = "CHANGE_TYPE";

    /**
     *Index position of the column CHANGE_TYPE .
     **/
    public static final int CHANGE_TYPE_IDX = 6;

/**
              *FAILURE PROCESSED COUNT
              **/
            public static final String FAIL_PROCESSED = "FAIL_PROCESSED";

    /**
     *Index position of the column FAIL_PROCESSED .
     **/
    public static final int FAIL_PROCESSED_IDX = 7;

/**
              *CHANGE DATA
              **/
            public static final String CHANGE_DATA = "CHANGE_DATA";

    /**
     *Index position of the column CHANGE_DATA .
     **/
    public static final int CHANGE_DATA_IDX = 8;

/**
              *DATE AND TIME WHEN THE CHANGE WAS RECEIVED
              **/
            public static final String RECEIVED_TIME = "RECEIVED_TIME";

    /**
     *Index position of the column RECEIVED_TIME .
     **/
    public static final int RECEIVED_TIME_IDX = 9;

}
