/*
 * Holds the string keys, status codes and lookup tables that the search admin code shares for
 * stored properties, request parameters, balancing, migration and inconsistent-copy runs, audits
 * and result maps. Most members are compile-time String or int constants. The HashMap fields are
 * filled once by double-brace static initializers and stay reachable, and changeable, through
 * their public references. Both methods read the migration tables: getMigrationName scans
 * migrationTypes to turn a type number back into its display name, and isMigrationCompleted sorts
 * a status code from the numbering kept in migrationStatuses. Each table has its own numbering, so
 * one number can mean different things in different maps.
 */
package com.adventnet.zoho.search.admin;

import java.util.HashMap;
import java.util.Map;

public class SearchAdminConstants {
	
	// db constants
	public static final String PROP_NAME = "key";
	/**
	 * PROP_NAME holds the same text, "key", as KEY further down, so either constant reads or
	 * writes the same entry of a key/value pair.
	 */
	public static final String PROP_VAL = "value";
	public static final String SERVICE_NAME = "serviceName";
	public static final String PARENT_SERVICE_NAME = "parentServiceName";
	public static final String STAGE = "stage";
	public static final String STATUS = "status";
	/**
	 * STOPPED and STARTED are lowercase words, while the balancing, migration and copy states
	 * below use the digit strings "0" to "3". A status written with one set never equals a value
	 * from the other.
	 */
	public static final String STOPPED = "stopped";
	public static final String STARTED = "started";
	public static final String GRID_NAME = "gridName";
	public static final String REPETITION_NAME = "repetitionName";
	public static final String SCHEDULER_NAME = "schedulerName";
	public static final String TIME = "time";
	public static final String JOB_CLASS = "jobClass";
	public static final String COL_NAME = "columnName";
	public static final String ALTERNATE_URL = "alternateURL";
	public static final String FAILED_ROWS_PARAM = "failedRowsParam";
	public static final String ACTION = "action";
	public static final String MIGRATION_TYPE = "migration_type";
	public static final String MAIN_GRID_ID = "mainGridId";
	public static final String DR_GRID_ID = "drGridID";
	public static final String APIKEY_NAME = "apikeyName";
	public static final String SUPPORT_USER_EMAIL = "supportUserEmail";
	public static final String ACCOUNT_ID = "accountid";
	public static final String RETRY_PARAM = "retryParam";
	public static final String PATH = "path";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String ERROR_CODE = "errorCode";
	public static final String DELAY = "delay";
	public static final String REASON_FOR_UPDATE = "reasonForUpdate";
	public static final String PERIODICITY = "periodicity";
	/**
	 * STORE_NAME has the same text as DFS_OPERATIONS_STORENAME but differs in case from STORENAME
	 * ("storename"). String comparison is case-sensitive, so those last two are distinct keys.
	 */
	public static final String STORE_NAME = "storeName";
	/**
	 * MAIN is the digit string "0", the same text as DEFAULT_TIME and every STARTED code below, so
	 * a stored "0" can't tell by itself which of these it was meant as.
	 */
	public static final String MAIN = "0";
	public static final String DELTA_SERVICE_NAME = "deltaServiceName";
	public static final String CHUNKER_TYPE = "chunkerType";
	public static final String LLM_TYPE = "LLMType";
	public static final String POLICY_TYPE = "policyType";	
	public static final String QUEUE_ENABLE_DISABLE = "queueEnableOrDisable";
    public static final String TABLE_NAME = "tableName";
	public static final String DEFAULT_VAL = "defaultValue";
	public static final String IS_EDITABLE = "isEditable";
	public static final String DESCRIPTION = "description";
	public static final String FILEPATH = "filePath";
	public static final String FILEID = "fileId";
	public static final String OFFLOAD_TEMP_FILE = "offload_temp_file";
	public static final String MESSAGE = "message";
		
