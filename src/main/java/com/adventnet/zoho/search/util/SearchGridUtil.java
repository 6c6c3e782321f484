/*
 * Static hub for the search grid's configuration and shared lookups. At class load the static
 * block reads the service setup, the API keys, field lists, file formats and alternate URLs
 * through the SGMgmtBean into static maps and lists, then starts timers, plugins, dictionaries and
 * query helpers. The rest of the server reads those maps for per-service class names, table names,
 * lock table names, bean names and handler classes. Configuration values come from the
 * SGConfiguration table through getConfValue, which caches them in sgCache; a version number
 * stored through FrameworkRedisUtil tells each server when to reload that cache. Further groups of
 * methods wrap IAMProxy identity lookups, build HTTP calls to service URLs, track store names in
 * the database and Redis, and fetch OAuth access tokens. loadConfig can rebuild most maps later,
 * but only after the static block has run.
 */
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
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.ContactAPI;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserContact;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.changecollector.ChangeCollector;
import com.adventnet.zoho.search.index.CleanUpLockUtil;
import com.adventnet.zoho.search.index.IndexHelper;
import com.zoho.accounts.AccountsUtil;
import com.zoho.conf.Configuration;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.results.SearchException;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import org.json.JSONObject;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.mgmt.APIKeyInfo;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.mgmt.ServicesConfInfo;
import java.util.Set;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.results.SearchResObjMarshaller;
import com.zoho.security.api.wrapper.URLWrapper;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.analytics.RedisAnalyticsHelper;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.adventnet.zoho.search.migration.SplitIndexMigrationUtil;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import javax.sql.rowset.serial.SerialBlob;
import com.adventnet.collaboration.Collaboration;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.IndexStatsCollectionPlugin;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.results.AdminPageException;
import java.io.ByteArrayOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.parser.ZipBombFoundException;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
         * Compares the adapter's reported name with each constant's names, exactly and
         * case-sensitively, in declaration order. For example "postgresql" gives POSTGRES, while
         * "PostgreSQL" or any unknown name gives null. A null result leaves dataBase null, and
         * then checkAndAppendSortColumn adds no sort columns.
         */
        private static DataBase getInstance(String dbName) {
            for (DataBase dataBase : values()) {
                if (Arrays.asList(dataBase.sqlNames).contains(dbName)) {
                    return dataBase;
                }
            }
            return null;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

    /**
     * Maps each service name to its base URL. loadServicesConf and updateServiceUrl fill it, and
     * getServiceURL reads it when the conf cache switch is off. Like most raw maps below, cleanup
     * replaces it with a new instance rather than clearing it, so a reference taken before
     * loadConfig keeps the old contents.
     */
    private static HashMap serviceVsURLMap = new HashMap(); // No I18N
    private static HashMap<String, ArrayList> serviceVsAllowedCallbackDomainsMap = new HashMap<String, ArrayList>();

    /**
     * Holds the trimmed keys and values from conf/alternate_url.properties. getAlternateServiceURL
     * looks up serviceName + "_ALTERNATE_URL" here. cleanup does not replace it, so a reload only
     * adds or overwrites keys.
     */
    private static HashMap alternateURLMap = new HashMap();

    /**
     * Maps each store name to a service URL, built in reverse from
     * conf/alternate_url_with_storenames.properties. There each property name is a URL and its
     * value is a comma list of store names. Only the static block loads it.
     */
    private static HashMap storenameVsServiceURLMap = new HashMap();

    /**
     * Maps each service to its parser, index helper and change collector class names, all copied
     * from ServicesConfInfo. getParserClass, getIndexHelperClass and getChangeCollClass first turn
     * the service into its category name through getServiceCategoryName. So docs-category services
     * share the entries stored under "docs" or "wsdocs".
     */
    private static HashMap serviceVsParserMap = new HashMap();
    private static HashMap serviceVsChgCollTblMap = new HashMap();// No I18N
    private static HashMap serviceVsIdxOprsTblMap = new HashMap();// No I18N
    private static HashMap serviceVsParserCollTblMap = new HashMap();
    /**
     * Maps each service name to a Boolean. isIndexingEnabled throws for a service missing here
     * instead of returning a default, so every service in servicesList needs an entry.
     */
    private static HashMap isIndexingEnabledMap = new HashMap();
    private static HashMap serviceVsFailedRowsChgDataTblMap = new HashMap();
    /**
     * Keyed by serviceName + "_" + queryId. Each value is itself a map holding "extraQuery" and
     * "defaultFieldsVsBoostMap", which getLuceneQuery passes to QueryUtil.
     */
    private static HashMap extraQueryVsDefaultFieldsMap = new HashMap();
    private static HashMap serviceVsFailTblMap = new HashMap();// No I18N
    private static HashMap serviceVsIndexHelperMap = new HashMap();// No I18N
    private static HashMap serviceVsChgCollClassMap = new HashMap();// No I18N
    /**
     * Lists every configured service name, delta services included. getNormalServicesList removes
     * the delta ones. getServicesList returns this live list, while getServices returns a copy.
     */
    private static ArrayList servicesList = new ArrayList();
    /**
     * Holds the file extensions that isFileFormatSupported checks against after lowercasing its
     * argument.
     */
    private static ArrayList fileFormatSupportedList = new ArrayList();
    private static ArrayList specialCategCriteriaList = new ArrayList();
    private static HashMap serviceVsFieldsMap = new HashMap();
    /**
     * These two maps hold the same MimeTypeConfiguration rows, one keyed by extension and one by
     * MIME type. They are filled lazily on the first getMimeType or getExtension call and cleanup
     * never resets them.
     */
    private static HashMap mimeConfigurationMap = new HashMap();
    private static HashMap extensionConfigurationMap = new HashMap();
    /**
     * Maps each API key to the list of service names it may search; getServicesForKey checks
     * requests against these lists. readAPIKeyVsServices fills the three key maps from the
     * database, and readFromAPIKeyXMLAndLoadToDB then merges the XML-defined keys into them.
     */
    private static HashMap apiKeyVsServicesMap = new HashMap();
    private static HashMap nameVsApiKeyMap = new HashMap();
    private static HashMap apiKeyVsNameMap = new HashMap();
    private static HashMap serviceVsResTransMap = new HashMap();
    /**
     * Maps each service to its meta-only flag. isMetaCheck returns false for a missing service,
     * whereas isCommonIndexCheck throws for a service missing from the next map.
     */
    private static HashMap serviceMetaData = new HashMap();
    private static HashMap serviceVsIsCommonIndexCheckMap = new HashMap();
    /**
     * These service lists are read from system properties on first use and kept for the life of
     * the JVM; neither cleanup nor loadConfig reloads them.
     */
    private static ArrayList zfsModeEnabledServicesList = null;
    private static ArrayList docsCategoryServices = null;
    private static ArrayList wsdocsCategoryServices = null;
    private static ArrayList docsChangeObjectServiceList = null;
    private static ArrayList imapGridServices = null;
    /**
     * Maps each service to a Boolean, filled by loadServicesConf and refreshed by
     * updateMutiGridProp. A missing service reads as false in isMultiGridEnabledForService.
     */
    private static HashMap serviceMultiGridEnabledMap = new HashMap();
    // { parent vs { vector vs childService} }
    private static HashMap<String, HashMap<String, String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<String, HashMap<String, String>>();
    /**
     * These delta-service structures come from ServicesConfInfo. cleanup does not replace them, so
     * a reload merges into the entries already present. getDeltaServicesList and
     * getParentServiceVsDeltaServiceMap hand out the live objects.
     */
    private static HashMap<String, ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<String, ArrayList<String>>();
    private static HashSet<String> deltaServicesList = new HashSet<String>();
    private static HashMap<String, String> deltaServiceVsParentServiceMap = new HashMap<String, String>();

    /**
     * These are property names for getConfValue. Those starting with '-' are suffixes joined to a
     * service name: serviceName + serviceIndexThreadCount gives "mail-index-thread-count" for a
     * service named mail. The rest are used as they stand.
     */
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
    /**
     * The static block sets these from system properties, so they hold values only after class
     * initialization has finished.
     */
    public static String iamServer = null;
    public static String zfsServer = null;
    public static boolean isReadOnlyMode = false;
    public static String isSyncFlowEnabled = "is-sync-flow-enabled-for"; // No I18N
    public static String isCompressEnabled = "is-compress-enabled-for"; // No I18N
    public static String delayBeforeRequestFullChange = "-delay-before-request-fullchange-ms"; // No I18N
    /**
     * The platform default encoding, used by allLogValues and getParameterString when URL-encoding
     * the parameter values they log.
     */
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
    /**
     * When false, getStoreNameType returns "NA" without any IAM lookup, and every row added by
     * addStoreNameDetails and addDRStoreNameDetails gets that type.
     */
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
    /**
     * Gate for the docs-category checks. When false, isDocsPushModelBasedService and
     * isDocsChangeObjectImplServices both return false, and getServiceCategoryName then leaves
     * every name unchanged.
     */
    public static boolean isDocsPushModelEnabled = true;
    public static boolean isDREnabled = false;
    public static boolean isDR2Enabled = false;
    public static boolean dataCollectionSearchService = false;
    public static boolean offlineParserSearchService = false;
    public static long waitTimeForChangeTime = 15 * 60 * 1000;
    /**
     * Records store names seen by checkWarmStatus. An entry expires two minutes after it is
     * written, so each store name reports true at most about once per two minutes. Up to 100000
     * names are kept, and the least recent are evicted past that.
     */
    private static Cache warmCache = CacheBuilder.newBuilder().expireAfterWrite(2, TimeUnit.MINUTES)
            .maximumSize(100000).build();
    /**
     * In-process copy of SGConfiguration values, bounded at 5000 entries and with no time expiry.
     * A value changes only through a getConfValue miss, updateCachedConfEntry, the two delete
     * methods, or loadSGConfDataFromDB when the version stored in Redis moves.
     */
    private static Cache<String, String> sgCache =
            CacheBuilder.newBuilder().maximumSize(5000).build();
    public static String localIP = "";
    /**
     * Holds the SGConfiguration version last loaded into sgCache. The starting "-1" makes the
     * first loadSGConfData call read the whole table whatever Redis holds.
     */
    private static String lastSGVersion = "-1";
    public static String serverHome = null;
    /**
     * Set once at the end of the static block from the DB adapter's type name. It stays null if
     * that lookup fails or the name is not listed in DataBase.
     */
    private static DataBase dataBase;
    private static final String INTERNAL_PROTOCOL = "http";
    public static AtomicBoolean isDRNNDetailsPopulated = new AtomicBoolean(false);

    static {
        // Runs once when the class loads, and the order of steps matters. System properties and
        // Redis come first, then the services configuration. A failure in loadServicesConf is
        // wrapped in a RuntimeException, so class initialization stops instead of leaving empty
        // service maps. Most later steps catch, log and carry on, so a failed step leaves its map
        // empty or at its field default.
        serverHome = ServerUtil.getServerHomeURL();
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
        try {
            // If the host name cannot be resolved, localIP keeps its empty-string default and
            // initialization continues.
            localIP = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get ip", e);
        }
        try {
            RedisAPI.initRedis();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initiatiing Redis API", e);
        }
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

        try {
            // readAPIKeyVsServices must run first, because readFromAPIKeyXMLAndLoadToDB seeds its
            // name-to-key map from the keys just read from the database.
            readAPIKeyVsServices();
            readFromAPIKeyXMLAndLoadToDB();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Unable to get Configuration values from DB from APIKey Table.", e);
        }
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
            // A missing properties file is not an error. The loader only reads the file when it
            // exists, so both URL maps may stay empty.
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
        // Initializer plugins run after the configuration maps are filled, so their postInit can
        // use lookups such as getServiceURL. Each plugin is wrapped on its own, so one failing
        // plugin does not stop the others.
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

        // Unlike its neighbours, ZSQueryUtil.init is not guarded, so an exception from it fails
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
            // Logs every line of conf/app.properties and conf/configuration.properties at SEVERE
            // with a "Preinit" prefix. A file that cannot be read is logged, and the loop moves on
            // to the next file.
            String appHome = ServerUtil.getServerHomeURL();
            String appProp = appHome + File.separator + "conf" + File.separator + "app.properties";
            String configProp =
                    appHome + File.separator + "conf" + File.separator + "configuration.properties";
            String[] filePathList = {appProp, configProp};
            for (int i = 0; i < filePathList.length; i++) {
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

        try {
            // The adapter's type name is matched through DataBase.getInstance. An exception or an
            // unknown name leaves dataBase null.
            String dbNameStr = RelationalAPI.getInstance().getDBAdapter().getDBType();
            dataBase = DataBase.getInstance(dbNameStr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting the DB Name", e);
        }
    }
    private static void  cleanup() {
        // Replaces the service and API-key maps with fresh, empty ones so that loadConfig can
        // refill them. Not replaced here: alternateURLMap, storenameVsServiceURLMap, the mime
        // maps, the delta-service structures, serviceVsParserCollTblMap and
        // serviceMultiGridEnabledMap. The loaders that feed those merge into what is already
        // there.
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

    public static void cleanupRedisLocks() {
        // Clears lock entries a previous run left behind, through CleanUpLockUtil. The two groups
        // sit in separate try blocks, so a failure on the index lock tables still lets the
        // operation lock tables be cleaned. Throwable is caught, so nothing reaches the caller.
        try {
            CleanUpLockUtil.cleanUpIndexLockTableAfterRestart("index_lock_table");
            CleanUpLockUtil.cleanUpIndexLockTableAfterRestart("delta_index_lock_table");
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up IndexLockTable while server restart", t);
        }

        try {
            CleanUpLockUtil.cleanUpIndexOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpDeltaIndexOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOfflineOperationLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOverloadMigrateLockTableAfterRestart();
            CleanUpLockUtil.cleanUpOfflineLockTableAfterRestart();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up IndexOperationLockTable while server restart", t);
        }
    }

    public static void syncFieldConfigCacheToRedis() {
        // Copies the field configuration to Redis through SyncFieldConfigToRedisAndDFS. Any
        // failure is only logged.
        try {
            SyncFieldConfigToRedisAndDFS syncFieldConfigToRedisAndDFS = new SyncFieldConfigToRedisAndDFS();
            syncFieldConfigToRedisAndDFS.syncFieldConfigToRedis();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading field config to redis", e);
        }
    }

    
    public static long getofflineChangesLimit() {
        // Reads offline-changes-limit-for-module-reindex, defaulting to 500000. A stored value
        // that is not a long makes Long.parseLong throw to the caller.
        return Long.parseLong(getConfValue(offlineChangesLimit, "500000"));
    }   

    public static void loadConfig() throws Exception {
        // Rebuilds the configuration in the same order the static block uses, so
        // readFromAPIKeyXMLAndLoadToDB again sees the database keys first. Unlike the static
        // block, any failure here propagates and can leave the maps partly filled.
        // loadStorenameSpecificURLMap is not called again, so storenameVsServiceURLMap keeps its
        // startup contents.
        cleanup();
        loadServicesConf();
        readAPIKeyVsServices();
        readFromAPIKeyXMLAndLoadToDB();
        loadAlternateURLMap();

        serviceVsFieldsMap = getFieldsForServicesFromDB();
        fileFormatSupportedList = getFileFormatsFromDB();
        specialCategCriteriaList = getSpecialCategCriteriaFromDB();
        extraQueryVsDefaultFieldsMap = getExtraQueryAndDefaultFieldsFromDB();

        LOGGER.log(Level.FINER, "fileFormatSupportedList is ::: {0}\n\n"
                + " specialCategCriteriaList is ::: {1}\n\n"
                + " extraQueryVsDefaultFieldsMap is ::: {2}", new Object[]{fileFormatSupportedList, specialCategCriteriaList, extraQueryVsDefaultFieldsMap});

    }

    public static boolean isEmailPattern(String inputStr) {
        Pattern EMAIL_PATTERN = Pattern.compile("^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$");
        if (EMAIL_PATTERN.matcher(inputStr).matches()) {
            return true;
        }
        return false;

    }

    public static String getSearchSystemProperty(String key) {
        return AppResourcesProperties.getProperty(key);
    }

    public static String getSearchSystemProperty(String key, String defaultValue) {
        return AppResourcesProperties.getProperty(key, defaultValue);
    }

    private static IAMProxy getProxy() throws Exception {
        IAMProxy proxy = IAMProxy.getInstance();
        return proxy;
    }

    public static AppAccountVOAPI getAppAccAPI() throws Exception {
        IAMProxy proxy = getProxy();
        return proxy.getAppAccountVOAPI();
    }

    public static ContactAPI getContactApi() throws Exception {
        IAMProxy proxy = getProxy();
        return proxy.getContactAPI();
    }

    public static List<UserAccount> getUserAccessedServices(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting User Accessed services for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<UserAccount> userAccountsList = uapi.getUsedAccounts(zuid);
        return userAccountsList;
    }

    public static List<Long> getPersonalGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting personal groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getPersonalGroupIds(zuid);
        return groups;
    }

    public static ArrayList getUserAccessedServiceIds(List<UserAccount> usedAccList) throws Exception {
        // A null list yields an empty result. Each service id is stored as a boxed Integer in list
        // order, so duplicates are kept.
        ArrayList serviceIdsList = new ArrayList();

        if (usedAccList != null) {
            for (UserAccount uacc : usedAccList) {
                int serviceId = uacc.getServiceId();
                serviceIdsList.add(serviceId);
            }
        }

        return serviceIdsList;

    }

    public static List<Long> getOrgGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting org groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getOrgGroupIds(zuid);
        return groups;
    }

    public static List<Long> getUserGroups(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user groups from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI uapi = proxy.getUserAPI();
        List<Long> groups = uapi.getUserGroupIds(zuid);
        return groups;
    }

    public static String getGroupName(long zgid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting group name for IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI gapi = proxy.getGroupAPI();
        Group g = gapi.getGroup(zgid);
        return g.getGroupName();
    }

    public static boolean isGroupMember(long zgid, long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting group name for IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI gapi = proxy.getGroupAPI();
        boolean isGroupMember = gapi.isGroupMember(zgid, zuid);
        return isGroupMember;

    }

    /**
     * Returns -1 when IAM finds no user for the name, so callers must test for -1 rather than
     * catch an exception.
     */
    public static long getZUID(String userName) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zuid from IAM for user name : {0}", userName);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(userName);
        if (user != null) {
            long zuid = user.getZUID();
            return zuid;
        }
        return -1L;
    }

    public static HashSet<String> convertLongArrayToHashSetLoop(Long[] longArray) {
        // A null array gives an empty set. Each id is turned into its decimal string, so {12, 12,
        // 7} becomes {"12", "7"} and duplicates merge.
        if (longArray == null) {
            return new HashSet<String>();
        }
        HashSet<String> longHashSet = new HashSet<>();
        for (long value : longArray) {
            longHashSet.add("" + value);
        }
        return longHashSet;
    }

    public static List<User> getUsers(Long[] zuids) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user data from IAM for zuid's {0}", zuids);
        // The ids are sent as a set of strings, so duplicates collapse. The result follows the
        // returned map's value order, not the order of the input array, and a null map gives an
        // empty list.
        IAMProxy proxy = getProxy();
        BulkUserAPI bulkUserAPI = proxy.getBulkUserAPI();
        HashSet<String> zuidsSet = convertLongArrayToHashSetLoop(zuids);
        Map<String, User> users = bulkUserAPI.getUsers(zuidsSet);
        if (users != null) {
            return new ArrayList<>(users.values());
        } else {
            return new ArrayList<>();
        }
    }

    public static List<User> getUsers(String[] userNames) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user data from IAM for usernames : {0}", userNames);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        List<User> users = userAPI.getUsers(userNames);
        return users;
    }

    public static long getZOIDForUser(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zoid for user from IAM for zuid : {0}", zuid);
        // Returns -1 when there is no user. isOrgUser, isUserInGivenOrg and isZohoCorpUser all use
        // -1 to mean "no org".
        User user = getUser(zuid);
        if (user != null) {
            return user.getZOID();
        }
        LOGGER.log(Level.FINER, "IAMCALL - user object obtained for getZOIDForUser is : {0}for userzuid :{1}", new Object[]{user, zuid});
        return -1L;
    }    

    public static Org getOrgForZOID(long zoid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting org for zoid from IAM for zoid : {0}", zoid);
        IAMProxy proxy = getProxy();
        OrgAPI orgAPI = proxy.getOrgAPI();
        return orgAPI.getOrg(zoid);
    }

    public static String getPrimaryEmailForUser(long zuid) throws Exception {

        LOGGER.log(Level.FINER, "IAMCALL -  getting primary email for user from IAM for zuid : {0}", zuid);
        // Returns the empty string rather than null when IAM has no such user.
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(zuid);
        String emailId = "";
        if (user != null) {
            emailId = user.getPrimaryEmail();
        } else {
            LOGGER.log(Level.FINER, "IAMCALL - user object not obtained for getPrimaryEmailForUser for zuid :{0}", zuid);
        }
        return emailId;

    }

    public static String getUserForZUID(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user name from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        return userAPI.getUser(zuid).getLoginName();
    }

    public static String getEmailPrefix(String email) {
        // Returns "" for null, blank, a missing '@', or an '@' at index 0; otherwise it returns
        // everything before the first '@'. For example "jo.k@host" gives "jo.k", while "@host" and
        // "host" both give "".
        if (email == null || email.isBlank()) {
            return "";
        }
        int atIndex = email.indexOf('@');
        if (atIndex <= 0) {
            return "";
        }
        return email.substring(0, atIndex);
    }   

    public static String[] getRolesIdsForUser(long zuid) throws Exception {
        // The service name comes from the service.name property and is turned into an IAM service
        // id. The user's account for that service supplies a comma list of role ids, so "1,4"
        // becomes {"1", "4"}.
        LOGGER.log(Level.FINER, "IAMCALL -  getting user Roles from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        ServiceAPI serviceAPI = getServiceAPI();
        String serviceName = AppResourcesProperties.getProperty("service.name");
        int serviceId = serviceAPI.getService(serviceName).getServiceId();
        UserAccount ua = userAPI.getAccount(zuid, serviceId);
        return ua.getRoleIds().split(",");
    }

    public static ServiceAPI getServiceAPI() throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting Service API from IAM");
        IAMProxy proxy = getProxy();
        return proxy.getServiceAPI();

    }

    public static String getFullNameForZUID(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user name from IAM for zuid : {0}", zuid);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(zuid);
        return getFullNameForUser(user);
    }

    public static String getFullNameForUser(User user) throws Exception {

        // Joins the two name parts with one space when both are present, returns the one that is
        // present otherwise, and returns null when both are missing.
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (lastName != null && firstName != null) {
            return firstName + " " + lastName;
        } else if (firstName != null) {
            return firstName;
        } else if (lastName != null) {
            return lastName;
        } else {
            return null;
        }
    }

    public static long getZOIDForGroup(long zgid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting zoid for group from IAM for zgid : {0}", zgid);
        IAMProxy proxy = getProxy();
        GroupAPI groupAPI = proxy.getGroupAPI();
        return groupAPI.getGroup(zgid).getZOID();
    }    

    // Zcontacts impl Starts
    public static long getContactIdForZUID(long zuid, String emailId) throws Exception {
        // Returns -1 when the contacts API finds no contact for the pair.
        LOGGER.log(Level.FINER, "IAMCALL -  getting contact id  from contacts for zuid : {0}", zuid);
        UserContact uc = getContactApi().getContact(zuid, emailId);
        long contactId = -1;
        if (uc != null) {
            contactId = uc.getContactId();
        }
        return contactId;
    }

    public static User getUser(long zuid) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  get user for zuid : {0}", zuid);        
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        return userAPI.getUser(zuid);
        
    }

    public static User getUser(String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  get user for emailId : {0}", emailId);
        IAMProxy proxy = getProxy();
        UserAPI userAPI = proxy.getUserAPI();
        User user = userAPI.getUser(emailId);
        return user;
    }

    public static boolean isContactDeleted(long zuid, String emailId) throws Exception {
        // Looks up the contact and then calls deleteContact with its id, or with -1 when no
        // contact is found. It returns whatever deleteContact reports.
        LOGGER.log(Level.FINER, "IAMCALL -  check is contact deleted from contacts for zuid : {0}", zuid);
        ContactAPI contactAPI = getContactApi();
        UserContact uc = contactAPI.getContact(zuid, emailId);
        long contactId = -1;
        if (uc != null) {
            contactId = uc.getContactId();
        }
        boolean isContactDel = contactAPI.deleteContact(zuid, contactId);
        return isContactDel;
    }

    public static UserContact getUserContact(long zuid, String emailId) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user contact from contacts for : {0}", zuid);
        UserContact userCon = getContactApi().getContact(zuid, emailId);
        return userCon;
    }

    public static List<UserContact> getUserContacts(long zid, Long[] contactIds) throws Exception {
        LOGGER.log(Level.FINER, "IAMCALL -  getting user contacts Object from contacts for : {0}", zid);
        List<UserContact> userContList = getContactApi().getContacts(zid, contactIds);
        return userContList;
    }

    // Zcontacts impl Ends
    public static boolean isOrgUser(long zuid) throws Exception {
        // A user counts as an org user whenever getZOIDForUser returns something other than -1,
        // including when IAM reports -1 for a user that exists.
        long zoid = getZOIDForUser(zuid);
        if (zoid != -1) {
            return true;
        }
        return false;
    }

    public static boolean isUserInGivenOrg(long zuid, long zoidIn) throws Exception {
        // Both tests are needed: when the user lookup fails, -1 would otherwise match a caller
        // passing -1 as zoidIn.
        long zoid = getZOIDForUser(zuid);
        if (zoid != -1 && zoid == zoidIn) {
            return true;
        }
        return false;
    }    

    public static boolean isGroupInGivenOrg(long zgid, long zoidIn) throws Exception {
        long zoid = getZOIDForGroup(zgid);
        if (zoid != -1 && zoid == zoidIn) {
            return true;
        }
        return false;
    }    

    public static boolean isOrgOAuthTokenCase() {
        // True for an OAuth request with no current user but with either a service org or an app
        // account, meaning an org-level token rather than a user token.
        return SearchGridUtil.isOAuthTokenCase() && (IAMUtil.getCurrentUser() == null) && (IAMUtil.getCurrentServiceOrg() != null || IAMUtil.getCurrentAppAccount() != null);
    }

    public static boolean isOAuthTokenCase() {
        return (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) || (AccountsUtil.getCurrentOAuthToken() != null);
    }

    public static String getZID() {
        // Checks in a fixed order: the current user's ZUID, then the service org's ZSOID, then the
        // app account's id. It returns null when none is set.
        String zid = null;
        if(IAMUtil.getCurrentUser() != null) {
            zid = ""+((IAMUtil.getCurrentUser()).getZUID()); 
        }
        else if( IAMUtil.getCurrentServiceOrg()!= null ) {
            zid = ""+IAMUtil.getCurrentServiceOrg().getZSOID();
        }
        else if( IAMUtil.getCurrentAppAccount()!= null ) {
            zid = IAMUtil.getCurrentAppAccount().getZaaid();
        }    
        return zid;
    }    

    public static boolean isUserAuthorizeToAccess(long zuid, String configKey) {
        try {
            // For configKey "feat" it checks, in order: "feat-enabled-to-all", the user's org id
            // in "feat-enabled-to-org", org groups in "feat-enabled-to-group", then the ZUID in
            // "feat-enabled-to-zuid". The first match grants access. Missing keys are created with
            // their defaults by getConfValue, and any exception denies access.
            String isEnabledtoAll = SearchGridUtil.getConfValue(configKey+"-enabled-to-all", "false");
            if(Boolean.parseBoolean(isEnabledtoAll)) {
                return true;
            }           
            String orgIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-org", ""); 
            if(!orgIds.isEmpty()) {
                ArrayList configOrgIdsList = CommonUtils.getAsList(orgIds, ",");
                long userOrgId = SearchGridUtil.getZOIDForUser(zuid);
                if(configOrgIdsList.contains(""+userOrgId)) {
                    return true;
                }
            }

            String groupIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-group", "");
            if(checkAccessToGroups(zuid, groupIds)) {
                return true;
            }

            String zuidsIds = SearchGridUtil.getConfValue(configKey+"-enabled-to-zuid", "");
            if(zuidsIds.isEmpty()) {
                return false;
            }
            ArrayList configZUIDList = CommonUtils.getAsList(zuidsIds, ",");
            if(configZUIDList.contains(""+zuid)) { 
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception happened while getting groups for zuid ::: "+zuid, e);
            return false;
        }
    }  

    public static boolean checkAccessToGroups(long zuid, String groupIds) {
        try {
            // Only the user's org groups are compared, not personal groups. A listed id that is
            // not a number throws NumberFormatException, which the catch turns into false.
            if(groupIds.isEmpty()) {
                return false;
            }
            List<Long> orgGroupIdList = getOrgGroups(zuid);
            if( orgGroupIdList == null || orgGroupIdList.isEmpty()) {
                return false;
            }
            long zgid;
            ArrayList configGroupIdsList = CommonUtils.getAsList(groupIds, ",");
            for (Object groupId : configGroupIdsList) {
                zgid = Long.parseLong((String)groupId);
                if(orgGroupIdList.contains(zgid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception happened while getting groups for zuid ::: "+zuid, e);
            return false;
        }
    }   

    public static IndexHelper getIndexHelper(String serviceName) throws Exception {
        // Loads the configured class by name and creates a fresh instance on every call, so the
        // class needs an accessible no-argument constructor.
        String indexHelperClassStr = getIndexHelperClass(serviceName);
        Class indexHelp = Class.forName(indexHelperClassStr);
        return ((IndexHelper) indexHelp.newInstance());
    }

    public static ChangeCollector getChangeCollector(String serviceName) throws Exception {
        String changeCollectorClassStr = getChangeCollClass(serviceName);
        Class changeCollector = Class.forName(changeCollectorClassStr);
        return ((ChangeCollector) changeCollector.newInstance());
    }


    public static String getConfValue(String confName, String defaultValue) {
        // Rows created for missing names through this overload are marked editable.
        return getConfValue(confName, defaultValue, true);  //by default isEditable = true
    }

    public static String getConfValue(String confName, String defaultValue, boolean isEditable) {

        // When the in-memory switch is on, the cached value is used; a miss reads the table and
        // caches the result. A null result, such as a missing row with a null default, is not
        // cached, so the next call reads the table again. With the switch off, every call goes to
        // the database through the cached persistence bean.
        boolean isInMemoryCacheEnabled = Configuration.getBoolean("search.sgconf.enable.inmemory.cache", "true");
        if (isInMemoryCacheEnabled) {
            String sgCachedConfValue = sgCache.getIfPresent(confName);
            if (sgCachedConfValue == null) {
                sgCachedConfValue = getSGCachedConfValue(confName, defaultValue, "SGConfiguration", isEditable);
                if (sgCachedConfValue != null) {
                    sgCache.put(confName, sgCachedConfValue);
                } else {
                    LOGGER.log(Level.INFO, "The default value is null for param {0}", new Object[]{confName});
                }
            }
            return sgCachedConfValue;
        } else {
            return getSGCachedConfValue(confName, defaultValue, "SGConfiguration", isEditable);
        }
    }

    public static boolean isPropExistsInSGConf(String propName) throws Exception {
        // Queries through the same persistence as getSGCachedConfValue but skips sgCache. Unlike
        // getConfValue it never inserts a row for a missing name.
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGConfiguration"));
        selectQuery.addSelectColumn(new Column("SGConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("SGConfiguration", "PROP_NAME"), propName, 0, false);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            return true;
        }

        return false;
    }


    private static String getSGCachedConfValue(String confName, String defaultValue, String tableName, boolean isEditable) {
        try {
            // A missing row is inserted through SGMgmtBean with PROP_VAL and DEFAULT_VAL both set
            // to the default, and IS_EDITABLE "2" when editable or "1" when not; the default is
            // returned. An existing row returns PROP_VAL even when that is null. Any exception
            // also returns the default, so callers cannot tell a failure from a stored default.
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedSGConfPersistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*")); //No I18N
            Criteria criteria = new Criteria(new Column(tableName, "PROP_NAME"), confName, 0, false); //No I18N
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);

            if ((dataObject == null) || dataObject.isEmpty()) {
                LOGGER.log(Level.INFO, "configuration value  not available in table ========= {0}", confName); //No I18N

                //if not present we create the propName with default value  and return the defaultvalue
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PROP_NAME", confName); //No I18N
                jsonObject.put("PROP_VAL", defaultValue); //No I18N
                jsonObject.put("DESCRIPTION", "value not available in db,default value inserted"); //No I18N
                jsonObject.put("IS_EDITABLE", isEditable ? "2" : "1"); //No I18N
                jsonObject.put("DEFAULT_VAL", defaultValue); //No I18N
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
                sgMgmtBean.addConfigurationEntry(jsonObject, tableName);
                return defaultValue;
            } else {
                Row row = dataObject.getRow(tableName);
                String propVal = (String) row.get("PROP_VAL"); //No I18N
                return propVal;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting conf. returning default value ", e); //No I18N
            LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue); //No I18N
            return defaultValue;
        }
    }



    /**
     * It will return specific number of row to fetch from DB to index all the doucment
     */
    public static int getNumberOfRowsToFetchFromDB(String serviceName) {
        // The service-specific key is read first, with the sentinel
        // SearchGridConstants.commonRowsFetchCheck as its default. If it still equals the
        // sentinel, whether unset or set to that value, the global rows-to-fetch-for-processing
        // value is used instead. For a service named mail the first key is
        // "mail-rows-to-fetch-from-db".
        String key = serviceName + "-" + noOfRowsToFetchFromDB; //No I18N
        int rowsfetched = Integer.parseInt(getConfValue(key, "" + SearchGridConstants.commonRowsFetchCheck)); //No I18N
        if (rowsfetched == SearchGridConstants.commonRowsFetchCheck) {
            rowsfetched = Integer.parseInt(getConfValue(noOfRowsToFetch, "" + SearchGridConstants.numberOfRowsToCrawl)); //No I18N
        }
        return rowsfetched;
    }

    public static String getRunTimeConfValue(String confName, String defaultValue) {
        // Works like getSGCachedConfValue but on RunTimeConfig, with no in-memory cache and with
        // IS_EDITABLE always "2". It returns the default without touching the database while the
        // table definition is not loaded yet.
        try {
            //if the RunTimeConfig table definition is not loaded yet, return the default value
            if (MetaDataUtil.getTableDefinitionByName("RunTimeConfig") == null) { //No I18N
                return defaultValue;
            }
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("RunTimeConfig")); //No I18N
            selectQuery.addSelectColumn(new Column("RunTimeConfig", "*")); //No I18N
            Criteria criteria = new Criteria(new Column("RunTimeConfig", "PROP_NAME"), confName, 0, false); //No I18N
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);

            if ((dataObject == null) || dataObject.isEmpty()) {
                LOGGER.log(Level.INFO, "configuration value  not available in table ========= {0}", confName); //No I18N

                //if not present we create the propName with default value  and return the defaultvalue
                DataObject dataObjectForDefaultValue = persistence.constructDataObject();
                Row row = new Row("RunTimeConfig"); //No I18N
                row.set("PROP_NAME", confName); //No I18N
                row.set("PROP_VAL", defaultValue); //No I18N
                row.set("DESCRIPTION", "value not available in db,default value inserted"); //No I18N
                row.set("IS_EDITABLE", "2"); //No I18N
                row.set("DEFAULT_VAL", defaultValue); //No I18N
                dataObjectForDefaultValue.addRow(row);
                persistence.add(dataObjectForDefaultValue);
                return defaultValue;
            } else {
                Row row = dataObject.getRow("RunTimeConfig"); //No I18N
                String propVal = (String) row.get("PROP_VAL"); //No I18N
                return propVal;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting conf. returning default value ", e); //No I18N
            LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue); //No I18N
            return defaultValue;
        }
    }

    public static void addFieldToList(ArrayList list, String fieldValue) {
        // Adds the value only when it is not already present, so the list keeps its first-seen
        // order without duplicates.
        if (!list.contains(fieldValue)) {
            list.add(fieldValue);
        }
    }

    public static boolean isDREnabled() {
        return isDREnabled;
    }

    public static boolean isDR2Enabled() {
        return isDR2Enabled;
    }

    public static String getStateValue(String confName, String defaultValue) throws Exception {
        // Loads every SGStateValues row and scans for the name rather than filtering in SQL. A
        // matching row with a null value, or no matching row, returns the default. Unlike the conf
        // readers, errors are rethrown, and missing names are never inserted.
        try {
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("Persistence", "searchdb"); //No I18N
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGStateValues")); //No I18N
            selectQuery.addSelectColumn(new Column("SGStateValues", "*")); //No I18N
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows("SGStateValues"); //No I18N
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String propName = (String) row.get("PROP_NAME"); //No I18N
                if (propName.equals(confName)) {
                    String propVal = (String) row.get("PROP_VAL"); //No I18N
                    if (propVal == null) {
                        return defaultValue;
                    } else {
                        return propVal;
                    }
                }
            }
            return defaultValue;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting state value. ", e); //No I18N
            throw e;
        }
    }

    public static void updateRunTimeConfValue(String propName, String propValue) throws Exception {
        updateRunTimeConfEntry("PROP_VAL", propName, propValue, true); //No I18N
    }

    public static void updateSGConfValue(String propName, String value) throws Exception {
        // After the row and the local cache are updated, a new version is written so other servers
        // reload their sgCache on their next loadSGConfData.
        updateCachedConfEntry("PROP_VAL", propName, value, true, "SGConfiguration", "CachedSGConfPersistence"); //No I18N
        updateSGConfRedisVersion();
    }

    public static void updateCachedConfEntry(String dbColName, String propName, String value, boolean isChangeTimeToBeUpdated, String tableName, String persistenceName) throws Exception {
        // Sets the given column, and CHANGE_TIME when asked, on rows whose PROP_NAME matches. The
        // new value is then put into sgCache so this server reads it without another query. Other
        // servers see it only after the version changes.
        try {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(dbColName, value);
            if (isChangeTimeToBeUpdated) {
                updateQuery.setUpdateColumn("CHANGE_TIME", System.currentTimeMillis()); //No I18N
            }
            Criteria criteria = new Criteria(new Column(tableName, "PROP_NAME"), propName, 0, false); //No I18N
            updateQuery.setCriteria(criteria);
            ((Persistence) BeanUtil.lookup(persistenceName, "searchdb")).update(updateQuery); //No I18N
            sgCache.put(propName, value);

        } catch (Exception e) {
            throw e;
        }
    }

    public static void updateServiceUrl(String serviceName, String serviceUrl) throws Exception {
        // The bean returns a map of updated entries, which is merged into serviceVsURLMap so
        // getServiceURL reflects the new URL at once.
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
        serviceVsURLMap.putAll(sgMgmtBean.updateServiceUrl(serviceName, serviceUrl));
    }

    private static void updateRunTimeConfEntry(String dbColName, String propName, String value, boolean isChangeTimeToBeUpdated) throws Exception {
        try {
            //if the RunTimeConfig table definition is not loaded yet, the value is not updated
            if (MetaDataUtil.getTableDefinitionByName("RunTimeConfig") != null) { //No I18N
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("RunTimeConfig"); //No I18N
                updateQuery.setUpdateColumn(dbColName, value);
                if (isChangeTimeToBeUpdated) {
                    updateQuery.setUpdateColumn("CHANGE_TIME", System.currentTimeMillis()); //No I18N
                }
                Criteria criteria = new Criteria(new Column("RunTimeConfig", "PROP_NAME"), propName, 0, false); //No I18N
                updateQuery.setCriteria(criteria);
                ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).update(updateQuery); //No I18N
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static void updateStateValue(String propName, String propValue) throws Exception {
        // Only updates an existing row; a name not yet in SGStateValues is not inserted.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("SGStateValues"); //No I18N
        updateQuery.setUpdateColumn("PROP_VAL", propValue); //No I18N
        Criteria criteria = new Criteria(new Column("SGStateValues", "PROP_NAME"), propName, 0, false); //No I18N
        updateQuery.setCriteria(criteria);
        ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).update(updateQuery); //No I18N
    }

    private static void updateInMemCache(String poolName, String propName, String propValue) {
        try {
            RedisAPI.putData(poolName, propName, propValue);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to update in MemCache for poolName" + poolName //No I18N
                    + "\t propName is ::" + propName + "\t propVal is :::" + propValue, e);
        }
    }


    public static boolean isSupportedCompressionFormat(String fileExtension) {
        // Compares exact, case-sensitive entries of a comma list, "zip,tar" by default. So "zip"
        // matches but "ZIP" or " zip" does not, and no entry is trimmed.
        String listOfCompressionFormatsSupported = getConfValue("supported-compression-formats", "zip,tar"); //No I18N
        String[] compressionFormats = listOfCompressionFormatsSupported.split(",");

        for (String compressionFormat : compressionFormats) {
            boolean isSupported = compressionFormat.equals(fileExtension);
            if (isSupported) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedImageFormat(String fileExtension) {
        // Uses the same exact, case-sensitive test as the compression check, against
        // "png,jpg,tiff,jpeg" by default.
        String listOfImagesSupported = getConfValue("ocr-supported-images", "png,jpg,tiff,jpeg"); //No I18N
        String[] imageTypes = listOfImagesSupported.split(",");

        for (String imageType : imageTypes) {
            boolean isImage = imageType.equals(fileExtension);
            if (isImage) {
                return true;
            }
        }
        return false;
    }

    /**
     * It would check the file format is supported or not.
     */
    public static boolean isFileFormatSupported(String fileExtension) throws Exception {
        // Null never matches; any other extension is lowercased first, so "PDF" is checked as
        // "pdf".
        return (fileExtension != null && fileFormatSupportedList.contains(fileExtension.toLowerCase()));
    }

    private static ArrayList getFileFormatsFromDB() {
        // A lookup failure is logged at FINER and yields an empty list, so every format then
        // counts as unsupported.
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getFileFormatsFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get List from the DB is >>>>" + fileFormatSupportedList, ex); //No I18N
            return new ArrayList();
        }
    }

    private static HashMap getMimeTypesLoadedFromDB(String type) {
        // Fills both directions from the same rows: extension to MIME type and MIME type to
        // extension. When two rows share a key, the later row wins. "extension" returns the
        // MIME-to-extension map, and any other type returns the extension-to-MIME map. On failure
        // an empty map is returned and then assigned, so the next call tries again.
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("MimeTypeConfiguration")); //No I18N
            selectQuery.addSelectColumn(new Column("MimeTypeConfiguration", "*")); //No I18N
            DataObject dataObject = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery); //No I18N
            Iterator iter = dataObject.getRows("MimeTypeConfiguration"); //No I18N
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String fileExtension = (String) row.get("FILE_EXTENSION"); //No I18N
                String mimeType = (String) row.get("MIME_TYPE"); //No I18N
                mimeConfigurationMap.put(fileExtension, mimeType);
                extensionConfigurationMap.put(mimeType, fileExtension);
            }
            LOGGER.log(Level.FINER, "MimeTypes Supported List in the DB is >>>>{0}", mimeConfigurationMap); //No I18N
            return ("extension".equals(type)) ? extensionConfigurationMap : mimeConfigurationMap; //No I18N
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get Mime Type List from the DB is >>>>" + mimeConfigurationMap, ex); //No I18N
            return new HashMap();
        }
    }

    public static String getExtension(String mimeType) {
        // The table is loaded lazily when the map is empty. If the table has no rows, every call
        // queries it again.
        if (extensionConfigurationMap.isEmpty()) {
            extensionConfigurationMap = getMimeTypesLoadedFromDB("extension"); //No I18N
        }
        if (extensionConfigurationMap.containsKey(mimeType)) {
            return (String) extensionConfigurationMap.get(mimeType);
        }
        return null;
    }

    public static String getMimeType(String fileExtension) {
        if (mimeConfigurationMap.isEmpty()) {
            mimeConfigurationMap = getMimeTypesLoadedFromDB("mime"); //No I18N
        }
        if (mimeConfigurationMap.containsKey(fileExtension)) {
            return (String) mimeConfigurationMap.get(fileExtension);
        }
        return null;
    }


    public static ArrayList getFieldsForService(String serviceName) throws Exception {
        // Returns a copy, so callers may change the list without touching serviceVsFieldsMap. An
        // unknown service gives an empty list.
        ArrayList fieldList=new ArrayList();
        if (serviceVsFieldsMap.containsKey(serviceName)) {
            fieldList.addAll((ArrayList) serviceVsFieldsMap.get(serviceName));
            return fieldList;
        }
        return fieldList;
    }

    private static HashMap getFieldsForServicesFromDB() {
        // A failure yields an empty map, so getFieldsForService then returns an empty list for
        // every service.
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getFieldsForServicesFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "FieldsForServices List in DB is empty for the service or unable to get from DB & the map is >>>>" + serviceVsFieldsMap, ex); //No I18N
            return new HashMap();
        }
    }

    private static ArrayList getSpecialCategCriteriaFromDB() {
        try {
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb"); //No I18N
            return sgMgmtBean.getSpecialCategCriteriaFromDB();
        } catch (Exception ex) {
            LOGGER.log(Level.FINER, "Not able to get Special Categories List from the DB ::" + specialCategCriteriaList, ex); //No I18N
            return new ArrayList();
        }
    }

    public static boolean isSpecialCriteria(String criteriaField) throws Exception {
        // Null never matches; otherwise it is an exact lookup in the list loaded at startup or by
        // loadConfig.
        return ((criteriaField != null) && specialCategCriteriaList.contains(criteriaField));
    }







    public static String getSharedIndexStore(String serviceName) {
        // Store names for shared indexes are built from a prefix plus a fixed suffix. For example
        // "mail" gives "mail_SHARED_INDEX" and org 42 gives "42_GROUP_INDEX". All of these end in
        // "_INDEX", which getStoreNameType reports as COMMON_INDEXES.
        return serviceName + "_SHARED_INDEX"; //No I18N
    }

    public static String getPublicIndexStore(String serviceName) {
        return serviceName + "_PUBLIC_INDEX"; //No I18N
    }

    public static String getGroupIndexStore(String serviceName) {
        return serviceName + "_GROUP_INDEX"; //No I18N
    }

    public static String getOrgSharedIndexStore(long orgId) {
        return orgId + "_SHARED_INDEX"; //No I18N
    }

    public static String getOrgGroupIndexStore(long orgId) {
        return orgId + "_GROUP_INDEX"; //No I18N
    }

    public static String getWorkSpaceIndexStore(String serviceName) {
        // The argument is ignored; every service uses the one common workspace store.
        return "COMMON_WORKSPACE_INDEX"; //No I18N
    }

    public static String getFolderSharedIndexStore() {
        return "FOLDER_SHARED_INDEX"; //No I18N
    }

    public static String getNameForKey(String key) throws Exception {
        if (apiKeyVsNameMap.containsKey(key)) {
            return (String) apiKeyVsNameMap.get(key);
        }
        return null;
    }

    public static String getKeyForName(String serviceName) throws Exception {
        if (nameVsApiKeyMap.containsKey(serviceName)) {
            return (String) nameVsApiKeyMap.get(serviceName);
        }
        return null;
    }

    public static List getServicesForKey(String key) throws SearchException, Exception {
        return getServicesForKey(key, null);
    }

    public static List getServicesForKey(String key, List servicesList) throws SearchException, Exception {
        // A null or blank key throws 10050, and a key with no service list throws 10051. When a
        // services list is given, every entry must be allowed for the key, or 10702 is thrown
        // naming all requested services. Otherwise a copy of the requested list comes back. With
        // no list, a copy of all the key's services is returned.
        if ((key == null) || key.trim().equals("")) { //No I18N
            throw new SearchException(10050, "Search API key is null or empty"); //No I18N
        }
        ArrayList list = (ArrayList) apiKeyVsServicesMap.get(key);
        if (list == null) {
            throw new SearchException(10051, "Search API key is not valid"); //No I18N
        } else {
            ArrayList filteredServicesList = new ArrayList();
            if ((servicesList != null) && !servicesList.isEmpty()) {
                for (int i = 0; i < servicesList.size(); i++) {
                    String serviceName = (String) servicesList.get(i);
                    if (list.contains(serviceName)) {
                        filteredServicesList.add(serviceName);
                    } else {

                        String serStr = "";

                        for (int j = 0; j < servicesList.size(); j++) {
                            serStr += "   " + (String) servicesList.get(j);
                        }
                        throw new SearchException(10702, "The services provided does not match with the api key : " + key + " services " + serStr); //No I18N
                    }
                }
                return filteredServicesList;
            }
            filteredServicesList.addAll(list);
            return filteredServicesList;
        }
    }

    public static String getServiceURL(String serviceName) throws Exception {
        // With the conf cache switch on, the URL comes from SGMgmtBean on every call and the local
        // map is skipped. Otherwise an unknown service gives null.
        boolean cgCacheEnabled=Boolean.parseBoolean(getConfValue(SearchGridConstants.servicesConfCgCacheEnabled,"false"));
        if(cgCacheEnabled){
            SGMgmtBean sgMgmtBean=(SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");//No I18N
            return sgMgmtBean.getServiceURL(serviceName);
        }
        if (serviceVsURLMap.containsKey(serviceName)) {
            return (String) serviceVsURLMap.get(serviceName);
        }
        return null;
    }

    private static void loadAlternateURLMap() throws Exception {
        // A missing file leaves the map unchanged. Keys and values are trimmed, and an existing
        // key is overwritten.
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url.properties"); //No I18N
        if (propFile.exists()) {
            try (FileInputStream inputStream = new FileInputStream(propFile)) {
                prop.load(inputStream);
            }
            Enumeration e = prop.propertyNames();
            while (e.hasMoreElements()) {
                String key = ((String) e.nextElement()).trim();
                String value = prop.getProperty(key).trim();
                alternateURLMap.put(key, value);
            }
        }
    }

    public static HashMap getStorenameVsServiceURLMap() {
        return storenameVsServiceURLMap;
    }

    public static HashMap getAlternateURLMap() {
        return alternateURLMap;
    }

    private static void loadStorenameSpecificURLMap() throws Exception {
        Properties prop = new Properties();
        String serverHome = ServerUtil.getServerHomeURL();
        File propFile = new File(serverHome, "conf/alternate_url_with_storenames.properties"); //No I18N
        // Each property name is a service URL and its value a comma list of store names. For
        // example "U=s1,s2" maps both s1 and s2 to U. Only the whole value is trimmed, so "s1, s2"
        // stores " s2" with its space.
        if (propFile.exists()) {
            try (FileInputStream inputStream = new FileInputStream(propFile)) {
                prop.load(inputStream);
            }
            Enumeration e = prop.propertyNames();
            while (e.hasMoreElements()) {
                String serviceURL = "" + e.nextElement(); //No I18N
                String[] storeNames = prop.getProperty(serviceURL).trim().split(",");
                for (String storeName : storeNames) {
                    storenameVsServiceURLMap.put(storeName, serviceURL);
                }
            }
        }
    }
    /**
     *
     * @param serviceName
     * @return alternate_url if defined in the alternate_url.properties
     * @throws Exception
     */

    public static String getAlternateServiceURL(String serviceName) throws Exception {
        return getAlternateServiceURL(serviceName, null);
    }

    public static String getAlternateServiceURL(String serviceName, String storeName) throws Exception {
        // Precedence: a store-specific URL from the store-name file first, then serviceName +
        // "_ALTERNATE_URL", then the regular service URL, which may be null.
        if ((storeName != null) && isStoreNameExistInSQASetup(storeName)) {
            return getSQASetupAlternateServiceURL(storeName);
        } else {
            if (alternateURLMap.containsKey(serviceName + "_ALTERNATE_URL")) { //No I18N
                LOGGER.log(Level.FINEST, "checking for alter nate url {0}_ALTERNATE_URL", serviceName); //No I18N
                return (String) alternateURLMap.get(serviceName + "_ALTERNATE_URL"); //No I18N
            }
        }
        LOGGER.log(Level.FINEST, "no alternate url . returning url {0}", getServiceURL(serviceName)); //No I18N
        return getServiceURL(serviceName);
    }

    private static boolean isStoreNameExistInSQASetup(String storeName) {
        LOGGER.log(Level.FINEST, "checking for saq setup alter nate url {0}", storeName); //No I18N
        return storenameVsServiceURLMap.containsKey(storeName);
    }

    private static String getSQASetupAlternateServiceURL(String storeName) throws Exception {
        LOGGER.log(Level.FINEST, " alter nate url for {0} exists in sqa setup .", storeName); //No I18N
        return (String) storenameVsServiceURLMap.get(storeName);
    }




    public static List getServices() throws Exception {
        // Returns a copy, so callers can change it without touching servicesList.
        ArrayList servicesListClone = new ArrayList();
        if (!servicesList.isEmpty()) {
            servicesListClone.addAll(servicesList);
            return servicesListClone;
        }
        return servicesListClone;
    }

    public static List<String> getIndexingEnabledServices() throws Exception {
        // A service is kept when it is enabled by the white or black list and has indexing
        // switched on. A service missing from isIndexingEnabledMap makes isIndexingEnabled throw,
        // which ends the whole call.
        ArrayList<String> servicesListClone = new ArrayList<String>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                String serviceName = (String) service;
                if (isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
                    servicesListClone.add(serviceName);
                }
            }
        }
        return servicesListClone;
    }

    public static List<String> getIndexEnabledNormalServicesList() throws Exception {
        // Applies the same two filters as getIndexingEnabledServices, but only to services that
        // are not delta services.
        ArrayList allNormalServices = SearchGridUtil.getNormalServicesList();
        List<String> indexingEnabledNormalServices = new ArrayList<String>();
        for (Object service : allNormalServices) {
            String serviceName = (String) service;
            if (isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
                indexingEnabledNormalServices.add(serviceName);
            }
        }
        return indexingEnabledNormalServices;
    }


	public static HashSet<String> getIndexingEnabledDeltaServices() throws Exception {
		// Applies the same two filters to the delta services and returns a new set, leaving
		// deltaServicesList unchanged.
		HashSet<String> allDeltaServicesSet = getDeltaServicesList();
		HashSet<String> indexingEnabledDeltaServices = new HashSet<String>();
		for(String serviceName : allDeltaServicesSet) {
			if(isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
				indexingEnabledDeltaServices.add(serviceName);
			}
		}
		return indexingEnabledDeltaServices;
	}

	public static String getChgCollTblName(String serviceName) throws Exception
	{
		// These table lookups use the plain service name, not the category name, and return null
		// for an unknown service.
		if(serviceVsChgCollTblMap.containsKey(serviceName))
		{
			return (String)serviceVsChgCollTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String  getParserCollTblName(String serviceName) throws Exception
	{
		if(serviceVsParserCollTblMap.containsKey(serviceName))
		{
			return (String)serviceVsParserCollTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static boolean isSynonymEnabled(String serviceName) {
		return Boolean.parseBoolean(getConfValue(serviceName + "-synonym-enabled", "false"));
	}

	public static boolean isJSONQueryPreParsingEnabled(String serviceName) {
		return Boolean.parseBoolean(getConfValue(serviceName + "-jsonquery-pre-parsing-enabled", "false"));
	}

	public static boolean isTrieEnabledSynonymAccount(String storeName) {
		// The default "-1", a blank value or null all disable the check. Otherwise the store name
		// must equal one comma-separated entry exactly, with no trimming.
		String propValues = getConfValue("trie-enabled-synonym-accounts", "-1");
		if(propValues != null && !propValues.trim().isEmpty() && !propValues.equals("-1")){
			String propValuesArray[] = propValues.split(",");
			for(String propValue:propValuesArray){
				if(storeName.equals(propValue))
					return true;
			}
		}
		return false;
	}


	public static String  getIdxOprsTblName(String serviceName) throws Exception
	{
		if(serviceVsIdxOprsTblMap.containsKey(serviceName))
		{
			return (String)serviceVsIdxOprsTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static boolean isIndexingEnabled(String serviceName) throws Exception
	{
		if(isIndexingEnabledMap.containsKey(serviceName))
		{
			return ((Boolean)isIndexingEnabledMap.get(serviceName)).booleanValue();
		}
		else
		{
			throw new Exception(" isIndexingNeededMap not available for "+serviceName);
		}
	}

	public static String getFailedRowsChangeDataTableName(String serviceName) throws Exception
	{
		if(serviceVsFailedRowsChgDataTblMap.containsKey(serviceName))
		{
			return (String)serviceVsFailedRowsChgDataTblMap.get(serviceName);
		}
		else
		{
			throw new Exception(" failed rows change data table name not available for "+serviceName);
		}
	}

	public static void checkAndAddStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		// A store name seen for the first time may be queued for reindex under inactive-account
		// detection, then added to the details table and the delta index cleanup list. A known
		// store name only has its modified time refreshed. The DR and docvalue steps run for both
		// cases, and the elapsed time is recorded at the end.
		long start = System.currentTimeMillis();

		LOGGER.log(Level.FINEST, "In checkAndAddStoreNameDetails with storeName:{0} & serviceName:{1}", new Object[]{storeName, serviceName});

		boolean storeNameExists = SearchGridUtil.isStoreNameExistsForService(storeName, serviceName);

		if(!storeNameExists) {
			//handle inactive accounts to reindex list
			boolean isInactiveDeleteEnabled = Arrays.asList((getConfValue("inactive-account-detection-enabled-services", "")).split(",")).contains(serviceName);
			if(isInactiveDeleteEnabled) {
				InactiveAccountsHandler.checkAndAddForReindex(serviceName, storeName);
			}
			//add account to account index
			SearchGridUtil.addStoreNameDetails(storeName, serviceName,System.currentTimeMillis());
			//add account to account index cleanup
			DeltaIndexCleanupUtil.addToDeltaIndexCleanupInfo(storeName,serviceName);
		}
		else {
			// adding modified time of storeName
			SearchGridUtil.addStoreNameModifiedTime(serviceName, storeName);
		}

		// The local flag is true only when the stored value is "false"; with the default "true" it
		// is false. It is passed as addDRStoreNameDetails's isOldIndexesCopiedToDR2 argument,
		// which then gates the DR insert.
		boolean isOldIndexesCopiedToDR2 = ("false".equalsIgnoreCase(getConfValue(SearchGridUtil.isOldIndexesCopiedToDR2, "true")));
		boolean enableDRForUser = "true".equalsIgnoreCase(getConfValue(SearchGridUtil.enableDRForUser, "true"));

		boolean isDocvalueMigrationEnabled = Boolean.parseBoolean(getConfValue(serviceName+isDocValueMigrationEnabled, "false"));
		//Add to index which are pending in DR2 transfer
		addDRStoreNameDetails(storeName, serviceName, enableDRForUser, isOldIndexesCopiedToDR2);
		// add new accounts to refreshed info during docvalue migration
		addNewAccountsForDocvalueMigrationToRedis(serviceName, storeName, isDocvalueMigrationEnabled);

		DataCollectionUtil.miCheckAndAddStoreNameStat((System.currentTimeMillis() - start));
	}

	public static void addStoreNameModifiedTime(String serviceName, String storeName) {
		// Runs only on a data collection search service with the switch on. A modified time is
		// published through KafkaProducerThread when Redis has none, or when the last one plus the
		// tolerance is already past. For example, with a tolerance of 60000 and a last time of
		// 1000, nothing is sent until the clock passes 61000. Failures are only logged.
		if(Boolean.parseBoolean(getConfValue("update-modifiedtime-for-storename-enabled", "true")) && dataCollectionSearchService) {
			try {
				String lastModifiedTime = StoreNameInfoRedisUtil.getValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, false));
				long modifiedTimeTolerance = Long.parseLong(getConfValue("storename-modifiedtime-tolerance", ""+SearchGridConstants.storeNameModifiedTimeTolerance));
				if(lastModifiedTime == null || (Long.parseLong(lastModifiedTime) + modifiedTimeTolerance) < System.currentTimeMillis() ) {
					KafkaProducerThread.addLastModifiedInfoForStoreName(storeName, serviceName, System.currentTimeMillis());
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in adding modified time for serviceName:{0} , storeName {1}", new Object[]{ serviceName, storeName});
			}
		}
	}

	public static void addNewAccountsForDocvalueMigrationToRedis(String serviceName, String storeName, boolean isDocvalueMigrationEnabled) throws Exception {
		// Adds the store name to the docvalue-refreshed set only while migration is on and the
		// store name is not yet recorded for the service.
		if(isDocvalueMigrationEnabled && !isStoreNameExistsForService(storeName, serviceName)) {
			FrameworkRedisUtil.addToSet(FrameworkRedisUtil.FrameWorkGroups.DOCVALUE_REFRESHED_ACCOUNTS, serviceName, storeName);
		}
	}

	public static void addDRStoreNameDetails(String storeName, String serviceName, boolean enableDRForUser, boolean isOldIndexesCopiedToDR2) throws Exception{
		// Requires DR or DR2 to be on, the copied flag passed in to be true, and DR to be enabled
		// for users. Even then the DR row is only added when the index is not yet in DFS.
		if((isDREnabled||isDR2Enabled) && isOldIndexesCopiedToDR2 && enableDRForUser) {
			if(!DFSUtil.isIndexExistsInDFS(storeName, serviceName)){
				SearchGridUtil.addDRStoreNameDetails(storeName,serviceName);
			}
		}
	}

	public static File getTikaConfigPath() throws Exception
	{
		// Points to conf/tika-config.xml under the server home; the file itself is not checked.
		String appHome = ServerUtil.getServerHomeURL();
		File file = new File(appHome + File.separator+"conf", "tika-config.xml");
		return file;
	}

	public static String getSubDir(String serviceName, HashMap valueMap) throws Exception {


		// Fetch index Configuration
		boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);

		if (isDFSSubDirEnabled) {

			// Fetch sub dir fields
			ArrayList<String> multiValuedIndexConfiguration = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,
					SearchGridConstants.subDirFields);

			if (multiValuedIndexConfiguration == null || multiValuedIndexConfiguration.size() == 0) {
				throw new Exception("Sub Dur Fields is not configured");
			}

			StringBuffer stringBuffer = new StringBuffer();

			for (String field : multiValuedIndexConfiguration) {
				if (valueMap != null && valueMap.containsKey(field)) {
					populateSubDirFromValueMap(field, valueMap, stringBuffer);
				} else {
					JSONObject changeData;
					// Fetch change data from search doc
					//Note : subdir fields config must be provided in uppercase format.
					if((changeData = new JSONObject(valueMap.get("CHANGE_DATA").toString().toUpperCase())).has(field)) {
						populateSubDirFromChangeData(field, changeData, stringBuffer);
					} else {
						throw new Exception("Sub Dir Field not present in ValueMap");					
					}
				}
			}
			return stringBuffer.toString();
		}
		return null;
	}

	public static String getSubDirFromChangeObj(String serviceName, JSONObject changeDataObj) throws Exception {

		// Fetch Index Configuration
		boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);

		if (isDFSSubDirEnabled) {

			// Fetch sub dir fields
			ArrayList<String> multiValuedIndexConfiguration = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,
					SearchGridConstants.subDirFields);


			if (multiValuedIndexConfiguration == null || multiValuedIndexConfiguration.size() == 0) {
				throw new Exception("Sub Dur Fields is not configured");
			}

			StringBuffer stringBuffer = new StringBuffer();

			JSONObject changeData = new JSONObject();

			if(changeDataObj.has("CHANGE_DATA")) {
				changeData= new JSONObject(""+changeDataObj.get("CHANGE_DATA"));
			}

			for (String field : multiValuedIndexConfiguration) {
				if (changeDataObj != null && changeDataObj.has(field)) {
					populateSubDirFromChangeData(field, changeDataObj, stringBuffer);
				} else if(changeData.has(field)) {
					populateSubDirFromChangeData(field, changeData, stringBuffer);
				} else{
					throw new Exception("Sub Dir Field not present in ValueMap");
				}

			}
			return stringBuffer.toString();

		}
		return null;

	}

	private static void populateSubDirFromChangeData(String field, JSONObject changeData, StringBuffer stringBuffer) {
		// The first value is appended alone and each later one gets a '/' prefix, so no separator
		// leads or trails.
		if (stringBuffer.length() == 0) {
			stringBuffer.append(changeData.get(field));
		} else {
			stringBuffer.append("/" + changeData.get(field));
		}
	}

	private static void populateSubDirFromValueMap(String field, HashMap valueMap, StringBuffer stringBuffer) {

		if (stringBuffer.length() == 0) {
			stringBuffer.append(valueMap.get(field));
		} else {
			stringBuffer.append("/" + valueMap.get(field));
		}
	}

	private static String convertBooleanToInt(String booleanString) {
		if (booleanString.equals("true")) {
			return "1";
		} else {
			return "0";
		}
	}

	//External IO operation , PLEASE DO NOT USE IN HOT SPOTS
	private static HashMap getExtraQueryAndDefaultFieldsFromDB() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		return sgMgmtBean.getExtraQueryAndDefaultFieldsFromDB();
	}

	private static HashMap getExtraQueryAndDefaultFieldsMap(String serviceVsQueryId) throws Exception
	{
		if(extraQueryVsDefaultFieldsMap.containsKey(serviceVsQueryId))
		{
			return (HashMap)extraQueryVsDefaultFieldsMap.get(serviceVsQueryId);
		}
		else
		{
			return new HashMap();
		}
	}

	public static String getFailedTblName(String serviceName) throws Exception 
	{
		if(serviceVsFailTblMap.containsKey(serviceName))
		{
			return (String)serviceVsFailTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static boolean isMetaCheck(String serviceName) throws Exception
	{
		if(serviceMetaData.containsKey(serviceName))
		{
			return ((Boolean)serviceMetaData.get(serviceName)).booleanValue();
		}
		else
		{
			return false;
		}
	}

	public static boolean isMetaOnlyStoreName(String serviceName,String storeName) throws Exception{

		// A meta-only service still counts as full for a store name that needs vectorization.
		return isMetaCheck(serviceName) && !isVectorizationRequiredForStoreName(serviceName,storeName);

	}

	public static boolean isCommonIndexCheck(String serviceName) throws Exception
	{
		// Throws for an unconfigured service instead of defaulting, so callers learn of missing
		// configuration early.
		if(serviceVsIsCommonIndexCheckMap.containsKey(serviceName))
		{
			return (Boolean)serviceVsIsCommonIndexCheckMap.get(serviceName);
		}
		else
		{
			throw new Exception("Service : "+ serviceName + " isCommonIndexService not configured. ");
		}
	}

	public static String getParserClass(String serviceName) throws Exception
	{
		serviceName = getServiceCategoryName(serviceName);

		if(serviceVsParserMap.containsKey(serviceName))
		{
			return (String)serviceVsParserMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String getIndexHelperClass(String serviceName) throws Exception
	{
		serviceName = getServiceCategoryName(serviceName);
		if(serviceVsIndexHelperMap.containsKey(serviceName))
		{
			return (String)serviceVsIndexHelperMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String getChangeCollClass(String serviceName) throws Exception
	{
		// Unlike the parser and index helper lookups, an unknown category throws instead of
		// returning null, since getChangeCollector needs a class name to load.
		serviceName = getServiceCategoryName(serviceName);

		if(serviceVsChgCollClassMap.containsKey(serviceName))
		{
			return (String)serviceVsChgCollClassMap.get(serviceName);
		}
		else
		{
			throw new Exception("Service : "+ serviceName + " not configured. ");
		}
	}

	public static String getSearchResTransClassName(String serviceName)   throws Exception
	{
		if(serviceVsResTransMap.containsKey(serviceName))
		{
			return (String)serviceVsResTransMap.get(serviceName);
		}
		return null;
	}

	private static  void loadServicesConf() throws Exception {
		// Merges everything from the bean into the static maps with putAll and addAll. A null
		// result leaves them unchanged. servicesList is appended to, so calling this twice without
		// cleanup in between would list each service twice; loadConfig always calls cleanup first.
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		ServicesConfInfo servicesConfInfo = sgMgmtBean.loadServicesConf();
		if(servicesConfInfo != null){
			serviceVsURLMap.putAll(servicesConfInfo.getServiceVsURLMap());
			servicesList.addAll(servicesConfInfo.getServicesList());

			parentServiceVsDeltaServiceCategoryMap.putAll(servicesConfInfo.getParentServiceVsDeltaServiceCategoryMap());

			parentServiceVsDeltaServiceList.putAll(servicesConfInfo.getParentServiceVsDeltaServiceList());
			deltaServiceVsParentServiceMap.putAll(servicesConfInfo.getDeltaServiceVsParentServiceMap());
			deltaServicesList.addAll(servicesConfInfo.getDeltaServicesList());

			serviceMetaData.putAll(servicesConfInfo.getServiceMetaData());
			serviceVsIsCommonIndexCheckMap.putAll(servicesConfInfo.getServiceVsIsCommonIndexCheckMap());
			serviceVsFailTblMap.putAll(servicesConfInfo.getServiceVsFailTblMap());
			serviceVsIdxOprsTblMap.putAll(servicesConfInfo.getServiceVsIdxOprsTblMap());
			serviceVsIndexHelperMap.putAll(servicesConfInfo.getServiceVsIndexHelperMap());
			serviceVsChgCollClassMap.putAll(servicesConfInfo.getServiceVsChgCollClassMap());
			serviceVsParserMap.putAll(servicesConfInfo.getServiceVsParserMap());
			serviceVsChgCollTblMap.putAll(servicesConfInfo.getServiceVsChgCollTblMap());
			serviceVsParserCollTblMap.putAll(servicesConfInfo.getServiceVsParserCollTblMap());
			isIndexingEnabledMap.putAll(servicesConfInfo.getIsIndexingEnabledMap());
			serviceVsFailedRowsChgDataTblMap.putAll(servicesConfInfo.getServiceVsFailedRowsChgDataTblMap());
			serviceMultiGridEnabledMap.putAll(servicesConfInfo.getServicesMultipleGridEnableData());
		}

	}

	public static ArrayList getServicesList()
	{
		return servicesList;
	}

	public static ArrayList getNormalServicesList(){
		// Copies all services and removes the delta services, so the result holds only normal
		// services.
		ArrayList allServicesClone = new ArrayList(servicesList);
		allServicesClone.removeAll(deltaServicesList);
		return allServicesClone;
	}

	public static ArrayList<String> getDeltaServicesList(String parentService) {
		// Returns the live list for the parent, or null when the parent has no delta services.
		return parentServiceVsDeltaServiceList.get(parentService);
	}

	public static Set<String> getParentServicesList() {
		return parentServiceVsDeltaServiceList.keySet();
	}
	public static HashMap<String, ArrayList<String>> getParentServiceVsDeltaServiceMap() {
		return parentServiceVsDeltaServiceList;
	}

	public static boolean isDeltaService(String serviceName) {
		return deltaServicesList.contains(serviceName);
	}

	public static String getDeltaService(String parentService, Map<String, String> paramMap) {

		// feature_type must be present and hold the ordinal of a SEARCH_FEATURE_TYPE constant. A
		// missing or non-numeric value throws NumberFormatException, and an out-of-range ordinal
		// throws ArrayIndexOutOfBoundsException. Vector and hybrid searches resolve to the
		// parent's "vector" delta service.
		String feature_type = paramMap.get("feature_type");
		int ordinal = Integer.parseInt(feature_type);
		SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];

		if (featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH) || featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH)) {
			return getDeltaService(parentService, "vector");
		}
		//Only vector and hybrid search requests are routed to a delta service
		return null;
	}

	public static String getDeltaService(String parentService, String deltaServiceType) {

		// Returns null when the parent is unknown or has no delta service of that type.
		if(parentServiceVsDeltaServiceCategoryMap.containsKey(parentService)) {
			return parentServiceVsDeltaServiceCategoryMap.get(parentService).get(deltaServiceType);
		}
		return null;
	}

	public static String getVectorService(String serviceName) {
		// Falls back to the service itself when it has no vector delta service, so the result is
		// never null for a non-null name.
		String childServiceName = getDeltaService(serviceName, "vector");
		return childServiceName != null ?  childServiceName : serviceName;
	}

	public static HashSet<String> getDeltaServicesList(){
		return deltaServicesList;
	}

	public static String getParentServiceName(String deltaServiceName) {
		return deltaServiceVsParentServiceMap.get(deltaServiceName);
	}

	public static List getServicesFromDB() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		return sgMgmtBean.getServicesFromDB();
	}


	public static JSONObject getLatestAPIKeyNamesVsServices() throws Exception {
		// Merges the current database keys into the maps before building the JSON, so keys added
		// elsewhere show up. Keys deleted from the database stay until cleanup runs.
		readAPIKeyVsServices();
		return getAPIKeyNamesVsServices();
	}

	public static JSONObject getAPIKeyNamesVsServices() throws Exception
	{
		JSONObject totalApiKeyVsServicesObj = new JSONObject();
		// Builds two JSON objects from the live maps: name to API key, and API key to its service
		// list.
		totalApiKeyVsServicesObj.put("nameVsAPIKeyObj", new JSONObject(nameVsApiKeyMap));
		totalApiKeyVsServicesObj.put("apikeyVsServicesObj", new JSONObject(apiKeyVsServicesMap));

		return totalApiKeyVsServicesObj;
	}

	private static void readAPIKeyVsServices() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		// Merges the bean's results with putAll, so keys already in the maps are overwritten and
		// none are removed.
		APIKeyInfo apiKeyInfo = sgMgmtBean.readAPIKeyVsServices();

		if(apiKeyInfo != null){
			nameVsApiKeyMap.putAll(apiKeyInfo.getNameVsApiKeyMap());
			apiKeyVsNameMap.putAll(apiKeyInfo.getApiKeyVsNameMap());
			apiKeyVsServicesMap.putAll(apiKeyInfo.getApiKeyVsServicesMap());
		}
	}

	private static void readFromAPIKeyXMLAndLoadToDB() throws Exception
	{
		HashMap localApiKeyVsNameMap = new HashMap();
		// Starts from the keys already read from the database, so only names not stored yet get a key.
		HashMap localNameVsApiKeyMap = new HashMap(nameVsApiKeyMap);
		HashMap localApiKeyVsServicesMap = new HashMap();

		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		// The bean fills the three local maps from the API key XML, and may also store new keys in
		// the database. Their contents are then merged into the static maps.
		sgMgmtBean.readFromAPIKeyXMLAndLoadToDB(localApiKeyVsNameMap, localNameVsApiKeyMap, localApiKeyVsServicesMap);

		nameVsApiKeyMap.putAll(localNameVsApiKeyMap);
		apiKeyVsNameMap.putAll(localApiKeyVsNameMap);
		apiKeyVsServicesMap.putAll(localApiKeyVsServicesMap);
	}

	public static String getIndexLockTableName(String serviceName){
		// Delta services use the delta lock tables; every other service, including unknown names,
		// uses the main table.
		return isDeltaService(serviceName) ? "DeltaIndexLockTable" : "IndexLockTable";
	}

	public static String getIndexLockRedisTableName(String serviceName){
		return isDeltaService(serviceName) ? "delta_index_lock_table" : "index_lock_table";
	}

	public static String getOldIndexOperationsLockTableName(String serviceName){
		// The "CommonIndexServices" pseudo-service always maps to the main operation lock table.
		if(serviceName.equals("CommonIndexServices")){
			return "IndexOperationLockTable";
		}
		return isDeltaService(serviceName) ? "DeltaIndexOperationLockTable" : "IndexOperationLockTable";
	}


    public static String getIndexOperationsLockTableName(String serviceName) {
        // "NA" skips the queue-specific check. Services with queue-specific locks use
        // ServiceIndexOperationLockTable, and the rest pick between the main and delta tables.
        if (!serviceName.equals("NA") && isQueueSpecificLockEnabledForService(serviceName)){
            return "ServiceIndexOperationLockTable";
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "IndexOperationLockTable";
        }
        return isDeltaService(serviceName) ? "DeltaIndexOperationLockTable" : "IndexOperationLockTable";
    }

    public static boolean isQueueSpecificLockEnabledForService(String serviceName) {
        try {
            // A global switch turns queue-specific locks on for all services. Otherwise, a service
            // whose DFS directory is "search" reads the CommonIndexServices flag, so
            // "CommonIndexServices-queue-specific-lock-enabled" covers all such services together.
            // Any other service reads serviceName + "-queue-specific-lock-enabled". Exceptions are
            // logged and count as false.
            boolean allServicesLockEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("queue-specific-lock-enabled-for-all-services", "false"));
            if(allServicesLockEnabled){
                return allServicesLockEnabled;
            }
            if (serviceName.equals("CommonIndexServices")){
                serviceName = "CommonIndexServices";
            }else {
                String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
                if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                    serviceName = "CommonIndexServices";
                }
            }
            boolean isServiceLockEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-queue-specific-lock-enabled", "false"));
            if(isServiceLockEnabled){
                return isServiceLockEnabled;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while reading index helper config", e);
        }
        return false;
    }

    public static String getCommonIndexOperationsRedisLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
    }
    public static String getIndexOperationsRedisLockTableName(String serviceName,String scopeName) throws Exception {
        // With queue-specific locks, common-index services share
        // "CommonIndexServices_indexoperation_lock_table". Any other service gets its own name per
        // scope, so service mail with scope s1 gets "mail_s1_indexoperation_lock_table". Without
        // them the plain or delta name is used.
        if (!serviceName.equals("NA") && isQueueSpecificLockEnabledForService(serviceName)){
            String indexOperationsRedisLockTableName = "indexoperation_lock_table";
            if (serviceName.equals("CommonIndexServices")){
                return "CommonIndexServices_"+indexOperationsRedisLockTableName;
            }
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
            if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                return "CommonIndexServices_" + indexOperationsRedisLockTableName;
            }
            return serviceName+"_"+scopeName+"_"+indexOperationsRedisLockTableName;
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
    }
    public static String getAdminIndexOperationsRedisLockTableName(String serviceName) throws Exception {
            // Always prefixes the service name, so "mail" gives "mail_indexoperation_lock_table"
            // whatever the queue-specific setting.
            String indexOperationsRedisLockTableName = isDeltaService(serviceName) ? "delta_indexoperation_lock_table" : "indexoperation_lock_table";
            return serviceName+"_"+indexOperationsRedisLockTableName;
    }


    public static String getOldDRIndexLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "DRIndexLockTable";
        }
        return isDeltaService(serviceName) ? "DRDeltaIndexLockTable" : "DRIndexLockTable";
    }

    public static String getDRIndexLockTableName(String serviceName) {
        // Unlike the operation lock name, there is no "NA" exemption here; the queue-specific
        // check runs for any service name.
        boolean queueSpecificLockEnabled = isQueueSpecificLockEnabledForService(serviceName);
        if (queueSpecificLockEnabled){
            return "DRServiceIndexLockTable";
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "DRIndexLockTable";
        }
        return isDeltaService(serviceName) ? "DRDeltaIndexLockTable" : "DRIndexLockTable";
    }

    public static String getAdminDRIndexRedisLockTableName(String serviceName) {
        // Always service-prefixed, e.g. "mail_dr_indexoperation_lock_table", or the dr_delta form
        // for a delta service.
        String indexOperationsRedisLockTableName = isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
        return serviceName+"_"+indexOperationsRedisLockTableName;
    }

    public static String getCommonDRIndexRedisLockTableName(String serviceName) {
        if (serviceName.equals("CommonIndexServices")) {
            return "dr_indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
    }

    public static String getDRIndexRedisLockTableName(String serviceName,String scopeName) throws Exception {
        // Mirrors getIndexOperationsRedisLockTableName with the "dr_" table names, so service mail
        // with scope s1 gets "mail_s1_dr_indexoperation_lock_table" when queue-specific locks are
        // on.
        boolean queueSpecificLockEnabled = isQueueSpecificLockEnabledForService(serviceName);
        if (queueSpecificLockEnabled){
            String indexOperationsRedisLockTableName = "dr_indexoperation_lock_table";
            if (serviceName.equals("CommonIndexServices")){
                return "CommonIndexServices_"+indexOperationsRedisLockTableName;
            }
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
            if (searchDFSDirectoryName.equalsIgnoreCase("search")) {
                return "CommonIndexServices_" + indexOperationsRedisLockTableName;
            }
            return serviceName+"_"+scopeName+"_"+indexOperationsRedisLockTableName;
        }
        if (serviceName.equals("CommonIndexServices")) {
            return "dr_indexoperation_lock_table";
        }
        return isDeltaService(serviceName) ? "dr_delta_indexoperation_lock_table" : "dr_indexoperation_lock_table";
    }

    /**
     * Returns the indexing enabled services whose DFS directory is the common "search" directory.
     */
    public static HashSet<String> getCommonIndexBlockServices() throws Exception {
        // Only enabled, indexing services are checked, so this inherits
        // getIndexingEnabledServices' exception for a service without an indexing flag.
        List<String> services = SearchGridUtil.getIndexingEnabledServices();
        HashSet<String> commonIndexBlockServices = new HashSet<>();
        for(String service : services){
            String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.searchDFSDirectoryName);
            if(searchDFSDirectoryName.equalsIgnoreCase("search")){
                commonIndexBlockServices.add(service);
            }
        }
        return commonIndexBlockServices;
    }

    public static void sendError(HttpServletRequest request, HttpServletResponse response, int httpErrorCode, String message, int searchExceptionCode) throws Exception {
        // Takes the result format from the request's result_type parameter.
        String resultType = request.getParameter("result_type");
        sendError(response,message,resultType,httpErrorCode, searchExceptionCode);
    }

    public static void sendError(HttpServletRequest request, HttpServletResponse response, int httpErrorCode, String message, String resultType, int searchExceptionCode) throws Exception {
        sendError(response,message,resultType,httpErrorCode, searchExceptionCode);
    }

    private static void sendError(HttpServletResponse response, String message, String resultType, int httpErrorCode, int searchExceptionCode) throws Exception {

        // The status is set first, so an unsupported result type throws SearchException 10120
        // after the status code is already on the response. A null or "xml" type writes an XML
        // error document through a default Transformer; "json" writes JSON through writeToStream.
        response.setStatus(httpErrorCode);

        SearchResObjMarshaller seResObj = new SearchResObjMarshaller();
        if (resultType != null && !resultType.equals("xml")) {
            if (!resultType.equals("json")) {
                throw new SearchException(10120, "Unsupported result type : " + resultType);
            }
            String jsonString = seResObj.toJSONError(searchExceptionCode, message, "", "");
            writeToStream(response, jsonString);

        } else {
            Document document = seResObj.toXMLError(searchExceptionCode, message, "", "");

            Source source = new DOMSource(document);
            StreamResult streamResult = new StreamResult(response.getOutputStream());

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, streamResult);
        }
    }


    public static void writeToStream(HttpServletResponse response, String jsonString) {

        BufferedReader buffReader = null;
        BufferedOutputStream bufferOutStream = null;

        try {

            StringReader reader = new StringReader(jsonString);

            buffReader = new BufferedReader(reader);

            bufferOutStream = new BufferedOutputStream(response.getOutputStream());

            while ((jsonString = buffReader.readLine()) != null) {
                byte[] docBytes = jsonString.getBytes("UTF-8");
                bufferOutStream.write(docBytes);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception while writing results in the stream", e);
        } finally {
            try {
                bufferOutStream.close();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "exception while closing bufferoutstream", ex);
            }
        }
    }


    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString) throws Exception {
        // These overloads fill in defaults: POST when no method is given, and null for the remote
        // IP, ticket, headers and body.
        return doOperationInService(serviceURL, parameterString, "POST");
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, String postOrGet) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, String postOrGet, String remoteUserIp) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, null, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL, String parameterString, Map<String, String> requestHeaders, String postOrGet, String remoteUserIp) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, null, requestHeaders);
    }

    public static HttpURLConnection doOperationInService(String serviceURL,
                                                         String parameterString,
                                                         String postOrGet,
                                                         String remoteUserIp,
                                                         String ticket) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, ticket, false, null, null);
    }

    public static HttpURLConnection doOperationInService(String serviceURL,
                                                         String parameterString,
                                                         String postOrGet,
                                                         String remoteUserIp,
                                                         String ticket, Map<String, String> requestHeaders) throws Exception {
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, ticket, false, requestHeaders, null);
    }

    public static HttpURLConnection getURLConnectionExternal(String url, String method) {
        // Uses -1 for both timeouts, which the full overload treats as "leave the wrapper's
        // defaults", and follows redirects.
        return getURLConnectionExternal(url, method, -1, -1, null, null);
    }


    public static  HttpURLConnection getURLConnectionExternal(String url, String method, int connectTimeOut, int readTimeOut, Map<String, String> requestHeaders, byte[] data) {
        return getURLConnectionExternal(url, method, connectTimeOut, readTimeOut, true, requestHeaders, data);
    }

    public static  HttpURLConnection getURLConnectionExternal(String url, String method, int connectTimeOut, int readTimeOut, boolean isFollowRedirects, Map<String, String> requestHeaders, byte[] data) {

        // Only positive timeouts are applied. When data is present the request is sent as a JSON
        // body with a matching Content-Length. Extra headers are set before the body headers, so a
        // caller-supplied Content-Type is replaced when data is given.
        URLWrapper urlWrapper = new URLWrapper(url);
        urlWrapper.setInstanceFollowRedirects(isFollowRedirects);

        if(method!=null){
            urlWrapper.setRequestMethod(method);
        }

        if(readTimeOut>0) {
            urlWrapper.setReadTimeout(readTimeOut);
        }

        if(connectTimeOut>0) {
            urlWrapper.setConnectTimeout(connectTimeOut);
        }

        if(requestHeaders!=null && requestHeaders.size()>0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet())
            {
                urlWrapper.setRequestProperty(entry.getKey(),entry.getValue());
            }
        }

        if(data!=null) {
            urlWrapper.setRequestProperty("Content-Length", "" + data.length);
            urlWrapper.setRequestProperty("Content-Type", "application/json");
            urlWrapper.setDoInput(true);
            urlWrapper.setPostData(data);
        }

        HttpURLConnection httpURLConnection = urlWrapper.openURLConnection();

        return httpURLConnection;
    }


    public static HttpURLConnection doOperationInService(
            String serviceURL,
            String parameterString, String postOrGet, String remoteUserIp,
            String userTicketOrToken, boolean isISCSignatureNeeded, Map<String, String> requestHeaders, String requestBodyString) throws Exception {

        // Both timeouts come from configuration, each defaulting to 15000 ms, and are passed on to
        // the full overload.
        int connTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(servicesConnTimeOut, "15000"));
        int readTimeOut = Integer.parseInt(SearchGridUtil.getConfValue(servicesDocReadTimeOut, "15000"));
        return doOperationInService(serviceURL, parameterString, postOrGet, remoteUserIp, userTicketOrToken, isISCSignatureNeeded, requestHeaders, requestBodyString, connTimeOut, readTimeOut);
    }

    public static HttpURLConnection doOperationInService(
            String serviceURL,
            String parameterString, String postOrGet, String remoteUserIp,
            String userTicketOrToken,
            boolean isISCSignatureNeeded, Map<String, String> requestHeaders, String requestBodyString,
            int connTimeOut, int readTimeOut) throws Exception {

        LOGGER.log(Level.FINER, "SearchGridUtil doOperationInService");
        // A ticket or authtoken goes in as a query-style parameter chosen by the current token
        // type. An OAuth token is not added here; it is sent later as an Authorization header. The
        // ISC signature is appended when asked for.
        String authString = "";
        if (userTicketOrToken != null) {
            if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
                authString = "&ticket=" + userTicketOrToken;
            } else if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.AUTHOKEN) {
                authString = "&authtoken=" + userTicketOrToken;
            }
        }

        if (isISCSignatureNeeded) {
            authString = authString + "&iscsignature=" + SecurityUtil.sign();
        }

        URL url = null;
        // POST and DELETE keep parameters, with auth, for the body, so the URL stays bare unless a
        // request body is sent.
        if (postOrGet.equals("POST")) {
            parameterString = parameterString + authString;
            url = new URL(serviceURL);
        } else if (postOrGet.equals("GET")) {
            // GET sends everything, auth included, in the query string. If nothing remains, the
            // URL stays bare so no stray '?' is added.
            parameterString = parameterString + authString;
            if (parameterString.equals("")) {
                url = new URL(serviceURL);
            } else {
                url = new URL(serviceURL + "?" + parameterString);
            }
        } else if (postOrGet.equals("PUT")) {
            // PUT with extra headers puts only auth in the query string and leaves the parameters
            // for the body. PUT without headers sends both in the query string.
            if (requestHeaders != null && requestHeaders.size() > 0) {
                url = new URL(serviceURL + "?" + authString);
            } else {
                parameterString = parameterString + authString;
                url = new URL(serviceURL + "?" + parameterString);
            }
        } else if (postOrGet.equals("PATCH")) {
            // PATCH puts only auth in the query string; the parameters are left for the body.
            url = new URL(serviceURL + "?" + authString);
        } else if (postOrGet.equals("DELETE")) {
            parameterString = parameterString + authString;
            url = new URL(serviceURL);
        } else {
            throw new Exception("postOrGet parameter should only have POST or GET as values. Passed value is: " + postOrGet);
        }

        boolean hasRequestBody = requestBodyString != null && !requestBodyString.trim().equals("");
        // With a request body, the parameters and auth go in the query string so the body is sent alone.
        if (hasRequestBody && !postOrGet.equals("GET") && parameterString != null && !parameterString.trim().equals("")) {
            // For PUT without headers the parameters are already in the URL, so they are not
            // appended twice. In every case they are then cleared so that only the body is
            // written.
            if (!(postOrGet.equals("PUT") && (requestHeaders == null || requestHeaders.size() == 0))) {
                url = new URL(url + (url.getQuery() == null ? "?" : "&") + parameterString);
            }
            parameterString = "";
        }

        // These 5000 ms values are replaced by connTimeOut and readTimeOut right below, once the
        // connection is known to be HTTP.
        URLConnection connection = url.openConnection();
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);

        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(connTimeOut);
            httpConnection.setReadTimeout(readTimeOut);
            // HttpURLConnection does not accept the PATCH method, so the request goes out as POST
            // with an override header naming PATCH.
            if (postOrGet.equals("PATCH")) {
                httpConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                httpConnection.setRequestMethod("POST");

            } else {
                httpConnection.setRequestMethod(postOrGet);
            }

            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            // With a current servlet request, the signed remote IP is forwarded only when a token
            // is present. X-MDM-Token is copied when non-blank, and the user agent goes in
            // Z-UserAgent, and in User-Agent too when a token is present. Without a request, the
            // caller's remote IP is signed instead, again only with a token.
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            if (request != null) {
                String signedRemoteUserIp = IAMUtil.generateRemoteUserIPSignature(request);
                if (signedRemoteUserIp != null && userTicketOrToken != null) {
                    // send remote ip parameter only if token is present
                    httpConnection.setRequestProperty("Z-SIGNED_REMOTE_USER_IP", signedRemoteUserIp);
                }

                String mdmTokenHeader = request.getHeader("X-MDM-Token");
                if (mdmTokenHeader != null && !mdmTokenHeader.trim().isEmpty()) {
                    LOGGER.log(Level.FINER, "::   x-mdm-token token received    :: ");
                    httpConnection.setRequestProperty("X-MDM-Token", mdmTokenHeader);
                }

                String userAgent = IAMUtil.getUserAgent(request);
                if (userAgent != null) {
                    httpConnection.setRequestProperty("Z-UserAgent", userAgent);
                    if (userTicketOrToken != null) {
                        httpConnection.setRequestProperty("User-Agent", userAgent);
                    }

                } else {
                    LOGGER.log(Level.SEVERE, "userAgent not found");
                }

            } else {
                if (userTicketOrToken != null && remoteUserIp != null) {
                    httpConnection.setRequestProperty("Z-SIGNED_REMOTE_USER_IP", SecurityUtil.generateSignature(remoteUserIp));
                }
            }

            if (userTicketOrToken != null && IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
                httpConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + userTicketOrToken);
            }

            // Caller headers are applied after these defaults, so a caller can replace the form or
            // JSON Content-Type.
            if (postOrGet.equals("POST")) {
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else if (postOrGet.equals("PUT")) {
                httpConnection.setRequestProperty("Content-Type", "application/json");
            }

            if (requestHeaders != null && requestHeaders.size() > 0) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (postOrGet.equals("POST") || postOrGet.equals("PUT") || postOrGet.equals("PATCH") || postOrGet.equals("DELETE")) {

                // Content-Length counts the UTF-8 body when there is one, otherwise the parameter
                // string.
                httpConnection.setRequestProperty("Content-Length", "" + Integer.toString((hasRequestBody ? requestBodyString.getBytes("UTF-8") : parameterString.getBytes()).length));

                // After the rewrite above, parameterString is empty whenever a body is sent, so at
                // most one of the two writes below happens. Neither write runs for GET.
                if (requestBodyString != null && !requestBodyString.trim().equals("")) {
                    DataOutputStream rawData = null;
                    try {

                        rawData = new DataOutputStream(connection.getOutputStream());
                        rawData.write(requestBodyString.getBytes("UTF-8"));

                        rawData.flush();
                        rawData.close();
                    } finally {
                        if (rawData != null) {
                            rawData.close();
                        }
                    }
                }

                if (parameterString != null && !parameterString.trim().equals("")) {
                    DataOutputStream printout = null;
                    try {

                        printout = new DataOutputStream(httpConnection.getOutputStream());

                        printout.write(parameterString.getBytes("UTF-8"));
                        printout.flush();

                        printout.close();
                    } finally {
                        if (printout != null) {
                            printout.close();
                        }
                    }
                }

            }
        } else {
            throw new Exception("connection is not of type HttpURLConnection ");
        }

        return (HttpURLConnection) connection;
    }


    public static String getLuceneQuery(String query, String queryId, String serviceName) throws Exception {
        // Uses the default query settings: email tokenization on, every other feature off.
        return getLuceneQuery(query, queryId, serviceName, false, false, false, false, false, false, true, false);
    }

    public static String getLuceneQuery(String query, String queryId, String serviceName, boolean enableFuzzy, boolean enableSplit, boolean enableJoin, boolean enableSynonymQuery, boolean enableTransformations, boolean defaultBoosting, boolean tokenizeEmail, boolean enableObjectDetection) throws Exception {
        HashMap extraQueryFieldMap = null;
        // A null, blank, "null" or "default" query id becomes "default". The map key is then
        // serviceName + "_" + queryId, so service mail with no id looks up "mail_default". When no
        // extra query or default fields exist for that key, SearchException 10250 is thrown.
        if(queryId != null && !queryId.trim().equals("") && !queryId.trim().equals("null") && !queryId.trim().equals("default")) {
            queryId = queryId.trim();
        } else {
            queryId = "default";
        }
        String serviceVsQueryId = serviceName + "_" + queryId;

        extraQueryFieldMap = getExtraQueryAndDefaultFieldsMap(serviceVsQueryId);
        String extraQuery = null;
        HashMap defaultFieldVsBoostMap = new HashMap();
        if (!extraQueryFieldMap.isEmpty()) {
            extraQuery = (String) extraQueryFieldMap.get("extraQuery");
            defaultFieldVsBoostMap = (HashMap) extraQueryFieldMap.get("defaultFieldsVsBoostMap");
            LOGGER.log(Level.FINEST," defaultFieldVsBoostMap is >>>>>>>>>>>>.{0}",defaultFieldVsBoostMap);
        } else {
            throw new SearchException(10250, "ExtraQuery & Default Field Map has no values in DB or unable to get from DB.");
        }

        return QueryUtil.processQuery(query, extraQuery, defaultFieldVsBoostMap,false,enableFuzzy,enableSplit, enableJoin, enableSynonymQuery,true, enableTransformations, defaultBoosting, tokenizeEmail, enableObjectDetection);
    }


    /**
     * Decodes only &lt; &gt; &amp; &quot; and &#39;, in one left-to-right pass, so "&amp;lt;"
     * becomes "&lt;" and not "<". Any other entity, numeric or named, is copied unchanged. A null
     * input returns null.
     */
    public static String htmlUnescape(String s) {
        if (s == null)
            return null;
        StringBuilder html = new StringBuilder(s.length());
        char[] c = s.toCharArray();
        int count = 0;
        // count holds how many input characters the current step used, which moves i forward. The
        // bounds tests (i + 3, i + 4, i + 5 < length) make sure the whole entity, its ';'
        // included, lies inside the string before its characters are read.
        for (int i = 0; i < s.length(); i = i + count) {
            count = 0;
            if (c[i] == '&' && i + 3 < s.length()) {
                if (c[i + 1] == 'l' && c[i + 2] == 't' && c[i + 3] == ';') {
                    html.append('<');
                    count = 4;
                } else if (c[i + 1] == 'g' && c[i + 2] == 't' && c[i + 3] == ';') {
                    html.append('>');
                    count = 4;
                } else if (i + 4 < s.length() && c[i + 1] == 'a' && c[i + 2] == 'm' && c[i + 3] == 'p' && c[i + 4] == ';') {
                    html.append('&');
                    count = 5;
                } else if (i + 5 < s.length() && c[i + 1] == 'q' && c[i + 2] == 'u' && c[i + 3] == 'o' && c[i + 4] == 't' && c[i + 5] == ';') {
                    html.append('"');
                    count = 6;
                }else if (i + 4 < s.length() && c[i + 1] == '#' && c[i + 2] == '3' && c[i + 3] == '9' && c[i + 4] == ';') {
                    html.append('\'');
                    count = 5;
                } else {
                    // not a known entity: keep the ampersand as it is
                    html.append(c[i]);
                    count = 1;
                }
            } else {
                html.append(c[i]);
                count = 1;
            }
        }

        return html.toString();
    }




    public static File createBulkChangeTempFile(String filePrefix, String fileSuffix, String parentDir) throws IOException {
        // Creates the parent directory, with any missing ancestors, when it does not exist. The
        // file gets a unique name from File.createTempFile and is not marked for deletion.
        File parentDirFile = new File(parentDir);
        if (!parentDirFile.exists()) {
            parentDirFile.mkdirs();
        }
        File tempFile = File.createTempFile(filePrefix, fileSuffix, parentDirFile);
        return tempFile;
    }

    public static ArrayList getZohoSearchPropertyAsList(String propName){
        // Splits a system property into a list with CommonUtils.getAsList.
        String docsServicesStr = SearchGridUtil.getSearchSystemProperty(propName);
        ArrayList arr = CommonUtils.getAsList(docsServicesStr);
        return arr;

    }

    public static boolean isZFSModeEnabled(String serviceName) {
        // The list is read on first use and kept, so later property changes are not seen until
        // restart.
        if(zfsModeEnabledServicesList == null){
            zfsModeEnabledServicesList = getZohoSearchPropertyAsList("ZFSNG_MODE_SERVICES_LIST");
        }
        return zfsModeEnabledServicesList.contains(serviceName);
    }

    public static boolean isDocsChangeObjectImplServices(String serviceName) {
        // Returns false whenever the push model is off, without reading the property.
        if(isDocsPushModelEnabled) {
            if (docsChangeObjectServiceList == null) {
                docsChangeObjectServiceList = getZohoSearchPropertyAsList("DOCS_CHANGE_OBJECT_SERVICES");
            }
            return docsChangeObjectServiceList.contains(serviceName);
        }
        return false;
    }

    public static boolean isImapGridService(String serviceName) {
        if (imapGridServices == null) {
            imapGridServices = getZohoSearchPropertyAsList("IMAP_GRID_SERVICES");
        }
        return imapGridServices.contains(serviceName);
    }

    public static boolean checkAndAddForCrawling(){
        // Only reports the search.crawling.server flag; nothing is added anywhere.
        boolean isSeparateCrawlingServer = Configuration.getBoolean("search.crawling.server", "false");
        return isSeparateCrawlingServer;
    }

    public static boolean isDeltaServiceCrawlingServer(){
        return Configuration.getBoolean("search.delta.service.crawling.server" , "false");
    }

    public static boolean isIndexingServer(){
        return Configuration.getBoolean("search.indexing.server" , "false");
    }

    public static boolean isServiceBlackListed(String queueInfo) {
        // A queue whose service cannot be resolved counts as blacklisted (true). isServiceEnabled,
        // by contrast, treats its own errors as enabled.
        try {
            return !(isServiceEnabled(ServiceQueueUtil.getServiceName(queueInfo)));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MultiQueue :: queueName has not listed in table", ex);
        }
        return true;
    }

    public static boolean isServiceEnabled(String serviceName) {
        // Listed services are enabled. With an empty whitelist, every service except those in
        // search.services.blacklisted is enabled. Any exception counts as enabled.
        try {
            // A non-empty whitelist takes precedence over the blacklist
            ArrayList<String> whiteListedServices = getWhiteListedServices();
            if(!whiteListedServices.isEmpty()){
                return whiteListedServices.contains(serviceName);
            }
            ArrayList<String> blackListedServices = getConfigrationAsList("search.services.blacklisted", "");
            return !blackListedServices.contains(serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "serviceName has not listed in table", ex);
        }
        return true;
    }

    private static ArrayList getWhiteListedServices() {
        try {
            // An empty list means "no whitelist". That covers a blank first entry, such as from an
            // empty property, and any exception while reading it.
            ArrayList<String> whiteListedServices = getConfigrationAsList("search.services.whitelisted", "");
            if(!whiteListedServices.get(0).trim().isEmpty()){
                return whiteListedServices;
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while reading search.services.whitelisted ", e);
        }
        return new ArrayList<>();
    }

    public static ArrayList getConfigrationAsList(String key, String defaultValue) {
        String values = Configuration.getString(key, defaultValue);
        return CommonUtils.getAsList(values);
    }

    public static boolean isDocsPushModelBasedService(String serviceName){
        // Both category lists are read once from system properties on first use. A service listed
        // in either one counts.
        if(isDocsPushModelEnabled) {
            if (docsCategoryServices == null) {
                docsCategoryServices = getZohoSearchPropertyAsList("DOCS_CATEGORY_SERVICES");
            }
            if (wsdocsCategoryServices == null) {
                wsdocsCategoryServices = getZohoSearchPropertyAsList("WSDOCS_CATEGORY_SERVICES");
            }
            return docsCategoryServices.contains(serviceName) || wsdocsCategoryServices.contains(serviceName);
        }
        return false;
    }

    public static String getServiceCategoryName(String serviceName) throws Exception {
        // Docs-category services are renamed to "docs" or "wsdocs" so they share one set of class
        // mappings; any other name comes back unchanged. With the push model off, no name is
        // changed.
        boolean isDocsService = isDocsPushModelBasedService(serviceName);
        if(isDocsService){
                if(docsCategoryServices.contains(serviceName)){
                    serviceName = "docs";
                }else if(wsdocsCategoryServices.contains(serviceName)){
                    serviceName = "wsdocs";
                }else{
                    throw new Exception("The service name has not been defined in any of the docs category. The serviceName is :"+serviceName);
                }
        }
        return serviceName;
    }

    public static ArrayList getStringAsArrayList(String stringStr) {
        ArrayList<String> serviceNameArrayList = new ArrayList<String>();
        // Only the whole string is trimmed, not each part, so " a,b " gives [a, b] but "a, b"
        // gives [a, " b"]. Null or blank input gives an empty list.
        if ((stringStr != null) && (!stringStr.trim().equals(""))) {
            stringStr = stringStr.trim();
            String[] serviceNameParam = stringStr.split(",");
            List listOfService = Arrays.asList(serviceNameParam);
            serviceNameArrayList = new ArrayList<String>(listOfService);
        }
        return serviceNameArrayList;
    }


    public static Set getCommaSeperatedValuesAsSet(String stringStr) {
        Set<String> serviceNameSet = null;
        // Null or blank input returns null, not an empty set, unlike getStringAsArrayList. Parts
        // are not trimmed and duplicates merge.
        if ((stringStr != null) && (!stringStr.trim().equals(""))) {
            stringStr = stringStr.trim();
            String[] serviceNameParam = stringStr.split(",");
            serviceNameSet = Arrays.stream(serviceNameParam).collect(Collectors.toSet());
        }
        return serviceNameSet;
    }


    public static String arrayListToString(ArrayList arlist, String delimiter) {
        StringBuilder arlstTostr = new StringBuilder();
        // Writes the delimiter only between elements, so [a, b, c] with "," gives "a,b,c" and an
        // empty list gives "".
        if (arlist.size() > 0) {
            arlstTostr.append(arlist.get(0));
            for (int i = 1; i < arlist.size(); i++) {
                arlstTostr.append(delimiter);
                arlstTostr.append(arlist.get(i));
            }
        }
        return arlstTostr.toString();
    }

    public static String getOnlyNumerics(String str) {
        if (str == null) {
            return null;
        }
        // Drops every non-digit, so "a1-2b3" gives "123", and a string with no digits gives "".
        String finalStr = str.replaceAll("\\D+", "");
        LOGGER.log(Level.FINEST, "getOnlyNumerics from String : {0}", finalStr);
        return finalStr;
    }

    public static String getReverseString(String str) {
        StringBuilder strBuilder = new StringBuilder(str);
        return strBuilder.reverse().toString();
    }

    public static boolean isNumeric(String num) {
        // Accepts only values that fit in a long. "12.5", null and a 20-digit number all return
        // false, because Long.parseLong throws NumberFormatException for each.
        try {
            Long.parseLong(num);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


    public static String getLogMessageString(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray, boolean isAllLogValuesNeeded) throws Exception {
        // Chooses between logging every request parameter and logging only the configured key
        // columns and extra parameters.
        if(isAllLogValuesNeeded){
            return allLogValues(serviceName,request,bulkChangesArray);
        }else{
            return getLogsStr(serviceName,request,bulkChangesArray);
        }
    }

    public static String allLogValues(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray){
        StringBuilder paramStr = new StringBuilder();
        try {
            LOGGER.log(Level.FINEST, "inside isAllLogValuesNeeded ");
            boolean firstTime = true;
            // Builds "name=value" pairs joined by '&', with non-blank values URL-encoded in the
            // platform encoding. The order follows the parameter map's key order. Errors are
            // logged and the partial string is returned.
            Map map = request.getParameterMap();
            Iterator iter = map.keySet().iterator();
            while(iter.hasNext()) {
                String paramName = (String) iter.next();
                String paramValue = request.getParameter(paramName);
                if ((paramValue != null) && (!paramValue.trim().equals(""))) {
                    paramValue = URLEncoder.encode(paramValue, SearchGridUtil.ENCONDING);
                }
                if (firstTime) {
                    paramStr.append(paramName).append("=").append(paramValue);
                    firstTime = false;
                } else {
                    paramStr.append("&").append(paramName).append("=").append(paramValue);
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request" , e);
        }
        return paramStr.toString();
    }



    public static String getLogsStr(String serviceName, HttpServletRequest request, JSONArray bulkChangesArray) throws Exception {
        // Lists key fields in a tab-separated string for logging. A bulk array is logged change by
        // change through getSingleChange. A single change logs CHANGE_TYPE, the criteria and PK
        // columns from the request, and the extra parameters. The single-change-receiver-list
        // setting names store names whose bulk changes are logged on their own at INFO.
        StringBuilder paramStr = new StringBuilder();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        List<String> logList = new ArrayList<>(Arrays.asList(getConfValue("single-change-receiver-list","").split(",")));
        try {
            String[] criCollStrArr = IndexConfigManager.getCriteriaColumns(serviceName);
            String[] pkCollStrArr = IndexConfigManager.getPKColumns(serviceName);

            if(bulkChangesArray != null){
                LOGGER.log(Level.FINEST, "In getLogMessageString , inside bulkPushAction ");
                paramStr.append("bulk change ::\t");
                paramStr.append("service=").append(serviceName).append("\n");
                for(int j = 0;j<bulkChangesArray.length();j++){
                    JSONObject jsonObj = bulkChangesArray.getJSONObject(j);
                    paramStr.append(getSingleChange(serviceName,storeNameKey,logList,jsonObj,criCollStrArr,pkCollStrArr,request));
                }
                return paramStr.toString();
            }

            paramStr.append("service=").append(serviceName).append("\n");

            ArrayList<String> paramListToLog = getAdditionalParamToLog(serviceName,getModuleId(serviceName, request));

            JSONObject changeDataJson = null;
            if(request.getParameterMap().containsKey("CHANGE_DATA")){
                changeDataJson = new JSONObject(request.getParameter("CHANGE_DATA"));
            }
            if ((request.getParameterMap().containsKey("CHANGE_TYPE"))) {
                String changeType = request.getParameter("CHANGE_TYPE");
                getParameterString("CHANGE_TYPE",changeType,paramStr);
            }
            if (criCollStrArr != null) {
                for (int i = 0; i < criCollStrArr.length; i++) {
                    String paramName = criCollStrArr[i];
                    String paramValue = request.getParameter(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
            if (pkCollStrArr != null) {
                for (int i = 0; i < pkCollStrArr.length; i++) {
                    String paramName = pkCollStrArr[i];
                    String paramValue = request.getParameter(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }

            logAdditionalParam(changeDataJson,paramListToLog,paramStr,request);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request", e);
        }
        return paramStr.toString();
    }

    private static StringBuilder getSingleChange(String serviceName, String storeNameKey, List<String> logList, JSONObject jsonObj, String[] pkCollStrArr, String[] criCollStrArr, HttpServletRequest request) throws Exception {
        // Pulls the store name, CHANGE_TYPE and the listed columns from one change object; a
        // column that is missing or null is skipped. A store name in logList is logged at INFO
        // right away and an empty builder is returned, so that change is left out of the caller's
        // bulk string.
        StringBuilder paramStr = new StringBuilder();
        JSONObject changeDataJson = null;
        String storeName = null;

        if(jsonObj.has(storeNameKey)){
            storeName = ""+jsonObj.get(storeNameKey);
        }

        if(jsonObj.has("CHANGE_TYPE")){
            String changeType = ""+jsonObj.get("CHANGE_TYPE");
            getParameterString("CHANGE_TYPE",changeType,paramStr);
        }

        if(jsonObj.has("CHANGE_DATA")){
            changeDataJson = jsonObj.getJSONObject("CHANGE_DATA");
        }

        ArrayList<String> paramListToLog = getAdditionalParamToLog(serviceName,getModuleId(serviceName, jsonObj));

        if (criCollStrArr != null) {
            for (int i = 0; i < criCollStrArr.length; i++) {
                String paramName = criCollStrArr[i];
                if(jsonObj.has(paramName) && jsonObj.get(paramName) != null){
                    String paramValue = ""+jsonObj.get(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
        }
        if (pkCollStrArr != null) {
            for (int i = 0; i < pkCollStrArr.length; i++) {
                String paramName = pkCollStrArr[i];
                if(jsonObj.has(paramName) && jsonObj.get(paramName) != null){
                    String paramValue = ""+jsonObj.get(paramName);
                    getParameterString(paramName,paramValue,paramStr);
                }
            }
        }

        logAdditionalParam(changeDataJson,paramListToLog,paramStr,request);

        paramStr.append("\n");
        if (logList.contains(storeName)) {
            LOGGER.log(Level.INFO, "change received is  :: service - {0} :: {1} ", new Object[]{serviceName, paramStr});
            paramStr = new StringBuilder();
        }
        return paramStr;
    }

    private static void logAdditionalParam(JSONObject changeDataJson, ArrayList<String> paramListToLog, StringBuilder paramStr,HttpServletRequest request) throws JSONException {
        // Extra parameters come from CHANGE_DATA when it is non-empty, otherwise from the request.
        // A null request with no CHANGE_DATA would fail, but the request is always passed along by
        // the callers here.
        if(changeDataJson != null && changeDataJson.length() >0){
            for(String param : paramListToLog){
                if(changeDataJson.has(param) && changeDataJson.get(param) != null){
                    String paramValue = ""+changeDataJson.get(param);
                    getParameterString(param,paramValue,paramStr);
                }
            }
        }else{
            for(String param : paramListToLog){
                if(request.getParameter(param) != null){
                    getParameterString(param,request.getParameter(param),paramStr);
                }
            }
        }
    }

    public static String getLogMessageString(String serviceName, HashMap valueMap,boolean isAllLogValuesNeeded) {
        // An empty map gives "". With all values requested it writes every "key : value" pair
        // before the service. Otherwise it writes the criteria and PK columns, printing "null" for
        // any column the map lacks.
        StringBuilder paramStr = new StringBuilder();
        try {
            if(valueMap.isEmpty()){
                LOGGER.finer("Valuemap is empty");
            }else {
                if(isAllLogValuesNeeded){
                    Iterator iterator = valueMap.keySet().iterator();
                    while (iterator.hasNext()){
                        String key = (String) iterator.next();
                        paramStr.append(key).append(" : ").append(valueMap.get(key)).append("\t");
                    }
                    paramStr.append("service=").append(serviceName);
                    return paramStr.toString();
                }
                String[] criCollStrArr = IndexConfigManager.getCriteriaColumns(serviceName);
                String[] pkCollStrArr = IndexConfigManager.getPKColumns(serviceName);
                if (criCollStrArr != null) {
                    for (String paramName : criCollStrArr) {
                        paramStr.append(paramName).append("=").append(valueMap.get(paramName)).append("\t");
                    }
                }
                for (String paramName : pkCollStrArr) {
                    paramStr.append(paramName).append("=").append(valueMap.get(paramName)).append("\t");
                }
                paramStr.append("service=").append(serviceName);
                return paramStr.toString();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter list from the request", e);
        }
        return paramStr.toString();
    }

    private static void getParameterString(String paramName,String paramValue,StringBuilder paramStr) {
        try {
            // Null or blank values are written unencoded, so a null value shows as "name=null".
            // Every pair ends with a tab.
            if ((paramValue != null) && !(paramValue.trim().equals(""))) {
                paramValue = URLEncoder.encode(paramValue, SearchGridUtil.ENCONDING);
            }
            paramStr.append(paramName).append("=").append(paramValue).append("\t");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get paramter String from the request", e);
        }
    }

    public static HashMap getCalendarObjects(long time) throws Exception {
        // Uses the default time zone and zero-pads month and day. For a time in month 3 on day 5
        // of year Y the result is year "Y", month "Y03" and day "Y0305", each value building on
        // the one before.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String yearStr = "" + year;

        String monthStr = yearStr + getExactStringForDate(month);
        String dayStr = monthStr + getExactStringForDate(day);

        HashMap map = new HashMap();
        map.put("year", yearStr);
        map.put("month", monthStr);
        map.put("day", dayStr);

        return map;
    }

    public static String millisToDateString(long timeMillis, String format) {
        // Formats in the JVM's default time zone, whatever zone the caller has in mind.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        TimeZone systemTimeZone = TimeZone.getDefault();
        dateFormat.setTimeZone(systemTimeZone);
        Date date = new Date(timeMillis);

        return dateFormat.format(date);
    }

    private static String getExactStringForDate(int val) throws Exception {
        String finalVal = "";
        // Pads single digits with one leading zero, so 7 becomes "07" and 12 stays "12".
        if (val <= 9) {
            finalVal = "0" + val;
        } else {
            finalVal = "" + val;
        }
        return finalVal;
    }

    public static int getMethodKey(String methodName, Class... parameterTypes) throws Exception {
        // Joins the method name with each parameter class's full name and returns the hash of that
        // string. For example "index" with JSONObject and Map hashes
        // "indexorg.json.JSONObjectjava.util.Map". Distinct keys can in principle share a hash.
        StringBuilder builder = new StringBuilder(methodName);
        if (parameterTypes != null) {
            for (int i = 0; i < parameterTypes.length; i++) {
                String parameterClassName = parameterTypes[i].getName();
                builder.append(parameterClassName);
            }
        }
        LOGGER.log(Level.FINEST, "String for Method Key = {0}", builder.toString());
        return builder.toString().hashCode();
    }

    public static boolean isBlockDirDelete(String serviceName,JSONObject changeData,HashMap valueMap) throws Exception {
        // Reads the flag only for services with sub-dir DFS files, removes it from changeData and
        // writes changeData back into valueMap, so later steps do not index it. A value that is
        // not "true", ignoring case, reads as false.
        if(IndexConfigManager.isSubDirForCommonDFSFiles(serviceName) && changeData.has(SearchGridConstants.isBlockDirDelete)){
            String isBlockDirDeleteStr = ""+changeData.get(SearchGridConstants.isBlockDirDelete);
            changeData.remove(SearchGridConstants.isBlockDirDelete);
            valueMap.put("CHANGE_DATA",changeData);
            return Boolean.parseBoolean(isBlockDirDeleteStr);
        }
        return false;
    }


    public static boolean isPublicStoreNameExistsForService(String storeName, String serviceName) throws Exception {
        // Public and private store names live in separate tables and separate Redis keys, chosen
        // by the isPublic flag.
        return isStoreNameExists("DFSPublicIndexStoreNameDetails",storeName,serviceName,true);
    }

    public static boolean isStoreNameExistsForService(String storeName, String serviceName) throws Exception {
        return isStoreNameExists("DFSIndexStoreNameDetails",storeName,serviceName,false);
    }

    private static boolean isStoreNameExists(String tableName, String storeName, String serviceName,boolean isPublic) throws Exception {
        boolean storeNameExists = false;
        try {
            // While the enable-redis-lock switch is on, Redis is checked first: the current key,
            // then the older hash key. A hit on the old key is copied to the current key with the
            // configured validity, default 604800. Redis errors are logged and the code falls
            // through to the database.
            if(Boolean.parseBoolean(getConfValue("enable-redis-lock", "true"))) {
                storeNameExists = StoreNameInfoRedisUtil.isExists(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic));
                if (!storeNameExists && Boolean.parseBoolean(getConfValue("enable-redis-storename-modifiedtime-oldkey-lookup", "true"))) {
                    // Fall back to the old hash-based key and copy its value to the new key
                    String redisHashValue = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.STORENAME_MODIFIEDTIME, getHashKeyForRedis(serviceName, isPublic), storeName);
                    if (redisHashValue != null) {
                        storeNameExists = true;
                        int redisKeyValidityTime = Integer.parseInt(getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
                        StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic), redisHashValue, redisKeyValidityTime);
                    }
                }
            } //No need to call redis if redis is disabled.
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while getting data from redis",e);
        }
        LOGGER.log(Level.FINEST, "  memCacheConfVal  : {0}", storeNameExists);
        if(storeNameExists){
            return storeNameExists;
        }else{
            // On a database hit the row's MODIFIED_TIME, or 0 when null, is written back to Redis,
            // so the next call is answered there. The method returns true even if that write
            // fails.
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0, false);
            criteria = criteria.and(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
            selectQuery.setCriteria(criteria);
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");// NO I18N
            DataObject dataObj = persistence.get(selectQuery);
            if (!dataObj.isEmpty()) {
                if(Boolean.parseBoolean(getConfValue("enable-redis-lock", "true"))) {
                    String modifiedTime = ""+ (dataObj.getFirstRow(tableName).get("MODIFIED_TIME") == null ? 0 : dataObj.getFirstRow(tableName).get("MODIFIED_TIME"));
                    try {
                        int redisKeyValidityTime = Integer.parseInt(getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
                        StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, isPublic), modifiedTime, redisKeyValidityTime);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
                    }
                    LOGGER.log(Level.FINEST, "index exists for the storeName : {0}", storeName);
                }
                return true;
            }
            return false;
        }
    }

    public static String getHashKeyForRedis(String serviceName, boolean isPublic) {
        // Builds the old Redis hash name, e.g. "mail_false" for private store names of service
        // mail.
        return serviceName + "_" + isPublic;
    }
	
	public static void addToRefreshStatus(String serviceName, String moduleId, String zsoid, int status, long time, String message) throws Exception
	{
		LOGGER.log(Level.FINEST,"In addToRefreshStatus with serviceName:{0} indexStoreID:{1} docId:{2}  status:{3} message:{4}",new Object[]{serviceName, moduleId, zsoid, status, message});
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
		// Inserts one RefreshStatus row per call; no existing row is updated or checked.
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("RefreshStatus");
		
		rw.set("INDEXSTOREID", zsoid);
        rw.set("SERVICE_NAME", serviceName);
        rw.set("MODULE_ID", moduleId);
        rw.set("REFRESH_STATUS", status);
        rw.set("EXCEPTION_TIME", time);
        rw.set("STATUS_MESSAGE", message);
		data.addRow(rw);
		persistence.add(data);	
		LOGGER.log(Level.FINEST,"zsoid inserted to DB = {0}",zsoid);
	}

	public static void addToUpgradeStatus(String tableName, String serviceName, String storeName, long time, String message, long timeTaken, int statusCode) throws Exception
	{
		LOGGER.log(Level.FINEST,"In addToUpgradeStatus with serviceName:{0} indexStoreID:{1}  message:{2}",new Object[]{serviceName, storeName, message});
		// The caller names the target table, which must have the six columns set here.
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row(tableName);

		rw.set("INDEXSTOREID", storeName);
		rw.set("SERVICE_NAME", serviceName);
		rw.set("EXCEPTION_TIME", time);
		rw.set("STATUS_CODE", statusCode);
		rw.set("STATUS_MESSAGE", message);
		rw.set("TIME_TAKEN", timeTaken);
		data.addRow(rw);
		persistence.add(data);
		LOGGER.log(Level.FINEST,"zsoid inserted to DB = {0}",storeName);
	}

	public static boolean checkIndexExistsInDFS(String storeName) throws Exception
	{
		return true;
	}

	public static void addStoreNameDetails(String storeName, String serviceName, long modifiedTime)
	{
		LOGGER.log(Level.FINEST,"In addStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		try
		{
			// Inserts the details row, then sets the Redis modified-time key and counts an index
			// creation. A store name with no chunks yet for client type 2 is flagged for Lucene 9
			// on client types 2 and 3 when that is enabled for new store names. Every exception is
			// logged at WARNING, so the caller never learns of a failure.
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			String storeNameType = getStoreNameType(storeName);
			Row rw = new Row("DFSIndexStoreNameDetails");

			rw.set("STORE_NAME", storeName);
			rw.set("STORENAME_TYPE", storeNameType);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("MODIFIED_TIME", modifiedTime);
			dataObject.addRow(rw);
			persistence.add(dataObject);

			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, false), modifiedTime + "", redisKeyValidityTime);

			RedisAnalyticsHelper.increaseCounter("IndexCreation", "service", serviceName, 1);

			//A new store name with no chunks yet gets the lucene9 flag right away, so it needs no lucene9 migration.
			if (DFSUtil.getChunkListForSearch(serviceName, storeName, 2, "-1", true).isEmpty() && LuceneMigrationUtil.enableLucene9ForNewStoreName(serviceName)) {
				LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 2);
				LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 3);
			}

            if (SplitIndexMigrationUtil.isNewPathMigrationEnabledService(serviceName)) {
				LOGGER.log(Level.INFO, "SPLIT INDEX :: New Account received for Migration enabled service. storeName: {0} of service: {1}" , new Object[]{storeName, serviceName} );
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"In addStoreNameDetails, Exception in adding row for storeName:{0} & serviceName:{1} , exception is {2} ",new Object[]{storeName,serviceName,e});
		}
	}

	public static void updateModifiedTimeInStoreNameDetails(List<StoreNameModifiedInfo.StoreNameModifiedMessage> messages) {
		// Groups store names by service and applies one update whose criteria OR together a
		// per-service condition. Every row gets the modified time of the last message, not each
		// message's own time. messages must not be empty, since that time is read before the try
		// block.
		HashMap<String, HashSet<String>> storeNameSetPerServiceName = new HashMap<>();

		for(StoreNameModifiedInfo.StoreNameModifiedMessage message: messages) {
			String storeName = message.getStoreName();
			String serviceName = message.getServiceName();

			storeNameSetPerServiceName.computeIfAbsent(serviceName, k -> new HashSet<>()).add(storeName);
		}

		long modifiedTime = messages.get(messages.size()-1).getModifiedTime();

		try {
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

			UpdateQueryImpl updateQuery = new UpdateQueryImpl("DFSIndexStoreNameDetails");
			Criteria criteria = null;

			for(Map.Entry<String, HashSet<String>> entry: storeNameSetPerServiceName.entrySet()) {
				String serviceName = entry.getKey();
				String[] storeNames = entry.getValue().toArray(new String[0]);

				Criteria criteria1 = new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0, false);
				criteria1 = criteria1.and(new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), storeNames, 8, false));

				if(criteria != null) {
					criteria = criteria.or(criteria1);
				}
				else {
					criteria = criteria1;
				}
			}

			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("MODIFIED_TIME", modifiedTime);

			persistence.update(updateQuery);

			int storeNamesCount = 0;

			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			for(Map.Entry<String, HashSet<String>> entry: storeNameSetPerServiceName.entrySet()) {
				String serviceName = entry.getKey();
				Set<String> storeNames = entry.getValue();

				// Redis is updated only after the database update succeeds, one call per service
				// for all of its store names.
				StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, serviceName, storeNames, modifiedTime+"", redisKeyValidityTime);

				storeNamesCount += storeNames.size();
			}

			LOGGER.log(Level.FINEST,"Updating modified time : {0} for {1} storenames", new Object[] {modifiedTime, storeNamesCount});
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in updateModifiedTimeInStoreNameDetails ",e);
		}
	}

	public static void addPublicStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		// Mirrors addStoreNameDetails for public store names, without the store name type,
		// analytics counter or Lucene flags. Errors are only logged.
		LOGGER.log(Level.FINEST,"In addPublicStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			Row rw = new Row("DFSPublicIndexStoreNameDetails");

			rw.set("STORE_NAME", storeName);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("MODIFIED_TIME", System.currentTimeMillis());
			dataObject.addRow(rw);
			persistence.add(dataObject);

			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, true), System.currentTimeMillis() + "", redisKeyValidityTime);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"In addPublicStoreNameDetails, Exception in adding row for storeName:{0} & serviceName:{1} , exception is {2} ",new Object[]{storeName,serviceName,e});
		}
	}
	
	public static boolean isIndexExistsInDRDFS(String storeName) throws Exception
	{
		// Is false when DR is off. When the copied flag is set, true is returned without a query;
		// otherwise DRIndexStoreNameDetails is checked. The DR flag defaults to "false", unlike
		// DR2's, which defaults to "true".
		if(isDREnabled)
		{
			if("true".equalsIgnoreCase(getConfValue(isOldIndexesCopiedToDR, "false")))
			{
				return true;
			}
			else
			{
				return checkIndexExistsInDRDFS(storeName);
			}	
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isIndexExistsInDR2DFS(String storeName) throws Exception
	{
		// Uses the same DRIndexStoreNameDetails check as the DR case, but treats indexes as copied
		// by default.
		if(isDR2Enabled)
		{
			if("true".equalsIgnoreCase(getConfValue(isOldIndexesCopiedToDR2, "true")))
			{
				return true;
			}
			else
			{
				return checkIndexExistsInDRDFS(storeName);
			}	
		}
		else
		{
			return false;
		}
	}
	
	private static boolean checkIndexExistsInDRDFS(String storeName) throws Exception
	{
		// Matches on STORE_NAME alone, so an entry added for any service counts.
		LOGGER.log(Level.FINEST,"In checkIndexExistsInDRDFS with storeName:{0} ",new Object[]{storeName});
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DRIndexStoreNameDetails"));
		
		selectQuery.addSelectColumn(new Column("DRIndexStoreNameDetails","*"));
		
		Criteria criteria = new Criteria(new Column("DRIndexStoreNameDetails", "STORE_NAME"), storeName, 0,false);

		selectQuery.setCriteria(criteria);
    
		Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		
		DataObject drIndexListDataObject = (DataObject)persistence.get(selectQuery);
		if (!drIndexListDataObject.isEmpty())
		{
			return true;	
		}
		
		return false;
	}
	
	public static void addDRStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		// Adds a DR row only when none exists for the store name under any service; otherwise it
		// logs a warning. The new row goes into the empty DataObject returned by the lookup.
		LOGGER.log(Level.FINEST,"In updateDRStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		String tableName = "DRIndexStoreNameDetails";
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
    
		Criteria storeNameCriteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0,false);

		selectQuery.setCriteria(storeNameCriteria);

		DataObject dataObject = persistence.get(selectQuery);
		if (dataObject != null && !dataObject.isEmpty())
		{
			LOGGER.log(Level.WARNING,"Already storename is available in DRStoreNameDetails table with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		}
		else
		{
			String storeNameType = SearchGridUtil.getStoreNameType(storeName);
			
			Row rw = new Row(tableName);

			rw.set("STORE_NAME", storeName);
			rw.set("STORENAME_TYPE", storeNameType);
			rw.set("SERVICE_NAME", serviceName);
			dataObject.addRow(rw);
			persistence.add(dataObject);
		}
	}
	
	public static String getStoreNameType(String storeName)
	{
		// Store names ending in "_INDEX" are COMMON_INDEXES. A numeric name that is an IAM user
		// and not a group is USER; one with no user but an org is ORG; anything else numeric is
		// ACCOUNT. A non-numeric name throws NumberFormatException inside the try and gives "NA",
		// as do a null or empty name and a disabled check.
		User u =null;
		String storeNameType = "NA";
		if(!storeTypeCheckEnabled)
		{
			return storeNameType; 
		}
		else if(storeName == null || storeName.isEmpty())
		{
			return storeNameType; 	
		}
		else if(storeName.endsWith("_INDEX"))
		{
			storeNameType = "COMMON_INDEXES";
		}
		else
		{
			try
			{
				long zid = Long.parseLong(storeName);
				u = getUser(zid);
				
				if(u != null && !u.isGroup())
				{
					storeNameType = "USER";
				}
				else if(SearchGridUtil.getOrgForZOID(zid)!=null && u == null)
				{
					storeNameType = "ORG";							
				}
				else
				{
					storeNameType = "ACCOUNT";							
				}
				
			}catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Unable to get data from the given storeName:{0} :: Exception : {1}",new Object[]{storeName, e.getMessage()});
				storeNameType = "NA";
			}
		}
		
		return storeNameType;
	}
	
	
	private static JSONObject getModifiedPropValues(String tableName) throws Exception
	{
		// Selects the rows the criteria match, which compare PROP_VAL with DEFAULT_VAL and
		// IS_EDITABLE with 4. Each row with both values non-null goes in as propName -> {PROP_VAL,
		// DEFAULT_VAL, CHANGE_TIME}, with CHANGE_TIME 0 when null. Any failure returns {"ERROR":
		// ...} instead of throwing.
		JSONObject confObj = new JSONObject();
		try
		{
			ReadOnlyPersistence persistence = (ReadOnlyPersistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
			
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1, false);
			criteria = criteria.and(new Column(tableName, "IS_EDITABLE"), Integer.valueOf(4), 1);
			selectQuery.setCriteria(criteria);
			
			DataObject dataObject = persistence.get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			
			while (iter.hasNext())
			{
				Row row = (Row)iter.next();
				JSONObject valObj = new JSONObject();
				String propName = (String)row.get("PROP_NAME");
				String propVal = (String)row.get("PROP_VAL");
				String defaultVal = (String)row.get("DEFAULT_VAL");
			    Object changeValObj = row.get("CHANGE_TIME");
			    
				if(propVal != null && defaultVal != null)
				{
					valObj.put("PROP_VAL", propVal);
					valObj.put("DEFAULT_VAL", defaultVal);
					if(changeValObj != null)
					{
						valObj.put("CHANGE_TIME", (long)changeValObj);
					}
					else
					{
						valObj.put("CHANGE_TIME",0L);
					}
					confObj.put(propName, valObj);
				}
			}
		}catch(Exception e)
		{	
			confObj.put("ERROR", "Exception while getting "+tableName+" data ");	
	    }
		return confObj;
	}
	
	public static JSONObject getModifiedSGConfPropValues() throws Exception
	{
		return getModifiedPropValues("SGConfiguration");
	}
	
	public static JSONObject getModifiedRunTimeConfPropValues() throws Exception
	{
		// The same {"ERROR": ...} shape is returned when the RunTimeConfig table definition is not
		// loaded, so callers handle both cases alike.
		if(MetaDataUtil.getTableDefinitionByName("RunTimeConfig")!=null) {
			return getModifiedPropValues("RunTimeConfig");
		}
		return new JSONObject().put("ERROR", "Exception while getting RunTimeConfig data ");	
	}
	
	public static ArrayList getDRLatestErrors(int noOfRowsRequired, String service, String storeName)
	{
		return getDRLatestErrors(noOfRowsRequired, service, storeName, null);
	}

	public static ArrayList getDRLatestErrors(int noOfRowsRequired, String service, String storeName, String currentQueue)
	{
		// Filters by store name, service and the current queue's services when each is given.
		// Results are sorted newest first by ID and limited to noOfRowsRequired rows. Each row
		// becomes a map of strings, with ERROR_TIME in Date.toString form. Errors are logged and
		// whatever was collected is returned.
		ArrayList latestErrorList = new ArrayList();

		try
		{
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DRUnknownErrorDetails"));

			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ID"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ERROR_TIME"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "SERVICE_NAME"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ZSOID"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "PK_COLUMNS"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ERROR_CODE"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "EXCEPTION_TRACE"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "EXCEPTION_MESSAGE"));

			Criteria criteria = null;

			if (storeName != null && !storeName.trim().equals("") && criteria == null)
			{
				criteria = new Criteria(new Column("DRUnknownErrorDetails", "ZSOID"), storeName, 10);
			}

			if (service != null && !service.trim().equals(""))
			{
				String serviceName = service;

				if (criteria != null)
				{
					criteria = criteria.and(new Criteria(new Column("DRUnknownErrorDetails", "SERVICE_NAME"), serviceName, 0));
				}
				else
				{
					criteria = new Criteria(new Column("DRUnknownErrorDetails", "SERVICE_NAME"), serviceName, 0);
				}
			}

			if(currentQueue != null && !currentQueue.trim().isEmpty()) {
				Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "DRUnknownErrorDetails", "SERVICE_NAME");

				if (criteria != null) {
					criteria = criteria.and(servicesFilterCriteria);
				} else {
					criteria = servicesFilterCriteria;
				}
			}

			if (criteria != null)
			{
				selectQuery.setCriteria(criteria);
			}

			SortColumn sortColumn = new SortColumn(new Column("DRUnknownErrorDetails", "ID"), false);

			selectQuery.addSortColumn(sortColumn);

			selectQuery.setRange(new Range(1, noOfRowsRequired));

			DataObject dataObj = ((Persistence)BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb")).get(selectQuery);

			if (dataObj.isEmpty())
			{
				return new ArrayList();
			}

			Iterator iterator = dataObj.getRows("DRUnknownErrorDetails");

			while (iterator.hasNext())
			{
				Row errorRow = (Row)iterator.next();
				long id = (long)errorRow.get("ID");
				long errorTime = (long)errorRow.get("ERROR_TIME");

				Date date = new Date(errorTime);
				String errorTimeString = date.toString();

				String serviceName = (String)errorRow.get("SERVICE_NAME");
				String zsoid = (String)errorRow.get("ZSOID");
				String pkColumns = (String)errorRow.get("PK_COLUMNS");
				String errorCode = (String)errorRow.get("ERROR_CODE");
				String trace = (String)errorRow.get("EXCEPTION_TRACE");

				HashMap rowData = new HashMap();

				rowData.put("ID", id + "");
				rowData.put("ERROR_TIME", errorTimeString);
				rowData.put("SERVICE_NAME", serviceName);
				rowData.put("ZSOID", zsoid);
				rowData.put("PK_COLUMNS", pkColumns);
				rowData.put("ERROR_CODE", errorCode);
				rowData.put("EXCEPTION_TRACE", trace);

				latestErrorList.add(rowData);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting latest errors from DRUnknowErrorDetails table ",e);
		}

		return latestErrorList;
	}

	public static ArrayList getServicesListForSupportUsers(String zuid) {
		// A ZUID that is not a number, or any query failure, is logged and gives an empty or
		// partial list. The admin-page variant below throws instead.
		ArrayList servicesEnabled = new ArrayList();
		try {
			Long zuidValue = Long.parseLong(zuid);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));

			selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));
			Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuidValue, 0);

			selectQuery.setCriteria(criteria);

			DataObject dataObj = ((Persistence)BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

			if (dataObj.isEmpty()) {
				return new ArrayList();
			}

			Iterator iterator = dataObj.getRows("SearchSupportUserServices");

			while (iterator.hasNext()) {
				Row serviceRow = (Row) iterator.next();
				String service = (String) serviceRow.get("SERVICE_NAME");
				servicesEnabled.add(service);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining services allowed for support user ", e);
		}
		return servicesEnabled;
	}



	public static int getMethodKey(int chunkOpTypeInt, boolean isCompressEnabled) throws Exception
	{
		// Maps a chunk operation type to the reflection key of the method that handles it.
		int methKey = -1;
		//for bulkIndex (-1), the method key depends on the request body type (String/compressed).
		if(chunkOpTypeInt == -1)
		{
			String implFunctionName = "bulkIndexOperations";
			Class[] parameterTypes = getParameterTypes(isCompressEnabled);
			methKey = getMethodKey(implFunctionName, parameterTypes);
		}
		else
		{
			SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = SearchDFSConstants.getChunkOpType(chunkOpTypeInt);
			methKey = getMethodKey(chunkOpType);
		}
		return methKey;
	}

	private static Class[] getParameterTypes(boolean isCompressNeeded)
	{
		Class[] parameterTypes = new Class[1];
		if(isCompressNeeded) {
			parameterTypes = new Class[]{byte[].class};
		} else  {
			parameterTypes = new Class[]{String.class};
		}
		return parameterTypes;
	}
    
    public static int getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE chunkOpType) throws Exception {
        // Single-document operations use the (JSONObject, Map) signature; bulk and sync operations
        // switch to a single String parameter. Several operation types share one handler, such as
        // the reindex and bulk insert family mapping to bulkInsert. An unlisted type is logged and
        // thrown, so adding a CHUNK_OP_TYPE needs a branch here.
        Class[] parameterTypes = {JSONObject.class, Map.class};
        if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INSERT)) {
            return getMethodKey("index", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPDATE)) {
            return getMethodKey("updateIndex", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE)) {
            return getMethodKey("removeIndex", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.PK_BASED_BULK_DELETE)) {
            return getMethodKey("removeIndexBasedOnCriteria", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPDATE_ON_CRITERIA)) {
            return getMethodKey("updateIndexBasedOnCriteria", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_CONTENT_UPDATE)) {
            parameterTypes = new Class[]{String.class};
            return getMethodKey("initialSyncContentUpdate", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_META) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.REINDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_INSERT) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.MODULE_REINDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX)) {
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkInsert", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_AND_ADD)) {
            return getMethodKey("deleteAndIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_UPDATE)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkUpdateIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_DELETE)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkDeleteIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.REFRESH_INDEX)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("refreshIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPGRADE_INDEX)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("upgradeIndexOperations", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.GET_AND_ADD)){
            return getMethodKey("getAndAddIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INDEXCOPY)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("parentIndexCopy", parameterTypes);
        }
        LOGGER.log(Level.SEVERE, "Invalid CHUNK_OP_TYPE specified {0} aborting the operation", chunkOpType);
        throw new Exception("Invalid CHUNK_OP_TYPE specified" + chunkOpType + " aborting the operation");
    }

    public static void addTimeFields(JSONObject jsonObject, long createdDate, long lastEdited) throws Exception {
        // -1 means "not known" for either time. lastEdited fills last_edited as a Date plus time
        // and lm_time as millis; createdDate fills cr_time.
        if (lastEdited != -1) {
            Date lastEditedDate = new Date(lastEdited);
            jsonObject.put("last_edited", lastEditedDate);
            HashMap calendarMap = getCalendarObjects(lastEdited);
            String yearStr = (String) calendarMap.get("year");
            String monthStr = (String) calendarMap.get("month");
            String dayStr = (String) calendarMap.get("day");
            jsonObject.put("time", lastEdited);
            jsonObject.put("lm_time", lastEdited);
        }
        if(createdDate != -1){
            jsonObject.put("cr_time", createdDate);
        }
    }

    public static boolean checkWarmStatus(String storeName) {
        // Returns true the first time a store name is seen within the cache's two-minute expiry
        // and false after that. Two threads checking the same name at once can both see true.
        Object value = warmCache.getIfPresent(storeName);
        if (value == null) {
            warmCache.put(storeName, 1);
            return true;
        }
        return false;
    }
    
    public static boolean isKeepAliveIndex(String storeName) {
        // The default "-1" matches only a store name equal to "-1"; entries must match exactly,
        // with no trimming.
        String keepAliveIndexes = getConfValue("keep-alive-index", "-1");
        String[] listOfIndexs = keepAliveIndexes.split(",");
        for(String index : listOfIndexs){
            if(index.equals(storeName)){
                return true;
            }
        }
        return false;
    }

    public static boolean isOfflineGzipFormat() {
        return Boolean.parseBoolean(getConfValue("is_enabled_offline_gzip","false"));
    }

    public static CrawlAndIndexBean getCrawlAndIndexBean(String serviceName, String scopeName) throws Exception{
        return checkAndGetCrawlAndIndexBean(serviceName, null, scopeName);
    }

    public static CrawlAndIndexBean checkAndGetCrawlAndIndexBean(String serviceName, String storeName, String scopeName) throws Exception{
        // Picks the crawl and index bean by service traits. ZFS-mode services check docs change
        // objects, then common index, then vector store names, then the new change collection
        // format. Other services also check connectors and the workgraph service, and common-index
        // services pick CommonVectorIndexBean for vectorized store names. A null storeName never
        // counts as vectorized.
        boolean isVectorizationEnabledStoreName = (storeName != null) && isVectorizationRequiredForStoreName(serviceName, storeName);
        if(isZFSModeEnabled(serviceName)){
            if(isDocsChangeObjectImplServices(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSDocsCrawlAndIndexBean", scopeName);
            }else if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSCommonIndexBean", scopeName);
            }else if(isVectorizationEnabledStoreName){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSVectorCrawlAndIndexBean",scopeName);
            }else{
                if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))) {
                    return (CrawlAndIndexBean) BeanUtil.lookup("ZFSDFSCrawlAndIndexBean", scopeName);
                }
                return (CrawlAndIndexBean) BeanUtil.lookup("ZFSFSCrawlAndIndexBean", scopeName);
            }
        }else{
            if(isDocsChangeObjectImplServices(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("DocsCrawlAndIndexBean", scopeName);
            }else if(IndexConfigManager.isConnector(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ConnectorVectorCrawlAndIndexBean",scopeName);
            }else if(serviceName.equals("workgraph")){
                return (CrawlAndIndexBean)BeanUtil.lookup("WorkGraphENUMVectorCrawlAndIndex",scopeName);
            }else if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)) {
                if (storeName != null && isVectorizationRequiredForStoreName(serviceName, storeName)) {
                    return (CrawlAndIndexBean)BeanUtil.lookup("CommonVectorIndexBean",scopeName);
                }
                return (CrawlAndIndexBean) BeanUtil.lookup("CommonIndexBean", scopeName);
            }else if(isVectorizationEnabledStoreName){
                return (CrawlAndIndexBean)BeanUtil.lookup("VectorCrawlAndIndexBean",scopeName);
            }else{
                if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))){
                    return (CrawlAndIndexBean)BeanUtil.lookup("DFSCrawlAndIndexBean",scopeName);
                }
                return (CrawlAndIndexBean)BeanUtil.lookup("FSCrawlAndIndexBean",scopeName);
            }
        }        
    }

    private static ArrayList<String> getAdditionalParamToLog(String serviceName,String moduleId) throws Exception{
        // Starts from the configured extra log parameters and, unless moduleId is "-1", adds the
        // module's file field names.
        ArrayList<String> paramListToLog = new ArrayList<String>(IndexConfigManager.getMultiValuedIndexConfiguration(serviceName, SearchGridConstants.additionalParamToLog));
        if(!"-1".equalsIgnoreCase(moduleId)){
            ArrayList<String> fileFieldNameListToLog=new ArrayList<String>(FieldUtil.getFileFieldMap(serviceName, moduleId).keySet());
            paramListToLog.addAll(fileFieldNameListToLog);
        }
        return paramListToLog;
    }

    private static String getModuleId(String serviceName,Object obj) throws Exception{
        // Docs change-object services use module "0". Services on the new change collection format
        // read MODULE_ID from the request or JSON when present. Everything else uses "1".
        String moduleId = "1";
        if(isDocsChangeObjectImplServices(serviceName)){
            moduleId = "0";
        }else{
            if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))){
                if (obj instanceof HttpServletRequest) {
                    HttpServletRequest requestObj = (HttpServletRequest) obj;
                    if(requestObj.getParameter("MODULE_ID") != null){
                        moduleId = requestObj.getParameter("MODULE_ID");
                    }
                }else if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    if(json.has("MODULE_ID")){
                        moduleId = ""+json.get("MODULE_ID");
                    }
                }
            }
        }
        return moduleId;
    }

    public static HashMap<String, Integer> getIndexThreadCount() {
        // Each service's configured thread count is raised to at least its scope count and then
        // split across scopes, rounding up. For example, 5 threads over 2 scopes gives 3 per
        // scope, and 1 thread over 3 scopes is raised to 3, giving 1 each. A service whose scopes
        // cannot be read is logged and left out.
        HashMap<String, Integer> indexThreadCountVsServiceMap = new HashMap<String, Integer>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;                    
                    List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                    int threadCountForService = Integer.parseInt(getConfValue(serviceName + serviceIndexThreadCount, "1"));
                    if(threadCountForService < scopeList.size()){
                        threadCountForService = scopeList.size();
                    }
                    int threadCountPerScope = (int) Math.ceil((double)threadCountForService / scopeList.size());
                    for(int i=0;i<scopeList.size();i++){
                        String scopeName = scopeList.get(i);
                        indexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), threadCountPerScope);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving queueList ", ex);
                }
            }
        }
        return indexThreadCountVsServiceMap;
    }

    public static HashMap<String, Integer> getOffloadIndexThreadCount() {
        // Only services with index overload enabled are included. The offload count falls back to
        // the service's index thread count and then to "1", and it all goes to the single
        // SEPARATEDB scope queue.
        HashMap<String, Integer> offloadIndexThreadCountVsServiceMap = new HashMap<String, Integer>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;
                    if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                        int threadCountForService = Integer.parseInt(getConfValue(serviceName + offloadIndexThreadCount, getConfValue(serviceName+serviceIndexThreadCount, "1")));
                        offloadIndexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, OffloadAccountsInfo.SEPARATEDB), threadCountForService);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving offload queueList ", ex);
                }
            }
        }
        return offloadIndexThreadCountVsServiceMap;
    }

    public static HashMap<String, Integer> getCrawlThreadCount() {
        // Uses the same rounding split as getIndexThreadCount, but with the crawl thread count
        // key.
        HashMap<String, Integer> indexThreadCountVsServiceMap = new HashMap<String, Integer>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;                    
                    List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                    int threadCountForService = Integer.parseInt(getConfValue(serviceName + serviceCrawlThreadCount, "1"));
                    if(threadCountForService < scopeList.size()){
                        threadCountForService = scopeList.size();
                    }
                    int threadCountPerScope = (int) Math.ceil((double)threadCountForService / scopeList.size());
                    for(int i=0;i<scopeList.size();i++){
                        String scopeName = scopeList.get(i);
                        indexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), threadCountPerScope);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving queueList ", ex);
                }
            }
        }
        return indexThreadCountVsServiceMap;
    }    

    public static int getNoOfRowsByCriteriaInSlave(String tableName, Criteria criteria) throws Exception{
        // is-slave-data-source defaults to "true", so counts go to the slave data source unless it
        // is switched off.
        boolean isSlaveDataSource = Boolean.parseBoolean(getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
        return getRowCount(tableName, criteria, isSlaveDataSource);
    }

    public static int getNoOfRowsByCriteria(String tableName, Criteria criteria) throws Exception{
        return getRowCount(tableName, criteria, false);
    }

    public static Connection getSlaveQueryConnection(RelationalAPI api){
        // Returns null when no connection can be had. The caller owns a returned connection and
        // must close it.
        boolean isSlaveDataSource = Boolean.parseBoolean(getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
        Connection con = null;
        try{
            if(isSlaveDataSource){
                con = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else{
                con = api.getConnection();
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while getting slave query connection.", e);
        }
        return con;
    }

    private static int  getRowCount(String tableName, Criteria criteria , boolean isSlaveDataSource) throws Exception{
        // Runs COUNT(*) aliased CHANGE_COUNT with the optional criteria. A query error is logged
        // and gives 0, while a failure to get a connection is rethrown. The data set and
        // connection are closed in every case.
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = null;
        DataSet dataSet = null;
        int count = 0;
        try {
            if(isSlaveDataSource){
                con = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else{
                con = api.getConnection();
            }
            try {
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
                Column col = new Column(null, "*").count();
                col.setColumnAlias("CHANGE_COUNT");
                selectQuery.addSelectColumn(col);
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }
                dataSet = api.executeQuery(selectQuery, con);
                dataSet.next();
                count = Integer.parseInt("" + dataSet.getValue("CHANGE_COUNT"));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while getting row count for the table : " + tableName, e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "exception while closing dataset", e);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing connection ", e);
                }
            }
        }
        return count;
    }
    
    public static void addChangeToIOTable(HashMap<String, JSONArray> storeNameVsChangeMapObj, String serviceName, int chunkOpType) throws Exception{
        // Only store names whose index exists in DFS are written; each gets one batch insert into
        // the category's index operations table. Chunk type 2 stores just the document id,
        // serviceName + "_" + pk; other types store the change's CHANGE_DATA. The object is
        // compressed and saved as a SerialBlob or a stream. A failure skips that store name and
        // moves on to the next.
        String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
        for(String storeName : storeNameVsChangeMapObj.keySet()){
            JSONArray changeMapArr = storeNameVsChangeMapObj.get(storeName);
            try {
                if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
                    LOGGER.log(Level.INFO, "deleting invalid results in store name :::::::::: {0} service name :::::::::::: {1} docId set :::::::: {2}", new Object[]{storeName, serviceName, changeMapArr});
                    String tableName = SearchGridUtil.getIdxOprsTblName(serviceCategoryName);
                    Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
                    DataObject data = persistence.constructDataObject();
                    for (int i = 0; i < changeMapArr.length(); i++) {
                        JSONObject changeMapObj = changeMapArr.getJSONObject(i);
                        String moduleID = "" + changeMapObj.get("MODULE_ID");
                        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceCategoryName, SearchGridConstants.uniqueLuceneId);
                        String pkID = "" + changeMapObj.get(uniqueLuceneId);
                        Row rw = new Row(tableName);
                        rw.set(uniqueLuceneId, pkID);
                        rw.set("STORE_NAME", storeName);
                        rw.set("SHARD_NAME",ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName,storeName,moduleID));
                        rw.set("CHANGE_TIME", System.currentTimeMillis());
                        rw.set("RECEIVED_TIME", System.currentTimeMillis());
                        rw.set("CHUNK_OP_TYPE", chunkOpType);
                        rw.set("MODULE_ID", moduleID);
                        JSONObject changeObject = new JSONObject();
                        if (chunkOpType == 2) {
                            String docId = serviceName + "_" + pkID;
                            changeObject.put(IndexConfigManager.getIndexHelperConfig(serviceCategoryName, SearchGridConstants.uniqueKeyInIndex), docId);
                        } else {
                            changeObject = changeMapObj.getJSONObject("CHANGE_DATA");
                        }
                        CompressorClient compressorClient = ZSComponent.getCompressorClient();
                        byte[] compressedIndexObj = compressorClient.compress(changeObject.toString());
                        boolean isBlob = Boolean.parseBoolean(getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
                        if(isBlob){
                            SerialBlob blob = new SerialBlob(compressedIndexObj);   
                            rw.set("CHANGE_DATA_BLOB", blob);    
                        } else {
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
                            rw.set("CHANGE_DATA_BLOB", inputStream);
                        }
                        if(SearchGridUtil.isDocsPushModelBasedService(serviceName)){
                            rw.set("BASE_SERVICE_NAME", serviceName);
                        }                        
                        data.addRow(rw);
                    }
                    persistence.add(data);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to deleteIndex from DFS for storeName::" + storeName + "\n changeObject Arr::" + changeMapArr, e);
            }
        }
    }

    public static void incrementRedisFailureCount() throws Exception {
        // A missing entry is created as "-1", so the first increment stores 0. Each call reads,
        // adds one and writes back, so concurrent calls can overwrite one another's counts.
        int count = Integer.parseInt(SearchGridUtil.getRunTimeConfValue("redis-failure-count", "-1"));
        count++;
        LOGGER.log(Level.INFO, "Incrementing redis failure count ::: {0}", count);
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "" + count);
        DataCollectionUtil.miAddRedisFailureCount();
    }

    public static void checkAndUpdateRedisLockStatus() throws Exception
    {
        // While Redis is down and the failure count exceeds redis-max-failure-count (default 500),
        // an audit mail is sent, the count is reset to 0 and enable-redis-lock is set to "false",
        // which stops the Redis checks in isStoreNameExists. A reachable Redis resets the count to
        // 0.
        if (RedisAPI.isRedisAvailable()==false)
        {
            int count = Integer.parseInt(SearchGridUtil.getRunTimeConfValue("redis-failure-count", "-1"));
            int maxFailureCountPerMinute =Integer.parseInt(SearchGridUtil.getConfValue("redis-max-failure-count", "500"));
            if(count>maxFailureCountPerMinute)
            {
                LOGGER.log(Level.SEVERE,"Redis not available  ::: disabling redis lock");
                AuditMailUtil auditMailUtil = new AuditMailUtil();
                auditMailUtil.sendAuditMailForRedisLockDisabled();
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "0");
                sgMgmtBean.updateSGConfEntry("enable-redis-lock", "false");

                
            }
            LOGGER.log(Level.INFO,"Redis not available  ::: current  redis failure count ::: {0}", count);
            
        }
        else
        {
            LOGGER.log(Level.INFO,"Redis  available  ::: resetting  redis failure count ::: ");
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "0");
        }
    }

    /**
     * Method to check if the ear is enable or not
     * @param serviceName
     * @param storeName
     * @return 
     */
    public static boolean isEAREnabled(String serviceName, String storeName)
    {
        // enable-ear-<service> defaults to "true". Only the exact string "false" switches to the
        // per-store list, whose default "-1" matches only a store name equal to "-1".
        String enableService = SearchGridUtil.getConfValue("enable-ear-"+serviceName, "true");
        if(enableService.equals("false"))
        {
            String enabledStoreNames = SearchGridUtil.getConfValue(serviceName+"-ear-enabled-storenames", "-1");
            String storeNames[] = enabledStoreNames.split(",");
            for(String enabledStoreName : storeNames)
            {
                if(enabledStoreName.equals(storeName))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * does the store has the zoho app drclient logs
     * @param storeName
     * @return 
     */
    public static boolean isDRClientLoggerEnabled(String storeName)
    {
        // The store name must equal one entry of the comma list exactly. The default list holds a
        // single fixed value.
        String enabledStoreNames = SearchGridUtil.getConfValue("dr-client-log-enabled-storenames", "716602535");
        String storeNames[] = enabledStoreNames.split(",");

        for (String enabledStoreName : storeNames) {
            if (enabledStoreName.equals(storeName)) {
                return true;
            }
        }
        return false;
    }
   /**
    * whether the doc value fields should be removed from the index of the store
    * @param serviceName
    * @param storeName
    * @return
    */

    public static boolean shouldRemoveDocValueFields(String serviceName, String storeName) throws Exception 
    {
        // Docvalue fields are removed while migration is on for the service and the store name is
        // not yet in the refreshed set in Redis.
        boolean isDocvalueMigrationEnabled = Boolean.parseBoolean(getConfValue(serviceName+SearchGridUtil.isDocValueMigrationEnabled, "false"));
        if(isDocvalueMigrationEnabled)
        {
            boolean isMigrationDoneForStoreName = FrameworkRedisUtil.isElementExistsInSet(FrameworkRedisUtil.FrameWorkGroups.DOCVALUE_REFRESHED_ACCOUNTS, serviceName, storeName);
            if(!isMigrationDoneForStoreName)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Should i remove the extra facets in existing accounts or not 
     * Return true:  for new category faceting 
     * Return false: for normal faceting
     * @param serviceName
     * @param storeName
     * @return
     * @throws Exception 
     */
    public static boolean shouldRemoveFacetFields(String serviceName, String storeName) throws Exception 
    {
        // The allowed flag defaults to "true", so by default facets are kept. They are removed
        // only when the flag is off and the store name is not among the migrated ones.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-new-category-facet-fields-allowed-in-index", "true")) ||FacetUtil.isMigratedStoreName("new-category-index-enabled-storenames", serviceName, storeName))
        {
            return false;
        }
        return true;
    }
  /**
   * Method to create the dataspace for the user id. Stroing the dataspace to redis 
   * for fast access
   * @return 
   */
    public static boolean createDataSpaceForUser(String dataSpace)
    {
        try
        {
           // Reserves the data space only when it is missing, then caches "true" in Redis for the
           // seven-day validity, so isDataSpaceExists can answer without the Collaboration bean.
           Collaboration c = (Collaboration)BeanUtil.lookup("CollaborationBean");
           if(!c.dataSpaceExists(dataSpace))
           {
               c.reserveDataSpace(dataSpace);
           }
        RedisAPI.putData("framework_pool", dataSpace+"_user_data_space", "true", SearchGridConstants.cacheValidityTime_7Days);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to create dataSpace for the id ::: "+dataSpace, e);
            return false;
        }
        return true;
    }
    /**
     * Method to check if the dataspace is created for the particular userId or not.
     * @param zuid
     * @return 
     */
    public static boolean checkDataSpaceExistsForUser(long zuid)
    {
        // The ZUID is used as the data space name in its decimal form.
        return isDataSpaceExists(zuid+"");
    }
     /**
     * Method to check if the dataspace is created for the particular userId/storeName or not. 
     * @param dataSpace
     * @return 
     */
    public static boolean isDataSpaceExists(String dataSpace)
    {
        try
        {
           // The Redis cache holds false as well as true, so a missing data space keeps reading
           // false until the key expires or createDataSpaceForUser writes "true". Any error reads
           // as false.
           String dataSpaceExistsFromCache = RedisAPI.getData("framework_pool", dataSpace+"_user_data_space");
           if(dataSpaceExistsFromCache!=null)
           {
               return Boolean.parseBoolean(dataSpaceExistsFromCache);
           }
           Collaboration c = (Collaboration)BeanUtil.lookup("CollaborationBean");
           boolean dataSpaceExists = c.dataSpaceExists(dataSpace);
           RedisAPI.putData("framework_pool", dataSpace+"_user_data_space", Boolean.toString(dataSpaceExists), SearchGridConstants.cacheValidityTime_7Days);
           return dataSpaceExists;  
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to check dataSpace exists for the id ::: "+dataSpace, e);
            return false; 
        }
    }
    /**
     * Method to check if the common DFS search needs to query the sub directories
     * @param serviceName
     * @return 
     */
    public static boolean isRecursiveEnabledForCommonDFSFiles(String serviceName ) throws Exception 
    {
        // Recursive search is tied directly to the sub-dir setting for common DFS files.
        boolean isSubDirectoryEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
        if(isSubDirectoryEnabled)
        {
            return true;
        }
        return false;
    }
     /**
     * Whether the request asks for a work graph (proximity) search
     */
    private static boolean isWorkGraphSearch(HttpServletRequest request) throws Exception
    {
        // Any of the five proximity parameters with a non-empty value makes it a work graph
        // search. Otherwise a bot or Zia-tab search counts only when the askzia proximity sort
        // flag is on for the API key's service.
        boolean isWorkGraphSearch = (request.getParameter("proximity_search")!=null && !request.getParameter("proximity_search").isEmpty()) || 
                (request.getParameter("proximity_params")!=null && !request.getParameter("proximity_params").isEmpty()) || 
                (request.getParameter("global_proximity_search")!=null && !request.getParameter("global_proximity_search").isEmpty()) || 
                (request.getParameter("user_app_proximity_params")!=null && !request.getParameter("user_app_proximity_params").isEmpty()) || 
                (request.getParameter("entity_app_proximity_params")!=null && !request.getParameter("entity_app_proximity_params").isEmpty());
        if(!isWorkGraphSearch)
        {
            String apiKey = request.getParameter("api_key");
            String serviceName = SearchGridUtil.getNameForKey(apiKey);
            boolean isBotSearch = (request.getParameter("searchsourcetype")!=null && (request.getParameter("searchsourcetype").equals("isBotSearch") || request.getParameter("searchsourcetype").equals("isZiaSearchTab")));
            isWorkGraphSearch = isBotSearch && Boolean.parseBoolean(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-expr-proximity-sort-"+serviceName, "false"));
        }
        return isWorkGraphSearch;
    }

    public static SearchBean getSearchBean(HttpServletRequest request) throws Exception
    {
        // xml_query takes precedence over xml_filter_queries; only one of them is passed on.
        String xmlQuery = (request.getParameter("xml_query")!=null) ? request.getParameter("xml_query"):request.getParameter("xml_filter_queries");
        String json_query = request.getParameter("json_query");
        String feature_type = request.getParameter("feature_type");
        String indexKey = request.getParameter("index_key");
        String apiKey = request.getParameter("api_key");
        boolean isWorkGraphSearch = isWorkGraphSearch(request);
        String serviceName = SearchGridUtil.getNameForKey(apiKey);
        serviceName = getServiceCategoryName(serviceName);
        return getSearchBean(xmlQuery, json_query, feature_type, indexKey, apiKey, isWorkGraphSearch);
    }
    
        public static Map<String, String> getRequestParamMapForSearch(HttpServletRequest request, boolean isWarmSearcher)
    {
          // Keeps only the first value of each parameter. Unless the request comes from the
          // searcher warmer, it adds session, IP, user agent, the validated json_query and the
          // servlet path. request.getSession() creates a session when none exists.
          Map<String, String> paramMap = new HashMap<>();
          request.getParameterMap().forEach((key , values) -> {
             if(values != null && values.length > 0)
             {
                 paramMap.put(key, values[0]);
             } 
          });
          if(!isWarmSearcher)
          {
              paramMap.put("jsessionId", request.getSession().getId());
              paramMap.put("remoteIp", getRemoteIP(request));
              UserAgent userAgent = getUserAgent(request);
            paramMap.put("os", AnalyticsUtil.getOS(userAgent));
            paramMap.put("browser_name", AnalyticsUtil.getBrowserName(userAgent));
            paramMap.put("deviceType", userAgent.getDeviceType());
            paramMap.put("deviceName", userAgent.getDeviceName());
              JSONObject jsonInput = getValidatedJSONObject(request, "json_query");
              if (jsonInput != null && jsonInput.length() != 0)
              {
                  paramMap.put("json_query", jsonInput.toString());
              }
              paramMap.put("reqServPath", request.getServletPath());
          }
          return paramMap;
    }

        /**
     * @param request request from which UserAgent must be returned
     * @return the user agent
     */
    protected static UserAgent getUserAgent(HttpServletRequest request)
    {
            // Parses the user agent string IAM reports for the request.
            String userAgentStr = IAMUtil.getUserAgent(request);
            UserAgent userAgent = new UserAgent(userAgentStr);
            return userAgent;
    }
    
        /**
     * @param request request from which remote ip address must be retrieved
     * @return remote ip address
     */
  protected static String getRemoteIP(HttpServletRequest request)
  {
      return IAMUtil.getRemoteUserIPAddress(request);
  }


/**
 * Picks the search bean for the query type, work graph search and delta index search
 */
public static SearchBean getSearchBean(String xmlQuery, String json_query, String featureType, String indexKey, String apiKey, boolean isWorkGraphSearch) throws Exception
    {
        // Bean choice: work graph searches use the Workgraph beans, and other searches the plain
        // ones. Within each, an XML query goes before a JSON query, which goes before a plain
        // query. Only the XML and plain beans have delta variants; JSON searches ignore the delta
        // flag.
        String serviceName = SearchGridUtil.getNameForKey(apiKey);
        serviceName = getServiceCategoryName(serviceName);
        boolean isDeltaIndexSearch = DeltaServiceUtil.isDeltaIndexSearch(serviceName, indexKey, featureType);
        
        if(isWorkGraphSearch)
        {
            if (xmlQuery != null) {

                return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("WorkgraphDeltaXMLSearchBean", "searchdb") :
                        (SearchBean) BeanUtil.lookup("WorkgraphXMLSearchBean", "searchdb");

            } else if (json_query != null) {

                return (SearchBean) BeanUtil.lookup("WorkgraphJSONSearchBean", "searchdb");
            }

            return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("WorkgraphDeltaSearchBean", "searchdb") :
                    (SearchBean) BeanUtil.lookup("WorkgraphSearchBean", "searchdb");
        }
        else
        {
            if (xmlQuery != null)
            {
                return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("DeltaServiceXMLSearchBean", "searchdb") :
                        (SearchBean) BeanUtil.lookup("XMLSearchBean", "searchdb");

        }
        else if(json_query != null)
        {
           return (SearchBean)BeanUtil.lookup("JSONSearchBean", "searchdb");    
        }
        return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("DeltaServiceSearchBean", "searchdb") :
                (SearchBean) BeanUtil.lookup("SearchBean", "searchdb");
        }
    }
    
    public static StatsCollectionHandler getStatsHandler(String serviceName) throws Exception {
        // The stats handler comes from the service's plugin and is not cached here.
        IndexStatsCollectionPlugin indexStatsCollectionPlugin = PluginProvider.getIndexStatsCollectionPlugin(serviceName);
        return indexStatsCollectionPlugin.getStatsCollectionImpl();
    }

    /**
     * This method will return true if the current token is OAuth with apikey as a scope.
     *
     * @return
     */
    public static boolean isOAuthApikeyCase() 
    {
        // ZAPIKEY tokens count whether or not a user is present; the org variant below also needs
        // no current user.
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.ZAPIKEY) 
        {
            return true;
        }
        return false;
    }
    
      /**
     * This method will return true if the current token is OAuth with orgapikey as a scope.
     *
     * @return
     */
    public static boolean isOrgOAuthApikeyCase() 
    {
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.ZAPIKEY && IAMUtil.getCurrentUser() == null) 
        {   
            return true;
        }
        return false;
    }

    public static void loadSGConfData() throws Exception 
    {
        // Reloads sgCache when nothing has been loaded yet, or when the Redis version differs from
        // the last one seen. If Redis has no version, a new one is written and remembered, so
        // other servers reload too. A failed load throws before lastSGVersion changes, so the next
        // call retries.
        String sgConfVersion = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "sgConfVersion");
        if ("-1".equals(lastSGVersion) ||(sgConfVersion != null && !sgConfVersion.equals(lastSGVersion))) 
        {
            LOGGER.log(Level.INFO, "Version mismatch in the redis local version {0} ", new Object[]{lastSGVersion});
            
            loadSGConfDataFromDB(); 
            
            if (sgConfVersion != null) {
                lastSGVersion = sgConfVersion;
            } else {
                lastSGVersion = SearchGridUtil.updateSGConfRedisVersion();
            }
            LOGGER.log(Level.INFO, "Cache refreshed successfully {0} ", new Object[]{lastSGVersion});
        }
    }

    private static void loadSGConfDataFromDB() throws Exception 
    {  
        try 
        {
          
            // Reads the table in pages of 500 rows ordered by PROP_NAME, so paging stays stable.
            // Rows with a null value are skipped, and entries for deleted rows stay in sgCache.
            int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SGConfiguration", null, false);
            int lotSize = 500;
            for (int i = 0; i < sgConfCount; i += lotSize) 
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGConfiguration"));
                selectQuery.addSelectColumn(new Column("SGConfiguration", "*"));
                Range range = new Range(i, lotSize);
                selectQuery.setRange(range);
                selectQuery.addSortColumn(new SortColumn("SGConfiguration", "PROP_NAME", true));
                DataObject dataObject = persistence.get(selectQuery);
                Iterator iter = dataObject.getRows("SGConfiguration");
                while (iter.hasNext()) 
                {
                    Row row = (Row) iter.next();
                    String propName = (String) row.get("PROP_NAME");
                    String propVal = (String) row.get("PROP_VAL");
                    if(propVal != null)
                    {
                               sgCache.put(propName, propVal);
                    }
                }
            }
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while loading the cache", e);
            throw e;
        }
    }

    public static String updateSGConfRedisVersion() 
    {
        // Uses this JVM's nanoTime as an opaque version; only whether it differs from a server's
        // last seen value matters, not how it orders.
        String value = System.nanoTime() + "";
        FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "sgConfVersion", value);
        LOGGER.log(Level.INFO, "Updating the SGConf value for the service");
        return value;
    }
    
      /**
     * method to update the last updated time for the given store name in redis, if it is cached there,
     * and to publish it through kafka.
     * @param serviceName
     * @param storeName
     * @param moduleIds
     * @throws Exception 
     */
     public static void updateLastModifiedTime(String serviceName, String storeName, Set<String> moduleIds) throws Exception
    {
        // The Redis hash is only updated when it already exists, for each module and for "all". A
        // missing hash is rebuilt from the database by getIndexLMTime instead. The time is always
        // published through KafkaProducerThread.
        long currentTimeMillis = System.currentTimeMillis();
        boolean exists = FrameworkRedisUtil.isExists(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName);
        if(exists)
        {
            for(String moduleId : moduleIds)
            {
                FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleId,  currentTimeMillis+"");
            }
            FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, "all",  currentTimeMillis+"");
        }
        KafkaProducerThread.produceLMTimeInfo(serviceName, storeName, moduleIds, currentTimeMillis);    
    }
     
       /**
     * method to return if the given store name is enabled or not
     * @param storeName
     * @param key
     * @return 
     */
    public static boolean checkStoreNameEnabled(String storeName, String key)
    {
        // The config value works as a modulus. "-1" disables, "1" enables every store name, and
        // any other value enables numeric store names that divide evenly by it. For example, with
        // value 4 store name "12" is enabled and "13" is not. Non-numeric store names are enabled
        // only by "1".
        long storeNameKey = -1;
        try
        {
            storeNameKey = Long.parseLong(storeName);
        }
        catch(Exception e)
        {
            storeNameKey = -1;
        }
        long modValue = Long.parseLong(SearchGridUtil.getConfValue(key, "-1"));
        if(modValue ==-1 )
        {
            return false;
        }
        else if(modValue ==1)
        {
           return true; 
        }
        else if(storeNameKey !=-1 && (storeNameKey%modValue)==0)
        {
            return true;
        }
        return false;
    }

    public static long getIndexLMTime(String serviceName, String storeName, String moduleId) throws Exception
    {
        // The Redis hash field is the module id, or "all" for a null module. On a miss, the newest
        // DFSIndexModifiedTimeDetails row is read; a blank module id means no module filter. That
        // row is cached with dashboard-index-modified-cachevalidty-time as expiry, default 900. -1
        // means no record.
        String moduleIdRedis = (moduleId==null) ? "all": moduleId;
        String lastUpdatedTime = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleIdRedis);
        if(lastUpdatedTime!=null)
        {
            long lastUpdatedTimeIndex = Long.parseLong(lastUpdatedTime);
            return lastUpdatedTimeIndex;
        }
        else
        {
            //get it from dfs index time
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexModifiedTimeDetails"));
            Criteria criteria = new Criteria(new Column("DFSIndexModifiedTimeDetails", "SERVICE_NAME"), serviceName,0);
            criteria = criteria.and(new Criteria(new Column("DFSIndexModifiedTimeDetails", "STORE_NAME"), storeName,0));
            if(moduleId!=null && moduleId.trim().length()!=0)
            {
               criteria = criteria.and(new Criteria(new Column("DFSIndexModifiedTimeDetails", "MODULE_ID"), moduleId,0)); 
            }
            selectQuery.addSortColumn(new SortColumn(new Column("DFSIndexModifiedTimeDetails", "MODIFIED_TIME"), false));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DFSIndexModifiedTimeDetails", "*"));
            Range range = new Range(0,1);
            selectQuery.setRange(range);
            DataObject dataObject = persistence.get(selectQuery);
            if(!dataObject.isEmpty())
            {
                Row row = dataObject.getRow("DFSIndexModifiedTimeDetails");
                long modifiedTime =(long) row.get("MODIFIED_TIME");
                moduleId = (moduleId==null) ? "all" : moduleId;
                FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleId, modifiedTime+"");
                int expireInSeconds = Integer.parseInt(SearchGridUtil.getConfValue("dashboard-index-modified-cachevalidty-time", "900"));
                FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, expireInSeconds);
                return modifiedTime;
            }
            else
            {
                return -1;
            }
        }
    }
  
    public static ParserBean getParserBean(String serviceName, String scopeName) throws Exception 
    {
        // Both beans come from the service's IndexHelperPlugin; a null scopeId uses the plugin's
        // default handling.
        IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
        return indexHelperPlugin.getOfflineParser(serviceName, scopeName);
    }

    public static FailedRowsMgmtBean getFailedRowsMgmtBean(String serviceName) throws Exception
    {
        return getFailedRowsMgmtBean(serviceName, null);
    }

    public static FailedRowsMgmtBean getFailedRowsMgmtBean(String serviceName, String scopeId) throws Exception
    {
        IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
        return indexHelperPlugin.getFailedRowsMgmtBean(serviceName, scopeId);
    } 

    public static Persistence getServicePersistence(String serviceName, String indexStoreID, String persistenceType) throws Exception
    {
        String dataSpaceName; 
         if(IndexConfigManager.isConnector(serviceName))
           {
             dataSpaceName = indexStoreID;
           }
         else
           {
             dataSpaceName = "searchdb";
           }
        return (Persistence) BeanUtil.lookup(persistenceType, dataSpaceName);
        
    }

    public static String getIndexStatsHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        // Store names flagged for Lucene 9 on this client type get the Lucene 9 stats handler; all
        // others get the Lucene 4 one.
        if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9IndexStatsHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4IndexStatsHandler";
        }
    }

    /**
     * Method to return the index handle class name, which can be Lucene4IndexHandler or com.adventnet.zoho.search.dfs.Lucene9IndexHandler
     */
    public static String getIndexHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        // Vector-enabled store names of vector services take precedence over the Lucene 9 flag.
        if(VectorizerUtil.isVectorInvolvedService(serviceName) && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, clientType))
        {
            return VectorizerUtil.getVectorIndexHandlerClassName(serviceName, storeName);
        }
        else if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9IndexHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4IndexHandler";
        }
    }
    
    /**
     * Method to return the search handler class name, which can be Lucene4NewSearchHandler or Lucene9SearchHandler
     */
    public static String getSearchHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        // Picks the Lucene 9 handler when the flag is set, otherwise Lucene4NewSearchHandler.
        if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9SearchHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4NewSearchHandler";
        }
    }


    public static String getSearchHandlerClassName(int clientType, SearchQueryObject sqo) throws Exception {

        // Lucene 9 store names always use the Lucene 9 handler. Otherwise the new Lucene 4 handler
        // is used only while bulk search is enabled and the filters fit in one batch. With the
        // default batch size of 5000, 6000 AND criteria, or 6000 OR criteria when categories are
        // fetched, fall back to the old handler.
        if (LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, sqo.getCategoryServiceName(),
                sqo.getStoreName())) {
            return "com.adventnet.zoho.search.dfs.Lucene9SearchHandler";
        }

        boolean isBulkSearchEnabled = Boolean.parseBoolean(getConfValue("bulk-search-enable", "true"));//No I18N

        // Checking with count of criterias in filters for bulk search given query to check with max allowed conf value
        int orFilterCriteriaCount = getCriteriaCountInFilter(sqo.getORFilters());
        int andFilterCriteriaCount = getCriteriaCountInFilter(sqo.getANDFilters());
        int notFilterCriteriaCount = getCriteriaCountInFilter(sqo.getNOTFilters());
        boolean canBatch = true;
        int batchCount = Integer.parseInt(getConfValue("batch-search-size", "5000"));//No I18N
        if (andFilterCriteriaCount > batchCount || notFilterCriteriaCount > batchCount) {
            canBatch = false;
        }
        if (sqo.getFetchCategories() && orFilterCriteriaCount > batchCount) {
            canBatch = false;
        }
        if (isBulkSearchEnabled && canBatch) {
            return "com.adventnet.zoho.search.dfs.Lucene4NewSearchHandler";//No I18N
        }
        return "com.adventnet.zoho.search.dfs.Lucene4OldSearchHandler";//No I18N
    }

    /**
     * Returns total count of filter criteria across all lists in the filter map
     *
     * @param filterCriteriaMap
     * @return int
     */
    @SuppressWarnings("unchecked")//To avoid Raw Usage of Generic Type warning
    private static int getCriteriaCountInFilter(HashMap<String, ArrayList> filterCriteriaMap) {
        // Sums the lengths of all criteria lists, so {a:[1,2], b:[3]} counts 3; null counts 0.
        if (filterCriteriaMap == null)//No I18N
        {
            return 0;
        }
        int count = 0;
        Iterator iterator = (Iterator) filterCriteriaMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            count += ((ArrayList) entry.getValue()).size();
        }
        return count;
    }

    public static boolean isReindexStartOrEndChange(int changeType) {
        return changeType == 8 || changeType == 18 ||
                changeType == 10 || changeType == 20 ||
                changeType == 40 || changeType == 42 ||
                changeType == 44 || changeType == 46;
    }

    public static boolean isInValidStoreName(String storeName) {
        // Trims first, so " null " and " -1 " count as invalid, as do "--1", "0" and blank.
        storeName = storeName.trim();
        return storeName.equals("--1") || storeName.equals("-1") || storeName.equals("0") || storeName.trim().equals("") || storeName.trim().equals("null");//No I18N
    }

    public static Row checkAndFormNewRowObj(Row firstRow) {
        // Copies the mismatch details into a new FieldAttributeMismatchRecords row marked as a
        // DATATYPE mismatch, with the old type as OLD_VALUE and the new type as NEW_VALUE.
        String fieldName = firstRow.getString("FIELD_NAME");//No I18N
        String serviceName = firstRow.getString("SERVICE_NAME");//No I18N
        String fValue = firstRow.getString("FIELD_VALUE");//No I18N
        int oldFType = firstRow.getInt("EXISTING_FIELD_TYPE");//No I18N
        int newFType = firstRow.getInt("FIELD_TYPE");//No I18N
        String moduleID = firstRow.getString("MODULE_ID");//No I18N
        String store = firstRow.getString("STORE_NAME");//No I18N
        String docID = firstRow.getString("DOCUMENT_ID");//No I18N
        long time = firstRow.getLong("TIME");//No I18N

        Row rw = new Row("FieldAttributeMismatchRecords");//No I18N
        rw.set("ATTRIBUTE_NAME", FieldAttributesBitPacker.Attributes.DATATYPE.name());//No I18N
        rw.set("SERVICE_NAME", serviceName);//No I18N
        rw.set("FIELD_NAME", fieldName);//No I18N
        rw.set("FIELD_VALUE", fValue);//No I18N
        rw.set("OLD_VALUE", oldFType);//No I18N
        rw.set("NEW_VALUE", newFType);//No I18N
        rw.set("MODULE_ID", moduleID);//No I18N
        rw.set("STORE_NAME", store);//No I18N
        rw.set("DOCUMENT_ID", docID);//No I18N
        rw.set("TIME", time);//No I18N

        return rw;
    }

    public static Boolean isWhiteListedChunkOpTypeGivenForQueueClearanceOperations(String chunkOPType, int[] whiteListedChunkOpTypes) {

        // Null or blank gives false, and a non-numeric value throws NumberFormatException. For
        // example "3" against {1, 3} gives true.
        if (chunkOPType == null || chunkOPType.trim().equals("")) {               //No I18N
            return false;
        }

        for (int whiteListedChunkOpType : whiteListedChunkOpTypes) {
            if (whiteListedChunkOpType == Integer.parseInt(chunkOPType)) {            //No I18N
                return true;
            }
        }

        return false;
    }

    public static Long getTodayStartTimeInMS() {
        // All these start-of-day values use the system default zone. Today's midnight is the base;
        // yesterday subtracts one calendar day, and the others subtract 7, 30 and 60 days, so the
        // seven-day window covers today plus the seven days before it.
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        Date startTime = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long startTimeInMs = startTime.getTime();
        return startTimeInMs;
    }

    public static Long getYesterdayStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate yesterday = localDate.minusDays(1);
        Date yesterdayStartTime = Date.from(yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long yesterdayStartTimeInMs = yesterdayStartTime.getTime();
        return yesterdayStartTimeInMs;
    }

    public static Long getLastSevenDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate seventhDay = localDate.minusDays(7);
        Date seventhDayStartTime = Date.from(seventhDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long seventhDayStartTimeInMs = seventhDayStartTime.getTime();
        return seventhDayStartTimeInMs;
    }

    public static Long getLastThirtyDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate thirtiethDayAgo = localDate.minusDays(30);
        Date thirtiethDayStartTime = Date.from(thirtiethDayAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long thirtiethDayStartTimeInMs = thirtiethDayStartTime.getTime();
        return thirtiethDayStartTimeInMs;
    }

    public static Long getLastSixtyDaysStartTimeInMS() {
        Date currentDate = new Date();
        LocalDate localDate = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();//No I18N
        LocalDate sixthiethDayAgo = localDate.minusDays(60);
        Date sixthiethDayStartTime = Date.from(sixthiethDayAgo.atStartOfDay(ZoneId.systemDefault()).toInstant());
        long sixthiethDayStartTimeInMs = sixthiethDayStartTime.getTime();
        return sixthiethDayStartTimeInMs;
    }


    public static ArrayList getServicesListForSupportUsersForAccessingAdminPage(String zuid) throws Exception {
        // Users not listed get AdminPageException 1003. SQL and data access failures become 1004,
        // and any other failure becomes 1005. Unlike getServicesListForSupportUsers, nothing is
        // swallowed.
        ArrayList servicesEnabled = new ArrayList();
        try {
            Long zuidValue = Long.parseLong(zuid);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));  //No I18N

            selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));  //No I18N

            Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuidValue.toString(), 0);  //No I18N

            selectQuery.setCriteria(criteria);
            DataObject dataObj = ((Persistence) BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);  //No I18N
            if (dataObj.isEmpty()) {
                // user is not there in search support user list, access is denied
                handleErrorCodeMessage(1003);
            }
            Iterator iterator = dataObj.getRows("SearchSupportUserServices");  //No I18N

            while (iterator.hasNext()) {
                Row serviceRow = (Row) iterator.next();
                String service = (String) serviceRow.get("SERVICE_NAME");    //No I18N

                servicesEnabled.add(service);
            }
        } catch (Exception ex) {
            if (ex instanceof AdminPageException) {
                throw (AdminPageException) ex;
            } else if (ex instanceof SQLException || ex instanceof DataAccessException) {
                throw new AdminPageException(1004, "SQLException while checking in SearchSupportUserServices table for user details");
            } else {
                handleErrorCodeMessage(1005);
            }
        }
        return servicesEnabled;
    }

    private static void handleErrorCodeMessage(int errorCode) throws AdminPageException {
        // Only 1003 has its own message; every other code throws 1005.
        if (1003 == errorCode) {
            throw new AdminPageException(1003, "User is not permitted to access admin page");
        } else {
            throw new AdminPageException(1005, "Exception while checking in SearchSupportUserServices table for user details");
        }
    }

	public static String getCachedConfValue(String dbColName, String propName, String tableName, String persistenceName) throws Exception {
		// Returns the requested column from the last matching row. An unknown column name, or no
		// matching row, gives "". Errors are rethrown.
		String resValue = "";
		try
		{
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Criteria criteria = new Criteria(new Column(tableName , "PROP_NAME"), propName, 0, false);
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = ((Persistence) BeanUtil.lookup(persistenceName, "searchdb")).get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			Row row;
			while(iter.hasNext()) {
				row = (Row) iter.next();
				if(dbColName.equalsIgnoreCase("PROP_VAL")) {
					resValue = (String) row.get("PROP_VAL");
				} else if(dbColName.equalsIgnoreCase("DEFAULT_VAL")) {
					resValue = (String) row.get("DEFAULT_VAL");
				} else if(dbColName.equalsIgnoreCase("DESCRIPTION")) {
					resValue = (String) row.get("DESCRIPTION");
				}
			}
			return resValue;
		} catch(Exception e){
			throw e;
		}
	}



    public static String getQueueCount(String serviceName, String storename, byte stage, HttpServletRequest request) throws Exception {

        // Only SearchDevOps users get a count. Stage 1 counts crawl changes, stage 2 and stage 3
        // count processing changes with the flag false and true, and any other stage counts all
        // three. Overloaded accounts add their SEPARATEDB counts. A count above the admin limit,
        // default 1000000, returns a refusal message instead of the number.
        String responseStr = "";
        if (request.isUserInRole("SearchDevOps")) {                  //No I18N
            boolean isOverloaded = OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storename);
            int maxRecordsToBeRemoved = Integer.parseInt("" + SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));     //No I18N
            try {
                int recordsCount;
                if (stage == 1) {
                    recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename);
                } else if (stage == 2) {
                    recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false);
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false);
                    }
                } else if (stage == 3) {
                    recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
                    }
                } else {
                    recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
                    if (isOverloaded) {
                        recordsCount = recordsCount + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false) + AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
                    }
                }
                if (recordsCount > maxRecordsToBeRemoved) {
                    responseStr = "Number of changes matched is greater than  allowed limit of " + maxRecordsToBeRemoved + ". So you cannot proceed.";
                } else {
                    responseStr = "" + recordsCount;
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception occured while getting queue count {0}", e);                 //No I18N
                responseStr = "Exception occured";                       //No I18N
            }
        } else {
            responseStr = "User does not have SearchDevOps role to perform this operation";            //No I18N
        }
        return responseStr;
    }

    public static String getInternalURL(String property) {
    	String url = getSearchSystemProperty(property);
    	if (url != null && !url.trim().isEmpty() && !url.startsWith("http")) {
    		url = "http://" + url;
    	}
		return url;
	}

    public static boolean validatationWithRegex(String inputParam, String regex) {
        // The regex is compiled on every call and must match the whole input.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(inputParam);
        return matcher.matches();
    }

    public static String getVectorDataStr(JSONArray vectorQuery) throws IOException {

        // Writes each value as a 4-byte big-endian float and Base64-encodes the bytes. For example
        // three values give 12 bytes and 16 Base64 characters. Doubles are narrowed to float, so
        // precision beyond float is lost.
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream))
        {
            for (int i = 0; i < vectorQuery.length(); i++) {
                float value = (float) vectorQuery.getDouble(i);
                dataOutputStream.writeFloat(value);
            }
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }
    public static String getDFSServiceName(String serviceName) {
        // mapping from product service to dfs service.
        if (serviceName.equalsIgnoreCase("people")) { //No I18N
            serviceName = "zpeople";  //No I18N
        } else if (serviceName.equalsIgnoreCase("orgContacts") || serviceName.equalsIgnoreCase("personalContacts")) { //No I18N
            serviceName = "contacts";  //No I18N
        } else if (serviceName.equalsIgnoreCase("workdrive") || serviceName.equals("documents")) { //No I18N
            serviceName = "zdocs"; //No I18N
        } else if (serviceName.equalsIgnoreCase("connect")) { //No I18N
            serviceName = "pulse";//No I18N
        } else if (serviceName.equalsIgnoreCase("learn")) { //No I18N
            serviceName = "zohowiki";//No I18N
        }
        return serviceName;
    }

    /**
     * Deletes the cached conf entry with the given property name from the given table
     * and returns the number of rows deleted
     *
     * @param propName
     */
	public static int deleteCachedConfEntry(String propName, String tableName, String persistenceName) throws Exception {
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
			Criteria criteria = new Criteria(new Column(tableName , "PROP_NAME"), propName, 0, true);
			deleteQuery.setCriteria(criteria);
			int deletedCount = ((Persistence) BeanUtil.lookup(persistenceName,
					"searchdb")).delete(deleteQuery);
			// Dropping the cache entry means the next getConfValue for this name finds no row and
			// inserts it again with that caller's default.
			sgCache.invalidate(propName);
			return deletedCount;
		} catch(Exception e) {
			throw e;
		}
	}

    /**
     * Deletes the cached conf entries with the given property names from SGConfiguration table
     * and returns the number of rows deleted
     *
     * @param propNames
     */
    public static int deleteSGCachedConfEntries(String[] propNames, String persistenceName) throws Exception {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("SGConfiguration");
            Criteria criteria = new Criteria(new Column("SGConfiguration", "PROP_NAME"), propNames, 8);
            deleteQuery.setCriteria(criteria);
            int deletedCount = ((Persistence) BeanUtil.lookup(persistenceName,
                    "searchdb")).delete(deleteQuery);
            // As with the single delete, later reads of these names recreate their rows with the
            // callers' defaults.
            sgCache.invalidateAll(Arrays.asList(propNames));
            return deletedCount;
        } catch (Exception e) {
            throw e;
        }
    }

    public static String getRecencyAlgo(String field) {
        // Builds a nested ternary expression of the document's age in days. With the defaults of
        // 800 and 365, each of four slots is 91 days. Ages over 364 get 0. Ages over 273, 182 and
        // 91 get 200*((365-AGE)/91), then the same with 274 plus 200, and 183 plus 400. Younger
        // documents add 600 for ages over 7. The top offsets are 840 over 2 days, 920 over 1 day
        // and 1040 otherwise. A non-positive setting gives an empty string.
        String AGE = "((currTime()-" + field + ")/86400000)";// milliseconds in a day for 24*60*60*1000
        int numberOfSlots = 4;
        int maxBoostConfigured = Integer.parseInt(getConfValue("recency-max-boost", "800"));
        int priorityDaysConfigured = Integer.parseInt(getConfValue("recency-priority-days", "365"));
        StringBuilder recencyFormula = new StringBuilder();
        if (maxBoostConfigured > 0 && priorityDaysConfigured > 0)//No I18N
        {
            int maxAgeQuarter = priorityDaysConfigured / numberOfSlots;
            recencyFormula.append(AGE + ">").append(maxAgeQuarter * (numberOfSlots)).append("? 0 :");
            int i = numberOfSlots - 1;
            int slotBoost = 0;
            while (i > 0) {
                recencyFormula.append(AGE + " > ").append(maxAgeQuarter * i).append("? -(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter * (i + 1) + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(slotBoost * maxBoostConfigured / numberOfSlots).append(") :");
                i = i - 1;
                slotBoost++;
            }
            recencyFormula.append(AGE + " > 7 ? ");//No I18N
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append((slotBoost * maxBoostConfigured / numberOfSlots) + ") :");
            recencyFormula.append(AGE + " > 2 ? ");//No I18N
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((5 * maxBoostConfigured) / 100) + ") :");
            recencyFormula.append(AGE + " > 1 ? ");//No I18N
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((15 * maxBoostConfigured) / 100) + ") :");
            recencyFormula.append("-(").append(-maxBoostConfigured / numberOfSlots).append("*((").append(maxAgeQuarter + 1).append("-").append(AGE).append(")/").append(maxAgeQuarter).append(")-").append(maxBoostConfigured + ((30 * maxBoostConfigured) / 100) + ") ");
        }
        LOGGER.log(Level.FINE, "Recency formula {0}", recencyFormula);//No I18N
        return recencyFormula.toString();
    }

    public static Criteria getScopeCriteria(String tableName, String autoGeneratorIdColumn) throws Exception {
        final Map map = new HashMap(2);
        // The SQL generator fills sas_start_id and sas_end_id, and the returned criteria bound the
        // id column by those two values.
        RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().fillUserDataRange(map);

        long startId = (Long) map.get("sas_start_id");
        long endId = (Long) map.get("sas_end_id");

        Criteria startCriteria = new Criteria(new Column(tableName, autoGeneratorIdColumn), Long.valueOf(startId), 4);
        Criteria endCriteria = new Criteria(new Column(tableName, autoGeneratorIdColumn), Long.valueOf(endId), 6);

        return startCriteria.and(endCriteria);
    }

    public static boolean isDRMode() {
        // Reads the app.readonly.mode system property on each call; a missing property reads as
        // false.
        String appReadOnlyMode = System.getProperty("app.readonly.mode");
        return Boolean.parseBoolean(appReadOnlyMode);
    }

    public static JSONObject getValidatedJSONObject(HttpServletRequest request, String paramName) {
        // These read request parameters through SecurityRequestWrapper, which returns the JSON or
        // upload values the security layer has already parsed for the request.
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getJSONObjectParameter(paramName);
    }

    public static JSONArray getValidatedJSONArray(HttpServletRequest request, String paramName) {
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getJSONArrayParameter(paramName);
    }

    public static UploadedFileItem getUploadedFileItem(HttpServletRequest request, String paramName) {
        SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
        return securityRequestWrapper.getMultipartParameter(paramName);
    }

    public static void cleanUpTmpDirectory() {
        AtomicInteger count = new AtomicInteger();
        // Deletes files in the tmp directory six levels above the server home whose names start
        // with one of the known library prefixes. Failed deletes are not checked, so the logged
        // count is of matches, not of files removed.
        File dir = new File(ServerUtil.getServerHomeURL() + "/../../../../../../tmp");
        if (dir.exists()) {
            File[] files = getFiles(count, dir);
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            LOGGER.log(Level.INFO, "No. of OCR files cleaned up in tmp directory: {0}", count.get());
        }
    }

    private static File[] getFiles(AtomicInteger count, File dir) {
        String[] fileNameArr = {"PDFBox", "libtensorflow", "apache-tika", "tensorflow_native"};
        // The filter bumps the shared counter for each matching name, which is how the caller
        // learns how many files matched.
        FilenameFilter filter = (dir1, name) -> {
            for (String fileName : fileNameArr) {
                if (name.startsWith(fileName)) {
                    count.getAndIncrement();
                    return true;
                }
            }
            return false;
        };
        File[] files = dir.listFiles(filter);
        return files;
    }

    public static String stringifyException(Throwable e) {
        // Returns the full stack trace text, causes included, as printStackTrace would print it.
        StringWriter stm = new StringWriter();
        PrintWriter wrt = new PrintWriter(stm);
        e.printStackTrace(wrt);
        wrt.close();
        return stm.toString();
    }

    public static String getOauth(String clientId, String clientSecret, String refreshToken, String accountsUrl, SearchGridConstants.OAUTH_TYPE type, boolean isExternalProxyEnabled) throws Exception{
        // Throws when any credential is missing. With no stored row, a token is fetched and
        // inserted. With a stored row, the token is reused until EXPIRES_IN has passed, then
        // refreshed and updated. A null refreshed token throws instead of being stored.
        checkCredentialsValidity(clientId, clientSecret, accountsUrl, refreshToken, type);
        Row row = getOauthRow(type);
        if (row == null){
            String accessToken = generateNewOauth(accountsUrl, refreshToken, clientId, clientSecret, isExternalProxyEnabled);
            addOAuthInDB(refreshToken, accessToken, type);        
            LOGGER.log(Level.INFO,"In AUTH_TOKEN_CREATION, Access token is created and added Success ");
            return accessToken;
        }
        else{
            long expiryTime = (Long)row.get("EXPIRES_IN");
            if(expiryTime <= System.currentTimeMillis()){
                //Create New OAuth
                String accessToken = generateNewOauth(accountsUrl, refreshToken, clientId, clientSecret, isExternalProxyEnabled);
                if(accessToken != null) {
                    updateAccessToken(accessToken, type);
                    LOGGER.log(Level.INFO,"In AUTH_TOKEN_CREATION, Access token is updated ");
                    return accessToken;
                } else {
                    throw new Exception("Access token generated is null");
                }
            }
            return (String) row.get("ACCESS_TOKEN");
        }
    }

    private static void checkCredentialsValidity(String clientId, String clientSecret, String accountsUrl, String refreshToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        // Checks the inputs in a fixed order and throws on the first one that is null or empty.
        if (clientId == null || clientId.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== ClientId is empty ===");
            throw new Exception("OAUTH CLIENT NOT CONFIGURED");
        }
        else if (clientSecret == null || clientSecret.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== ClientSecret is empty ===");
            throw new Exception("OAUTH CLIENT NOT CONFIGURED");
        }
        else if (accountsUrl == null || accountsUrl.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== Accounts URL is empty ===");
            throw new Exception("ACCOUNTS URL NOT CONFIGURED");
        }
        else if (refreshToken == null || refreshToken.isEmpty()){
            LOGGER.log(Level.SEVERE, "=== Refresh Token is empty ===");
            throw new Exception("REFRESH TOKEN NOT CONFIGURED");
        }
        else if (type == null){
            LOGGER.log(Level.SEVERE, "=== OAUTH_TYPE is not configured ===");
            throw new Exception("OAUTH_TYPE NOT CONFIGURED");
        }
    }

    private static String generateNewOauth(String accountsUrl, String refreshToken, String clientId, String clientSecret, boolean isExternalProxyEnabled) throws Exception{
        String requestURL = accountsUrl + "/oauth/v2/token?refresh_token="+refreshToken+"&grant_type=refresh_token&client_id="+clientId+"&client_secret="+clientSecret;
        try{
            LOGGER.log(Level.INFO, "In generateNewOauth, Request URL :: {0}",accountsUrl + "/oauth/v2/token");

            String proxyUserName;
            String proxyHost;
            int proxyPort;
            String proxyPassword;

            // The external proxy settings have fallback host and port defaults, while the other
            // proxy settings have none. The password is passed through checkAndDecrypt before use,
            // and the authenticator answers only proxy challenges.
            if(isExternalProxyEnabled){
                proxyUserName = Configuration.getString("zcp.external.proxy.username");
                proxyHost = Configuration.getString("zcp.external.proxy.primary.server", "external-proxy");
                proxyPort = Configuration.getInteger("zcp.external.proxy.port", 3128);
                proxyPassword = Configuration.getString("zcp.external.proxy.password");

                LOGGER.log(Level.INFO, "In generateNewOauth, External Proxy is configured, Username :: {0}, Host :: {1}, Port :: {2}", new Object[]{proxyUserName, proxyHost, proxyPort});
            }
            else{
                proxyUserName = Configuration.getString("com.zoho.sas.proxy.username");
                proxyHost = Configuration.getString("com.zoho.sas.proxy.server.primary");
                proxyPort = Configuration.getInteger("com.zoho.sas.proxy.port");
                proxyPassword = Configuration.getString("com.zoho.sas.proxy.password");

                LOGGER.log(Level.INFO, "In generateNewOauth, SAS Proxy is configured, Username :: {0}, Host :: {1}, Port :: {2}", new Object[]{proxyUserName, proxyHost, proxyPort});
            }

            String finalProxyPassword = com.adventnet.sas.provisioning.Configuration.checkAndDecrypt(proxyPassword);
            Authenticator clientAuthenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {

                    if (getRequestorType() == RequestorType.PROXY) {
                        return new PasswordAuthentication(proxyUserName, finalProxyPassword.toCharArray());
                    }
                    return null;
                }
            };
            // Both the connect and the request timeout are 5000 ms, and the refresh request goes
            // out as a POST with no body.
            HttpClient httpClient = HttpClient.newBuilder()
                .proxy(ProxySelector.of(new InetSocketAddress(proxyHost, proxyPort)))
                .authenticator(clientAuthenticator)
                .connectTimeout(Duration.ofMillis(5000))
                .build();

            HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(requestURL))
                .timeout(Duration.ofMillis(5000))
                .POST(HttpRequest.BodyPublishers.noBody())
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", "Java")
                .build();

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            int responseCode = httpResponse.statusCode();
            LOGGER.log(Level.INFO, "In generateNewOauth, Response Code :: {0}", responseCode);
    
            String response = httpResponse.body();
            // An "error" field in the response, or a response that is not JSON, is logged with the
            // body and rethrown as "OAuth API Error". Otherwise access_token is returned as a
            // string.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("error"))
                {
                    throw new Exception(jsonObject.getString("error"));
                }
                Object accessTokenObj = jsonObject.get("access_token");
                return accessTokenObj.toString();
            } catch (Exception ex){
                LOGGER.log(Level.SEVERE, "In AUTH_TOKEN_CREATION, Exception while printing response :: {0}, Exception :: {1}",new Object[]{response, ex});
                throw new Exception("OAuth API Error");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "In AUTH_TOKEN_CREATION, ==== Exception while generating new OAuth Access Token ::: {0} ====",new Object[]{e});
            throw e;
        }
    }

    private static Row getOauthRow(SearchGridConstants.OAUTH_TYPE type) throws Exception{
        // Returns the first OAuthTable row for the type, or null when there is none.
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("OAuthTable"));
            selectQuery.addSelectColumn(new Column("OAuthTable", "*"));
            Criteria criteria = new Criteria(new Column("OAuthTable", "TYPE"), type.getTypeInt(), QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if(dataObject.isEmpty()) {
                return null;
            }
            else {
                return dataObject.getRow("OAuthTable");
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"In AUTH_TOKEN_CREATION, Exception while getting OAuth from table ", e);
            throw e;
        }
    }

    private static void addOAuthInDB(String refreshToken, String accessToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        try {
            // REFRESH_TOKEN is stored only here; later refreshes through updateAccessToken change
            // the access token and expiry alone.
            Row row = new Row("OAuthTable");
            row.set("REFRESH_TOKEN", refreshToken);
            row.set("ACCESS_TOKEN", accessToken);
            //Stored expiry is 59 minutes from now.
            row.set("EXPIRES_IN", System.currentTimeMillis() + 3540000L);
            row.set("TYPE", type.getTypeInt());
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            DataObject dataObject = persistence.constructDataObject();
            dataObject.addRow(row);
            persistence.add(dataObject);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"In AUTH_TOKEN_CREATION, Exception while adding OAuth in table ", e);
            throw e;
        }
    }

    private static void updateAccessToken(String accessToken, SearchGridConstants.OAUTH_TYPE type) throws Exception{
        try{
            // Updates every row of the type and sets the same 59-minute expiry as addOAuthInDB.
            Persistence persistence = (Persistence) BeanUtil.lookup("PersistenceLite", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl("OAuthTable");
            Criteria criteria = new Criteria(new Column("OAuthTable", "TYPE"), type.getTypeInt(), QueryConstants.EQUAL);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("ACCESS_TOKEN",accessToken);
            updateQuery.setUpdateColumn("EXPIRES_IN",System.currentTimeMillis() + 3540000L);
            persistence.update(updateQuery);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while updating access token OAuth ", e);
            throw e;
        }
    }


    /**
     * Verifies the size and number of entries in a ZIP file to prevent zip bomb attacks.
     * This method checks the total size and number of entries in a ZIP file, throwing
     * a ZipBombFoundException if the file exceeds configured limits.
     *
     * @param dfsBufferedInputStream the input stream containing the ZIP file
     * @throws ZipBombFoundException if the ZIP file exceeds size limits or contains too many entries
     */
    public static void verifyZipFileSizeAndEntries(BufferedInputStream dfsBufferedInputStream) throws ZipBombFoundException {

        // Validation is off by default, and then the stream is not read at all.
        boolean isZipBombValidationEnabled = Boolean.parseBoolean(getConfValue("is-zip-bomb-validation-enabled", "false"));

		if(!isZipBombValidationEnabled) {
			return;
		}
        // The mark lets the finally block rewind the caller's stream to where it was. The
        // ZipInputStream is never closed, because closing it would close the wrapped stream as
        // well.
        dfsBufferedInputStream.mark(Integer.MAX_VALUE);
        ZipInputStream zipInputStream = new ZipInputStream(dfsBufferedInputStream);
        try {
            int MAX_ZIP_ENTRIES = Integer.parseInt(getConfValue("max-zip-entries", "10000"));
            long MAX_ENTRY_SIZE = Long.parseLong(getConfValue("max-zip-entry-size", "5242880"));
            long MAX_TOTAL_UNCOMPRESSED_SIZE = Long.parseLong(getConfValue("max-total-unzip-size", "524288000"));

            long totalUncompressedSize = 0;
            int entryCount = 0;
            byte[] buffer = new byte[1024];
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) {

                // Directories are skipped and count toward neither limit.
                if (entry.isDirectory()) {
                    continue;
                }

                entryCount++;
                if (entryCount > MAX_ZIP_ENTRIES) {
                    LOGGER.log(Level.SEVERE,"entry count exceeded maximum {0}", new Object[] {MAX_ZIP_ENTRIES});
                    throw new ZipBombFoundException("entry count exceeded maximum", 45);
                }

                // A size the entry header does not give is measured by reading the entry, which
                // also applies the per-entry limit. A size from the header is trusted, so the
                // per-entry limit is not applied to it.
                long entrySize = (entry.getSize() == -1) 
                    ? getEntrySize(zipInputStream, buffer, MAX_ENTRY_SIZE)
                    : entry.getSize();

                totalUncompressedSize += entrySize;
                if (totalUncompressedSize > MAX_TOTAL_UNCOMPRESSED_SIZE) {
                    LOGGER.log(Level.SEVERE,"total zip size exceeded maximum : {0}", new Object[] { MAX_TOTAL_UNCOMPRESSED_SIZE });
                    throw new ZipBombFoundException("total zip size exceeded maximum", 45);
                }
            }
        } catch (IOException e) {
            // Any I/O error while reading the archive is reported as an oversize archive with code
            // 45.
            LOGGER.log(Level.SEVERE,"total zip size exceeded maximum, Possible zip bomb detected ", e);
            throw new ZipBombFoundException("total zip size exceeded maximum", 45);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in validating zip file",e);
            throw e;
        } finally {
            try {
                dfsBufferedInputStream.reset();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING,"Failed to close ZipInputStream",ex);
            }
        }
    }

    /**
     * Calculates the size of a single entry in the ZIP file.
     * This method reads the entry and accumulates its size while checking against
     * the maximum allowed size limit.
     *
     * @param zipInputStream the ZIP input stream
     * @param buffer the buffer used for reading data
     * @param MAX_ENTRY_SIZE the maximum allowed size for a single entry
     * @return the calculated size of the entry in bytes
     * @throws IOException if an I/O error occurs
     * @throws ZipBombFoundException if the entry size exceeds the maximum allowed size
     */
    private static long getEntrySize(ZipInputStream zipInputStream, byte[] buffer, long MAX_ENTRY_SIZE) throws IOException , ZipBombFoundException{
        long entrySize = 0;
        int bytesRead;

        // Reads the entry in buffer-sized chunks and stops as soon as the running total passes the
        // limit. With a 1024-byte buffer and the default 5242880 limit, that happens on the read
        // that takes the total past 5242880.
        while ((bytesRead = zipInputStream.read(buffer)) != -1) {
            entrySize += bytesRead;
            if (entrySize > MAX_ENTRY_SIZE) {
                LOGGER.log(Level.SEVERE,"Zip entry size exceeded maximum {0}", new Object[] { MAX_ENTRY_SIZE });
                throw new ZipBombFoundException("Zip entry size exceeded maximum", 45);
            }
        }
        return entrySize;
    }

    public static boolean isZohoCorpUser(long zuid) throws Exception {
		// The org id setting defaults to "0", which disables the check, so every user is then
		// reported as outside the org.
		long zohoOrgId = Long.parseLong(SearchGridUtil.getConfValue("zohocorp-org-id", "0"));
		long uOrgID = IAMProxy.getInstance().getUserAPI().getUser(zuid).getZOID();
		if(uOrgID != -1 && zohoOrgId > 0)
		{
			if(uOrgID == zohoOrgId)
			{
				return true;
			}
		}
        return false;
    }

    public static HashMap<String, Integer>  getDeltaServiceCleanupThreadCount() {

        // Each delta service reads its own per-server cleanup thread count, default 1. A service
        // whose value cannot be read is logged and left out.
        HashMap<String, Integer> cleanupThreadCountVsServiceMap = new HashMap<>();

        if(!deltaServicesList.isEmpty()) {
            for(String deltaService : deltaServicesList) {
                try {
                    int threadCount = Integer.parseInt(SearchMigrationUtil.getConfValue(deltaService+"-cleanup-thread-count-per-server","1"));
                    cleanupThreadCountVsServiceMap.put(deltaService, threadCount);
                } catch(Exception ex) {
                    String expMsg = "Exception while getting deltaService cleanup thread count for deltaService:"+deltaService+" expMsg: "+ex.getMessage();
                    LOGGER.log(Level.SEVERE, expMsg, ex);
                }
            }
        }

        return cleanupThreadCountVsServiceMap;
    }

    
    public static boolean isVectorizationRequiredForStoreName(String serviceName,String storeName) throws Exception {
        // Needs a vector-involved service whose store name is vector-enabled for both client types
        // 2 and 3, or whose scheduled full reindex for vectors has started.
        return VectorizerUtil.isVectorInvolvedService(serviceName) 
        && (( LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName,storeName,2)
        && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName,storeName,3) )
        || LuceneMigrationUtil.isFullReindexStartedForVectorScheduledAccount(serviceName,storeName)); // full re-index
    }

    public static void checkAndAppendSortColumn(SelectQuery selectQuery,String tableName) throws Exception {
        // MSSQL only: when the query has no sort order, the table's first primary key column is
        // added in ascending order; other databases are left unchanged.
        if(dataBase!=null && dataBase==DataBase.MSSQL) {
			List<SortColumn> sortColumns = selectQuery.getSortColumns();
			if(sortColumns==null || sortColumns.size()==0) {
				TableDefinition tabDef =  com.adventnet.zoho.search.util.DBUtil.getTableDefination(tableName,"zohosearch");
				List<String> columnList = tabDef.getPrimaryKey().getColumnList();
				String pkColumnName = columnList.get(0);
				selectQuery.addSortColumn(new SortColumn(tableName,pkColumnName,true));
			}
        }
    }

    public static void checkAndAppendSortColumn(DeleteQuery deleteQuery,String tableName) throws Exception {
        // Applies the same MSSQL-only rule to delete queries.
        if(dataBase!=null && dataBase==DataBase.MSSQL) {
			List<SortColumn> sortColumns = deleteQuery.getSortColumns();
			if(sortColumns==null || sortColumns.size()==0) {
				TableDefinition tabDef =  com.adventnet.zoho.search.util.DBUtil.getTableDefination(tableName,"zohosearch");
				List<String> columnList = tabDef.getPrimaryKey().getColumnList();
				String pkColumnName = columnList.get(0);
				deleteQuery.addSortColumn(new SortColumn(tableName,pkColumnName,true));
			}
        }
    }

    public static String getDFSBlockIdStoreTableName(String serviceName) {
        // Only the workgraph service uses its own block id table.
        return serviceName.equals("workgraph") ? "WorkGraphDFSBlockIDStore" : "DFSBlockIDStore";
    }

    public static void updateMutiGridProp() throws Exception {
        // Refreshes the flag for enabled, indexing services only; other services keep the values
        // loadServicesConf set.
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        List<String> indexingEnbaledServices = getIndexingEnabledServices();
        for (String serviceName : indexingEnbaledServices) {
            boolean isMultiGridEnabled = sgMgmtBean.isMultiGridCheckEnabled(serviceName);
            serviceMultiGridEnabledMap.put(serviceName,isMultiGridEnabled);
        }
    }

    public static boolean isMultiGridEnabledForService(String serviceName){
        // A missing service gives "null", which parses as false.
        return Boolean.parseBoolean(""+serviceMultiGridEnabledMap.get(serviceName));
    }

    public static DataBase getDBInstance() {
        return dataBase;
    }

    public static String buildUniqueAccountKey(String serviceName, String storeName, int moduleId) {
        // Joins the three parts with '-', so ("mail", "123", 4) gives "mail-123-4".
        return (serviceName + "-" + storeName + "-" + moduleId);
}

    public static ByteArrayOutputStream safeReader(InputStream in, long maxSize) throws IOException {
        // Copies the stream in 16192-byte chunks and stops after the first read that takes the
        // total past maxSize. That last chunk is still written, so the result can exceed maxSize
        // by up to one buffer. The input stream is not closed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16192];

        long bytesRead = 0;
        int r;

        while ((r = in.read(buffer)) != -1) {
            bytesRead = bytesRead + r;

            if (bytesRead > maxSize) {
                LOGGER.log(Level.WARNING,"Mail response is too big to process, bytes read {0} and maxLimit {1} ", new Object[]{bytesRead, maxSize});
                out.write(buffer, 0, r); // write remaining buffer and break
                break;
            }

            out.write(buffer, 0, r);
        }
        return out;
    }
    public static String getOrgNameOfAccount(String service, String storename) {

		// Empty or null inputs throw at once. Otherwise the ORG_NAME of the first matching
		// PremiumAccounts row is returned, or "" when there is none or the lookup fails.
		if(!areValidInputs(service, storename)) {
			throw new RuntimeException("Service name or Store name is invalid or empty");
		}
		
		String orgName = "";
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("PremiumAccounts"));
			selectQuery.addSelectColumn(Column.getColumn("PremiumAccounts", "*"));
			
			Criteria criteria = new Criteria(Column.getColumn("PremiumAccounts", "SERVICE_NAME"), service, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("PremiumAccounts", "STORE_NAME"), storename, QueryConstants.EQUAL));
			
			selectQuery.setCriteria(criteria);
			
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");

            Iterator<Row> rows = persistence.get(selectQuery).getRows("PremiumAccounts");
            if(rows.hasNext()){
                Row row = rows.next();
                Object val = row.get("ORG_NAME");
                orgName = (val==null)? "" : val.toString();
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, String.format("Error while fetching Org Name for service=%s, store=%s", service, storename), e);
		}

		return orgName;
	}
    public static boolean areValidInputs(String service, String storename) {
		// Both names must be non-null and non-empty; whitespace-only names still count as valid.
		return (service != null && !service.isEmpty() && storename != null && !storename.isEmpty());
	}

}
