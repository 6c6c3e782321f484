/*
 * Holds the integer codes and string keys that the migration code compares against, plus a set of
 * mutable static settings; there are no methods. The code groups are separate numbering spaces: 0
 * is used by ACTIVE_DATA_UPLOAD, MERGE_INDEX, PENDING, INCONSISTENT_TO_BE_COPIED and INDEXING_FLOW
 * alike. An int read back from storage or a request therefore only means something together with
 * the group it was written as. The non-final fields are process-wide shared state: any class can
 * reassign them, and later readers in the same class loader see the new value.
 */
package com.adventnet.zoho.search.migration;

public class IndexMigrationConstants {
    
    /**
     * Global constants
     */
    public static final int ACTIVE_DATA_UPLOAD = 0;
    /**
     * Operation codes are neither contiguous nor in declaration order: 271 follows 27, 281 and 282
     * follow 28, and 290 and 291 come before 29. Match them against the exact constants, never
     * against a numeric range.
     */
    public static final int STATUS_SUMMARY_VIEW = 1;
    public static final int NODE_SUMMARY_VIEW = 2;
    public static final int INITIATE_BLOCK_TRANSFER = 11;
    public static final int INTERRUPT_BLOCK_TRANSFER = 12;
    public static final int BALANCING_DATA_LOAD = 14;
    public static final int BALANCING_DATA_LOAD_SUMMARY = 15;
    public static final int BALANCING_RETRY_DATA = 16;
    public static final int BALANCING_DELETE_DATA = 17;
    public static final int MIGRATION_TRIGGER = 22;
    public static final int INTERRUPT_MIGRATION = 23;
    public static final int UPDATE_INACTIVE_PARAMS = 24;
    public static final int MIGRATION_DATA_LOAD = 25;
    public static final int MIGRATION_STATUS_SUMMARY_VIEW = 26;
    public static final int MIGRATION_DATA_LOAD_SUMMARY = 27;
    public static final int MIGRATION_DATA_LOAD_STATUS = 271;
    public static final int MIGRATION_ACCOUNT_DETAILS_VIEW = 28;
    public static final int MIGRATION_SERVICE_SUMMARY_VIEW = 281;
    public static final int MIGRATION_SERVICE_DETAILS_VIEW = 282;
    public static final int MIGRATION_DELETE_DATA = 290;
    public static final int MIGRATION_RETRY = 291;
    public static final int MIGRATION_STORE_NAME_SUMMARY_VIEW = 29;
    public static final int INCONSISTENT_TRIGGER = 31;
    public static final int INCONSISTENT_INTERRUPT = 32;
    public static final int INCONSISTENT_SUMMARY = 33;
    public static final int INCONSISTENT_PARAM_UPDATE = 34;
    public static final int INCONSISTENT_DELETE = 35;
    public static final int INCONSISTENT_RETRY = 36;
    public static final int SHARDING_ACCOUNTS_DATA = 40;
    public static final int SHARDING_MODULE_DATA = 41;
    public static final int SHARDING_ADD_ACCOUNT = 42;
    public static final int SHARDING_ENABLE_ACCOUNT = 43;
    public static final int SHARDING_DISABLE_ACCOUNT = 44;
    public static final int SHARDING_ADD_MODULE = 45;
    public static final int SHARDING_DISABLE_PATH = 46;
    public static final int SHARDING_DELETE_ACCOUNT = 47;
    public static final int SHARDING_DELETE_MODULE = 48;
    public static final int PARALLEL_INDEX_ENABLE = 49;
    public static final int PARALLEL_INDEX_DISABLE = 50;
    public static final int SHARDING_MODULE_DATA_OF_STORENAME = 51;
    public static final int SHARDING_SERVICES_LIST = 52;
    /**
     * JOB TYPE
     */
    
