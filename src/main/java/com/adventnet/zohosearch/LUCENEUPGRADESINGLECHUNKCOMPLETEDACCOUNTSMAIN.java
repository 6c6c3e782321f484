package com.adventnet.zohosearch;

/**
 * Holds the name of table LuceneUpgradeSingleChunkCompletedAccountsMain and its column names with
 * index positions, counted from 1 and running to 17 without gaps. Positions 1 to 16 match
 * LUCENEUPGRADESINGLECHUNKACTIVEACCOUNTSMAIN name for name.
 */
public final class LUCENEUPGRADESINGLECHUNKCOMPLETEDACCOUNTSMAIN
{
/**
 * Private and empty, so the class is never instantiated and serves only as a holder of constants.
 */
private LUCENEUPGRADESINGLECHUNKCOMPLETEDACCOUNTSMAIN()
{
}

/**
 * Only this table name differs from LUCENEUPGRADESINGLECHUNKCOMPLETEDACCOUNTSDR; every column name
 * and index there is identical.
 */
public static final String TABLE = "LuceneUpgradeSingleChunkCompletedAccountsMain";

public static final String SERVICE_NAME = "SERVICE_NAME";

    /**
     *Index position of the column SERVICE_NAME .
     **/
    public static final int SERVICE_NAME_IDX = 1;

public static final String STORE_NAME = "STORE_NAME";

    /**
     *Index position of the column STORE_NAME .
     **/
    public static final int STORE_NAME_IDX = 2;

public static final String CHUNK_ID = "CHUNK_ID";

    /**
     *Index position of the column CHUNK_ID .
     **/
    public static final int CHUNK_ID_IDX = 3;

public static final String REPLICATION_1 = "REPLICATION_1";

    /**
     *Index position of the column REPLICATION_1 .
     **/
    public static final int REPLICATION_1_IDX = 4;

public static final String REPLICATION_2 = "REPLICATION_2";

    /**
     *Index position of the column REPLICATION_2 .
     **/
    public static final int REPLICATION_2_IDX = 5;

public static final String REPLICATION_3 = "REPLICATION_3";

    /**
     *Index position of the column REPLICATION_3 .
     **/
    public static final int REPLICATION_3_IDX = 6;

public static final String UPGRADED_REPLICATION = "UPGRADED_REPLICATION";

    /**
     *Index position of the column UPGRADED_REPLICATION .
     **/
    public static final int UPGRADED_REPLICATION_IDX = 7;

public static final String STATE = "STATE";

    /**
     *Index position of the column STATE .
     **/
    public static final int STATE_IDX = 8;

public static final String SNAPSHOT_ID = "SNAPSHOT_ID";

    /**
     *Index position of the column SNAPSHOT_ID .
     **/
    public static final int SNAPSHOT_ID_IDX = 9;

public static final String RETRY_COUNT = "RETRY_COUNT";

    /**
     *Index position of the column RETRY_COUNT .
     **/
    public static final int RETRY_COUNT_IDX = 10;

public static final String THREAD_COUNT = "THREAD_COUNT";

    /**
     *Index position of the column THREAD_COUNT .
     **/
    public static final int THREAD_COUNT_IDX = 11;

public static final String APPROX_DOC_COUNT = "APPROX_DOC_COUNT";

    /**
     *Index position of the column APPROX_DOC_COUNT .
     **/
    public static final int APPROX_DOC_COUNT_IDX = 12;

public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";

    /**
     *Index position of the column EXCEPTION_MESSAGE .
     **/
    public static final int EXCEPTION_MESSAGE_IDX = 13;

public static final String EXCEPTION_TRACE = "EXCEPTION_TRACE";

    /**
     *Index position of the column EXCEPTION_TRACE .
     **/
    public static final int EXCEPTION_TRACE_IDX = 14;

public static final String SCHEDULE_RETRY_COUNT = "SCHEDULE_RETRY_COUNT";

    /**
     *Index position of the column SCHEDULE_RETRY_COUNT .
     **/
    public static final int SCHEDULE_RETRY_COUNT_IDX = 15;

/**
 * Static final constants are inlined into callers at compile time, so renumbering here needs every
 * using class rebuilt.
 */
public static final String LAST_SCHEDULE_ATTEMPT_TIME = "LAST_SCHEDULE_ATTEMPT_TIME";

    /**
     *Index position of the column LAST_SCHEDULE_ATTEMPT_TIME .
     **/
    public static final int LAST_SCHEDULE_ATTEMPT_TIME_IDX = 16;

/**
 * The one column the active-accounts table lacks. It comes last, at 17, so the shared positions 1
 * to 16 stay unchanged.
 */
public static final String COMPLETED_TIME = "COMPLETED_TIME";

    /**
     *Index position of the column COMPLETED_TIME .
     **/
    public static final int COMPLETED_TIME_IDX = 17;

}