	public static final String LIMIT_FOR_ADMIN_AUDIT = "limit-for-admin-audit";
	// balancing constants
	public static final String BALANCING_START_TIME = "balancing-start-Time";
	/**
	 * The balancing keys are fixed hyphenated names with no trailing separator, unlike the
	 * migration keys further down.
	 */
	public static final String BALANCING_STOP_TIME = "balancing-stop-Time";
	public static final String IS_BALANCING_TRIGGERED = "is-balancing-triggered";
	public static final String BALANCING_STATUS = "balancing-status";
	public static final String PENDING_STATUS_COUNT = "pending-status-count";
	public static final String INTERRUPT_BALANCING = "interrupt-balancing";
	/**
	 * BALANCING_IS_DR is camelCase, unlike the hyphenated balancing keys around it, so reading it
	 * back needs this exact spelling.
	 */
	public static final String BALANCING_IS_DR = "balancingIsDr";
	public static final String BALANCING_TRIGGER_LIMIT = "balancing-trigger-limit";
	public static final String BALANCING_TRIGGERED_USER = "balancing-triggered-user";
	public static final String BALANCING_TRIGGERED_PURPOSE = "balancing-triggered-purpose";
	public static final String BALANCING_INTERRUPTED_USER = "balancing-interrupted-user";
	public static final String BALANCING_PREFERRED_SOURCE_IP_LIST = "balancing-preferred-source-ip";
	public static final String BALANCING_PREFERRED_TARGET_IP_LIST = "balancing-preferred-target-ip";
	/**
	 * The balancing states are the strings "0", "1" and "2", equal to the first three migration
	 * and copy state codes. Their labels can therefore be looked up in migrationCurrentStatuses.
	 * Balancing has no "3" exception state.
	 */
	public static final String BALANCING_STARTED = "0";
	public static final String BALANCING_STOPPED = "1";
	public static final String BALANCING_COMPLETED = "2";
	
	// migration constants
	public static final String MIGRATION_START_TIME = "migration-start-time-";
	/**
	 * Each migration key ends in a hyphen, so the bare value is never equal to the matching
	 * balancing key, and any text joined after it is separated by that hyphen.
	 */
	public static final String MIGRATION_STOP_TIME = "migration-stop-time-";
	public static final String MIGRATION_STATUS = "migration-status-";
	public static final String MIGRATION_PENDING_STATUS_COUNT = "migration-pending-status-count-";
	public static final String MIGRATION_TRIGGERED_USER = "migration-triggered-user-";
	public static final String MIGRATION_TRIGGERED_PURPOSE = "migration-purpose-";
	public static final String MIGRATION_INTERRUPTED_USER = "migration-interrupted-user-";
	public static final String MIGRATION_TRIGGERED_SERVICES = "migration-triggered-services-";
	public static final String MIGRATION_TRIGGER_LIMIT = "migration-trigger-limit-";
	public static final String IS_MIGRATION_TRIGGERED = "is-migration-triggered-";
	public static final String INTERRUPT_MIGRATION = "interrupt-migration-";
	public static final String MIGRATION_TRIGGER_DATA = "migration-trigger-data-";
	/**
	 * IS_RUN_BIG_ACCOUNTS has no trailing hyphen and is camelCase, unlike the migration keys above
	 * it.
	 */
	public static final String IS_RUN_BIG_ACCOUNTS = "isRunBigAccounts";

	/**
	 * These four strings are the keys of migrationCurrentStatuses, which describes a whole run.
	 * They are separate from the integer per-item codes in migrationStatuses, where 0 means
	 * PENDING rather than started.
	 */
	public static final String MIGRATION_STARTED = "0";
	public static final String MIGRATION_STOPPED = "1";
	public static final String MIGRATION_COMPLETED = "2";
	public static final String MIGRATION_EXCEPTION = "3";
	
	public static final String INACTIVE_SLEEP_PER_BATCH = "inactive-sleepPerBatchInsert";
    public static final String INACTIVE_SLEEP_PER_ROW = "inactive-sleepPerRow";
	public static final String INACTIVE_QUERY_MILLIS = "inactiveQuery";

	/**
	 * DEFAULT_TIME is the string "0", not a number, so it has to be parsed before any arithmetic
	 * on a time value.
	 */
	public static final String DEFAULT_TIME = "0";
	/**
	 * Maps a display name to a type number. The numbers are not contiguous (4 and 8 to 11 are
	 * unused, and 102 and 103 sit far above the rest). Each number appears once, which keeps the
	 * reverse lookup in getMigrationName unambiguous.
	 */
	public static HashMap<String, Integer> migrationTypes = new HashMap<String, Integer>(){{
		put("Merge Index",0);
		put("Optimise Index",1);
		put("Refresh Index",2);
		put("Migrate Index",3);
		put("Validate Docs Count",5);
		put("Inactive Balancer",6);
		put("Delete Index",7);
		put("EmptyBlock Deletion",102);
		put("Orphan Path Deletion",103);
		put("Upgrade Index",12);
		put("Split Index",13);
		put("Split Index By Service",14);
	}};
	