    public static final int MERGE_INDEX = 0;
    public static final int OPTIMISE_INDEX = 1;
    public static final int REFRESH_INDEX = 2;
    public static final int MIGRATE_INDEX = 3;
    public static final int VALIDATE_DR_INDEX = 4;
    public static final int VALIDATE_DOCS_COUNT = 5;
    public static final int INACTIVE_BALANCER = 6;
	public static final int DELETE_INDEX = 7;
	/**
	 * Job type values jump from 7 to 102 and 103, then drop back to 11 through 14. The values 102
	 * and 103 also equal PRECHECK_DATA_LOSS_THRESHOLD_REACHED and PRECHECK_SHARDED_ACCOUNT.
	 */
	public static final int EMPTY_BLOCK_DELETION = 102;
	public static final int ORPHAN_PATH_DELETION = 103;
	/**
	 * The job types 11 and 12 equal the operation codes INITIATE_BLOCK_TRANSFER and
	 * INTERRUPT_BLOCK_TRANSFER, and 14 equals BALANCING_DATA_LOAD, so a lone 11 cannot tell a job
	 * type from an operation.
	 */
	public static final int BALANCING_DATANODE = 11;
    public static final int UPGRADE_INDEX = 12;
    public static final int SPLIT_INDEX = 13;
    public static final int SPLIT_INDEX_BY_SERVICE = 14;
    
    /**
     * PROCESS STATUS
     */
    public static final int PENDING = 0;
    /**
     * Process statuses run from 0 through 20 with no gaps; POSSIBLE_DATA_LOSS_FAILURE is the
     * highest.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int UNKNOWN_FAILURE = 3;
    public static final int BIG_ACCOUNT = 4;
    public static final int EMPTY_ACCOUNT = 5;
    /**
     * Not interchangeable with INCONSISTENT_LOCK_NOT_OBTAINED, which is 3. Only the count-mismatch
     * status shares its value (7) with its inconsistent-copy counterpart.
     */
    public static final int LOCK_NOT_OBTAINED = 6;
    public static final int COUNT_MISMATCH = 7;
    public static final int ADDED_IN_QUEUE = 8;
    public static final int STARTED = 9;
    public static final int MINOR_EXCEPTION = 10;
    public static final int SKIPPED = 11;
    public static final int REPLICATION_INCONSISTENT = 12;
    public static final int GRID_INVALID = 13;
    public static final int STOPPED = 14;
    public static final int NO_EMPTY_BLOCKS = 15;
    public static final int PARTIALLY_FAILED = 16;
    public static final int BACKUP_DIR_RESIDUE = 17;
    public static final int MAJOR_EXCEPTION = 18;
    public static final int BLOCK_SIZE_OVER_LIMIT = 19;
    public static final int POSSIBLE_DATA_LOSS_FAILURE = 20;
    /**
     * PRECHECK STATUS
     */
    public static final int PRECHECK_SERVICE_NOT_ENABLED = 101;
    public static final int PRECHECK_DATA_LOSS_THRESHOLD_REACHED = 102;
    public static final int PRECHECK_SHARDED_ACCOUNT = 103;
    public static final int PRECHECK_ALREADY_MIGRATED = 104;
    public static final int PRECHECK_INDEX_NOT_EXISTS = 105;
    public static final int NO_RECORDS_IN_INDEX = 106;
    
    /**
     * INCONSISTENT BLOCK COPY PATH
     */
    public static final int INCONSISTENT_TO_BE_COPIED = 0;
    /**
     * Inconsistent-copy states run from 0 through 11 with no gaps.
     */
    public static final int INCONSISTENT_COMPLETED = 1;
    public static final int INCONSISTENT_COPY_FAILED = 2;
    public static final int INCONSISTENT_LOCK_NOT_OBTAINED = 3;
    public static final int INCONSISTENT_NOT_ENOUGH_REPLICATION = 4;
    public static final int INCONSISTENT_BLOCK_NOT_FOUND = 5;
    public static final int INCONSISTENT_NO_PROPER_SOURCE = 6;
    public static final int INCONSISTENT_COUNT_MISMATCH = 7;
    public static final int INCONSISTENT_COPY_STARTED = 8;
    public static final int INCONSISTENT_NOT_IN_SPECIFIC_MACHINE = 9;
    public static final int INCONSISTENT_IN_SKIPPED_MACHINE = 10;
    public static final int INCONSISTENT_SOURCE_IP_BLACKLISTED = 11;

