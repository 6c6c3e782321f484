/*
 * Collects the shared key names, limits, status codes and small enums that the rest of the program
 * refers to by name. Most members are static final literals, which the compiler copies into every
 * class that reads them, so changing one means recompiling those classes. Fields filled from a
 * method call when this class loads, such as PARSED_FILE_DIR and the offline state ints, are
 * instead read from this class at run time. Many other static fields are not final, so any code
 * can overwrite them while the program runs, and later readers see the new value. The nested enums
 * map integer codes back to constants by scanning values() and return null when nothing matches;
 * the two offline enums can also export their code-to-message table as a JSONObject.
 */
package com.adventnet.zoho.search.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SearchGridConstants {
	public static final String IP="IP";
	public static final String THREAD_USAGE_ALERT_CHANNEL_ID = "THREAD_USAGE_ALERT_CHANNEL_ID_PLACEHOLDER";
	public static final String THREAD_USAGE_REPORT_CHANNEL_ID = "THREAD_USAGE_REPORT_CHANNEL_ID_PLACEHOLDER";
	
	/**
	 * Four operation names for block-id records share one camel-case pattern: add, update, get or
	 * delete followed by DfsBlockId. String.equals is case-sensitive, so any text compared against
	 * these must match that case exactly; "AddDfsBlockId" would not match ADD_DFSBLOCKID.
	 */
	public static final String ADD_DFSBLOCKID = "addDfsBlockId";
	public static final String UPDATE_DFSBLOCKID = "updateDfsBlockId";
	public static final String GET_DFSBLOCID = "getDfsBlockId";
    public static final String DELETE_DFSBLOCKID = "deleteDfsBlockId";
    
    /**
     * Read as a percentage, as its name says: for a queue with 500 slots, 60 percent is 300 slots.
     * It is a compile-time int constant, so a new value only reaches other classes once they are
     * recompiled.
     */
    public static final int QUEUE_CAPACITY_MAX_PERCENT_RECEACHED = 60;
    
    /**
     * Process labels, one per consumer. Checked one by one, every value in this block is distinct
     * under equals, but some are prefixes of others, such as Resolver and ResolverUtil,
     * BulkIndexImpl and BulkIndexImplParallelIndex, or Searcher and CampaignSearcher's neighbours.
     * A startsWith or contains match on the shorter label would therefore also catch the longer
     * ones, while an exact equals match would not.
     */
    public static final String PROCESS_NAME_FOR_DB_COMPARISION_UTIL = "DBComparisonUtil";
    public static final String PROCESS_NAME_FOR_INDEX_UTIL = "IndexUtil";
    public static final String PROCESS_NAME_FOR_TRIE_DATA_LOADER_CALLABLE = "TrieDataLoaderCallable";
    public static final String PROCESS_NAME_FOR_NLP_SEARCH_REQUEST_HANDLER = "NLPSearchRequestHandler";
    public static final String PROCESS_NAME_FOR_CALENDAR_SEARCHER = "CalendarSearcher";
    public static final String PROCESS_NAME_FOR_SAZ_POOL_REDIS_THREAD = "SAZPoolRedisThread";
    public static final String PROCESS_NAME_FOR_SAZ_LLM_ENGINE = "SAZLLMEngine";
    public static final String PROCESS_NAME_FOR_SAZ_MATCH_FINDER = "SAZMatchFinder";
    public static final String PROCESS_NAME_FOR_SAZ_DATAMODEL_WARMER = "SAZDataModelWarmer";
    public static final String PROCESS_NAME_FOR_ASKZIA_PARALLEL_TOOLS = "AskZiaParallelTools";
    public static final String PROCESS_NAME_FOR_ASKZIA_AGENT_PARALLEL_TASKS = "AskZiaAgentParallelTasks";
    public static final String PROCESS_NAME_FOR_SEARCHER = "Searcher";
    public static final String PROCESS_NAME_FOR_CAMPAIGN_SEARCHER = "CampaignSearcher";
    public static final String PROCESS_NAME_FOR_REDIS_THREAD = "RedisThread";
    public static final String PROCESS_NAME_FOR_RESOLVER_UTIL = "ResolverUtil";
    public static final String PROCESS_NAME_FOR_FILE_SUMMARY_PROVIDER = "FileSummaryProvider";
    public static final String PROCESS_NAME_FOR_MULTI_QUERY_SUMMARISE = "MultiQuerySummarise";
    public static final String PROCESS_NAME_FOR_DATA_PROCESSOR = "DataProcessor";
    public static final String PROCESS_NAME_FOR_RESOLVER = "Resolver";
    public static final String PROCESS_NAME_FOR_RESOLVER_REST_API = "ResolverRestAPI";
    public static final String PROCESS_NAME_FOR_PROXIMITY_CONTACTS_SUGGESTOR = "ProximityContactsSuggestor";
    public static final String PROCESS_NAME_FOR_RESOLVER_DEBUG_PAGE_API = "ResolverDebugPageAPI";
    public static final String PROCESS_NAME_FOR_CRAWL_AND_INDEX_BRIDGE = "CrawlAndIndexBridge";
    public static final String PROCESS_NAME_FOR_BULKINDEXIMPL_DR_PARALLEL_INDEX = "BulkIndexImplDRParallelIndex";
    public static final String PROCESS_NAME_FOR_BULKINDEXIMPL_PARALLEL_INDEX = "BulkIndexImplParallelIndex";
    public static final String PROCESS_NAME_FOR_BULKINDEXIMPL = "BulkIndexImpl";
    public static final String PROCESS_NAME_FOR_CHANGE_COLLECTOR_UTIL = "ChangeCollectorUtil";
    public static final String PROCESS_NAME_FOR_ZSWARMINDEX = "ZSWarmIndex";
    public static final String PROCESS_NAME_FOR_SEARCH_AGENT_WEB_API = "SearchAgentWebAPI";
    public static final String PROCESSNAME_FOR_DFS_UTIL = "DFSUtil" ;
    public static final String PROCESSNAME_FOR_INACTIVE_ACCOUNTS_HANDLER = "InactiveAccountsHandler" ;
    /**
     * Both XML paths are relative and have no leading slash. java.io.File and java.nio.file.Paths
     * resolve such a path against the process working directory, so the files are found only when
     * the process starts from the expected directory or a caller prefixes a base path.
     */
    public static final String EXECUTORS_XML_PATH = "conf/zohosearch/executors.xml";
    public static final String TIMER_TASK_XML_PATH = "conf/zohosearch/timer-task.xml";
    public static final String PROCESS_NAME_FOR_LATENCY_VIEW_CROSS_CALL = "LatencyViewCrossDCCallHandler";
    public static final String PROCESS_NAME_FOR_LATENCY_VIEW_FETCH_ABNORMALITY = "LatencyViewFetchAbnormality";
    public static final String PROCESS_NAME_LATENCY_VIEW_FETCH_LATENCY_DETAILS = "LatencyViewFetchLatencyDetails";
    public static final String PROCESS_NAME_FOR_QUEUE_MONITORING_SCHEDULER = "QueueMonitoringScheduler";
    /**
     * These two labels start with a lower-case letter, unlike most of their neighbours. Any
     * comparison that expects a capitalised label will miss them unless it ignores case.
     */
    public static final String PROCESS_NAME_FOR_PARALLEL_INCONSISTENT_LOADER = "parallelInconsistentLoader";
    public static final String PROCESS_NAME_FOR_PARALLEL_BLOCK_COPIER = "parallelBlockCopier";
    public static final String PROCESS_NAME_INDEX_COPY_TO_DR = "IndexCopyToDR";
    public static final String PROCESS_NAME_FOR_INDEX_MIGRATION_UTIL = "IndexMigrationUtil";
    public static final String PROCESS_NAME_FOR_MERGE_INDEX = "MergeIndex";
    public static final String PROCESS_NAME_FOR_MIGRATION = "Migration";
    public static final String PROCESS_NAME_FOR_OPTIMISE_INDEX = "OptimiseIndex";
    public static final String PROCESS_NAME_FOR_VALIDATE_DOCS_COUNT_FOR_PREMIUM_CONSTANTS = "ValidateDocsCountForPremiumAccounts";
    public static final String PROCESS_NAME_FOR_BLOCK_TRANSFER_UTIL = "BlockTransferUtil";
    public static final String PROCESSNAME_FOR_WEBSITE_SEARCH = "WebsiteSearchPages";
    public static final String PROCESS_NAME_FOR_DESK_THREAD_EXECUTORS = "WebsiteDeskPages";
    public static final String PROCESS_NAME_FOR_ENTERPRISE_CONSTANTS = "EnterpriseConstants";
    public static final String PROCESS_NAME_FOR_GRID_HEALTH_WIDGET_EXECUTORS = "AdminGridHealthWidgetCallable";
    public static final String PROCESS_NAME_FOR_OTHER_DC_CALL_CALLABLE = "OtherDCCallCallable";
    public static final String PROCESS_NAME_FOR_EVENTS_UTIL = "EventsUtil";
    public static final String PROCESS_NAME_FOR_INDEX_STATS = "IndexStats";
    public static final String PROCESS_NAME_FOR_VALIDATE_DOCS_COUNT = "ValidateDocsCount";
    public static final String PROCESS_NAME_FOR_PERMISSION_DATA_PROVIDER = "PermissionDataProvider";
    public static final String PROCESS_NAME_FOR_CARD_CONFIG_VALIDATION = "CardConfigValidation";
    public static final String PROCESS_NAME_FOR_DASHBOARD_SEARCHER = "DashboardSearcher";
	public static final String PROCESS_NAME_FOR_INSIGHT_CARD_HANDLER = "InsightCardHandler";
	public static final String PROCESS_NAME_FOR_SYSTEM_CARD_HANDLER = "SystemCardHandler";
    public static final String PROCESS_NAME_FOR_USER_INFO_HANDLER = "UserInfoHandler";
    public static final String PROCESS_NAME_FOR_PROJECTS_FIELD_FETCHER = "ProjectsSearchUtil";
    public static final String PROCESS_NAME_FOR_USER_RESOLVE_UTIL = "UserResolveUtil";
    public static final String PROCESS_NAME_FOR_ALL_SEARCH_REQUEST_HANDLER = "AllSearchRequestHandler";
    public static final String PROCESS_NAME_FOR_SERVICE_SPECIFIC_REQUEST_HANDLER = "ServiceSpecificRequestHandler";
    public static final String PROCESS_NAME_FOR_SITESEARCH_LIVE_INDEX_PROCESSOR = "SiteSearchLiveIndexProcessor";
    public static final String PROCESS_NAME_FOR_SPLIT_INDEX_COPY_THREADS = "SplitIndexDoCopyThreads";
    public static final String PROCESS_NAME_FOR_SPLIT_INDEX_OPERATION_THREADS = "SplitIndexOperationThreads";
    public static final String SEMANTIC_CHUNKER_THREADS = "SemanticChunkerThread";
   
    /**
     * Only one numbered index order is defined beside the default key. INDEX_ORDER1 carries the
     * text key and INDEX_ORDER_TYPE1 the int 1. No numeric type exists here for
     * DEFAULT_INDEX_ORDER.
     */
    public static final String DEFAULT_INDEX_ORDER = "default_index_order";
    public static final String INDEX_ORDER1 = "index_order1";
    public static final int INDEX_ORDER_TYPE1 = 1;
    
    /**
     * Caps on how many rows or accounts a single fetch returns. A reader that pages with a cap of
     * 100 and stops on a short page would read 250 rows in three pages of 100, 100 and 50.
     */
    public static final int MAX_NO_OF_ROWS_TO_GET_LUCENE_UPGRADED_STORENAMES = 100;
    public static final int MAX_NO_OF_OBJECTS_TO_GET_DATA_FROM_STORE_NAME_DETAILS = 1000;
    public static final int MAX_ACCOUNTS_LIMIT_TO_GET_MIGRATION_STORE_NAME = 50;
    public static final int MAX_LIMIT_FOR_GET_MIGRATION_STATUS = 50;
    public static final int MAX_FETCH_COUNT_PER_CYCLE_TO_GET_SCHEDULED_ACCOUNTS = 10;
    public static final int MAX_NO_OF_ROWS_TO_FETCH_FOR_DELETE_TRASHED_INDEX = 100;
    public static final int MAX_ROWS_COUNT_TO_FETCH_OCR_KAFKA_FAILED = 200;
    public static final int MAX_NO_OF_ROWS_TO_FETCH_PER_SERVICE_FOR_DELTA_INDEX_CLEANUP = 100;
    public static final int MAX_NO_OF_ROWS_TO_REINDEX_PER_BATCH = 500;
    /**
     * Both HTTP timeouts are 5000. URLConnection.setReadTimeout and setConnectTimeout take
     * milliseconds, where 5000 is five seconds and 0 means no limit, so passing zero here would
     * remove the bound rather than fail fast.
     */
    public static final int DEFAULT_HTTP_CONNECTION_READ_TIME_OUT = 5000;
    public static final int DEFAULT_HTTP_CONNECTION_CONNECT_TIME_OUT = 5000;
    
    public static final String LOGSQ_SERVICE_NAME = "Search";
    /**
     * Held as a long although its value is the small number 3, so any comparison against it widens
     * an int operand to long.
     */
    public static final long CLIENTVERSION = 3;
	public static final String SEARCH="search";
	public static final String FILE_STORE_CONFIG_NAME = "sg_filestore";
	/**
	 * Built once, when this class is first initialised, by joining the result of
	 * ServerUtil.getServerHomeURL() with "/bulkchangedata/". Later changes to whatever that call
	 * reads are not reflected here. If the call returns null, string concatenation yields
	 * "null/bulkchangedata/". If it throws, initialisation of the whole class fails with
	 * ExceptionInInitializerError, and every constant here becomes unreachable for the life of the
	 * class loader.
	 */
	public static final String PARSED_FILE_DIR = ServerUtil.getServerHomeURL()+"/bulkchangedata/";
	public static final String CHANGECOUNT = "CHANGE_COUNT";
	/**
	 * Names for the main and the two secondary grids. MAIN_QUEUE_SERVER, DR_QUEUE_SERVER and
	 * DR2_QUEUE_SERVER further down give the same three an int form: 0, 1 and 2.
	 */
	public static final String MAIN = "main";
	public static final String DR = "dr";
	public static final String DR2 = "dr2";
	/**
	 * HTTP header names. HTTP treats header names as case-insensitive, but String.equals and
	 * HashMap lookups do not. Code that finds headers by these keys in its own maps must fold case
	 * itself wherever a header can arrive as, for example, "user-agent".
	 */
	public static final String REMOTE_USER_IP_ADDRESS = "REMOTE_USER_IP";
	public static final String SIGNED_REMOTE_USER_IP_ADDRESS = "Z-SIGNED_REMOTE_USER_IP";
	public static final String USER_AGENT = "User-Agent";
	public static final String GS_SUBTYPE="ZOS-SEARCH";
	public static final String GS_AUTOSUGG_SUBTYPE="ZOS-AUTOSUGG";
	public static final String ZOHO_SEARCH_SEARCHPOOL = "com.zoho.search.searchpool";
	public static final String CONNECTOR_ANALYTICS_POOL = "com.zoho.search.connectorAnalyticsPool";
	
	public static final String CHANGE_COLLECTOR_VERSION = "v1";
	public static final String CONTAINS_IMAGE = "CONTAINS_IMAGE";
	/**
	 * The suffix begins with an underscore and the prefix both begins and ends with one. If both
	 * are applied to a field such as tags, the result reads _zs_tags_objects. BASE64_DFS_BLOCK_ID
	 * and BASE64_CHANGE_FILE further down also start with _zs_.
	 */
	public static final String OBJECTS_SUFFIX_FIELDNAME = "_objects";
	public static final String OBJECTS_PREFIX_FIELDNAME = "_zs_";
	public static final String SGCONFVERSION = "sgConfVersion";
	/**
	 * Lock table names for the main and DR migration paths. The DR name is the main name with dr_
	 * in front, the same pattern the DR index-operation tables use further down.
	 */
	public static final String MIGRATIONOPERATION_LOCK_TABLE = "migrationoperation_lock_table";
	public static final String DRMIGRATIONOPERATION_LOCK_TABLE = "dr_migrationoperation_lock_table";

	
	/**
	 * The fields from here are non-final statics: defaults that any code may replace at run time.
	 * They are neither volatile nor guarded by a lock. A write from one thread is therefore
	 * guaranteed to be seen by another only if some other happens-before edge, such as a shared
	 * lock, orders the two.
	 */
	public static int crawlTime = 1000;
	public static int overLoadProcessTime = 5000;
	public static int maxEntriesInIndexHashtable = 1000;
	/**
	 * Computed in int arithmetic: 14*24*60*60*1000 = 1,209,600,000 milliseconds, or 14 days. This
	 * stays below Integer.MAX_VALUE of 2,147,483,647, but 25 days would give 2,160,000,000, which
	 * wraps to -2,134,967,296. A longer retention needs a long field and an L suffix on one
	 * factor.
	 */
	public static int maxTimeChangesKeptinOptimizeTable = 14*24*60*60*1000; 
	public static int minChangesinIndexforOptimize = 10;
	public static int maxStoresRetrievedforIndexing = 100;
	public static int daysDataRetainedinHourlyTable = 2;
	public static int delayBtwnOptimizations = 5000;
	/**
	 * These cache lifetimes count seconds, not milliseconds. Examples are 3*60 = 180 for three
	 * minutes, 10*60 = 600, and 45*24*60*60 = 3,888,000 for 45 days. Converting the 45-day value
	 * to milliseconds gives 3,888,000,000, which exceeds int range, so that multiplication must be
	 * done in long.
	 */
	public static int cacheValidityTime_3Min = 3*60;
	public static int cacheValidityTime = 10*60;
	public static int workgraphCacheValidityTime = 15*60;
	public static int cacheValidityTime_30Min = 30*60;
	public static int cacheValidityTime_6Hrs = 6*60*60;
	public static int cacheValidityTime_1Day = 24*60*60;
	public static int cacheValidityTime_7Days = 7*24*60*60;
	public static int cacheValidityTime_45Days = 45*24*60*60;
	public static int cacheValidityTime_12Hrs = 12*60*60;
	
	public static int maxValsinSearchBuffer = 1000;
	
	/**
	 * Retention counts in days: two days of daily index and search data, and thirty days of each
	 * in reports. Tab characters separate the type from the names; they have no effect on the
	 * values.
	 */
	public static int	daysIndexDailyDataRetained = 2;
	public static int	daysSearchDailyDataRetained = 7;
	public static int	daysIndexDataKeptinReports = 30;
	public static int	daysSearchDataKeptinReports = 30;
	
	/**
	 * Report retention in days, 30 for slow queries and 180 for file-store counts.
	 * slowQuerySearchTime is 500 on the same scale as the search timeouts below.
	 */
	public static int daysSlowQueryDataKeptinReports = 30;
	public static int daysFileStoreCountDataKeptinReports = 180;
	public static int dataCollectionLimitForSlowQuery = 1000; 
	public static int slowQuerySearchTime = 500;
	public static int commonCrawlTimeCheck = -12345; 
	public static int commonIndexTimeCheck = -12345; 
	public static int commonRowsFetchCheck = -12345; 
	
	public static int drIndexChangesOlderThanTime = 5*60*1000; //5 min
	
	public static int batchDelay = 60000;        // 60 seconds delay
	public static int drBatchDelay = 300000;        // 5 mins delay
	
	/**
	 * Lock ages in milliseconds, on the scale that the 5 min note above uses. For example,
	 * 30*60*1000 = 1,800,000 for index locks, 300,000 for migration and crawl locks, and 120,000
	 * for service locks.
	 */
	public static int indexLockListOlderThanTime = 30*60*1000;
	public static int migrationLockListOlderThanTime = 5*60*1000;
	public static int crawlLockOlderThanTime = 5*60*1000;
	public static int serviceLockOlderThanTime = 2*60*1000;
	public static int tempDisruptionLockOlderThanTime = 2*60*1000; //2 mins 
	public static int numberOfRetriesBeforeLock = 5;
	public static int numberOfRowsToCrawl = 50;
	
	/**
	 * Paired with serviceLockRetryCounter below. A caller that sleeps 100 after each of 10 failed
	 * attempts waits about 1,000 in all before giving up.
	 */
	public static int serviceLockSleepTime = 100;
	
	/**
	 * Overload limits, with the accounts limit and the changes limit at 10 and 10,000 for both
	 * indexing and crawling. The crawl changes limit is written as 10*1000, which the compiler
	 * folds to the same 10,000.
	 */
	public static int indexOverloadAccountsLimit = 10;
	public static int indexOverloadChangesLimit = 10000;//10k
	
	public static int crawlOverloadAccountsLimit = 10;   //10 account
	public static int crawlOverloadChangesLimit = 10*1000; //10k
	
	public static int serviceLockRetryCounter = 10;
	/**
	 * Search timeouts rise in three steps: 5000 for the first search, 10000 for a search and 15000
	 * overall. servicesConnTimeOut matches the overall value.
	 */
	public static int firstSearchTimeOutValue = 5000;
	public static int overallSearchTimeOutValue = 15000;
	public static int searchTimeOutValue = 10000;
	public static int servicesConnTimeOut = 15000;
	public static int fieldSyncTimeOut = 10000;
	public static int dfsNodeConnTimeOut = 3000;
	/**
	 * These two are 5, three orders of magnitude below the neighbouring values. They are not on
	 * the same unit scale as the timeouts above, so check the unit where they are used before
	 * changing either.
	 */
	public static int validateTimeOutValue = 5;
	public static int summaryTimeOutValue = 5;
	
	/**
	 * 2*60*60 = 7,200, or two hours on the same seconds scale the 30 min note below uses for
	 * 30*60. It is the largest of the four transaction timeouts.
	 */
	public static int dbTransactionTimeoutValueForOfflineIndex=2 * 60 * 60;
	
	public static int dbTransactionTimeoutValue = 30 * 60;//30 min
	
	public static int dbTranscationTimeoutValueForOffloadIndex = 60 * 60;//1 hour
	
	/**
	 * 5*60 = 300, or five minutes on the same seconds scale. It is the smallest of the four
	 * transaction timeouts.
	 */
	public static int dbDefaultTransactionTimeoutValue = 5*60;

	public static int noOfResultsOnDeleteCriteriaPerSearchCall = 50000;
	
	/**
	 * A pool size of 1 with a queue size of 5. If these feed a ThreadPoolExecutor with a bounded
	 * queue, a sixth waiting task that arrives while the single worker is busy goes to the
	 * rejection handler.
	 */
	public static int inMemoryTaskThreadPoolSize =1;
	public static int inMemoryTaskQueueSize = 5;
	
	/**
	 * A long, unlike the int timeouts above, so it can be passed straight to APIs such as
	 * Future.get(long, TimeUnit) without widening.
	 */
	public static long allSearchRequestHandlerTimeoutValue = 10000;
	
	public static int limitCountForDocsToBeProcessedMonitor = 100;
	
	public static int batchDFSBlockIDStoreDBCount=250;
	
	public static int offloadNotifyEndChangeBatchCount=50;

	
	// cron time
	public static long facetMigratedAccountTimerPeriod = 60*1000L;
	/**
	 * 60*1000L, the same 60,000 as the timer period above. The L suffix makes the whole product
	 * long.
	 */
	public static long facetMigratedAccountTimerDelay  = 60*1000L;
	// alive time 
	public static long searcherAliveTime = 120*1000L;	
	// storeName modification time 
	public static long storeNameModifiedTimeTolerance = 60*60*1000L;
	
	/**
	 * Deleting 1,000,000 old rows at 10,000 per batch takes 100 batches. If the 100 sleep follows
	 * each batch, that adds 100 x 100 = 10,000 of pauses.
	 */
	public static int oldDataValidityInMonths = 6;
	public static int oldDataDeleteBatchSize = 10000;
	public static int oldDataDeleteBatchSleepTime = 100;
	
	/**
	 * With 100 rows per batch and 50 per row, a full batch adds 100 x 50 = 5,000 of sleep.
	 */
	public static int inconsistentBlocksReadBatchSize = 100;
	public static int inconsistentSleepPerRow = 50;
	
	public static int sendMailForShardedAccountsLimit = 500;
	
	/**
	 * Inactive accounts are those older than 24 months. Reads fetch 1,000 rows while deletes take
	 * 500, so one read batch feeds two delete batches.
	 */
	public static int inactiveAccountsValidityInMonths = 24;
	public static int noOfInactiveRowsToRead = 1000;
	public static int noOfInactiveRowsToDelete = 500;
	public static int noOfToBeReindexRowsToRead = 500;
	
	/**
	 * 100*1024*1024L = 104,857,600, computed in long because of the L suffix.
	 */
	public static long inactiveAccountMaxSizeToDelete = 100*1024*1024L;
	public static int inactiveDeleteMaxRetry = 3;
	public static int inactiveReindexMaxRetry = 3;
	
	/**
	 * Sleeps of 1,000 between batches, parallel deletes and reindex callbacks. With the iteration
	 * caps of 1 below, each scheduler makes a single pass per run.
	 */
	public static int perBatchLoadSleep		= 1000;
	public static int inactivePerParallelDeleteSleep = 1000; 
	public static int perAccountReindexCallbackSleep = 1000;
	
	public static int inactiveLoadSchedulerMaxIteration = 1;
	public static int inactiveDeleteSchedulerMaxIteration = 1;
	public static int inactiveReindexSchedulerMaxIteration = 1;
	
	/**
	 * These hold key names, not times. They are non-final, so reassigning one changes the key that
	 * every later reader uses.
	 */
	public static String lastInactiveStatsMailSentTime = "last-inactive-stats-mail-sent-time";
	public static String lastInactiveReindexStatsMailSentTime = "last-inactive-reindex-stats-mail-sent-time";
	
	public static int processTwoLatestChunks = 2;
	public static int processOneLatestChunk = 1;
	/**
	 * The L suffix is required: 7,776,000,000 exceeds Integer.MAX_VALUE, so without it the literal
	 * would not compile.
	 */
	public static long latestChunkPeriod = 7776000000L;

	/**
	 * Stage markers stored as bytes 1 to 7. A byte holds -128 to 127, and the literals fit without
	 * a cast; a value over 127 would need an explicit cast and would wrap.
	 */
	public static final byte CRAWLSTATE = 1;
	public static final byte PROCESSSTATE = 2;
	public static final byte DRSTATE = 3;
	public static final byte FRUNPROCESSED = 4;
	public static final byte FRPROCESSED = 5;
	public static final byte OFFLINE = 6;
	public static final byte TEMP_DISRUPTION = 7;

	/**
	 * Crawl and Process are capitalised, but streams is lower case. Comparisons with equals must
	 * keep that mix.
	 */
	public static final String CRAWL = "Crawl";
	public static final String PROCESS = "Process";
	public static final String STREAMS = "streams";
	
	
	/**
	 * Feature-switch key names. The values mix hyphenated forms such as feature-search and
	 * run-together forms such as nlpsearch, so each must be copied exactly rather than derived
	 * from its Java identifier.
	 */
	public static final String FINGERPRINT_CONFIG_KEY = "is-fingerprint-static-enabled";
	public static final String NLP_SEARCH_CONFIG_KEY = "nlpsearch";
    public static final String NLP_TRACER_CONFIG_KEY = "nlptracer";
	public static final String ASK_ZIA_TAB = "askziatab";
	public static final String ASK_ZIA_BOT_CONFIG_KEY = "askziabot";
	public static final String ASK_ZIA_MOBILE_BOT_CONFIG_KEY = "askziamobilebot";
	public static final String NLP_CLASSIFIER_CONFIG_KEY = "nlpclassifier";
	public static final String FEATURE_SEARCH_CONFIG_KEY = "feature-search";
	public static final String ASKZIA_CHATTRANSCRIPT_CONFIG_KEY = "askziachattranscript";
	public static final String ASKZIA_CHATTRANSCRIPT_ENABLEDAPPSERVERGRP_CONFIG_KEY = "askziachattranscript-allowed-appservergroup";
	public static final String ASKZIA_LLM_TITLE_GEN_CONFIG_KEY = "askzia-llm-thread-title-generation";
	public static final String ASKZIA_PROMPT_CONFIG = "askzia-prompt-managment";
	public static final String LOAD_TRIE_FROM_REDIS = "nlptrieredis";
	public static final String SAZ = "saz";
	public static final String RESOLVER_QUERY_EXPANSION = "resolverqryexpansion";
	public static final String ENABLED_VECTOR_HYBIRD_ZIASEARCH = "search-ui-vector-hybrid-feature";
	public static final String VECTOR_SEARCH_SUPPORTED_NLP_FLOW = "vector-search-supported-in-NLP";
	
    public static final String ZS_RESULT_TYPE = "zs_result_type";
    public static final String CHUNK_ID = "chunk_id";
    public static final String SCORE = "score";
    public static final String METADATA="searchMetaData";
	public static final String CASESUBJECT = "CASESUBJECT";
	public static final String SOLUTIONTITLE = "SOLUTIONTITLE";
    /**
     * Three-character bracketed tags, unlike the bare letters K and C carried by RESULT_TYPE
     * below. In a java.util.regex pattern the brackets form a character class, so "[V]" as a
     * pattern matches the single letter V. Matching the literal text needs Pattern.quote.
     */
    public static final String PREFIX_VECTOR="[V]";
    public static final String PREFIX_KEYWORD="[K]";
	public static final String MATCHED_CONTENT = "matchedContent";

	/**
	 * Call-kind labels. SAZAPI holds sazapicall, while SAZ above and SAZ_API_KIND below both hold
	 * plain saz.
	 */
	public static final String ZSCALL = "ziasearchcall";
	public static final String SAZAPI = "sazapicall";
	public static final String RESOLVER = "resolvercall";
	
	public static final String RETRYLOGIC_2 = "enableRetryLogic2"; 
	/**
	 * Service identifiers. Checked one by one through SPRINTS, ACCOUNTS and the three calendar
	 * names below, every value is letters only and at most 16 long, so all of them satisfy
	 * SERVICENAME_REGEX, which allows 1 to 32 ASCII letters. orgContacts and personalContacts are
	 * the only ones with upper-case letters.
	 */
	public static final String WORKDRIVE = "workdrive"; 
	public static final String ZDOCS = "zdocs"; 
	public static final String MAILS = "mails";                       
	public static final String ORGCONTACTS = "orgContacts";           
	public static final String PERSONALCONTACTS = "personalContacts"; 
	public static final String ALLRESULTS = "all"; 
	public static final String WEBSITE = "website";
	public static final String SITESEARCH = "sitesearch";
	public static final String CHAT = "chat";
	public static final String CLIQ = "cliq";
	public static final String CAMPAIGNS = "campaigns";
	public static final String CALENDAR = "calendar";
	public static final String PROJECTS = "projects";
	public static final String SDPOD = "sdpod";
	public static final String PLATFORMAI = "platformai";
	public static final String MAIL_CALENDAR = "mailcalendar";
	public static final String CONTACTS = "contacts";                 
	public static final String DISCUSSIONS = "discussions";            
	public static final String EXPLORER = "explorer";                  
	public static final String LIVESUPPORT = "livesupport";
	public static final String RECRUIT = "recruit";                  
	public static final String REPORTS = "reports";
	public static final String BOOKS="books";                          
	public static final String INVOICE="invoice";
	public static final String INVENTORY="inventory";
	public static final String NOTEBOOK="notebook";
	public static final String CREATOR="creator";
	public static final String SHEET="sheet";
	public static final String SHOW="show";
	public static final String SUPPORT="support";
	public static final String SOCIAL="social";
	public static final String ZSTART="zstart";
	public static final String LEARN="learn";
	public static final String ZOHOWIKI="zohowiki";
	public static final String PULSE = "pulse";
	public static final String CONNECT="connect";                       
	public static final String WIKI="wiki";                            
	public static final String WORKSPACE="workspace";                  
	public static final String WRITER = "writer";
	public static final String PEOPLE = "people";                        
	public static final String ZPEOPLE = "zpeople";                        
	public static final String PDFVIEWER = "pdfviewer";                
	public static final String CRM = "crm";
	public static final String ZCRM = "zcrm";
	public static final String BIGIN = "bigin";
	public static final String SALESIQ = "salesiq";                    
	public static final String SPRINTS = "sprints"; 
	public static final String PROJECTS_VECTOR = "projectsvector";
	public static final String ACCOUNTS = "accounts";               
	
	public static final String SUPPORT_CALENDAR = "supportcalendar";
	public static final String CRM_CALENDAR = "crmcalendar";
	public static final String BIGIN_CALENDAR = "bigincalendar";
	
	/**
	 * Each list is an unmodifiable view over Arrays.asList, so add, remove and set throw
	 * UnsupportedOperationException. The lists hold the same string objects as SUPPORT, CONNECT,
	 * LEARN and PROJECTS, so a new value for one of those constants reaches the lists too.
	 */
	public static final List<String> DIRECT_INDEX_SERVICE_LIST = Collections.unmodifiableList(Arrays.asList(SUPPORT));
	public static final List<String> API_SERVICE_LIST = Collections.unmodifiableList(Arrays.asList(CONNECT, LEARN, PROJECTS));
	
	/**
	 * Values that stand for a whole category, such as all CRM modules or all databases. They are
	 * plain strings and are not related to ALLRESULTS, which holds "all".
	 */
	public static final String CRM_ALL_MODULES = "all_crm_mod";
	public static final String WEBSITE_ALL_SERVICES = "all_applications";
	public static final String WEBSITE_REGION = "global";
	public static final String WEBSITE_SITENAME = "zoho";
	public static final String WEBSITE_PAGE_TYPES = "all_page_types";
	public static final String REPORTS_ALL_DATABASES = "all_dbs";
	
	public static final String GLOBALSEARCH_SERVICE = "globalsearch";  

	public static final String SEARCH_API_MODULE = "searchapi";
	public static final String GS_API_MODULE = "gssearchapi";  
	public static final String SLACK_INTEG_API = "slackintegapi";  
 	public static final String DEFAULT_TIME_FIELD = "time";
 	public static final String DOCS = "docs";
 	public static final String WSDOCS = "wsdocs";
	public static final String GLOBAL_SEARCH = "gs";
	public static final String CONNECTOR_SEARCH = "connector";

	public static final String ZINTRANET_HYBRID_SEARCH = "zintranet-hybrid-search";
	public static final String WEB_SEARCH = "web";
	public static final String API_SEARCH = "api";
	/**
	 * Holds the same text as SAZ at the feature-key block above, so comparing a value against
	 * either gives the same result.
	 */
	public static final String SAZ_API_KIND = "saz";
	
	/**
	 * Authorization check names, all in lower snake case. IS_PUBLIC_AUTHORIZED holds is_public,
	 * and IS_PUBLIC further down holds the upper-case IS_PUBLIC, so the two differ under equals.
	 */
	public static final String AUTHORIZE_USER = "authorize_user";
	public static final String EDISCOVERY_AUTHORIZE_ADMIN = "ediscovery_authorize_admin";
	public static final String IS_PUBLIC_AUTHORIZED = "is_public";
	public static final String IS_VALID_STORENAME_FOR_SERVICE = "is_valid_store_name_for_service";
	public static final String AUTHORIZE_USER_TO_TRASH_INDEX = "authorize_user_to_trash_index";
	
	/**
	 * The declaration order gives ordinal() values 0, 1 and 2. Reordering the constants changes
	 * ordinal() and compareTo results, and renaming one changes name() and what valueOf accepts,
	 * which matters wherever these enums are stored or sent as text.
	 */
	public enum QUEUETYPE {
		CRAWLINGQUEUE,
		MAIN_INDEXING_QUEUE,
		DR_INDEXING_QUEUE;
	}

	/**
	 * Four event kinds: a plain and a shard index, each with an offload variant. The same ordinal
	 * and name caveats as QUEUETYPE apply.
	 */
	public enum INDEXEVENTTYPE {
		NORMAL_INDEX,
		SHARD_INDEX, 
		INDEX_OFFLOAD,
		SHARD_INDEX_OFFLOAD;
	}
	
	/**
	 * A single constant whose int is 1. The int is fixed in the constructor call, so it does not
	 * shift when constants are reordered, unlike ordinal().
	 */
	public enum OAUTH_TYPE {
		STRATUS(1);
		
		private final int typeInt;
		
		private OAUTH_TYPE(final int type) {
			typeInt = type;
		}
		
		public int getTypeInt() {
			return typeInt;
		}
	}
	
	/**
	 * Three modes with ints 1 to 3. getFileParsingMode below turns a stored int back into a
	 * constant.
	 */
	public enum FILE_PARSING_MODE {
		DEFAULT(1),
		SERVICE_TEAM_SIDE_FILE_PARING(2),
		HYBRID(3);
		private final int mode ;
		 FILE_PARSING_MODE(final int mode) {
        this.mode = mode ;
		 }
		 
		 /**
		  * Scans values() in declaration order and returns the first constant whose mode equals
		  * the argument. For 2, DEFAULT with mode 1 is skipped and SERVICE_TEAM_SIDE_FILE_PARING
		  * is returned. For 0 or 4 no constant matches, the loop ends and null comes back, so
		  * callers must handle null before calling getMode().
		  */
		 public static FILE_PARSING_MODE getFileParsingMode(int mode){
			 for(FILE_PARSING_MODE fileParsingMode: FILE_PARSING_MODE.values()) {
				  if(fileParsingMode.mode == mode) {
					  return fileParsingMode;
				  }
			 }
			 return null;
		 }

		 
		 public int getMode() {
	        return mode;
	    }
	 }
	
	/**
	 * KEYWORD carries "K" and CHUNK carries "C". getType returns that letter, which stays fixed
	 * even if the constants are renamed or reordered.
	 */
	public enum RESULT_TYPE {
		KEYWORD("K"),
		CHUNK("C");

		private final String type;

		private RESULT_TYPE(final String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
	/**
	 * Starts with a slash and has none at the end. Appending it to a base without a trailing slash
	 * gives base/index, while a base that already ends in a slash gives a double slash.
	 */
	public static final String INDEXDIR="/index";

	/**
	 * Upper-case keys for document and change records. DOCUMENTID and DOCUMENT_ID further down
	 * both hold "DOCUMENT_ID", so either identifier produces the same key.
	 */
	public static final String SHARED_TO_ZUID="SHARED_TO_ZUID";
	public static final String SHARED_TO_GROUP_ZUID="SHARED_TO_GROUP_ZUID";
	public static final String WORKSPACES_ASSOCIATE_TO_DOC="WORKSPACES_ASSOCIATE_TO_DOC";
	public static final String DFS_BLOCK_ID="DFS_BLOCK_ID";
	public static final String DFS_BLOCK_ID_FOR_READ="DFS_BLOCK_ID_FOR_READ";
	public static final String IS_ENCRYPTED="IS_ENCRYPTED";
	public static final String IS_BLOCK_ENCRYPTED="IS_BLOCK_ENCRYPTED";
	public static final String CHANGE_ID="CHANGE_ID";
	public static final String OFFLINE_ID="OFFLINE_ID";
	/**
	 * Upper-case HTTP method names. HttpURLConnection.setRequestMethod accepts GET, POST, PUT and
	 * DELETE but throws ProtocolException for PATCH, so PATCH_METHOD needs a client that supports
	 * that method.
	 */
	public static final String PUTMETHOD="PUT";
	public static final String POSTMETHOD="POST";
	public static final String DELETEMETHOD="DELETE";
	public static final String GETMETHOD="GET";
	public static final String PATCH_METHOD="PATCH";
	/**
	 * Includes the leading dot, so it is appended directly to a base name: report plus this gives
	 * report.csv.
	 */
	public static final String CSVFILEEXTN  = ".csv";
	public static final String COUNT = "count";
	public static final String XMLFORMAT="xml";
	public static final String JSONFORMAT="json";
	/**
	 * Names of pools, lock tables and shared sets. Most values follow lower snake case.
	 * DN_WRITE_THROTTLE_LOCK holds parallel_write_lock, which differs from its identifier, so
	 * search for the value when tracing it.
	 */
	public static final String POOLNAME = "widgets_pool";
	public static final String OVERLOAD_MIGRATE_LOCK_TABLE = "overload_migrate_lock_table";
	public static final String SERVICE_LOCK_TABLE = "service_lock_table";
	public static final String PARSERSERVICE_LOCK_TABLE = "parserservice_lock_table";
	public static final String OFFLINE_OPERATION_LOCK_TABLE = "offline_operation_lock_table";
	public static final String OFFLINE_LOCK_TABLE = "offline_lock_table";
	public static final String PARSEROPERATION_LOCK_TABLE = "parseroperation_lock_table";
	public static final String PARSEROPERATION_THREAD_COUNT_TABLE="parser_thread_count_table";
	public static final String PARSEROPERATION_THREAD_LOCK_TABLE="parseroperation_thread_lock_table";
	public static final String PARSEROPERATION_THREAD_ALLOCATION_TABLE="parseroperation_thread_allocation_table";
	public static final String NORMAL ="normal";
	public static final String DELTA ="delta";
	public static final String CURRENTQUEUE ="currentQueue";
	public static final String DELTA_INDEX_LOCK_TABLE = "delta_index_lock_table";
	public static final String INDEX_LOCK_TABLE = "index_lock_table";
	public static final String WORKGRAPH_INDEX_LOCK_TABLE = "workgraph_index_lock_table";
	public static final String CONTACTS_POOL = "contacts_pool";
	public static final String FILEID_LOCK_TABLE = "fileid_lock_table";
	public static final String COMMON_SYNC_LOCKS = "common_sync_lock_table";
	public static final String DN_WRITE_THROTTLE_LOCK= "parallel_write_lock";
	public static final String DATANODE_PROBLEMATIC_CALLS_COUNT= "datanode_problematic_calls_count";
	public static final String FAILED_DATANODES= "failed_datanodes";
	public static final String SLOW_DATANODES= "slow_datanodes";
	public static final String FILEID_SKIPLIST = "file_skip_list";

	public static final String OCR_LOCK_TABLE = "ocr_lock_table";

	public static final String INVERSE_INDEX_MIGRATE_LOCK_TABLE = "inverse_index_migrate_lock_table";
	
	/**
	 * Index-operation lock table names, one each for main, delta, DR, DR delta and DR2. Each
	 * secondary name is the main name with dr_ or dr2_ in front.
	 */
	public static final String DELTA_INDEXOPERATION_LOCK_TABLE = "delta_indexoperation_lock_table";
	public static final String INDEXOPERATION_LOCK_TABLE = "indexoperation_lock_table";
	public static final String DRINDEXOPERATION_LOCK_TABLE = "dr_indexoperation_lock_table";
	public static final String DRDELTAINDEXOPERATION_LOCK_TABLE = "dr_delta_indexoperation_lock_table";
	public static final String DR2INDEXOPERATION_LOCK_TABLE = "dr2_indexoperation_lock_table";
	public static final String DOCVALUE_REFRESHED_ACCOUNTS = "docvalue_refreshed_accounts";
	public static final String ANALYTICS_KEY_VALUE_COUNTER = "analytics_counter_pool";
	public static final String DFS_CACHEDFILE_BLOCKID_STORE_TABLE = "DFSCachedFileBlockIDStore";
	public static final String DFS_BLOCKID_STORE_TABLE = "DFSBlockIDStore";
	public static final String IP_LOCATION_COUNTRY = "ip_location_country_pool";
	public static final String CLOUD_CONNECTOR_REDIS_KEY = "cloud_connector_pool";
	public static final String CONNECTOR_REDIS_KEY = "connector_pool";
	public static final String SITE_SEARCH_REDIS_KEY = "site_search_pool";
	public static final String FRAMEWORK_POOLNAME = "framework_pool";
	public static final String STORENAME_POOL = "storename_pool";
	public static final String LUCENE_VERSION_POOL = "lucene_version_pool";
	
	public static final String SYNONYM_REDIS_POOL = "synonym_pool";
	
	public static final String ASKZIA_FRAMEWORK_POOL = "askzia_framework_pool";
	/**
	 * kv_ and version_ end with an underscore. DATA_SPACE_PREFIX_KEY instead starts with one, and
	 * DATA_SPACE_REDIS_KEY further down holds the same text without that leading underscore.
	 */
	public static final String SYNONYM_KEY_VALUE_DATA_PREFIX_KEY = "kv_";
	public static final String SYNONYM_ACCOUNT_VERSION_KEY = "version_";
	public static final String DATA_SPACE_PREFIX_KEY = "_user_data_space";
	
	public static final String FIELD_CONFIG_KEY = "field_config_cache";
	public static final String FIELD_CONFIG_VERSION = "field_config_version";
	
	/**
	 * Change-type tags in upper snake case, each ending in _CHANGE. They are separate from the
	 * lower-case field names in the block below.
	 */
	public static final String DOCUMENT_CHANGE = "DOC_CHANGE";
	public static final String TAG_CHANGE = "TAG_CHANGE";
	public static final String SHARED_CHANGE = "SHARED_CHANGE";
	public static final String PUBLIC_CHANGE = "PUBLIC_CHANGE"; 
	public static final String GROUP_CHANGE = "GROUP_CHANGE"; 
	public static final String ORG_CHANGE = "ORG_CHANGE";
	public static final String WORKSPACE_CHANGE = "WORKSPACE_CHANGE";
	public static final String FOLDER_SHARE_CHANGE="FOLDER_SHARE_CHANGE";
	public static final String SHARED_TO = "SHARED_TO";
	public static final String SHARED_TO_GROUP ="SHARED_TO_GROUP";
	public static final String SHARED_TO_ORG = "SHARED_TO_ORG";
	public static final String WORKSPACE_ID = "WORKSPACE_ID";
	public static final String IS_FOLDER_SHARED ="IS_FOLDER_SHARED";
	public static final String BASE_FOLDER_ID ="BASE_FOLDER_ID";
	public static final String SHARED_BASE_FOLDER_ID ="SHARED_BASE_FOLDER_ID";
	public static final String PARENT_FOLDER_IDS = "PARENT_FOLDER_IDS";
	public static final String SHARED_BY="SHARED_BY";
	public static final String TAGS="TAGS";
	public static final String IS_PUBLIC="IS_PUBLIC";
	public static final String IS_TRASH="IS_TRASH";
	
	/**
	 * Lower-case field names, as opposed to the upper-case record keys above. For example,
	 * SHARED_BY holds "SHARED_BY" and SHARED_BY_FIELD holds "shared_by", so the two never match
	 * under equals.
	 */
	public static final String DEFAULT_META="default_meta";
	public static final String FIELDS = "fields";
	public static final String SHARED_BY_FIELD="shared_by";
	public static final String SHARED_TO_FIELD ="shared_to";
	public static final String SERVICE_FIELD ="service";
	public static final String GROUP_ID_FIELD ="group_id";
	public static final String WORKSPACE_ID_FIELD ="workspace_id";
	public static final String FOLDER_ID_FIELD ="parent_folder_ids";
	public static final String TRUE_PUBLIC_FIELD ="is_true_public";
	
	public static final String MODULE_ID = "MODULE_ID";
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final String FIELD_NAME = "FIELD_NAME";
	public static final String FIELD_VALUE = "FIELD_VALUE";
	public static final String ENTITY_ID = "ENTITY_ID";
	public static final String ZSOID = "ZSOID";
	public static final String PKID = "PKID";
	public static final String ZUID = "ZUID";
	public static final String RESOURCEID = "RESOURCE_ID" ;
	public static final String DOCUMENTID = "DOCUMENT_ID" ;
	
	/**
	 * A fixed prefix string ending in an underscore. Any class built from it reads as the prefix
	 * followed directly by the rest, with no separator added.
	 */
	public static final String CSSPREFIX = "zgs18_";
	public static final String NODATAAVAILABLE = "no data available";
	public static final String API_CALL_EXCEPTION = "api_exception";
	public static final String CACHED_FILE_FIELD_EXTN_MAP = "CACHED_FILE_EXTN_MAP";
	public static final String FILE_ID = "FILE_ID";
	public static final String SHARD_NAME = "SHARD_NAME";
	public static final String STORE_NAME = "STORE_NAME";
	public static final String ID="ID";
	public static final String SCOPE_NAME = "SCOPE_NAME";
	public static final String LOCK_TIME = "LOCK_TIME";
	public static final String CHANGE_TIME="CHANGE_TIME";
	public static final String RECEIVED_TIME="RECEIVED_TIME";
	public static final String CHANGE_DATA_BLOB="CHANGE_DATA_BLOB";
	public static final String CHUNK_OP_TYPE="CHUNK_OP_TYPE";
	public static final String DOCUMENT_ID="DOCUMENT_ID";
	public static final String IS_PROCESSED_IN_MAIN="IS_PROCESSED_IN_MAIN";
	public static final String IS_PROCESSED_IN_DELTA="IS_PROCESSED_IN_DELTA";
	public static final String DR2_STATE="DR2_STATE";
	public static final String ZS_NOTIFY_ID="NOTIFY_ID";
	public static final String BASE_SERVICE_NAME="BASE_SERVICE_NAME";

	/**
	 * Filter pattern names. The ext variant is the antisamyfilter name with _ext appended.
	 */
	public static final String XSS_HTMLFILTER_PATTERN = "htmlfilter";
	public static final String XSS_ANTISAMYLFILTER_PATTERN = "antisamyfilter";
	public static final String XSS_ANTISAMYLFILTER_EXT_PATTERN = "antisamyfilter_ext";

	public static final String STATUS_FIELD ="status";
	public static final String SUCCESS_FIELD ="success";
	
	/**
	 * Database names. SEARCHDB2 is the SEARCHDB name with a 2 appended.
	 */
	public static final String REFERENCEDB = "reference";
	public static final String SEARCHDB = "searchdb";
	public static final String SEARCHDB2 = "searchdb2";
	
	public static final String RESULT = "result";
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	public static final String SUCCESS_LIST = "success_list";
	public static final String FAILED_LIST = "failed_list";
	public static final String MESSAGE = "message";
	public static final String CONF = "conf";
	public static final String STATUS = "status";
	public static final String MIGRATED_DATA = "MIGRATED_DATA";
	
	public static final String EAR_MIGRATION_ID = "PII";

	public static final String FILE_EXTN = "FILE_EXTN";
	public static final String DOCS_CHANGE_TYPE = "DOCS_CHANGE_TYPE";
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final String LAST_MODIFIED_TIME ="LAST_MODIFIED_TIME";
	public static final String CHANGE_DATA_STR="CHANGE_DATA";
	public static final String FAIL_PROCESSED="FAIL_PROCESSED";
	public static final String FAILED_STAGE="FAILED_STAGE";
	
	/**
	 * Failure stages numbered 1 to 7 in pipeline order, from crawling through parsing, main and
	 * secondary indexing, OCR parsing and vectorization. A new stage needs an unused number.
	 */
	public static final int CRAWLING_STAGE=1;
	public static final int OFFLINE_PARSING_STAGE=2;
	public static final int MAIN_INDEXING_STAGE=3;
	public static final int DR_INDEXING_STAGE=4;
	public static final int DR2_INDEXING_STAGE=5;
	public static final int OCR_FILE_PARSING_STAGE=6;
	public static final int VECTORIZATION_STAGE=7;

	/**
	 * Per-service setting key names held as non-final Strings. The Java identifier is camel case
	 * while the key is hyphenated, for example isSubDirEnabled holds is-sub-dir-enabled. Search
	 * for the value, not the identifier, when tracing a setting through configuration.
	 */
	public static String isSplitDirDocStorage= "is-split-dir-doc-storage";
	public static String isSingleindexService= "is-single-index-service";
	public static String isShrdDataInZUIDFormat = "is-shrd-data-in-zuid-format";
	public static String isIndexingProceedWithoutStoreName = "is-indexing-proceed-without-store-name";
	public static String isNewChangeCollectionFormat = "is-new-change-collection-format";
    public static String commonIndexDetails = "common-index-details";
    public static String isNewSummaryJarUpdated = "is-new-summary-jar-updated";
    public static String isZuidNeededToReIndex = "is-zuid-needed-to-reindex";
    public static String isFileInvolvedServiceModule = "is-file-involved-service-module";
    public static String includeServicNameInAgentParams = "include-servicename-in-agent-params";
    public static String includeServiceNameInContentCall = "include-servicename-in-content-call";
    public static String isCachedFileField = "is-cached-file-field";
    public static String isSubDirEnabled = "is-sub-dir-enabled";
    public static String servicesConfCgCacheEnabled = "services-conf-cgcache-enabled";
    public static String isChangeNotificationEnabled = "change-notification-enabled";
    public static String subDirFields = "sub-dir-fields";
    public static String isBlockDirDelete = "is-block-dir-delete";
    public static String includeCustomHeadersInCallback = "include-custom-headers-in-callback";
    public static String isFileEncryptionEnabled = "is-file-encryption-enabled";
    public static String storeNameKey = "store-name-key";
    public static String storeNameKeyForIndex="store-name-key-for-index";
    public static String uniqueLuceneId = "unique-lucene-id";
    public static String oldUniqueLuceneId = "old-unique-lucene-id";
    public static String uniqueKeyInIndex = "unique-key-in-index";
    public static String fieldForSubDir = "field-for-subdir";
    public static String timeFieldName = "time-field-name";
    public static String summaryFileFormatforIndexing = "summary-file-format-for-indexing";
    public static String summaryFileFormatforSearching = "summary-file-format-for-searching";
    public static String fileExtension = "file-extension";
    public static String searchDFSDirectoryName = "search-dfs-directory-name";
    public static String newSearchDFSDirectoryName = "new-search-dfs-directory-name";
    public static String customHeadersInCallback = "custom-headers-in-callback";
    public static String summaryFileFormatCode = "summary-file-format-code";
    public static String searchSummaryType = "search-summary-type";
    
    public static String fieldsNeededForValidation = "fields-needed-for-validation";
    public static String fieldsNeededForRequestForFullChange = "fields-needed-for-request-for-full-change";
    public static String docDetailsToCrawl = "doc-details-to-crawl";
    public static String indexstatsGroupByWhiteListedFields = "indexstats-group-by-whitelisted-fields";
    public static String customConfigForValidation = "custom-config-for-validation";
    public static String fieldsRequiredForResultObject = "fields-required-for-result-object";
    public static String excludeColumnsForFailedRows = "exclude-columns-for-failed-rows";
    public static String removableFieldsFromFinalSearchResults = "removable-fields-from-final-search-results";
    
    public static String fieldsListForSearchAdminSearch = "fields-list-for-search-admin-search";
    public static String additionalParamToLog = "additional-param-to-log";
    
    public static String isConnector = "is-connector";
    public static String isVectorInvolved = "is-vector-involved";
    public static String isParentAsVectorService = "parent-as-vector-service";
    public static String isProcessFailedRows = "is-process-failed-rows";
    public static String isProcessFailedEventRows = "is-process-failed-event-rows";
    public static String isProcessFailedEntityEventRows = "is-process-failed-entity-event-rows";
    public static String isNewFieldModel = "is-new-field-flow";
    public static String synonymType = "synonym-type";
    public static String fileParsingMode = "file-parsing-mode";
    /**
     * The identifier reads as a getter, but the field only holds the key text,
     * get-block-from-dfsblockidstore-enabled-storename-list.
     */
    public static String getBlockIDFromDFSBlockIDStore = "get-block-from-dfsblockidstore-enabled-storename-list";
    public static String criteriaColumns = "criteria-columns";
    public static String pkColumns = "pk-columns";

    /**
     * Read 5000, wait 2000 and connect 2000. Read is the longest, and connect and wait are equal.
     */
    public static final int REDIS_READ_TIMEOUT = 5000;
    public static final int REDIS_WAIT_TIMEOUT = 2000;
    public static final int REDIS_CONNECT_TIMEOUT = 2000;
    
	/**
	 * Key names for a failure limit, a failure counter and a lock switch. REDIS_DEFAULT_CATEGORY
	 * holds the plain word default.
	 */
	public static final String REDIS_MAX_FAILURECOUNT = "redis-max-failure-count";
	public static final String REDISFAILURE_COUNT = "redis-failure-count";
	public static final String ENABLE_REDIS_LOCK = "enable-redis-lock";
	public static final String REDIS_DEFAULT_CATEGORY = "default";	
    
	/**
	 * Two copy-operation names in camel case, plus one hyphenated switch key that forces zip
	 * transfer.
	 */
	public static final String DO_ZIP_BLOCK_COPY = "doZipBlockCopy";
	public static final String DO_BLOCK_COPY = "doBlockCopy";
	public static final String ZIP_TRANSFER_FORCE_ENABLE="zip-transfer-force-enable";
	
	public static String htmlFormat = "html";
	
	/**
	 * parserType holds the key, and the four values below name parser kinds. deltaIndex holds
	 * delta, the same text as DELTA elsewhere in this class.
	 */
	public static String parserType="parser-type";  

	public static String zipParser = "zip-parser";
	public static String singleFileParser = "single-file-parser";
    public static String defaultParser = "default-parser";
    public static String base64Parser = "base64-parser";
    public static String vector = "vector";
    public static String deltaIndex = "delta";
    
    /**
     * Kept as a String, not a number, and it is non-final. Numeric use needs Integer.parseInt,
     * which throws NumberFormatException if the value is ever replaced with non-digit text.
     */
    public static String VECTOR_MAX_DIMENSION = "1024";    

	public static final String  SUPPORT_VECTOR  = "supportvector";

	/**
	 * Column-style keys for parser state rows. PARSER_STATE holds the short STATE, and
	 * FILE_FIELD_AND_EXTENSION_MAP holds FILE_FIELD_EXTN_MAP, so the identifiers are longer than
	 * their values.
	 */
	public static final String SERVICE_NAME = "SERVICE_NAME";
	public static final String ERROR_TIME = "ERROR_TIME";
	public static final String PARSER_STATE = "STATE";
	public static final String RETRY_COUNT = "RETRY_COUNT";
	public static final String PARSING_START_TIME = "PARSING_START_TIME";
	public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
	public static final String FILE_FIELD_AND_EXTENSION_MAP = "FILE_FIELD_EXTN_MAP";
  public static final String VECTOR_SOURCE_FIELD_MAP  = "VECTOR_SOURCE_FIELD_MAP";
    public static final String DELTA_SERVICE_NAME = "DELTA_SERVICE_NAME";
    public static final String IS_REINDEX_CHANGE = "IS_REINDEX_CHANGE";
  public static final String CALL_BACK_FIELD_MAP  = "CALL_BACK_FIELD_MAP";
  public static final String PK_MAP= "PK_MAP";

	
	/**
	 * Each int is read from the nested enum when this class initialises, for example
	 * OFFLINE_COMPLETED becomes OfflineProcessingStateEnum.OFFLINE_COMPLETED.getCode(), which is
	 * 8. The enum name must be written out, because the bare name here would refer to the field
	 * being declared and fail to compile. These are not compile-time constants, so they cannot
	 * serve as switch case labels.
	 */
	public static final int START_CHANGE_RECEIVED = OfflineProcessingStateEnum.START_CHANGE_RECEIVED.getCode();
	public static final int END_CHANGE_RECEIVED = OfflineProcessingStateEnum.END_CHANGE_RECEIVED.getCode();
	public static final int PARSING_STAGE_START = OfflineProcessingStateEnum.PARSING_STAGE_START.getCode();
	public static final int OFFLINE_INDEXING_STAGE = OfflineProcessingStateEnum.OFFLINE_INDEXING_STAGE.getCode();
	public static final int PARSING_NOT_INVOLVED = OfflineProcessingStateEnum.PARSING_NOT_INVOLVED.getCode();
	public static final int REFRESH_INDEX = OfflineProcessingStateEnum.REFRESH_INDEX.getCode();
	public static final int PARSING_BASE64_START = OfflineProcessingStateEnum.PARSING_BASE64_START.getCode();
	public static final int OFFLINE_INDEX_RENAME_STAGE = OfflineProcessingStateEnum.OFFLINE_INDEX_RENAME_STAGE.getCode();
	public static final int OFFLINE_COMPLETED = OfflineProcessingStateEnum.OFFLINE_COMPLETED.getCode();
	public static final int OFFLINE_INDEX_DR_STAGE = OfflineProcessingStateEnum.OFFLINE_INDEX_DR_STAGE.getCode();
	public static final int OFFLINE_INDEX_DR_RENAME_STAGE = OfflineProcessingStateEnum.OFFLINE_INDEX_DR_RENAME_STAGE.getCode();
	
	
	/**
	 * One numbering from 0 to 31 covering the offline reindex steps. It is separate from the
	 * OfflineProcessingStateEnum codes: 6 here is OFFLINE_PARSING_STAGE_STARTED, while code 6 in
	 * the enum is PARSING_BASE64_START.
	 */
	public static final int OFFLINE_REINDEX_START_CHANGE_RECEIVED = 0;
	public static final int OFFLINE_REINDEX_END_CHANGE_RECEIVED = 1;
	public static final int OFFLINE_REINDEX_END_CHANGE_RECEIVED_BEFORE_START_CHANGE = 2;
	public static final int OFFLINE_EMPTY_REINDEX_CHANGE_RECEIVED = 3;
	public static final int OFFLINE_LOADING_CHANGES_IN_DB_FOR_PARSING = 4;
	public static final int OFFLINE_LOAD_CHANGES_IN_DB_FOR_PARSING_FAILED = 5;
	public static final int OFFLINE_PARSING_STAGE_STARTED = 6;
	public static final int OFFLINE_PARSING_STAGE_COMPLETED = 7;

	/**
	 * From 8 on, the numbering continues with no gaps. From 16 on, the steps come in started and
	 * completed pairs on an even number and the next odd one, as in 16 and 17 or 30 and 31.
	 */
	public static final int REINDEX_INIT_TEMP_OFFLINE_PATHS_COMPLETED = 8;
    public static final int REINDEX_EXCEPTION_WHILE_INIT_TEMP_OFFLINE_PATHS = 9;
    public static final int REINDEX_CLEANUP_TEMP_OFFLINE_PATHS_COMPLETED = 10;
    public static final int REINDEX_EXCEPTION_WHILE_CLEANUP_TEMP_OFFLINE_PATHS = 11;
    public static final int REINDEX_PROP_FILE_WRITE_INPROGRESS = 12;
    public static final int REINDEX_PROP_FILE_WRITE_COMPLETED = 13;
    public static final int REINDEX_PROCESSING_COMPLETED = 14;
	
	public static final int REINDEX_FAILED_DUE_TO_TEMP_EXCEPTION = 15;

	public static final int REINDEX_PARALLEL_MERGE_STARTED = 16;
	public static final int REINDEX_PARALLEL_MERGE_COMPLETED = 17;
	
	public static final int REINDEX_PARALLEL_MERGED_BLOCK_REPLICATION_STARTED = 18;
	public static final int REINDEX_PARALLEL_MERGED_BLOCK_REPLICATION_COMPLETED = 19;
	
	public static final int REINDEX_RENAME_OFFLINE_BLOCKS_INITIATED = 20;
	public static final int REINDEX_RENAME_OFFLINE_BLOCKS_COMPLETED = 21;

	public static final int OFFLINE_PARALLEL_REINDEX_STARTED = 22;
	public static final int OFFLINE_PARALLEL_REINDEX_COMPLETED = 23;

	public static final int OFFLINE_SINGLE_BLOCK_REINDEX_STARTED = 24;
	public static final int OFFLINE_SINGLE_BLOCK_REINDEX_COMPLETED = 25;

	public static final int REINDEX_MERGE_LATEST_CHUNKS_INITIATED = 26;
	public static final int REINDEX_MERGE_LATEST_CHUNKS_COMPLETED = 27;

	public static final int REINDEX_MERGE_INDEX_OPERATION_STARTED =28;
	public static final int REINDEX_MERGE_INDEX_OPERATION_COMPLETED =29;


	public static final int REINDEX_CLEANUP_OLD_DFS_FILES_STARTED =30;
	public static final int REINDEX_CLEANUP_OLD_DFS_FILES_COMPLETED =31;	


	/**
	 * Two index modes: 1 indexes the changes only, and 2 also covers the block named in
	 * IDX_AND_DELETE_BLOCK.
	 */
	public static final int INDEX_CHANGES_ALONE = 1;
	public static final int IDX_AND_DELETE_BLOCK = 2;



	
/**
 * Field-list keys in lower snake case. The two base64 keys share the _zs_ prefix seen with
 * OBJECTS_PREFIX_FIELDNAME.
 */
public static final String FILE_FIELDS="file_fields";
public static final String CACHED_FILE_FIELDS="cached_file_fields";
public static final String BASE64_DFS_BLOCK_ID = "_zs_base64_block_id";
public static final String BASE64_CHANGE_FILE = "_zs_base64_file";

/**
 * Parser row states 0 to 2 and failure flags 0 and 1. NOT_FAILED here is an int that shares its
 * name with OfflineFailedStateEnum.NOT_FAILED; inside that enum the bare name means the enum
 * constant.
 */
public static final int READY_TO_PARSE=0;
public static final int PARSING=1;
public static final int RETRY=2;
public static final int NOT_FAILED=0;
public static final int FAILED=1;
public static final int OFFLOAD_CHECK=7;

/**
 * Filled from OfflineFailedStateEnum when this class initialises, in the same way as the offline
 * processing ints above. FAILED_DURING_LOAD_CHANGES_IN_DB becomes 1, and
 * START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME becomes 7.
 */
public static final int FAILED_DURING_LOAD_CHANGES_IN_DB=OfflineFailedStateEnum.FAILED_DURING_LOAD_CHANGES_IN_DB.getCode();
public static final int FAILED_DURING_HANDLE_PARSING_COMPLETED_ACCOUNTS=OfflineFailedStateEnum.FAILED_DURING_HANDLE_PARSING_COMPLETED_ACCOUNTS.getCode();
public static final int RECEIVED_END_CHANGE_BEFORE_START_CHANGE=OfflineFailedStateEnum.RECEIVED_END_CHANGE_BEFORE_START_CHANGE.getCode();
public static final int FAILED_DURING_PARSING_BASE64_FILES=OfflineFailedStateEnum.FAILED_DURING_PARSING_BASE64_FILES.getCode();
public static final int FAILED_DUE_TO_EMPTY_REINDEX = OfflineFailedStateEnum.FAILED_DUE_TO_EMPTY_REINDEX.getCode();
public static final int FAILED_DUE_TO_TEMPORARY_EXCEPTION = OfflineFailedStateEnum.FAILED_DUE_TO_TEMPORARY_EXCEPTION.getCode();
public static final int START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME = OfflineFailedStateEnum.START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME.getCode();
/**
 * Non-final tunables: parallel parsing starts switched on, lock retries sleep 100 and try 10
 * times, and at most 10 parse threads run per account. The same caveat as the other mutable
 * statics applies if one thread changes them while others read.
 */
public static boolean isParallelParsingEnable = true;
public static int parserServiceLockSleepTime = 100;
public static int parserServiceLockRetryCounter = 10;
public static int maxParseThreadPerAccount = 10;
public static String enableMainInconsistentBlockCollection = "enable-main-inconsistent-block-collection";
public static String enableDrInconsistentBlockCollection = "enable-dr-inconsistent-block-collection";
public static String isGetDfsBlockFromIndex = "get-dfs-block-from-index";
public static String tempDisruptionStateEnabledForMain = "is-main-temp-disruption-state-enabled";
public static String tempDisruptionStateEnabledForDr = "is-dr-temp-disruption-state-enabled";
public static String parserCollectorBatchCount = "parser-collector-batch-count";
public static String allowedParsingTime = "allowed-parsing-time";
public static String timeIntervalForHandleDeltaChanges = "time-interval-for-handle-delta-changes";
public static String timeIntervalForEndChangeReceive = "time-interval-for-end-change-receive";
public static String allowedParserServiceLockTime = "allowed-parser-service-lock-time";
public static String migrationLogsDeletionTimeLimitInDays = "migration-logs-deletion-time-limit-in-days";
public static String allowedIndexStageOffloadMigrateLock = "allowed-index-offload-lock-time";
public static String allowedOfflineLockTime = "allowed-offline-lock-time";
public static String dfsHeartbeatCheckEnabled = "dfs-heartbeat-check-enabled";
public static String dfsHeartbeatInterval = "dfs-heartbeat-interval";
public static String dfsHeartbeatMaxFailures = "dfs-heartbeat-max-failures";
public static String noOfParserThreads = "no-of-parser-threads";
public static String parserDelayTime = "parser-delay-time";
public static String noOfRowsToFetchForParsing = "rows-to-fetch-for-parsing";
public static String noOfRowsToFetchFromParserStateTbl = "rows-to-fetch-from-parser-state-table";
public static String noOfRowsToFetchForDeltaChanges = "rows-to-fetch-for-delta-changes";
public static String noOfRowsToFetchForHandleDuplicateInsert = "rows-to-fetch-for-handle-duplicate-insert";
public static String noOfRowsToFetchForLoadDataForParse = "rows-to-fetch-for-load-data-for-parse";
public static String parserCollectorRowsLimit = "parser_collector_row_limit";
public static String offlineLoaderTransactionTimeOut = "offline-loader-transaction-timeout";
/**
 * Starts with a hyphen, unlike the complete keys around it. parsingTimeAllowed and
 * maxNoOfCharactersInSummary also start with a hyphen, while noOfRowsToFetchForOffloadIndexing,
 * isIndexStageOffloadEnabled and the three is-...-for- keys end with one. Keep those hyphens when
 * editing.
 */
public static String batchCountForIndexMetaFiles = "-batch-count-for-index-meta-files";
public static String parserServiceLockSleepTimeParam = "parser-service-lock-sleep-time";
public static String retryCountWhileParsing = "retry-count-while-parse";
public static String rowsToFetchForRetryParsing = "rows-to-fetch-for-retry-parsing";
public static String noOfFailedOfflineIndexToSendMail ="no-of-failed-offline-index-to-send-mail";
public static String noOfOrphanedOfflineChangesToSendMail ="no-of-orphaned-offline-changes-to-send-mail";
public static String delayForDeleteChangesFromParserTable = "delay-for-delete-changes-from-parser-table";
public static String delayForDeleteChangesFromCommonDFSFileTable = "delay-for-delete-changes-from-commondfs-file-table";
public static String noOfRowsToDeleteFromCommonDFSFileTable = "no-of-rows-to-delete-from-commondfs-file-table";
public static String batchCountForBlockReadImpl = "batch-count-for-block-read-impl";
public static String batchFileSizeForBlockReadImplMB = "batch-file-size-for-block-read-impl-mb";
public static String noOfRowsToFetchForOffloadIndexing = "rows-to-fetch-for-offload-index-for-";
public static String isIndexStageOffloadEnabled = "is-index-stage-offload-enabled-for-";
public static String parsingTimeAllowed = "-parsing-time-allowed";
public static String parserDelayTimeForMigration = "parser-delay-time-for-migration";
public static String isMergeIndexEnabled = "is-merge-index-enabled-for-";
public static String isSingleIndexMigrationEnabled = "is-single-index-migration-enabled-for-";
public static String isSingleIndexMigrationcompleted = "is-single-index-migration-completed-for-";
public static String isDBFailureEnabled ="is-db-failed";
public static String maxNoOfCharactersInSummary = "-max-no-of-characters-in-summary";
public static String minNoOfCharactersExpectedInDescription = "min-no-of-characters-expected-in-description";

/**
 * Latency report keys; each threshold key name ends in in-mins.
 */
public static String rowsToFetchPerStageForLatency = "rows-to-fetch-for-latency-report-per-stage";
public static String crawlLatencyThresholdTime = "crawl-latency-threshold-time-in-mins";
public static String mainIndexLatencyThresholdTime = "index-latency-threshold-time-in-mins";
public static String drIndexLatencyThresholdTime = "dr-index-latency-threshold-time-in-mins";
public static String callMasterForLatencyEnabled = "is-enable-master-query-for-queue-latency-alerts";

public static final String UNIQUE_ACCOUNTS_THRESHOLD = "abnormality-view-unique-accounts-threshold";
public static final String TOTAL_CHANGES_THRESHOLD_FOR_CRAWLING = "abnormality-view-total-crawling-changes-threshold";
public static final String TOTAL_CHANGES_THRESHOLD_FOR_INDEXING = "abnormality-view-total-indexing-changes-threshold";
public static final String TOTAL_CHANGES_THRESHOLD_FOR_DR_INDEXING = "abnormality-view-total-indexing-changes-threshold";

/**
 * Key name for a priority-ordered list of data centres, in the same hyphenated style as the other
 * keys.
 */
public static final String DC_LIST_BASED_ON_PRIORITY = "dc-list-based-on-priority";

public static String defaultIndexLatencyThresholdTime = "default-index-latency-threshold-time-in-mins";
public static final String MAX_FILES_FOR_ATOMIC_TRANSFER = "max-files-for-atomic-transfer";
public static final String ENABLE_OFFLINE_ID_LOCK_REMOVAL = "enable-offline-id-lock-removal";


/**
 * Trash row status: 0 means the row is still waiting to be deleted, and 1 means deletion failed.
 */
public static final int TRASH_YET_TO_DELETE_STATUS = 0;
public static final int TRASH_DELETE_FAILED_STATUS = 1;

/**
 * Trash scopes: -1 for the handler, 0 for all index data, and 1 to 4 for the common, main, remote
 * and database parts.
 */
public static final int TRASH_HANDLER = -1;
public static final int TRASH_ALL_INDEX = 0;
public static final int TRASH_COMMON_DATA = 1;
public static final int TRASH_MAIN_DATA = 2;
public static final int TRASH_REMOTE_DATA = 3;
public static final int TRASH_DB_DATA = 4;

/**
 * Two block kinds, 1 for a common block and 2 for an index block.
 */
public static final int COMMON_DFS_BLOCK=1;
public static final int DFS_INDEX_BLOCK=2;

/**
 * Delete statuses 0 to 3, then STARTED at 8. Values 4 to 7 are unused in this group, so a new
 * status should avoid every value already listed.
 */
public static final int TO_BE_DELETED = 0;
public static final int DELETED=1;
public static final int DELETE_FAILED = 2;
public static final int DELETE_EXCEPTION = 3;
public static final int STARTED = 8;

/**
 * Reindex callback progress, from 0 for waiting through 3 for completed.
 */
public static final int TO_BE_REINDEXED = 0;
public static final int REINDEX_CALLBACK_SENT = 1;
public static final int REINDEX_CALLBACK_FAILED = 2;
public static final int REINDEX_COMPLETED = 3;

public static String noOfRowsToFetchFromDFSRenameDetailsTbl = "rows-to-fetch-from-dfsrenamedetails-table";
public static String trashSchedulerTimePeriodToDelete = "trash-scheduler-time-period-to-delete";

/**
 * Lock markers. NORMAL_LOCK is 0 and the rest are negative, listed out of numeric order. Checked
 * one by one, the twelve values are distinct and -8 and -9 are not used. A new marker must pick an
 * unused value or it becomes indistinguishable from an existing one.
 */
public static final int NORMAL_LOCK = 0; 
public static final int MANUALLY_ADDED = -1; 
public static final int PARSING_FAILURE = -2; 
public static final int OFFLINE_INDEX_STAGE = -5; 
public static final int TEMP_DISRUPTION_LOCK = -6; 
public static final int OFFLINE_TEMP_DISRUPTION_LOCK = -3; 
public static final int OFFLINE_PARSER_STAGE = -10; 
public static final int EXCEPTION = -4; 
public static final int GROUP_SWITCHING_STAGE = -7;
public static final int REFRESH_LOCK = -11;
public static final int DELETE_CRITERIA_LOCK = -12;
public static final int INDEXCOPY_LOCK = -13;


/**
 * Migration progress from 0 for loaded, through index copy, to offline reindex completed at 4.
 */
public static final int LOADED_FOR_MIGRATION=0;
public static final int INDEXCOPY_STARTED=1;
public static final int INDEXCOPY_COMPLETED=2;
public static final int OFFLINE_REINDEX_STARTED=3;
public static final int OFFLINE_REINDEX_COMPLETED=4;

public static final int EXCEPTION_CHUNKER_API_RESPONSE = 400;

public static String  lastValidationFailureAuditSentTime = "last-validation-failure-audit-sent-time";

/**
 * Search error codes in the 10000 range. The group digit rises with the kind of failure: 100xx for
 * internal and API key errors, 101xx and 102xx for request problems, and 107xx for store-name and
 * access problems.
 */
public static final int SEARCH_EXCEPTION_INTERNAL_ERROR = 10001;
public static final int SEARCH_EXCEPTION_EMPTY_APIKEY = 10050;
public static final int SEARCH_EXCEPTION_INVALID_APIKEY = 10051;
public static final int SEARCH_EXCEPTION_UNSUPPORTED_RESULT_TYPE = 10120;
public static final int SEARCH_EXCEPTION_EMPTY_DEFAULT_FIELDS = 10250;
public static final int SEARCH_EXCEPTION_IN_ATTACHMENT_DOWNLOAD_GS = 10501;
public static final int SEARCH_EXCEPTION_IN_CALLOUT_GS = 10601;
public static final int SEARCH_WARM_EXCEPTION = 10701;
public static final int SEARCH_EXCEPTION_INVALID_STORENAME = 10701;
public static final int SEARCH_EXCEPTION_INVALID_APIKEY_SERVICES_COMBO = 10702;
public static final int SEARCH_EXCEPTION_NON_PUBLIC_STORENAME = 10703;
public static final int SEARCH_EXCEPTION_UNAUTHORIZED_STORENAME = 10704;
public static final int SEARCH_EXCEPTION_UNAUTHORIZED_USER = 10705;
public static final int SEARCH_EXCEPTION_AUTHORIZATION_FAILURE_IN_TRASH_INDEX = 10706;
public static final int SEARCH_EXCEPTION_INVALID_ACCESS_TO_TRASH_INDEX = 10707;
public static final int SEARCH_EXCEPTION_INVALID_DOCUMENT_ACCESS = 10708;
public static final int SEARCH_EXCEPTION_MORE_THAN_SPECIFIED_CRITERIA = 10801;

public static final int SEARCH_MIGRATION_LOGS_LIMIT = 1000;

/**
 * Outcomes of a vector-enable request. Values 0 to 2 are successes, the last two with a reindex
 * still needed, and 20001 to 20006 are errors. Among these outcome codes, anything below 20001
 * means success.
 */
public static final int VECTOR_ENABLE_SUCCESS = 0;
public static final int VECTOR_ENABLE_SUCCESS_FULL_REINDEX_NEEDED = 1;
public static final int VECTOR_ENABLE_SUCCESS_MODULE_REINDEX_NEEDED = 2;
public static final int VECTOR_ENABLE_ERROR_SERVICE_NOT_SUPPORTED = 20001;
public static final int VECTOR_ENABLE_API_NOT_ENABLED_FOR_SERVICE = 20002;
public static final int VECTOR_ENABLE_API_QUOTA_REACHED = 20003;
public static final int VECTOR_ENABLE_ERROR_SCHEDULE_LIMIT_REACHED=20004;
public static final int VECTOR_ENABLE_ERROR_REINDEX_ALREADY_STARTED=20005;
public static final int VECTOR_ENABLE_ERROR_UNKNOWN_ERROR=20006;
public static final int VECTOR_ENABLE_API = 1;

/**
 * Key names for category search switches and the store-name lists that go with them.
 */
public static final String IS_NEW_CATEGORY_SEARCH_ENABLED ="is-new-category-enabled";
public static final String IS_NEW_CATEGORY_SEARCH_ENABLED_SERVICE ="new-category-search-enabled";
public static final String NEW_CATEGORY_SEARCH_ENABLED_STORENAMES = "new-category-search-enabled-storenames";
public static final String WEBSITE_HELP_PRODUCTS_DISABLED_IN_ZIA_SEARCH = "website-help-products-disabled-in-zia-search";
public static final String ALLOW_NEW_CATEGORY_FACET_FIELDS_IN_INDEX_FOR_ALL_ACCOUNTS ="new-category-facet-fields-allowed-in-index";
public static final String NEW_CATEGORY_INDEX_ENABLED_STORENAMES = "new-category-index-enabled-storenames";

public static final String ZOHOCORP_ORG_ID = "zohocorp-org-id";
public static final String ENTERPRISE_ZCORP_ZSOID = "enterprise-zcorp-zsoid";
public static final String ABOUTASKZIA_ZCORP_ZSOID = "aboutaskzia-zcorp-zsoid";



public static final String IS_DYNAMIC_CALLBACK_ENABLED = "is-dynamic-callback-enabled";

public static final String MAIN_GRID_ID = "";
/**
 * Hyphen-terminated, so if used as a prefix, a name such as index_lock_table becomes
 * dr-index_lock_table or dr2-index_lock_table.
 */
public static final String DR_GRID_ID = "dr-";

public static final String DR2_GRID_ID = "dr2-";

/**
 * Queue server indices 0 to 2, in the same main, DR, DR2 order as the grid name strings above.
 */
public static final int MAIN_QUEUE_SERVER = 0;
public static final int DR_QUEUE_SERVER = 1;
public static final int DR2_QUEUE_SERVER = 2;

/**
 * Module ids are held as Strings, so "-1" here must be compared with equals against other text,
 * not numerically.
 */
public static final String FULL_REINDEX_MODULE_ID = "-1";
public static final String DEFAULT_MODULE_ID = "-1";

public static final String COMMON_INDEX_SERVICES = "CommonIndexServices";

/**
 * Version markers held as the one-character strings "4" and "9".
 */
public static final String LUCENE4_VERSION = "4";
public static final String LUCENE9_VERSION = "9";


/**
 * Persistence component names. Most cached variants start with Cached, but
 * SGCONF_CACHED_PERSITENCE and the other names ending in CACHED_PERSISTENCE put the word in their
 * identifier rather than at the front of their value.
 */
public static final String ZSPURE_PERSISTENCELITE_NT = "ZSPurePersistenceLite-NT";
public static final String PURE_PERSISTENCELITE = "PurePersistenceLite";
public static final String ZSSLAVEPERSISTENCE_NT = "ZSSlavePersistenceNT";
public static final String CACHED_FIELD_CONFIG_PERSISTENCE = "CachedFieldConfigPersistence";
public static final String CACHED_PROJECT_MAPPING_PERSISTENCE  = "CachedCatalystProjectMapping";
public static final String CACHED_DS_FIELD_CONFIG_PERSISTENCE = "CachedDSFieldConfigPersistence";
public static final String SGCONF_CACHED_PERSITENCE = "CachedSGConfPersistence";
public static final String SERVICES_CONF_CACHED_PERSISTENCE= "CachedServicesConfPersistence";
public static final String SEARCHMIGRATIONCONF_CACHED_PERSISTENCE= "CachedSearchMigrationConfPersistence";
public static final String CACHED_SERVICE_SCOPE_PERSISTENCE = "CachedServiceScopePersistence";
public static final String SITESEARCHCONFIGURATION_CACHED_PERSISTENCE = "CachedSiteSearchConfPersistence";
public static final String CACHED_DFS_PATH_SUFFIX_PERSISTENCE = "CachedDFSPathSuffixPersistence";
public static final String DYNAMIC_CALLBACK_CONF_CACHE_PERSISTENCE = "CachedDynamicCallbackConfPersistence";
public static final String CACHED_OLD_QUEUE_DETAILS_PERSISTENCE = "CachedOldQueueDetailsPersistence";
public static final String CACHED_OFFLOAD_ACCOUNTS_INFO_PERSISTENCE = "CachedOffloadAccountsInfoPersistence";
public static final String CACHED_DFS_CLIENT_MANAGER_PERSISTENCE = "CachedDFSClientInfoPersistence";
public static final String CACHED_ACCOUNT_SEARCHPOLICY_PERSISTENCE = "CachedAccountSearchPolicyPersistence";
public static final String CACHED_INVERSE_INDEX_PERSISTENCE = "CachedInverseIndexInfoPersistence";
public static final String CACHED_DELTA_INDEX_ACCOUNTS_PERSISTENCE = "CachedDeltaIndexAccountsPersistence";
public static final String CACHED_CHUNKING_ENABLED_ACCOUNTS_PERSISTENCE = "CachedChunkingEnabledAccountsPersistence";
public static final String CACHED_INDEXDATA_MIGRATION_ACCOUNTS_PERSISTENCE = "CachedIndexDataMigrationAccountsPersistence";
public static final String CACHED_PROMPT_CONFIG_PERSISTENCE = "CachedPromptConfigPersistence";
public static final String CACHED_ASKZIA_FRAMEWORK_PERSISTENCE = "CachedAskZiaFrameworkPersistence";
public static final String CACHED_ENUM_SENTENCE_SYNTAX_PERSISTENCE = "CachedENUMSentenceSyntaxPersistence";
public static final String PERSISTENCELITE = "PersistenceLite";


public static final String PERSISTENCE = "Persistence";
public static final String CACHED_LUCENE_UPGRADE_SCHEDULED_ACCOUNTS_PERSISTENCE = "CachedLuceneUpgradeScheduledAccountsPersistence";

/**
 * Bean names. Main and DR variants pair up by a DR prefix on the value, as in IndexBean and
 * DRIndexBean. Only the plain index bean has a DR2 form.
 */
public static final String INDEXBEAN = "IndexBean";
public static final String DRINDEXBEAN = "DRIndexBean";
public static final String DR2INDEXBEAN = "DR2IndexBean";
public static final String SEPARATEINDEXBEAN = "SeparateIndexBean";
public static final String DRSEPARATEINDEXBEAN = "DRSeparateIndexBean";
public static final String SHARDINDEXBEAN = "ShardIndexBean";
public static final String DRSHARDINDEXBEAN = "DRShardIndexBean";
public static final String SHARDINDEXOFFLOADINDEXBEAN = "ShardIndexOffloadIndexBean";
public static final String DRSHARDINDEXOFFLOADINDEXBEAN = "DRShardIndexOffloadIndexBean";
public static final String INVERSE_INDEX_BEAN = "InverseIndexBean";
public static final String DRINVERSE_INDEX_BEAN = "DRInverseIndexBean";
public static final String INVERSE_SHARD_INDEX_BEAN = "InverseShardIndexBean";
public static final String DRINVERSE_SHARD_INDEX_BEAN = "DRInverseShardIndexBean";
public static final String INVERSE_SHARD_INDEX_OFFLOAD_INDEX_BEAN = "InverseShardIndexOffloadIndexBean";
public static final String DRINVERSE_SHARD_INDEX_OFFLOAD_INDEX_BEAN = "DRInverseShardIndexOffloadIndexBean";
public static final String INVERSE_OFFLOAD_INDEX_BEAN = "InverseOffloadIndexBean";
public static final String DRINVERSE_OFFLOAD_INDEX_BEAN = "DRInverseOffloadIndexBean";

/**
 * Upgrade and unzip beans come in pairs for main and DR, marked by a Main or DR suffix on the
 * value rather than a prefix.
 */
public static final String UPGRADEINDEXBEANMAIN = "UpgradeIndexBeanMain";
public static final String UPGRADEINDEXBEANDR = "UpgradeIndexBeanDR";

public static final String MULTICHUNKUPGRADEINDEXBEANMAIN = "MultiChunkUpgradeBeanMain";
public static final String MULTICHUNKUPGRADEINDEXBEANDR = "MultiChunkUpgradeBeanDR";
public static final String UNZIPACCOUNTSBEANMAIN = "UnzipAccountsBeanMain";
public static final String UNZIPACCOUNTSBEANDR = "UnzipAccountsBeanDR";
public static final String SEARCHBEAN = "SearchBean";
public static final String XMLSEARCHBEAN = "XMLSearchBean";
public static final String JSONSEARCHBEAN = "JSONSearchBean";
public static final String DELTASERVICESEARCHBEAN = "DeltaServiceSearchBean";
public static final String DELTASERVICEXMLSEARCHBEAN = "DeltaServiceXMLSearchBean";
public static final String WORKGRAPHSEARCHBEAN = "WorkgraphSearchBean";
public static final String WORKGRAPHXMLSEARCHBEAN = "WorkgraphXMLSearchBean";
public static final String WORKGRAPHJSONSEARCHBEAN = "WorkgraphJSONSearchBean";
public static final String WORKGRAPHDELTASEARCHBEAN = "WorkgraphDeltaSearchBean";
public static final String WORKGRAPHDELTAXMLSEARCHBEAN = "WorkgraphDeltaXMLSearchBean";
public static final String WORKGRAPH_SERVICE_NAME = "workgraph";


public static final String SEARCHADMINBEAN = "SearchAdminBean";
public static final String EXECUTORS_MGMT_BEAN = "ExecutorsMgmtBean";
public static final String SGMGMTBEAN = "SGMgmtBean";
public static final String DFSMGMTBEAN = "DFSMgmtBean";

public static final String SGSTATSBEAN = "SGStatsBean";

public static final String ADMINMGMTBEAN = "AdminMgmtBean";
public static final String ADMIN_GRID_HEALTH_MGMT_BEAN = "AdminGridHealthMgmtBean";
public static final String DB_COMPARISON_MGMT_BEAN = "DBComparisonMgmtBean" ;
public static final String FAILEDROWSMGMTBEAN = "FailedRowsMgmtBean";
public static final String DELTASERVICEFAILEDROWSMGMTBEAN = "DeltaServiceFailedRowsMgmtBean";


public static final String DRADMINMGMTBEAN = "DRAdminMgmtBean";
public static final String ZSPREFERENCESBEAN = "ZSPreferencesBean";

public static final String ACCESSIBILITY_SETTINGS_BEAN = "AccessibilitySettingsBean";
public static final String INSIGHT_CARD_BEAN = "InsightCardBean";


public static final String CLOUDMODULEPREFERENCEBEAN = "CloudModulePreferenceBean";


public static final String SEARCH_DATA_PROCESSING_BEAN = "SearchDataProcessingBean";
public static final String SLAVEDATASOURCE = "SlaveDataSource";

public static final String GSANALYTICS_BEAN = "GSAnalyticsBean";
public static final String ZSANALYTICS_BEAN = "ZSAnalyticsBean";

public static final String SERVICESQUEUEINFOBEAN = "ServicesQueueInfoBean";

public static final String INVERSEINDEXMIGRATIONBEAN = "InverseIndexMigrationBean";

public static final String SYNONYM_BEAN = "AccountSynonymBean";

public static final String DELTAINDEXCLEANUPBEAN = "DeltaIndexCleanupBean";

public static final String BLOCKTRANSFERRECORDMGMTBEAN = "BlockTransferRecordMgmtBean";

public static final String STATS_PROCESSOR_BEAN = "StatsProcessorBean";
public static final String ZSSTATS_PROCESSOR_BEAN = "ZSStatsProcessorBean";
public static final String GSSUB_SEARCH_STATS_PROCESSOR_BEAN = "GSSubSearchStatsProcessorBean";
/**
 * An int threshold of 60 placed among string bean names. Its unit is not stated here.
 */
public static final int GRID_HEALTH_STATS_THRESHOLD_TIME = 60;

public static final String BULK_CHANGE_COLLECTOR_BEAN = "BulkChangeCollectorBean";

public static final String PARSERBEAN = "ParserBean";
public static final String ACCOUNTSEARCHPOLICYBEAN = "AccountSearchPolicyBean";
public static final String OFFLINECHANGEBEAN = "OfflineChangeBean";

public static final String OFFLINECHANGEBEAN_NT = "OfflineChangeBean_NT";

public static final String OFFLINEDEBUGBEAN_NT = "OfflineDebugBean_NT";
public static final String DFSCRAWLANDINDEX_BEAN = "DFSCrawlAndIndexBean";
public static final String COMMONINDEX_BEAN = "CommonIndexBean";
public static final String COMMON_VECTOR_INDEX_BEAN = "CommonVectorIndexBean";
public static final String DOCSCRAWLANDINDEX_BEAN = "DocsCrawlAndIndexBean";
public static final String CONNECTOR_VECTOR_CRAWLANDINDEX_BEAN = "ConnectorVectorCrawlAndIndexBean";
public static final String VECTOR_CRAWLANDINDEX_BEAN = "VectorCrawlAndIndexBean";
public static final String WORKGRAPH_ENUM_VECTOR_CRAWLANDINDEX_BEAN = "WorkGraphENUMVectorCrawlAndIndex";
public static final String OFFLINE_ENUM_PROCESSOR_BEAN = "OfflineENUMProcessor";
public static final String LIVE_QUEUE_ENUM_PROCESSOR_BEAN = "LiveQueueENUMProcessor";
public static final String FSCRAWLANDINDEX_BEAN = "FSCrawlAndIndexBean";

public static final String ZFSDFSCRAWLANDINDEX_BEAN = "ZFSDFSCrawlAndIndexBean";
public static final String ZFSVECTORCRAWLANDINDEX_BEAN = "ZFSVectorCrawlAndIndexBean";
public static final String ZFSCOMMONINDEX_BEAN = "ZFSCommonIndexBean";
public static final String ZFSDOCSCRAWLANDINDEX_BEAN = "ZFSDocsCrawlAndIndexBean";
public static final String ZFSFSCRAWLANDINDEX_BEAN = "ZFSFSCrawlAndIndexBean";

public static final String LUCENE9MGMT_BEAN = "Lucene9MgmtBean";

public static final String FAILEDLOCKDETAILSMGMT_BEAN = "FailedLockDetailsMgmtBean";

public static final String MULTIQUEUEMGMT_BEAN ="MultiQueueMgmtBean";

public static final String INDEXSHARDMGMT_BEAN ="IndexShardMgmtBean";

public static final String INACTIVEACCOUNTSMGMT_BEAN ="InActiveAccountsMgmtBean";

public static final String INDEXCOPY_MIGRATION_BEAN ="IndexCopyMigrationBean";

public static final String OFFLOADACCOUNTSMGMT_BEAN="OffloadAccountsMgmtBean";

public static final String SKILL_CONFIG_BEAN = "SkillConfigBean";
public static final String DFSCLIENTMANAGER_BEAN = "DFSClientManagerBean";
public static final String SEARCH_MIGRATION_BEAN = "SearchMigrationBean";
public static final String INDEX_DATA_MIGRATION_BEAN = "IndexDataMigrationBean";

public static final String FEATURE_QUOTA_USAGE_BEAN = "FeatureQuotaUsageBean";

public static final String ACCOUNTS_FEATURE_CONFIG = "AccountsFeatureConfigBean";
public static final String COMPOSITE_PK_KEY = "cpk";
public static final String FAILED_TIME = "FAILED_TIME";
public static final String ERROR_CODE = "ERROR_CODE";

public static final String FAILED_STATUS = "FAILED_STATUS";

/**
 * Failed-row status codes spaced by ten: 10, 20 and 30.
 */
public static final int FAILED_STATUS_REQUEST_FULL_CHANGE_FAILED = 10;

public static final int FAILED_STATUS_MAX_RETRY_EXCEEDED = 20;
public static final int FAILED_STATUS_RETRY_AFTER_N_RETRIES = 30;

public static final String VALIDATE_RESULTS = "validate_results";
public static final String VALIDATE_ORG_RESULTS = "validate_org_results";
public static final String ERRORTYPE = "ErrorType";
public static final String DESCRIPTION = "DESCRIPTION";
public static final String RESOLUTION = "RESOLUTION";

public static final String IS_GROUP_CONSTANT = "isGrp";
public static final String COMMON_INDEX_TYPE_SHARED = "shared";
public static final String COMMON_INDEX_TYPE_PUBLIC = "public";
public static final String SERVICE_ORG_ID = "serviceOrgId";
/**
 * Keys for department and employee fields and for the people boost settings.
 * P_EMPLOYEE_EMPLOYEEZUID holds the shorter P_EMPLOYEE_ZUID.
 */
public static final String P_DEPARTMENT_DEPARTMENTID = "P_DEPARTMENT_DEPARTMENTID";
public static final String P_DEPARTMENT_DEPARTMENTNAME = "P_DEPARTMENT_DEPARTMENTNAME";
public static final String P_EMPLOYEE_EMPLOYEEMAILALIAS = "P_EMPLOYEE_EMPLOYEEMAILALIAS";
public static final String P_EMPLOYEE_EMPLOYEEZUID = "P_EMPLOYEE_ZUID";
public static final String PEOPLE_USER_INFO = "PeopleUserInfo";
public static final String PEOPLE_DEPARTMENTID_BOOST = "PEOPLE_DEPARTMENTID_BOOST";
public static final String PEOPLE_DEPARTMENTID_BOOST_NEW = "PEOPLE_DEPARTMENTID_BOOST_NEW";
public static final String PEOPLE_RESOLVING_BOOST = "PEOPLE_RESOLVING_BOOST";
public static final String PEOPLE_DEPARTMENTID_BOOST_ENABLED = "PEOPLE_DEPARTMENTID_BOOST_ENABLED";

/**
 * Admin page limits for database updates. They cover a maximum and a minimum per batch and an
 * overall maximum; the values are key names, not the limits themselves.
 */
public static final String MAX_PER_BATCH_LIMIT_FOR_REMOVE_OR_UPDATE_IN_DB = "adminpage-max-records-limit-to-remove-or-update-per-batch-in-db";
public static final String MIN_PER_BATCH_LIMIT_FOR_REMOVE_OR_UPDATE_IN_DB = "adminpage-min-records-limit-to-remove-or-update-per-batch-in-db";
public static final String MAX_LIMIT_FOR_REMOVE_OR_UPDATE = "adminpage-max-records-limit-to-remove-or-update-in-db";

public static final String IS_SEARCH_AUTHENTICATION_ENABLED = "is-search-authentication-enabled";
public static final String IS_COMMON_SEARCH_AUTHENTICATION_ENABLED = "is-commonDFSSearch-authentication-enabled";

/**
 * Result codes held as one-character Strings, so they compare with equals, not ==. Text order
 * matches numeric order only while codes stay single digits; "10" would sort before "2".
 */
public final static String INVALID_EMAIL_ID = "1";
public final static String EMAIL_ID_HAS_ADMIN_ROLE = "2";
public final static String EMAIL_ID_HAS_NO_SUPPORT_ROLE="3";
public final static String INVALID_SERVICE_NAME="4";
public final static String SERVICE_NOT_MAPPED_FOR_THIS_EMAIL_ID="5";
public final static String EXCEPTION_OCCURED_WHILE_REMOVING_ROLE="6";
public final static String REMOVED_FROM_SUPPORT_ROLE="7";

public static final String PEOPLE_DEPARTMENTID_BOOST_PROXIMITY = "PEOPLE_DEPARTMENTID_BOOST_PROXIMITY";
public static final String PROXIMITY_CONTACTS_ALL_FIELDS_BOOST = "proximity_contacts_all_fields_boost";
public static final String PROXIMITY_CONTACTS_NICK_NAME_BOOST = "proximity_contacts_nick_name_boost";

/**
 * Both suffixes start with a hyphen, as does EXPR_EFFECTIVE_PERCENTAGE below, while NEW_FLOW ends
 * with one. Keep those hyphens when editing.
 */
public static final String PROXIMITY_BOOST_EFFECTIVE_PERCENTAGE = "-proximity-boost-effective-percentage";
public static final String PROXIMITY_SEARCH_SIMILARITY = "-proximity-search-similarity";

public static final String EXPR_EFFECTIVE_PERCENTAGE = "-expr-effective-percentage";

public static final String NEW_FLOW = "new-flow-";

public static final String RESOLVER_SERVICES = "_resolver_services";
public static final String RESOLVE_TIME = "-resolve-time";

public static final String ZS_THEME = "theme";
public static final String ZS_MODE = "mode";
public static final String ZS_NIGHT_MODE = "isNightModeEnabled";
public static final String ZS_INITIAL_POPUP_STATUS = "initial_popup_status";

/**
 * Holds user_data_space, the same text as DATA_SPACE_PREFIX_KEY without its leading underscore.
 * DEFAULT_SERVICE_SYNONYM_LIMIT caps synonyms at 20,000.
 */
public static final String DATA_SPACE_REDIS_KEY = "user_data_space";
public static final int DEFAULT_SERVICE_SYNONYM_LIMIT = 20000;

public static final String WEBSITEJOB_BEAN = "WebsiteJobBean";
public static final String WEBSITE_STRATUS_BEAN = "WebsiteStratusBean";
public static final String PROMPT_CONFIG_BEAN = "PromptConfigBean";
public static final String ANALYTICS_BEAN = "AnalyticsBean";

public static final String LOCK_RETRY_LIMIT = "lock-retry-limit";

public static final String INACTIVE_REINDEX_LOCK_TABLE="inactive_reindex_lock_table";
public static final String INDEX_KEY = "INDEX_KEY";

public static final String CRITERIA = "criteria";


// Regex pattern for store name verification
public static final String STORENAME_REGEX = "^([a-zA-Z0-9_])+$";
/**
 * The store-name pattern just above needs one or more letters, digits or underscores across the
 * whole string, so acct_42 passes and acct-42 or the empty string fail. This service-name pattern
 * allows only 1 to 32 ASCII letters, so crm passes while crm2 and a 33-letter name fail.
 */
public static final String SERVICENAME_REGEX = "^[a-zA-Z]{1,32}$";
/**
 * Matches blk_ followed by an optional minus and digits, repeated with single commas between
 * entries. For example, blk_12,blk_-7 matches, but blk_12, with a trailing comma fails, and so
 * does any space after a comma.
 */
public static final String BLOCK_IDS_REGEX = "^blk_-?\\d+(,blk_-?\\d+)*$";  //regex for multiple blockids

/**
 * The Java escape \\/ leaves \/ in the pattern, which matches a plain slash. Letters and digits
 * must sit on both sides of every slash, so a/b1/c matches, while /a, a/ and a//b do not.
 */
public static final String PATH_REGEX = "^[a-zA-Z0-9]+(\\/[a-zA-Z0-9]+)*$";

public static final String EVENTS_CACHED_PERSISTENCE = "EventsCachedPersistence";

/**
 * Token lifecycle: 0 when generated, 1 once used, and 2 while reserved.
 */
public static final int REINDEX_TOKEN_GENERATED = 0;
public static final int REINDEX_TOKEN_USED = 1;
public static final int REINDEX_TOKEN_RESERVED = 2;

public static final String OFFLINE_INDEX_TOKEN_MGMT_BEAN = "OfflineIndexTokenMgmtBean";

/**
 * The (long) cast applies to 5 and 500 before the multiplications, so both products are computed
 * in long: 5,242,880 and 524,288,000. The total cap binds first: 100 entries at the full per-entry
 * size already reach it, far below the 10,000-entry limit.
 */
public static final int MAXZIPENTRIES =  10000;
public static final long MAXZIPENTRYSIZE = (long) 5 * 1024 * 1024;  // 5MB
public static final long MAXTOTALUNZIPPEDSIZE = (long) 500 * 1024 * 1024;  // 500MB
/**
 * Key names for overriding the three zip limits above. The key values are hyphenated, while the
 * defaults have no underscores in their identifiers.
 */
public static final String MAX_ZIP_ENTRIES = "max-zip-entries";
public static final String MAX_ZIP_ENTRY_SIZE = "max-zip-entry-size";
public static final String MAX_TOTAL_UNZIP_SIZE = "max-total-unzip-size";

public static final String OLD_RETENTION_POLICY = "oldRetentionPolicy";
public static final String NEW_RETENTION_POLICY = "newRetentionPolicy";

//   Type for upgrade scheduled account
public static final int LUCENE9_UPGRADE_SCHEDULED_ACCOUNTS = 1;
/**
 * Upgrade kinds 1 and 2 for scheduled accounts; the line above holds the 1.
 */
public static final int VECTOR_UPGRADE_SCHEDULED_ACCOUNTS = 2;

	/**
	 * Each constant carries the simple name of a java.util.concurrent blocking queue class as its
	 * value. getValue returns that text, so it does not change if the constants are renamed.
	 */
	public static enum queue {

		ArrayBlockingQueue("ArrayBlockingQueue"), LinkedBlockingQueue(
				"LinkedBlockingQueue");

		private final String value;

		private queue(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}
	

	/**
	 * Offline processing states with codes 0 to 10. The code is passed to the constructor, so
	 * reordering or inserting constants does not change any code, unlike ordinal(). The outer int
	 * fields such as START_CHANGE_RECEIVED read these codes when the outer class loads.
	 */
	public enum OfflineProcessingStateEnum {
		START_CHANGE_RECEIVED(0, "Start Change Received"),
		END_CHANGE_RECEIVED(1, "End Change Received"),
		PARSING_STAGE_START(2, "Parsing Stage Start"),
		OFFLINE_INDEXING_STAGE(3, "Offline Indexing Stage"),
		PARSING_NOT_INVOLVED(4, "Parsing Not Involved"),
		REFRESH_INDEX(5, "Refresh Index"),
		PARSING_BASE64_START(6, "Parsing Base64 Start"),
		OFFLINE_INDEX_RENAME_STAGE(7, "Offline Index Rename Stage"),
		OFFLINE_COMPLETED(8, "Offline Completed"),
		OFFLINE_INDEX_DR_STAGE(9, "Offline Index DR Stage"),
		OFFLINE_INDEX_DR_RENAME_STAGE(10, "Offline Index DR Rename Stage");

		private final int code;
		private final String message;
		public int getCode() {
		return code;
	}
	
		public String getMessage() {
			return message;
		}
		
		/**
		 * Each constant's code and message are set once here and are final. getEnumFromCode and
		 * getReindexMigrationStatus both rely on every code being distinct.
		 */
		OfflineProcessingStateEnum(int code, String message) {
			this.code = code;
			this.message = message;
		}

	
	    /**
		 * Retrieves the OfflineProcessingStateEnum corresponding to a given code.
		 * @param value The integer code associated with the status enum.
		 * @return The matching OfflineProcessingStateEnum, or null if no constant has that code.
		 */
	    public static OfflineProcessingStateEnum getEnumFromCode(int value) { 
	    	 // Linear scan of values() in declaration order. values() returns a fresh array on
	    	 // each call, so the loop cannot alter the enum. For 9, the scan passes codes 0 to 8
	    	 // and returns OFFLINE_INDEX_DR_STAGE.
	    	 for (OfflineProcessingStateEnum statusEnum : OfflineProcessingStateEnum.values()) { 
	    		 if (statusEnum.getCode() == value) { 
	    			 return statusEnum;
	    	 } 
	    }

	    	  // Reached when no constant has the code, such as 11 or -1. Callers must check for
	    	  // null before calling getCode or getMessage.
	    	  return null; 
	  	}
	    
	    /**
	     * Builds a JSONObject with one entry per constant, mapping the code as text to its
	     * message, for example "3" to "Offline Indexing Stage", giving 11 entries. JSONObject is
	     * an unordered collection, so toString may list the keys in any order.
	     */
	    public static JSONObject getReindexMigrationStatus() {
	    	JSONObject statusObj = new JSONObject();
	    	for(OfflineProcessingStateEnum statusEnum  : OfflineProcessingStateEnum.values()) {
		    	// Adding "" turns the int code into its decimal text. put replaces any earlier
		    	// value for the same key, so two constants sharing a code would leave only the
		    	// later message.
		    	statusObj.put(statusEnum.getCode()+"" , statusEnum.getMessage());
		    }
	    	return statusObj;
	    }
    	  
	}
	
	/**
	 * Offline failure reasons with codes 0 to 7, fixed by the constructor arguments. The outer
	 * ints FAILED_DURING_LOAD_CHANGES_IN_DB through
	 * START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME mirror codes 1 to 7. Inside this body, the
	 * bare name NOT_FAILED means the enum constant, not the outer int of the same name.
	 */
	public enum OfflineFailedStateEnum {
		NOT_FAILED(0, "Not Failed"),
		FAILED_DURING_LOAD_CHANGES_IN_DB(1, "Failed During Load Changes in DB"),
		FAILED_DURING_HANDLE_PARSING_COMPLETED_ACCOUNTS(2, "Failed During Handle Parsing Completed Accounts"),
		RECEIVED_END_CHANGE_BEFORE_START_CHANGE(3, "Received End Change Before Start Change"),
		FAILED_DURING_PARSING_BASE64_FILES(4, "Failed During Parsing Base64 Files"),
		FAILED_DUE_TO_EMPTY_REINDEX(5, "Failed Due to Empty Reindex"),
		FAILED_DUE_TO_TEMPORARY_EXCEPTION(6, "Failed Due to Temporary Exception"),
		START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME(7, "Start Change Without Reindex Notify For Long Time");

		private final int code;
		private final String message;
		public int getCode() {
		return code;
	}
	
		public String getMessage() {
			return message;
		}
		
		OfflineFailedStateEnum(int code, String message) {
			this.code = code;
			this.message = message;
		}

	
	    /**
		 * Retrieves the OfflineFailedStateEnum corresponding to a given code.
		 * @param value The integer code associated with the status enum.
		 * @return The matching OfflineFailedStateEnum, or null if no constant has that code.
		 */
	    public static OfflineFailedStateEnum getEnumFromCode(int value) { 
	    	 // Same linear scan as the processing enum: for 4 it returns
	    	 // FAILED_DURING_PARSING_BASE64_FILES, and for 8 it finds no match.
	    	 for (OfflineFailedStateEnum statusEnum : OfflineFailedStateEnum.values()) { 
	    		 if (statusEnum.getCode() == value) { 
	    			 return statusEnum;
	    	 } 
	    }

	    	  // Returned for any code outside 0 to 7, so callers must handle null.
	    	  return null; 
	  	}
	    
	    /**
	     * Same export as the processing enum, here with 8 entries keyed "0" to "7". The method
	     * name is shared, so callers pick the table by qualifying the call with the enum type.
	     */
	    public static JSONObject getReindexMigrationStatus() {
	    	JSONObject statusObj = new JSONObject();
	    	for(OfflineFailedStateEnum statusEnum  : OfflineFailedStateEnum.values()) {
		    	statusObj.put(statusEnum.getCode()+"" , statusEnum.getMessage());
		    }
	    	return statusObj;
	    }
    	  
	}


}