	/**
	 * Keys are lowercase and HashMap lookup is case-sensitive, so get("Long") returns null while
	 * get("long") returns 1. The values run 1 to 4 for long, integer, float, double.
	 */
	public static HashMap<String, Integer> numericTypes = new HashMap<String, Integer>(){{
		put("long", 1);
		put("integer", 2);
		put("float", 3);
		put("double", 4);
	}};

	/**
	 * Reverse lookup over migrationTypes: for 13 it returns "Split Index", for 102 "EmptyBlock
	 * Deletion", and for 4, which no entry uses, the empty string. The scan is linear in the table
	 * size.
	 */
	public static String getMigrationName(int migrationTypeInInt)
	{
		// Starting from "" means an unknown type number yields an empty name rather than null.
		String nameOfMigration = "";
		
		// The loop never breaks, so every entry is visited. If two names ever shared a value, the
		// one seen last would win, and HashMap iteration order is unspecified. With the current
		// distinct values at most one entry matches.
		for(Map.Entry<String, Integer> entry : migrationTypes.entrySet())
		{
			String migrationType = entry.getKey();
			// Assigning to int auto-unboxes the Integer, so an entry stored with a null value
			// would throw NullPointerException here.
			int migrationValue = entry.getValue();
			
			if(migrationValue == migrationTypeInInt)
			{
				nameOfMigration = migrationType;
			}
		}
		
		return nameOfMigration;
	}
	
    // Not completed while pending, added in queue, lock not obtained, started, big account, block size over limit or empty account
    public static boolean isMigrationCompleted(int status) {
        // Only the seven codes 0, 4, 5, 6, 8, 9 and 19 return false. Every other int returns true,
        // including codes absent from migrationStatuses such as -1 or 21. For example, 9 (STARTED)
        // gives false, while 7 (COUNT_MISMATCH) and 2 (FAILURE) give true. A new in-progress
        // status has to be added to this chain as well as to the table.
        return ((status != 0) &&
                (status != 8) &&
                (status != 6) &&
                (status != 9) &&
                (status != 4) &&
                (status != 19) &&
                (status != 5));
    }

	/**
	 * Per-item result codes: every value from 0 to 20 is present, plus the precheck codes 101 to
	 * 106. get on any other code returns null, and the out-of-order puts have no effect on a
	 * HashMap. Code 102 here is a precheck result, unrelated to type 102 in migrationTypes.
	 */
	public static HashMap<Integer, String> migrationStatuses = new HashMap<Integer, String>(){{
		put(0, "PENDING");
		put(1, "SUCCESS");
		put(2, "FAILURE");
		put(3, "UNKNOWN_FAILURE");
		put(4, "BIG_ACCOUNT");
		put(5, "EMPTY_ACCOUNT");
		put(6, "LOCK_NOT_OBTAINED");
		put(7, "COUNT_MISMATCH");
		put(8, "ADDED_IN_QUEUE");
		put(9, "STARTED");
		put(10, "MINOR_EXCEPTION");
		// MAJOR_EXCEPTION (18) and MINOR_EXCEPTION (10) both count as completed under
		// isMigrationCompleted, since neither is among its seven excluded codes.
		put(18, "MAJOR_EXCEPTION");
		put(11, "SKIPPED");
		put(12, "NODE_INCONSISTENT");
		put(13, "GRID_INCONSISTENT");
		put(14, "STOPPED");
        put(15, "NO_EMPTY_BLOCKS");
		put(17, "BACKUP_DIR_RESIDUE");
        put(16, "PARTIALLY_FAILED");
		put(19, "BLOCK_SIZE_OVER_LIMIT");
		put(20, "POSSIBLE_DATA_LOSS_FAILURE");
		// All of the precheck codes 101 to 105 and NO_RECORDS_IN_INDEX (106) count as completed
		// under isMigrationCompleted.
		put(101, "PRECHECK_SERVICE_NOT_ENABLED");
		put(102, "PRECHECK_DATA_LOSS_THRESHOLD_REACHED");
		put(103, "PRECHECK_SHARDED_ACCOUNT");
		put(104, "PRECHECK_ALREADY_MIGRATED");
		put(105, "PRECHECK_INDEX_NOT_EXISTS");
        put(106, "NO_RECORDS_IN_INDEX");
	}};
	