    /**
     * INDEXING FLOW
     */
    public static final int INDEXING_FLOW = 0;
    /**
     * Flow codes run from 0 through 6. INCONSISTENT_RETRY_FLOW is 1, which is not the operation
     * code INCONSISTENT_RETRY (36).
     */
    public static final int INCONSISTENT_RETRY_FLOW = 1;
    public static final int MIGRATE_INDEX_FLOW = 2;
    public static final int MERGE_INDEX_FLOW = 3;
    public static final int BLOCK_VALIDATION_FLOW = 4;
    public static final int REFRESH_INDEX_FLOW = 5;
    public static final int INDEXING_FLOW_BLACKLISTED = 6;

    /**
     * Starts at -1, a value that no non-negative amount can take.
     */
    public static int overAllDataToBeDeletedInThisMigration = -1;
    public static int maxMergeIndexSize = 15;
    /**
     * Non-final shared flag, false by default; setting it affects every reader of this field in
     * the process.
     */
    public static boolean stopMigration = false;
    /**
     * Configuration
     */
    public static int perUserDelay = 100;  //in milliseconds
    
    /**
     * The settings below are non-final, so they hold defaults that other code may overwrite at
     * runtime; only some of them state a unit in a trailing comment.
     */
    public static int userCountPerMail = 100;
    public static int maxQueueLength = 10;
    
    public static int sleepPerBatch = 2; //in seconds
    public static int migrationSleepPerBatchInsert=50;
    public static int sleepAfterLock = 100 ; //in milliseconds
    /**
     * No unit is given here for this field or for migrationSleepPerBatchInsert; read the code that
     * uses them before changing either.
     */
    public static int sleepPerBlock = 5;
    public static int sleepPerRow = 10;   // Mins
    public static int waitTimeForThreads = 100; //Mins
    public static int noOfRowsToRead = 10000;
    public static long defaultValforInactiveAccountsToLoad = 1000;
    public static long defaultValforInactiveBlocksToLoad = 1000;
    public static long inconsistentCopyPerBlockSleep = 100; //ms
    /**
     * Block count bounds run from 1 to 15000000, both well inside int range (the maximum is
     * 2147483647).
     */
    public static int minBlockCount = 1;
    public static  int maxBlockCount = 15000000;
    /**
     * Mail batch bounds run from 100 to 20000; the default userCountPerMail of 100 sits exactly on
     * the lower bound.
     */
    public static int mailBatchUpperLimit = 20000;
    public static int mailBatchLowerLimit = 100;
    /**
     * The sleep bounds start at 0, so a zero sleep lies within them.
     */
    public static int sleepParamsUpperLimit = 20000;
    public static int sleepParamsLowerLimit = 0;
    /**
     * -1 lies outside the pair of 0 for failure and 1 for success.
     */
    public static final int DOCS_COUNT_VALIDATION_ALL = -1;
    public static final int DOCS_COUNT_VALIDATION_FAILURE = 0;
    public static final int DOCS_COUNT_VALIDATION_SUCCESS = 1;
    
    /**
     * Same default, 10000, as noOfRowsToRead.
     */
    public static int loadToMigrationBatchSize = 10000;
    
    /**
     * From here on the strings are keys or field names matched by their text. Editing a literal
     * changes which entry is found; renaming the Java constant does not.
     */
    public static String maxRowsToLoadForMigration = "max-rows-to-load-for-migration";
    public static final String NODES_PARALLEL_WRITE_COUNT_TABLE = "nodes_parallel_write_count_table";

    /**
     * Generic migration actions are numbered 1 to 4; none of these constants is 0.
     */
    public static final int GENERIC_MIGRATION_START=1;
    public static final int GENERIC_MIGRATION_STOP=2;
    public static final int GENERIC_MIGRATION_DELETE=3;
    public static final int GENERIC_MIGRATION_RETRY=4;

    public static final String SLEEP_TIME_FOR_DELETE_IN_SEARCHMIGRATIONS_DB = "sleep-time-for-delete-in-searchmigrations-db";
    public static final String LOAD_MIGRATION_DB_START_TIME = "load-migration-db-start-time";

    public static final String GENERIC_OPERATION_TYPE = "operationType";
    public static final String GENERIC_OPERATION_STATUS = "operationStatus";

