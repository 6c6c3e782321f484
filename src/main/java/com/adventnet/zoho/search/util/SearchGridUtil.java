package com.adventnet.zoho.search.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.search.core.thread.ZSTimerTask;
import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.plugin.InitializerPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds static service configuration, thresholds and caches. The static initializer loads it once,
 * the first time the class is used.
 */
public class SearchGridUtil {

    /**
     * Supported database types, each matched by the names the DB adapter may report.
     */
    public enum DataBase {
        MYSQL("mysql"),
        POSTGRES("postgres", "postgresql"),
        MSSQL("mssql", "sqlserver");

        private String[] sqlNames;

        DataBase(String... sqlNames) {
            this.sqlNames = sqlNames;
        }

        /**
         * Returns null when no constant lists the given name. The match is exact and
         * case-sensitive, so "MySQL" matches nothing, and a null argument also returns null.
         */
        private static DataBase getInstance(String dbName) {
            for (DataBase dataBase : values()) {
                // One constant can answer to several adapter names, for example both "postgres"
                // and "postgresql" resolve to POSTGRES.
                if (Arrays.asList(dataBase.sqlNames).contains(dbName)) {
                    return dataBase;
                }
            }
            return null;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

    private static HashMap serviceVsURLMap = new HashMap(); // No I18N
    private static HashMap<String, ArrayList> serviceVsAllowedCallbackDomainsMap = new HashMap<String, ArrayList>();

    private static HashMap alternateURLMap = new HashMap();

    private static HashMap storenameVsServiceURLMap = new HashMap();

    private static HashMap serviceVsParserMap = new HashMap();
    private static HashMap serviceVsChgCollTblMap = new HashMap();// No I18N
    private static HashMap serviceVsIdxOprsTblMap = new HashMap();// No I18N
    private static HashMap serviceVsParserCollTblMap = new HashMap();
    private static HashMap isIndexingEnabledMap = new HashMap();
    private static HashMap serviceVsFailedRowsChgDataTblMap = new HashMap();
    private static HashMap extraQueryVsDefaultFieldsMap = new HashMap();
    private static HashMap serviceVsFailTblMap = new HashMap();// No I18N
    private static HashMap serviceVsIndexHelperMap = new HashMap();// No I18N
    private static HashMap serviceVsChgCollClassMap = new HashMap();// No I18N
    private static ArrayList servicesList = new ArrayList();
    private static ArrayList fileFormatSupportedList = new ArrayList();
    private static ArrayList specialCategCriteriaList = new ArrayList();
    private static HashMap serviceVsFieldsMap = new HashMap();
    private static HashMap mimeConfigurationMap = new HashMap();
    private static HashMap extensionConfigurationMap = new HashMap();
    private static HashMap apiKeyVsServicesMap = new HashMap();
    private static HashMap nameVsApiKeyMap = new HashMap();
    private static HashMap apiKeyVsNameMap = new HashMap();
    private static HashMap serviceVsResTransMap = new HashMap();
    private static HashMap serviceMetaData = new HashMap();
    private static HashMap serviceVsIsCommonIndexCheckMap = new HashMap();
    /**
     * Unlike the collections above, these start as null rather than empty, so anything reading
     * them must handle null.
     */
    private static ArrayList zfsModeEnabledServicesList = null;
    private static ArrayList docsCategoryServices = null;
    private static ArrayList wsdocsCategoryServices = null;
    private static ArrayList docsChangeObjectServiceList = null;
    private static ArrayList imapGridServices = null;
    private static HashMap serviceMultiGridEnabledMap = new HashMap();
    private static HashMap<String, HashMap<String, String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<String, HashMap<String, String>>();
    private static HashMap<String, ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<String, ArrayList<String>>();
    private static HashSet<String> deltaServicesList = new HashSet<String>();
    private static HashMap<String, String> deltaServiceVsParentServiceMap = new HashMap<String, String>();

    public static String noOfFilesToDeleteOnCriteriaPerDFSCall = "no-of-files-to-delete-on-criteria-per-dfs-call"; // No I18N
    public static String noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall = "no-of-search-results-to-fetch-on-delete-criteria-per-search-call"; // No I18N
    public static String dfsCallThreadTimeOutValue = "dfs-call-thread-time-out-value"; // No I18N
    public static String noOfBlocksToDeleteOnCriteriaPerInvoke = "no-of-blocks-to-delete-on-criteria-per-invoke"; // No I18N
    public static String noOfThreads = "no-of-threads"; // No I18N
    public static String perDocDelay = "per-doc-delay"; // No I18N
    public static String indexDelayTime = "index-delay-time"; // No I18N
    public static String drIndexDelayTime = "dr-index-delay-time"; // No I18N
    public static String dr2IndexDelayTime = "dr2-index-delay-time"; // No I18N
    public static String noOfRowsToFetch = "rows-to-fetch-for-processing"; // No I18N
    public static String getNoOfRowsToFetchForSeparateDb = "rows-to-fetch-for-processing-separatedb"; // No I18N
    public static String noOfRowsToFetchFromDB = "rows-to-fetch-from-db"; // No I18N
    public static String batchDelay = "batch-delay";// No I18N
    public static String servicesDocReadTimeOut = "services-doc-read-time-out";// No I18N
    public static String crawlChangesOlderThanTime = "crawl-changes-older-than-time"; // No I18N
    public static String indexChangesOlderThanTime = "index-changes-older-than-time"; // No I18N
    public static String drIndexChangesOlderThanTime = "dr-index-changes-older-than-time"; // No I18N
    public static String indexLockListOlderThanTime = "index-lock-list-older-than-time";// No I18N
    public static String tempDisruptionLockOlderThanTime = "temp-disruption-lock-list-older-than-time";// No I18N
    public static String crawlLockOlderThanTime = "crawl-lock-list-older-than-time";// No I18N
    public static String serviceLockOlderThanTime = "service-lock-list-older-than-time";// No I18N
    public static String migrationLockListOlderThanTime = "migration-lock-list-older-than-time";// No I18N
    public static String servicesConnTimeOut = "services-connection-time-out";// No I18N
    public static String maxNoOfResults = "max-no-of-results";// No I18N
    public static String maxAppssearchNoOfResults = "max-appssearch-no-of-results";// No I18N
    public static String superAdminSearch = "superadmin-search";// No I18N
    public static String serviceLockSleepTime = "service-lock-sleep-time";
    public static String serviceIndexThreadCount = "-index-thread-count";// No I18N
    public static String offloadIndexThreadCount = "offload-index-thread-count";// No I18N
    public static String specialIndexThreadCount = "special-index-thread-count";// No I18N
    public static String serviceCrawlThreadCount = "-crawl-thread-count";// No I18N
    public static String queueServerGetIndexVal = "queue-server-get-index-val";// No I18N
    public static String enableQueueServerAuditInMain = "enable-queue-server-audit-in-main";// No I18N
    public static String enableQueueServerAuditInDR = "enable-queue-server-audit-in-dr";// No I18N
    public static String indexOverloadAccountsLimit = "index-overload-accounts-limit";// No I18N
    public static String indexOverloadChangesLimit = "index-overload-changes-limit";// No I18N
    public static String crawlOverloadAccountsLimit = "crawl-overload-accounts-limit";// No I18N
    public static String crawlOverloadChangesLimit = "crawl-overload-changes-limit";// No I18N
    public static String autoIndexChangesFetchLimit = "-autoindex-fetch-limit";// No I18N
    public static String maxBatchLimitPerCycle = "-max-offload-per-batch-per-cycle";// No I18N
    public static String maxOffloadFileWriteLimit = "-max-offload-file-write-limit";// No I18N
    public static String autoIndexBatchCount = "autoindex-batch-count";// No I18N
    public static String sleepTimeForFetchAccounts = "sleep-time-for-fetching-accounts";// No I18N
    public static String crawlChangesLimitToProcessOldQueue = "crawl-changes-limit-to-process-old-queue";
    public static String indexChangesLimitToProcessOldQueue = "index-changes-limit-to-process-old-queue";
    public static String iamServer = null;
    public static String zfsServer = null;
    public static boolean isReadOnlyMode = false;
    public static String isSyncFlowEnabled = "is-sync-flow-enabled-for"; // No I18N
    public static String isCompressEnabled = "is-compress-enabled-for"; // No I18N
    public static String delayBeforeRequestFullChange = "-delay-before-request-fullchange-ms"; // No I18N
    public static final String ENCONDING = System.getProperty("file.encoding"); // No I18N
    public static String retryIndexingCallTime = "retry-indexing-call-time";
    public static String drRetryIndexingCallTime = "dr-retry-indexing-call-time";
    public static String retryIndexErrorCounter = "retry-index-error-counter";
    public static String drRetryIndexErrorCounter = "dr-retry-index-error-counter";
    public static String reportsLogIn = "reports-login";
    public static String reportsAuthToken = "reports-authtoken";
    public static String enableDRForUser = "enable-dr-for-user";
    public static String isOldIndexesCopiedToDR = "is-old-indexes-copied-to-dr";
    public static String isOldIndexesCopiedToDR2 = "is-old-indexes-copied-to-dr2";
    public static String isDocValueMigrationEnabled = "-docvalue-migration-enabled";
    public static boolean storeTypeCheckEnabled = true;
    public static String isSearchResultsNeededForValidationFailures = "is-search-results-needed-for-validation-failures";
    public static String isChangeDataRequiredInFailedRows = "is-change-data-required-in-failed-rows";
    public static String failedRowsProcessingEnabled = "-failed-rows-processing-enabled";
    public static String deltaServiceFailedRowsProcessingEnabled = "-delta-service-failed-rows-processing-enabled";
    public static String isMainDFSEnabled = "is-main-dfs-enabled-for";
    public static String dfsServiceName = "dfs-service-name";
    public static String offlineChangesLimit = "offline-changes-limit-for-module-reindex";
    public static String isSlaveDataSource = "is-slave-data-source";
    public static String delayAccountsLimit = "delay-accounts-limit";
    public static String reindexChangesLimit = "reindex-changes-limit";
    public static String appendIndexChangesLimit = "append-index-changes-limit";
    public static String appendIndexMigrationEnabledStoreNames = "append-index-migration-enabled-storenames";
    public static String appendIndexMaxBlocksCountForMerge = "-append-index-max-block-count-for-merge";
    public static String useMaxDocsReplicationForIndexStats =
            "use-max-docs-replication-for-index-stats";
    public static String tikaLibPath = null;
    public static boolean isDocsPushModelEnabled = true;
    public static boolean isDREnabled = false;
    public static boolean isDR2Enabled = false;
    public static boolean dataCollectionSearchService = false;
    public static boolean offlineParserSearchService = false;
    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000. This fits in an int, so the
     * multiplication does not overflow before widening to long.
     */
    public static long waitTimeForChangeTime = 15 * 60 * 1000;
    /**
     * Entries are dropped two minutes after they are written, or earlier once 100000 entries are
     * held.
     */
    private static Cache warmCache = CacheBuilder.newBuilder().expireAfterWrite(2, TimeUnit.MINUTES)
            .maximumSize(100000).build();
    /**
     * Size-bounded only at 5000 entries, with no time-based expiry, so an entry stays until
     * evicted by size.
     */
    private static Cache<String, String> sgCache =
            CacheBuilder.newBuilder().maximumSize(5000).build();
    /**
     * Stays "" if the local host address cannot be resolved in the static block.
     */
    public static String localIP = "";
    private static String lastSGVersion = "-1";
    public static String serverHome = null;
    /**
     * Stays null if the adapter lookup fails or reports a type that no DataBase constant lists.
     */
    private static DataBase dataBase;
    private static final String INTERNAL_PROTOCOL = "http";
    public static AtomicBoolean isDRNNDetailsPopulated = new AtomicBoolean(false);

    static {
        // Set first so later steps in this block can read the server home.
        serverHome = ServerUtil.getServerHomeURL();
        // parseBoolean treats null or any text other than "true" (ignoring case) as false, so a
        // missing property leaves read-only mode off.
        isReadOnlyMode = Boolean
                .parseBoolean(SearchGridUtil.getSearchSystemProperty("IS_READ_ONLY_MODE"));
        zfsServer = SearchGridUtil.getSearchSystemProperty("ZFSNG_SERVER_URL");
        iamServer = SearchGridUtil.getInternalURL("IAM_SERVER_URL");
        LOGGER.log(Level.FINER, "\n iamServer is set to : {0}\n zfsng server is set to : {1}",
                new Object[]{iamServer, zfsServer});
        tikaLibPath = SearchGridUtil.getSearchSystemProperty("TIKA_LIBRARY_PATH");
        isDREnabled = Boolean
                .parseBoolean(SearchGridUtil.getSearchSystemProperty("IS_DR_ENABLED", "false"));
        isDR2Enabled = Boolean
                .parseBoolean(SearchGridUtil.getSearchSystemProperty("IS_DR2_ENABLED", "false"));
        dataCollectionSearchService = Boolean.parseBoolean(
                SearchGridUtil.getSearchSystemProperty("DATA_COLLECTION_SEARCH_SERVICE", "false"));
        offlineParserSearchService = Boolean.parseBoolean(
                SearchGridUtil.getSearchSystemProperty("OFFLINE_PARSER_SEARCH_SERVICE", "false"));
        // Each step below has its own try so one failure is logged and the remaining steps still
        // run.
        try {
            localIP = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get ip", e);
        }
        try {
            RedisAPI.initRedis();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initiatiing Redis API", e);
        }
        // This is the only step that rethrows. A failure here aborts class initialization, so
        // every later use of this class fails rather than running without the services
        // configuration.
        try {
            loadServicesConf();
        } catch (Exception e) {
            throw new RuntimeException(
                    "Exception in loading Configuration values from DB from Services Conf table ",
                    e);
        }
        try {
            ZSTimerTask.initTimerTask();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initiatiing timer task", e);
        }

        // Both calls share one try, so if the first throws, the second is skipped.
        try {
            readAPIKeyVsServices();
            readFromAPIKeyXMLAndLoadToDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Unable to get Configuration values from DB from APIKey Table.", e);
        }
        // If a loader throws, the field keeps its previous value, which on first load is the empty
        // collection created at its declaration.
        try {
            serviceVsFieldsMap = getFieldsForServicesFromDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get fields for services values from DB", e);
        }
        try {
            fileFormatSupportedList = getFileFormatsFromDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get File Formats values from DB", e);
        }
        try {
            specialCategCriteriaList = getSpecialCategCriteriaFromDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get Special Categ Criteria from DB", e);
        }
        try {
            extraQueryVsDefaultFieldsMap = getExtraQueryAndDefaultFieldsFromDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get ExtraQuery And DefaultFields values from DB", e);
        }
        try {
            SearchGridUtil.loadAlternateURLMap();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get Alternate  url values", e);
        }
        try {
            SearchGridUtil.loadStorenameSpecificURLMap();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get Alternate url values for SQA setup", e);
        }
        LOGGER.log(Level.FINER,
                "fileFormatSupportedList is ::::::::{0}\n\n specialCategCriteriaList:::;{1}\n\n extraQueryVsDefaultFieldsMap :::{2}",
                new Object[]{fileFormatSupportedList, specialCategCriteriaList,
                        extraQueryVsDefaultFieldsMap});
        // A plugin that throws is logged and skipped, and the loop goes on with the next plugin.
        List<InitializerPlugin> initializerPluginList = PluginProvider.getInitializerPlugin();
        for (InitializerPlugin initializerPlugin : initializerPluginList) {
            try {
                initializerPlugin.postInit();
                LOGGER.log(Level.SEVERE, "Successfully invoked initializer plugin");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while invoking initializer plugins", e);
            }
        }
        try {
            SearchEARUtil.initEARAgent();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initiating ear server", e);
        }
        try {
            GlobalDictionary.getInstance().init();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading English Dictionary files", e);
        }

        // This call has no try around it, so any unchecked exception it raises escapes and fails
        // class initialization.
        ZSQueryUtil.init();
        try {
            IndexUtil.readServiceAttributes();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get field vs type map from Service field type table.", e);
        }

        try {
            IndexUtil.readIdxConfEnabledServiceModules();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get Idx Conf Enabled Service Modules Map, ", e);
        }
        try {
            String appHome = ServerUtil.getServerHomeURL();
            String appProp = appHome + File.separator + "conf" + File.separator + "app.properties";
            String configProp =
                    appHome + File.separator + "conf" + File.separator + "configuration.properties";
            // Each file gets its own try-with-resources, so a missing or unreadable first file
            // does not stop the second from being logged, and each reader is closed.
            String[] filePathList = {appProp, configProp};
            for (int i = 0; i < filePathList.length; i++) {
                // FileReader decodes with the platform default charset, the one reported by
                // file.encoding.
                try (BufferedReader br = new BufferedReader(new FileReader(filePathList[i]))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        LOGGER.log(Level.SEVERE, "Preinit:::: {0}", new Object[]{line});
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while printing properties", e);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while printing properties", ex);
        }

        // Runs last, so dataBase is still unset while every earlier step in this block runs.
        try {
            String dbNameStr = RelationalAPI.getInstance().getDBAdapter().getDBType();
            dataBase = DataBase.getInstance(dbNameStr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting the DB Name", e);
        }
    }
    /**
     * Assigns fresh instances instead of clearing the old ones. Any code still holding a reference
     * to a previous map or list keeps seeing its old contents.
     */
    private static void  cleanup() {
        // Does not reset alternateURLMap, storenameVsServiceURLMap, serviceVsParserCollTblMap, the
        // MIME and extension maps, the delta-service maps, the null-initialized lists or either
        // cache.
        servicesList = new ArrayList();
        fileFormatSupportedList = new ArrayList();
        serviceVsFieldsMap = new HashMap();
        specialCategCriteriaList = new ArrayList();
        serviceVsURLMap = new HashMap();
        serviceVsAllowedCallbackDomainsMap = new HashMap<String, ArrayList>();
        serviceVsChgCollTblMap = new HashMap();
        serviceVsFailTblMap = new HashMap();
        serviceVsParserMap = new HashMap();
        serviceVsIndexHelperMap = new HashMap();
        extraQueryVsDefaultFieldsMap = new HashMap();
        serviceVsChgCollClassMap = new HashMap();
        apiKeyVsServicesMap = new HashMap();
        apiKeyVsNameMap = new HashMap();
        nameVsApiKeyMap = new HashMap();
        serviceVsResTransMap = new HashMap();
        serviceMetaData = new HashMap();
        serviceVsIdxOprsTblMap = new HashMap();
        serviceVsIsCommonIndexCheckMap = new HashMap();
        isIndexingEnabledMap = new HashMap();
        serviceVsFailedRowsChgDataTblMap = new HashMap();
    }
}