	/**
	 * Keyed by String, so get("0") returns "Started", while get(0) with an Integer returns null
	 * because an Integer never equals a String.
	 */
	public static HashMap<String, String> migrationCurrentStatuses = new HashMap<String, String>(){{
		put(MIGRATION_STARTED, "Started");
		put(MIGRATION_STOPPED, "Stopped");
		put(MIGRATION_COMPLETED, "Completed");
		put(MIGRATION_EXCEPTION, "Exception");
	}}; 
	// inconsistent copy constants
	public static final String IS_COPY_TRIGGERED = "is-inconsistent-copy-triggered";
	/**
	 * The copy keys carry no trailing hyphen, unlike the migration keys, so each one names a
	 * single fixed entry.
	 */
	public static final String IS_COPY_INTERRUPTED = "is-inconsistent-copy-interrupted";
	public static final String COPY_TRIGGERED_USER = "inconsistent-copy-triggered-user";
	public static final String COPY_INTERRUPTED_USER = "inconsistent-copy-interrupted-user";
	public static final String COPY_STATUS = "inconsistent-copy-status";
	public static final String COPY_FROM_TIME = "inconsistent-copy-from-time";
	public static final String COPY_UPTO_TIME = "inconsistent-copy-upto-time";
	public static final String COPY_TYPE = "inconsistent-copy-type";
	public static final String COPY_START_TIME = "inconsistent-copy-start-time";
	public static final String COPY_STOP_TIME = "inconsistent-copy-stop-time";
	public static final String COPY_PENDING_COUNT = "inconsistent-copy-pending-count";
	public static final String COPY_SPECIFIC_MACHINE = "inconsistent-copy-specific-machine";
	public static final String COPY_SKIP_MACHINE = "inconsistent-copy-skip-machine";
	/**
	 * Each of the thirteen DR keys is the matching main-grid copy key above with "dr-" in front,
	 * so the two sets never collide.
	 */
	public static final String DR_IS_COPY_TRIGGERED = "dr-is-inconsistent-copy-triggered";
	public static final String DR_IS_COPY_INTERRUPTED = "dr-is-inconsistent-copy-interrupted";
	public static final String DR_COPY_TRIGGERED_USER = "dr-inconsistent-copy-triggered-user";
	public static final String DR_COPY_INTERRUPTED_USER = "dr-inconsistent-copy-interrupted-user";
	public static final String DR_COPY_STATUS = "dr-inconsistent-copy-status";
	public static final String DR_COPY_FROM_TIME = "dr-inconsistent-copy-from-time";
	public static final String DR_COPY_UPTO_TIME = "dr-inconsistent-copy-upto-time";
	public static final String DR_COPY_TYPE = "dr-inconsistent-copy-type";
	public static final String DR_COPY_START_TIME = "dr-inconsistent-copy-start-time";
	public static final String DR_COPY_STOP_TIME = "dr-inconsistent-copy-stop-time";
	public static final String DR_COPY_PENDING_COUNT = "dr-inconsistent-copy-pending-count";
	public static final String DR_COPY_SPECIFIC_MACHINE = "dr-inconsistent-copy-specific-machine";
	public static final String DR_COPY_SKIP_MACHINE = "dr-inconsistent-copy-skip-machine";
	/**
	 * The copy states reuse the same four strings as the migration states, "0" to "3", and so
	 * share labels with inconsistentCurrentStatuses.
	 */
	public static final String COPY_STARTED = "0";
	public static final String COPY_STOPPED = "1";
	public static final String COPY_COMPLETED = "2";
	public static final String COPY_EXCEPTION = "3";
	
