package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of MPFailedRows, running from 1 to 11. There is no
 * CHANGE_DATA column here; MPFAILEDROWSCHANGEDATA has one, alongside its own CHANGE_ID. Compared
 * with NILAFAILEDROWS, this table adds FAILED_STAGE and FAILED_STATUS at 10 and 11, after
 * RETRY_COUNT at 9.
 */
public final class MPFAILEDROWS
{
/**
 * Private, so the class cannot be instantiated.
 */
private MPFAILEDROWS()
{
}

/**
 * Every field is a compile-time constant that is inlined into callers, so changing a name or an
 * index requires recompiling the classes that use it.
 */
public static final String TABLE = "MPFailedRows";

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
            public static final String ZSOID = "ZSOID";

    /**
     *Index position of the column ZSOID .
     **/
    public static final int ZSOID_IDX = 2;

            /**
             * Same name and position, 3, as in MPCHANGECOLLECTOR, while the first column here is
             * CHANGE_ID rather than ID.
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

/**
              *Failed processing stage
              **/
            public static final String FAILED_STAGE = "FAILED_STAGE";

    /**
     *Index position of the column FAILED_STAGE .
     **/
    public static final int FAILED_STAGE_IDX = 10;

/**
              *Failed status
              **/
            public static final String FAILED_STATUS = "FAILED_STATUS";

    /**
     *Index position of the column FAILED_STATUS .
     **/
    public static final int FAILED_STATUS_IDX = 11;

}
