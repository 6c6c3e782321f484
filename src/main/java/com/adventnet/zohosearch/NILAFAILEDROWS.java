package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of NilaFailedRows, running from 1 to 9. There is no
 * CHANGE_DATA column here; NILAFAILEDROWSCHANGEDATA has one, alongside its own CHANGE_ID. Unlike
 * MPFAILEDROWS, this table stops at RETRY_COUNT, with no FAILED_STAGE or FAILED_STATUS.
 */
public final class NILAFAILEDROWS
{
/**
 * Private, so the class cannot be instantiated.
 */
private NILAFAILEDROWS()
{
}

public static final String TABLE = "NilaFailedRows";

/**
              *Key used while sorting the changes before processing
              **/
            public static final String CHANGE_ID = "CHANGE_ID";

    /**
     *Index position of the column CHANGE_ID .
     **/
    public static final int CHANGE_ID_IDX = 1;

/**
              *The id of the pod using the search cluster
              **/
            public static final String ZOID = "ZOID";

    /**
     *Index position of the column ZOID .
     **/
    public static final int ZOID_IDX = 2;

            /**
             * Same name and position, 3, as in NILACHANGECOLLECTOR.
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
              *Date and time when the change failed
              **/
            public static final String FAILED_TIME = "FAILED_TIME";

    /**
     *Index position of the column FAILED_TIME .
     **/
    public static final int FAILED_TIME_IDX = 7;

/**
              *Error code
              **/
            public static final String ERROR_CODE = "ERROR_CODE";

    /**
     *Index position of the column ERROR_CODE .
     **/
    public static final int ERROR_CODE_IDX = 8;

/**
              *Retry count
              **/
            public static final String RETRY_COUNT = "RETRY_COUNT";

    /**
     *Index position of the column RETRY_COUNT .
     **/
    public static final int RETRY_COUNT_IDX = 9;

}