	/**
	 * Per-block copy codes 0 to 11, numbered independently of migrationStatuses: STARTED is 8 here
	 * but 9 there, and LOCK_NOT_OBTAINED is 3 here but 6 there. isMigrationCompleted's exclusions
	 * therefore do not carry over to these codes.
	 */
	public static HashMap<Integer, String> inconsistentCopyStatuses = new HashMap<Integer, String>(){{
		put(0, "TO_BE_COPIED");
		put(1, "COMPLETED");
		put(2, "COPY_FAILED");
		put(3, "LOCK_NOT_OBTAINED");
		put(4, "NOT_ENOUGH_REPLICATION");
		put(5, "BLOCK_NOT_FOUND");
		put(6, "NO_PROPER_SOURCE");
		put(7, "COUNT_MISMATCH");
		put(8, "STARTED");
		put(9, "NOT_IN_SPECIFIC_MACHINE");
		put(10, "IN_SKIPPED_MACHINE");
		put(11, "SOURCE_IP_BLACKLISTED");
	}};
	
	/**
	 * Same shape as migrationCurrentStatuses: String keys "0" to "3", so Integer lookups return
	 * null.
	 */
	public static HashMap<String, String> inconsistentCurrentStatuses = new HashMap<String, String>(){{
		put(COPY_STARTED, "Started");
		put(COPY_STOPPED, "Stopped");
		put(COPY_COMPLETED, "Completed");
		put(COPY_EXCEPTION, "Exception");
	}};
	
	/**
	 * Keyed by number, the reverse direction of migrationTypes, and with different numbers:
	 * "Migrate Index" is 2 here but 3 there, and "Merge Index" is 3 here but 0 there. A type
	 * number can't be passed between the two tables.
	 */
	public static HashMap<Integer, String> inconsistentTypes = new HashMap<Integer, String>(){{
		put(0, "Indexing");
		put(1, "Inconsistent Copy");
		put(2, "Migrate Index");
		put(3, "Merge Index");
		put(4, "Block Validation");
		put(5, "Refresh Index");
		put(6, "Indexing Blacklisted");
	}};
	
