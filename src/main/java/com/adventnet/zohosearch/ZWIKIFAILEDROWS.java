package com.adventnet.zohosearch;

/**
 * This table will be used to store the Failed rows.
 */
public final class ZWIKIFAILEDROWS
{
    /**
     * Holds only the table and column names for failed rows, so it is final with a private
     * constructor and is never instantiated. The _IDX constants start at 1 and follow declaration
     * order, from CHANGE_ID_IDX = 1 to FAILED_STATUS_IDX = 11, so inserting a column shifts every
     * later index. CHANGE_ID is also the first column of ZWIKIFAILEDROWSCHANGEDATA. The values are
     * compile-time constants, so callers need recompiling after any change.
     */
    private ZWIKIFAILEDROWS()
    {
    }

    /**
     * This table will be used to store the Failed rows
     */
    public static final String TABLE ="ZWikiFailedRows";

    /**
     * Id of the change.
     */
    public static final String CHANGE_ID ="CHANGE_ID";
    /**
     * Column Index for CHANGE_ID
     */
    public static final int CHANGE_ID_IDX = 1;

    /**
     * Wiki Id of the change
     */
    public static final String WIKI_ID ="WIKI_ID";

    /**
     * Column Index for WIKI_ID
     */
    public static final int WIKI_ID_IDX = 2;

    /**
     * Document Id of the change
     */
    public static final String DOCUMENT_ID ="DOCUMENT_ID";

    /**
     * Column Index for DOCUMENT_ID
     */
    public static final int DOCUMENT_ID_IDX = 3;

    /**
     * Module Id of the change
     */
    public static final String MODULE_ID ="MODULE_ID";

    /**
     * Column Index for MODULE_ID
     */
    public static final int MODULE_ID_IDX = 4;

    /**
     * Type of change(ADD or UPDATE or DELETE)
     */
    public static final String CHANGE_TYPE ="CHANGE_TYPE";

    /**
     * Column Index for CHANGE_TYPE
     */
    public static final int CHANGE_TYPE_IDX = 5;

    /**
     * Flag to indicate whether the failed row is processed.
     */
    public static final String FAIL_PROCESSED ="FAIL_PROCESSED";

    /**
     * Column Index for FAIL_PROCESSED
     */
    public static final int FAIL_PROCESSED_IDX = 6;

    /**
     * Failed time of the change
     */
    public static final String FAILED_TIME ="FAILED_TIME";

    /**
     * Column Index for FAILED_TIME
     */
    public static final int FAILED_TIME_IDX = 7;

    /**
     * Error code for the failure
     */
    public static final String ERROR_CODE ="ERROR_CODE";

    /**
     * Column Index for ERROR_CODE
     */
    public static final int ERROR_CODE_IDX = 8;

    /**
     * Retry count for the change
     */
    public static final String RETRY_COUNT ="RETRY_COUNT";

    /**
     * Column Index for RETRY_COUNT
     */
    public static final int RETRY_COUNT_IDX = 9;

    /**
     * Stage in which the change failed.
     */
    public static final String FAILED_STAGE ="FAILED_STAGE";

    /**
     * Column Index for FAILED_STAGE
     */
    public static final int FAILED_STAGE_IDX = 10;

    /**
     * Status of the retry
     */
    public static final String FAILED_STATUS ="FAILED_STATUS";

    /**
     * Column Index for FAILED_STATUS
     */
    public static final int FAILED_STATUS_IDX = 11;
}