    public static final String NO_OF_DOCS_IN_DFS = "no_of_docs_in_dfs";
    public static final String NO_OF_DELETED_DOCS_IN_DFS = "no_of_deleted_docs_in_dfs";
    public static final String STORE_NAME = "storename";
    public static final String SERVICE_NAME = "servicename";
    /**
     * The key text is just "exception", much shorter than the constant's name.
     */
    public static final String EXCEPTION_IN_GET_DFS_DOCS_COUNT = "exception";

    public static final String FROM_TIME = "loadFromTime";
    public static final String TO_TIME = "loadToTime";
    public static final String UPDATE_LOAD_MERGE_CANDIDATES_PARAMS = "updateLoadMergeCandidateParams";

    /**
     * The keys in this block all share the migration-db-load- prefix.
     */
    public static final String MAX_ROWS_TO_LOAD = "migration-db-load-total-rows-to-load";
    public static final String CURRENT_LOADED_ROWS = "migration-db-load-current-loaded-rows";
    public static final String DB_LOAD_TRIGGERED = "migration-db-load-triggered";
    public static final String MIGRATION_TYPE = "migration-db-load-migration-type";
    public static final String MIGRATION_IN_MAIN = "migration-db-load-is-main";
    public static final String MIGRATION_LOAD_FROM_TIME = "migration-db-load-from-time";
    public static final String MIGRATION_LOAD_TO_TIME = "migration-db-load-to-time";
    public static final String MIGRATION_LOAD_SERVICE = "migration-db-load-service";

    public static final String OPERATION_SUMMARY = "operation_summary";
    public static final String FETCH_MERGE_CANDIDATES = "fetch-merge-candidate-from-db";
    public static final String MIN_BLK_COUNT_FOR_MERGE = "min-block-count-for-merge";
    public static final String AVG_BLOCK_SIZE_FOR_MERGE_IN_GB = "avg-block-size-for-merge_in_gb";

    public static final String GET_INDEX_STATS_FOR_MIGRATIONS = "get-index-stats-for-migrations";
    /**
     * These two literals begin with an underscore, unlike the other keys here.
     */
    public static final String TOTAL_BLOCK_COUNT = "_total_block_count";
    public static final String COMPLETED_BLOCK_COUNT = "_completed_block_count";
    /**
     * Capitalised keys, unlike the lower-case hyphenated keys around them.
     */
    public static final String SHARD_PATHS = "ShardPaths";
    public static final String BLOCK_IDS = "BlockIds";
    public static final String REPLICATION_DOCS_COUNT = "ReplicationDocsCount";
    public static final String PERCENT_DIFF = "PercentDiff";

    /**
     * Hyphenated lower-case keys, in the same style as the migration-db-load- group.
     */
    public static final String MIGRATION_LOGS_LOOKBACK_DAYS = "migration-load-logs-lookback-days";
    public static final String MIGRATION_LOAD_BATCH_SIZE = "migration-load-batch-size";
    public static final String MIGRATION_LOADER_BLACKLISTED_SERVICES = "migration-loader-blacklisted-services";
    public static final String MIGRATION_LOADER_INDEXSTATS_SLEEP_IN_MS = "migration-loader-indexstats-sleep-in-ms";
    public static final String MIGRATION_ACCOUNTS_LOADER_SCHEDULER_RUN_DAY = "migration-accounts-loader-scheduler-run-day";
    public static final String ENTERPRISE_ACCOUNT_MIGRATION_LOADING_ENABLED = "enterprise-account-migration-loading-enabled";
    public static final String SHARDED_ACCOUNT_MIGRATION_LOADING_ENABLED = "sharded-account-migration-loading-enabled";
    public static final String MIGRATION_PER_PAGE_NO_OF_RECORDS = "migration-per-page-no-of-records";
    public static final String MIGRATION_MANUAL_LOCK_LIMIT = "migration-manual-lock-limit";
    public static final String USE_MAX_DOCS_REPLICATION_FOR_MIGRATION = "use-max-docs-replication-for-migration";
    public static final String MIGRATION_LOADER_BLACKLISTED_ACCOUNTS = "migration-loader-blacklisted-accounts";
    public static final String MAXIMUM_BLOCK_SIZE_FOR_SPLIT_INDEX = "maximum-block-size-for-split-index";
}