	 /**
	  * The two messages above are display text, while the names below are mostly parameter or
	  * result keys. The two kinds are not interchangeable.
	  */
	 public static final String UNKNOWN_ACTION_MESSAGE = "Unknown action found in admin page operations";
	 public static final String NO_ACTION_MESSAGE = "No action variable in url";
	 public static final String TYPE = "type";
	 public static final String RESULT = "result";
	 public static final String DELETION_TYPE = "DeletionType";
	 public static final String STORENAME = "storename";
	 public static final String SELECTED_REDIS_POOLS = "selectedRedisPools";
	 public static final String CHANGE_ID = "changeId";
	 public static final String MODULEID = "moduleId";
	 public static final String DELETED = "deleted";
	 public static final String REASON = "reason";
	 public static final String CHANGE_ID_NOT_FOUND = "Change ID is not found in queue";
	 public static final String MODULE_IDS = "Module_ids";
	 public static final String CRITERIA_FIELDS_FOR_DELETION = "Criteria-based-deletion-fields";
	 public static final String MODULE_ID = "module_id";
	 public static final String CHANGES_PUSHED = "Changes pushed";
	 public static final String CHANGES_NOT_PUSHED = "Changes not pushed";
	 public static final String ADDED_DOMAINS_COUNT = "addedCount";
	 public static final String EXISTED_DOMAINS_COUNT = "existingCount";
	 public static final String NOT_ADDED_DOMAINS_COUNT = "exceptionCount";
	 public static final String CALLBACKDOMAINS_EXISTS = "exists";
	 public static final String CALLBACKDOMAINS_SUCCESS = "success";
	 public static final String CALLBACKDOMAINS_EXCEPTION = "exception";
	 /**
	  * The deletion kinds are the strings "1" and "2", so request values are matched with equals,
	  * not as ints.
	  */
	 public static final String MODULE_BASED_DELETION = "1";
	 public static final String CRITERIA_BASED_DELETION = "2";	 
	 public static final String REDIS_POOLS_DETAILS = "redisPoolsDetails";
	 public static final String EXCEPTION_OCCURED = "Exception occured";
	 public static final String CRAWLING_LATENCY="crawlingLatency";
	 public static final String INDEXING_LATENCY="indexingLatency";
	 /**
	  * The message ends in a space, so any operation name appended to it stays separated.
	  */
	 public static final String UNKNOWN_OPERATION_GIVEN_IN_ADHOC_ADMIN_OPERATIONS_REQUEST_HANDLER = "Unknown operation given in AdhocAdminOperationsRequestHandler ";
	 public static final String REINDEX_TYPE = "reindexType";
	 public static final String SCOPE_NAME = "scopeName";
		 public static final String QUEUE_NAME = "queueName";
	 public static final String GROUP_ID = "groupID";
	 public static final String OPERATION = "operation";
	 public static final String DATA_SPACE_NAME = "dataspaceName";
	 public static final String SERVICE = "service";
	 public static final String MODULE = "module";
	 public static final String FIELD = "field";
	 public static final String SYNTAX = "syntax";	
	 public static final String CLIENT_TYPE = "clientType";
	 public static final String IS_MAIN = "isMain";
	 public static final String BLOCK_ID = "blockID";
	 public static final String JOB_ID = "jobID";
	 public static final String DFSSERVICENAME = "dfsServiceName";
	 public static final String REPORTS_AUTH_TOKEN = "reports_auth_token";
	 public static final String REPORTS_DB_NAME = "reports_db_name";
	 /**
	  * EMAIL_ID ("mail_id"), USER_MAIL_ID ("mailID") and SRC_MAIL_ID ("srcEmail") are distinct
	  * texts and address three different keys.
	  */
	 public static final String EMAIL_ID = "mail_id";
	 public static final String PKCOLJSON = "pkColJson";
	 public static final String CHANGE_TYPE = "changeType";
	 public static final String LIMIT = "limit";
	 public static final String ENTITY_ID = "entityId";
	 public static final String SELECTED_IP = "selectedIp";
	 public static final String IS_DELETE_ALL_EMPTY_BLOCKS = "deleteAllEmptyBlocks";
	 public static final String ERROR = "error";
	 public static final String EMPTY_BLOCKS_DETAILS = "emptyBlocksDetails";	 	 
	 public static final String ALL_EMPTY_BLOCKS_DELETION_KEY = "allEmptyBlocksDeletion";
	 public static final String SPECIFIC_BLOCKS_DELETION_KEY = "specificEmptyBlockDeletion";
	 public static final String DELETED_BLOCKS_AUDIT_KEY = "DeletedBlocks";
	 public static final String EMPTY_BLOCKS_IN_DFS_AUDIT_KEY = "EmptyBlocksInDFS";
	 /**
	  * KEY repeats PROP_NAME's text "key", so both constants refer to the same entry.
	  */
	 public static final String KEY = "key";
	 public static final String USER_MAIL_ID = "mailID";
	 public static final String INVALIDATED_SEARCH_RESULTS = "invalidatedResults";
	 public static final String VALIDATED_SEARCH_RESULTS = "validatedResults";
	 public static final String TOTAL_RESULT_INVALIDATED_COUNT = "totalResultInvalidatedCount";
	 public static final String TOTAL_RESULT_VALIDATED_COUNT = "totalResultValidatedCount";
	 public static final String TOTAL_RESULTS_COUNT = "totalResultsCount";
	 public static final String TOTAL_COUNT = "totalCount";
	 public static final String RESULT_MAP = "resultMap";
	 public static final String TIME_TAKEN = "timeTaken";
	 public static final String TOTAL_RESULT_COUNT = "totalResultCount";
	 public static final String ERROR_MESSAGE = "errorMessage";
	 public static final String VALIDATED_RESULT_MAP = "validatedResultMap";
	 public static final String INVALIDATED_RESULT_MAP = "invalidatedResultMap";
	 public static final String TOTAL_VALIDATED_RESULT_COUNT = "totalValidatedResultsCount";
	 public static final String TOTAL_INVALIDATED_RESULT_COUNT = "totalInvalidatedResultsCount";
	 public static final String KEY_IN_INDEX = "keyInIndex";
	 public static final String SEARCH_ADMIN = "SearchAdmin";
	 public static final String SEARCH_VIEWER = "SearchViewer";
	 public static final String SEARCH_SUPPORT_USER = "SearchSupportUser";	
	 public static final String EXPLAIN_KEY = "explain";
	 public static final String EXCEPTION_ERROR_MESSAGE = "errorMsg";
	 /**
	  * The error codes run consecutively from 1001 to 1005. The last two both concern the
	  * support-user services table check, one for an SQL exception and one for any other
	  * exception.
	  */
	 public static final int SEARCH_INVALID_STRING_QUERY_ERROR_CODE = 1001;
	 public static final int SEARCH_INVALID_XML_QUERY_ERROR_CODE = 1002;
	 public static final int USER_DOES_NOT_HAVE_ACCESS_TO_VIEW_ADMIN_PAGE_ERROR_CODE = 1003;
	 public static final int SQLEXCEPTION_WHILE_CHECKING_ON_SEARCH_SUPPORT_USER_SERVICES_TABLE_ERROR_CODE = 1004;
	 public static final int COMMON_EXCEPTION_WHILE_CHECKING_ON_SEARCH_SUPPORT_USER_SERVICES_TABLE_ERROR_CODE = 1005;
	 /**
	  * DFS_OPERATIONS_SERVICENAME has the same text as SERVICE ("service"), so both read the same
	  * parameter.
	  */
	 public static final String DFS_OPERATIONS_SERVICENAME = "service";
	 public static final String DFS_OPERATIONS_STORENAME = "storeName";
	 public static final String DFS_OPERATIONS_RESULTS_ROWS = "rows";
	 public static final String DFS_OPERATIONS_PAGE_ENDING_INDEX = "end";
	 public static final String DFS_OPERATIONS_PAGE_STARTING_INDEX = "startFrom";
	 public static final String DFS_OPERATIONS_CRITERIA_MATCHED_COUNT = "totalRowsInDB";
	 public static final String DFS_OPERATIONS_TABLE_NEXT_BUTTON = "nextButton";
	 public static final String DFS_OPERATIONS_TABLE_PREV_BUTTON = "prevButton";
	 public static final String DFS_OPERATIONS_PER_PAGE_SIZE = "pageSize";
	 public static final String CHANGES_REMOVED_FROM_QUEUE = "changesRemoved";	 
	 public static final String OLD_CONFIGURATION_VALUE = "oldValue";
	 public static final String NEW_CONFIGURATION_VALUE = "newValue";
	 public static final String IS_SEARCH_DEVOPS_ROLE = "SearchDevOps";
	 public static final String SEARCH_DEVOPS_ROLE_NOT_EXISTS_MESSAGE = "User does not have SearchDevOps role to perform this operation";
	 // admin audit
	 public static final String ALL = "all";
	 public static final String OPERATION_TYPE = "operationType";	
	 public static final String START_DATE_FOR_FILTER = "startDateForFilter";
	 public static final String CUSTOM_DATE = "customDate";
	 public static final String SELECTED_CUSTOM_FILTER = "customFilterSelected";
	 /**
	  * The day field comes before the month field, so input must be in year-day-month order. HH is
	  * the 24-hour clock, and lowercase mm is minutes, unlike uppercase MM for month.
	  */
	 public static final String PARSING_DATE_PATTERN = "yyyy-dd-MM HH:mm:ss"; 
	 public static final String INACTIVE_ACCOUNT_COUNT = "inactiveAccountsCount";
	 public static final String TODAY = "today";
	 public static final String LAST_90_DAYS = "last90Days";
	 public static final String LAST_60_DAYS = "last60Days";
	 public static final String LAST_30_DAYS = "last30Days";
	 public static final String LAST_180_DAYS = "last180Days";
	 public static final String FEATURE_TYPE = "featureType";
	 public static final String BEFORE_BLOCK_COUNT = "beforeBlockCount";
	 public static final String AFTER_BLOCK_COUNT = "afterBlockCount";
	 public static final String BLOCK_COUNT_DIFF = "blockCountDiff";
	 public static final String BEFORE_DOC_COUNT = "beforeDocCount";
	 public static final String AFTER_DOC_COUNT = "afterDocCount";
	 public static final String DOC_COUNT_DIFF = "docCountDiff";
	 public static final String BEFORE_SIZE = "beforeSize";
	 public static final String AFTER_SIZE = "afterSize";
	 public static final String BLOCK_SIZE_DIFF = "blockSizeDiff";
	 public static final String DELETED_DOCS_COUNT_BEFORE = "deletedDocsCountBefore";
	 public static final String DELETED_DOCS_COUNT_AFTER = "deletedDocsCountAfter";
	 public static final String DURATION = "duration";
	 public static final String NO_OF_ROWS_DELETED = "No of rows deleted";
	 public static final String USER_ID = "userId";
	 public static final String LOAD_TYPE = "loadType";
	 /**
	  * The two load kinds are ints 1 and 2, so a value of 0 or any other number matches neither.
	  */
	 public static final int DATA_UPLOAD_FROM_DB = 1;
	 public static final int FILE_UPLOAD = 2;
	 public static final String IS_LOAD_TO_SEARCH_MIGRATION_PATHS = "isLoadToSearchMigrationsPaths";
	 public static final String COLUMNS_ORDER_IN_FILE = "columnsOrderInFile";
	 /**
	  * Each file name starts with "/", so appending it to a directory path without a trailing
	  * separator gives one separator, while a path already ending in "/" gets two.
	  */
	 public static final String MIGRATION_DATA_FILE_NAME = "/migrationLoadData.txt";
	 public static final String MIGRATION_STORENAMES_DATA_FILE_NAME = "/migrationLoadStoreNames.txt";
	 public static final String INACTIVE_DELETION_ACCOUNTS_FILE_NAME = "/inactiveAccounts.txt";
	 public static final String OPERATION_ID = "operationId";
	 public static final String OPERATION_ID_VS_STORENAME_DETAILS = "operationIdVsStoreNameDetails";
	 
	 //crud operations
	 public static final String DIRECTIVE_NAME = "directiveName";
	 public static final String SOURCE = "source";
	 public static final String ID = "id";
	  /**
	   * EDITABLE and NOT_EDITABLE are int flags 1 and 0, while IS_EDITABLE above is only the key
	   * name the flag is stored under.
	   */
	  public static final int EDITABLE = 1;
	  public static final int NOT_EDITABLE = 0;
	  public static final String IS_ID_NEEDED = "isIdNeeded";
	  public static final String RESPONSE = "response";
	  public static final String IS_SEARCH_ADMIN_ROLE_PROVIDER = "SearchAdminRoleProvider";
	  public static final String USER_ROLE = "userRole";
	  public static final String SRC_MAIL_ID = "srcEmail";
	  public static final String INTER_DC_DIGEST = "interDCDigest";
	  /**
	   * The two messages differ only in wording, so a caller telling them apart must compare the
	   * full text.
	   */
	  public static final String USER_INFO_ALREADY_ADDED = "User details have already been added.";
	  public static final String USER_DETAILS_HAVE_ADDED = "User details have been added.";
	  public static final String ZUID = "zuid";
	  public static final String DC_NAME = "dcName";
	  public static final String ZODOOR_MAIL = "zodoorEmail";
	  public static final String DESTINATION = "destination";
	  public static final String DC_STATE = "dcState";

	  //RetentionPolicy constants
	  public static final String RETENTION_POLICY_ID = "retentionPolicyId";
	  /**
	   * DFS_SERVICE_NAME holds the same text as DFSSERVICENAME, so either constant addresses the
	   * same parameter.
	   */
	  public static final String DFS_SERVICE_NAME = "dfsServiceName";
	  public static final String UNIQUE_LUCENE_ID = "uniqueLuceneID";

	  //vector operations
	  public static final String STORE_NAME_KEY = "storeNameKey";
	  /**
	   * IS_VECTOR_UPGRADE and ENABLE_VECTORIZATION are camelCase key names with no separators,
	   * unlike the hyphenated run keys earlier.
	   */
	  public static final String IS_VECTOR_UPGRADE = "isVectorUpgrade";
	  public static final String ENABLE_VECTORIZATION = "enableVectorization";

    /**
     * START_CHANGE_ID and END_CHANGE_ID spell "ID" in capitals, so they never match CHANGE_ID
     * ("changeId") under case-sensitive comparison.
     */
    public static final String START_CHANGE_ID = "startChangeID";
    public static final String END_CHANGE_ID = "endChangeID";

}
