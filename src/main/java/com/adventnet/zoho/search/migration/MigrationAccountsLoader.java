/*
 * On the configured weekday, this loader runs two fixed log queries over a window that ends at the
 * close of yesterday. It merges the returned rows into a map from service name to a set of store
 * names. It then makes two passes over that map, for client types 2 and 3, fetching index stats
 * for each store and dropping blacklisted accounts, plus enterprise and multi-shard accounts
 * unless configuration enables them. Optimise and merge candidates go in batches to DFSMgmtBean.
 * loadSingleAccountIfEligible is a separate entry point that applies the same enterprise and shard
 * filters to one account whose stats the caller already has.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.plugin.LogsPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MigrationAccountsLoader - Fetches eligible accounts from the logs API and loads them into the migration table.
 * Loading is performed only on the configured run day.
 */
public class MigrationAccountsLoader {

    private static final Logger LOGGER = Logger.getLogger(MigrationAccountsLoader.class.getName());
    private static final String DFS_INDEX = "dfsindex";
    /**
     * Keys read from the JSON object that IndexStats returns for one store.
     */
    private static final String IS_OPTIMISE_CANDIDATE = "IS_OPTIMISE_CANDIDATE";
    private static final String IS_MERGE_CANDIDATE = "IS_MERGE_CANDIDATE";
    private static final String SHARDS_INFO = "SHARDS_INFO";
    /**
     * Keys read from each row of the logs API "tableValues" array and from the objects nested in
     * its "Value(s)" array.
     */
    private static final String SERVICE_NAME = "servicename";
    private static final String STORE_NAME = "storename";

    /**
     * Whole-run entry point: any exception is only logged, so a failure ends this run without
     * reaching the caller. A blank run-day setting makes shouldRunToday return false, so the
     * loader never runs.
     */
    public void findAndLoadMigrationEligibleAccounts() {
        try {
            String scheduledDay = SearchMigrationUtil.getConfValue("migration-accounts-loader-scheduler-run-day", "");
            if (!MigrationAccountsLoaderUtil.shouldRunToday(scheduledDay)) {
                LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Today is not a scheduled run day. Exiting scheduler.");
                return;
            }
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Scheduler started. Fetching accounts from logs.");
            // A non-numeric value throws here and ends the run through the outer catch. A value
            // outside 1 to 15 is replaced by 7; for example, 0 or 20 both become 7.
            long lookbackDays = Long.parseLong(SearchMigrationUtil.getConfValue("migration-load-logs-lookback-days", "7"));
            if (lookbackDays <= 0 || lookbackDays > 15) {
                LOGGER.log(Level.WARNING, "MigrationAccountsLoader :: Invalid lookback days: {0}. Using default of 7.", lookbackDays);
                lookbackDays = 7;
            }
            // The window starts at local midnight lookbackDays ago and ends at 23:59:59.999
            // yesterday. With 7 on a Wednesday, it runs from last Wednesday 00:00 through Tuesday
            // 23:59:59.999, so today's partial logs are never included.
            String startMillis = String.valueOf(MigrationAccountsLoaderUtil.getDaysAgoStartMillis(lookbackDays));
            String endMillis = String.valueOf(MigrationAccountsLoaderUtil.getYesterdaysEndMillis());
            Map<String, Set<String>> serviceVsStoreNamesMap = fetchAndProcessAccountsFromLogs(startMillis, endMillis);
            if (serviceVsStoreNamesMap.isEmpty()) {
                return;
            }

            // The same map is processed twice, first for client type 2 and then for type 3, and
            // each pass fetches its own index stats. An exception escaping the first pass, such as
            // a bad batch-size value, also skips the second.
            loadEligibleAccountsForMigration(serviceVsStoreNamesMap, 2);
            loadEligibleAccountsForMigration(serviceVsStoreNamesMap, 3);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "MigrationAccountsLoader :: Exception in scheduler", e);
        }
    }

    /**
     * Queries run in registry order, and only non-empty results are kept; a null result means the
     * API did not answer 200. An exception from a fetch propagates and aborts the whole run. An
     * empty map is returned both when no query returned rows and when no row had usable fields.
     */
    private Map<String, Set<String>> fetchAndProcessAccountsFromLogs(String startMillis, String endMillis) throws Exception {
        Map<String, Supplier<String>> queryRegistry = buildMigrationLogsQueryRegistry();
        List<JSONArray> tableValuesList = new ArrayList<>();
        for (Map.Entry<String, Supplier<String>> entry : queryRegistry.entrySet()) {
            String query = entry.getValue().get();
            JSONArray tableValues = fetchTableValuesFromLogs(query, startMillis, endMillis);
            if (tableValues != null && !tableValues.isEmpty()) {
                tableValuesList.add(tableValues);
            }
        }
        if (tableValuesList.isEmpty()) {
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: No accounts found in logs between {0} and {1}",
                    new Object[] {
                            MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(startMillis), "dd-MM-yyyy"),
                            MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(endMillis), "dd-MM-yyyy")
                    });
            return Collections.emptyMap();
        }
        Map<String, Set<String>> serviceVsStoreNamesMap = getMapFromTableValues(tableValuesList);

        if(serviceVsStoreNamesMap.isEmpty()) {
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: No accounts found in logs between {0} and {1}",
                    new Object[] {
                            MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(startMillis), "dd-MM-yyyy"),
                            MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(endMillis), "dd-MM-yyyy")
                    });
            return Collections.emptyMap();
        }
        return serviceVsStoreNamesMap;
    }

    /**
     * Results from every query are merged into one map, so a service returned by both queries gets
     * the union of their store names.
     */
    private Map<String, Set<String>> getMapFromTableValues(List<JSONArray> tableValuesList) {
        Map<String, Set<String>> serviceVsStoreNamesMap = new HashMap<>();
        for(JSONArray tableValues : tableValuesList) {
            appendTableValuesToServiceStoreMap(tableValues, serviceVsStoreNamesMap);
        }
        return serviceVsStoreNamesMap;
    }

    /**
     * Each row must have a "servicename" string and a "Value(s)" array of objects carrying
     * "storename"; rows missing either are skipped. For example, rows {A, [s1]} from one query and
     * {A, [s1, s2]} from the other produce A → {s1, s2}. A service whose array holds no valid
     * store names still gets an empty set.
     */
    private void appendTableValuesToServiceStoreMap(JSONArray tableValues, Map<String, Set<String>> serviceStoreNameMap) {
        if(tableValues == null || tableValues.isEmpty()) {
            return;
        }
        for (int i = 0; i < tableValues.length(); i++) {
            JSONObject tableRow = tableValues.optJSONObject(i);
            if (tableRow == null) {
                continue;
            }
            String serviceName = tableRow.optString(SERVICE_NAME, null);
            JSONArray storeNames = tableRow.optJSONArray("Value(s)");
            if (serviceName == null || storeNames == null) {
                continue;
            }
            Set<String> storeNameSet = serviceStoreNameMap.computeIfAbsent(serviceName, k -> new HashSet<>());
            for (int j = 0; j < storeNames.length(); j++) {
                JSONObject storeNameEntry = storeNames.optJSONObject(j);
                if (storeNameEntry != null) {
                    String storeName = storeNameEntry.optString(STORE_NAME, null);
                    if (storeName != null) {
                        storeNameSet.add(storeName);
                    }
                }
            }
        }
    }

    /**
     * One pass for a single client type. Batch size, service blacklist and sleep time are read
     * fresh on every call. The blacklist checks below are substring tests on the raw configured
     * string, not lookups in a split list.
     */
    private void loadEligibleAccountsForMigration(Map<String, Set<String>> serviceVsStoreNamesMap, int clientType) throws Exception {
        DFSMgmtBean dfsMgmtBean = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
        long batchSize = Long.parseLong(SearchMigrationUtil.getConfValue("migration-load-batch-size", "10"));
        String blackListedServices = SearchMigrationUtil.getConfValue("migration-loader-blacklisted-services", "");
        long sleepDurationInMs = Long.parseLong(SearchMigrationUtil.getConfValue("migration-loader-indexstats-sleep-in-ms", "10"));
        for (Map.Entry<String, Set<String>> entry: serviceVsStoreNamesMap.entrySet()) {
            String serviceName = entry.getKey();
            if (blackListedServices.contains(entry.getKey())) {
                LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Skipping blacklisted service: {0}", entry.getKey());
                continue;
            }
            Set<String> storeNamesSet = entry.getValue();
            List<String> optimiseCandidates = new ArrayList<>();
            List<String> mergeCandidates = new ArrayList<>();
            JSONObject optimiseBatchIndexStats = new JSONObject();
            JSONObject mergeBatchIndexStats = new JSONObject();
            // Each store has its own try block, so a failure in index stats or filtering only
            // skips that store. The skip checks run in order: account blacklist, then enterprise,
            // then missing stats, then sharding. Skipped stores jump past the sleep, so only
            // stores whose stats were fetched are throttled.
            for (String storeName : storeNamesSet) {
                try {
                    //Skipping blacklisted accounts
                    String blackListedAccounts = SearchMigrationUtil.getConfValue("migration-loader-blacklisted-accounts", "");
                    if(blackListedAccounts.contains(storeName)) {
                        continue;
                    }
                    if (shouldSkipEnterpriseAccount(serviceName, storeName)) {
                        continue;
                    }
                    JSONObject indexStats = fetchIndexStats(serviceName, storeName, clientType);
                    if (indexStats == null || shouldSkipShardedAccount(serviceName, storeName, indexStats)) {
                        continue;
                    }
                    boolean isOptimiseCandidate = indexStats.optBoolean(IS_OPTIMISE_CANDIDATE, false);
                    boolean isMergeCandidate = indexStats.optBoolean(IS_MERGE_CANDIDATE, false);
                    // A store flagged as both kinds goes only to the optimise batch, because the
                    // merge flag is checked only in the else branch.
                    if(isOptimiseCandidate) {
                        optimiseCandidates.add(storeName);
                        optimiseBatchIndexStats.put(storeName, indexStats);
                    } else if(isMergeCandidate) {
                        mergeCandidates.add(storeName);
                        mergeBatchIndexStats.put(storeName, indexStats);
                    }
                    // A batch is flushed as soon as it reaches batchSize. With batchSize 10, the
                    // 10th optimise candidate triggers an insert and the list starts empty again.
                    if (optimiseCandidates.size() >= batchSize) {
                        insertAccountsIntoMigrationTable(dfsMgmtBean, serviceName, clientType, 1, optimiseBatchIndexStats, optimiseCandidates);
                        optimiseCandidates.clear();
                    }
                    if (mergeCandidates.size() >= batchSize) {
                        insertAccountsIntoMigrationTable(dfsMgmtBean, serviceName, clientType, 0, mergeBatchIndexStats, mergeCandidates);
                        mergeCandidates.clear();
                    }
                    Thread.sleep(sleepDurationInMs);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "MigrationAccountsLoader :: Exception while processing account. Service: " + serviceName + ", StoreName: " + storeName, e);
                }
            }
            // Remaining candidates are flushed after the loop. For example, 23 optimise candidates
            // with batch size 10 give inserts of 10, 10 and 3.
            if (!optimiseCandidates.isEmpty()) {
                insertAccountsIntoMigrationTable(dfsMgmtBean, serviceName, clientType, 1, optimiseBatchIndexStats, optimiseCandidates);
            }
            if (!mergeCandidates.isEmpty()) {
                insertAccountsIntoMigrationTable(dfsMgmtBean, serviceName, clientType, 0, mergeBatchIndexStats, mergeCandidates);
            }
        }
    }

    /**
     * Checks one account whose stats the caller supplies; indexStatsJSON must be non-null because
     * the shard check reads it directly. migrationType 0 tests the merge flag, and any other value
     * tests the optimise flag. The account is inserted as a batch of one.
     */
    public void loadSingleAccountIfEligible(DFSMgmtBean dfsMgmtBean, String storeName, String serviceName, int clientType, int migrationType, JSONObject indexStatsJSON) throws Exception {
        if (shouldSkipEnterpriseAccount(serviceName, storeName)) {
            return;
        }
        if (shouldSkipShardedAccount(serviceName, storeName, indexStatsJSON)) {
            return;
        }
        boolean isEligible = indexStatsJSON.optBoolean(migrationType == 0 ? IS_MERGE_CANDIDATE : IS_OPTIMISE_CANDIDATE, false);
        if(!isEligible) {
            return;
        }
        JSONObject batchIndexStats = new JSONObject();
        batchIndexStats.put(storeName, indexStatsJSON);
        insertAccountsIntoMigrationTable(dfsMgmtBean, serviceName, clientType, migrationType, batchIndexStats, Collections.singletonList(storeName));
    }

    /**
     * clientType 2 maps to isMainClient true, and any other value to false. migrationType is 1 for
     * optimise and 0 for merge, as the callers pass it. Failures are logged and swallowed, so one
     * bad batch does not stop the remaining stores or services.
     */
    private void insertAccountsIntoMigrationTable (DFSMgmtBean dfsMgmtBean, String serviceName, int clientType, int migrationType, JSONObject batchIndexStats, List<String> storeNames) {
        if(storeNames == null || storeNames.isEmpty()) {
            return;
        }
        try {
            String[] storeNamesArray = storeNames.toArray(new String[0]);
            boolean isMainClient = clientType == 2;
            dfsMgmtBean.checkAndLoadToMigrationTable(serviceName, isMainClient, migrationType, batchIndexStats, storeNamesArray);
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Loaded {0} accounts for MigrationType: {1}, Service: {2}, StoreNames: {3}", new Object[] {storeNames.size(), migrationType, serviceName, storeNames});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "MigrationAccountsLoader :: Failed to load migration data. Service: " + serviceName + ", MigrationType: " + migrationType + ", storeNames : " + storeNames, e);
        }
    }

    /**
     * A new IndexStats is created for every store. A null or empty result is logged and returned
     * as null, which the caller treats as "skip this store".
     */
    private JSONObject fetchIndexStats(String serviceName, String storeName, int clientType) throws Exception {
        IndexStats indexStatsObj = new IndexStats(clientType);
        JSONObject indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
        if (indexStatsJSON == null || indexStatsJSON.isEmpty()) {
            LOGGER.log(Level.WARNING, "MigrationAccountsLoader :: Index stats not found. Service: {0}, StoreName: {1}", new Object[]{serviceName, storeName});
            return null;
        }
        return indexStatsJSON;
    }

    /**
     * An account counts as sharded only when SHARDS_INFO is a JSON object with more than one key;
     * a single entry or a non-object value counts as unsharded. A sharded account is skipped
     * unless the flag parses as "true", which Boolean.parseBoolean matches case-insensitively.
     */
    private boolean shouldSkipShardedAccount(String serviceName, String storeName, JSONObject indexStats) throws Exception {
        boolean isSharded = indexStats.has(SHARDS_INFO) && indexStats.optJSONObject(SHARDS_INFO) != null && indexStats.optJSONObject(SHARDS_INFO).length() > 1;
        if (!isSharded) {
            return false;
        }
        boolean shardedAccountLoadingEnabled = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("sharded-account-migration-loading-enabled", "false"));
        if (!shardedAccountLoadingEnabled) {
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Skipping Sharded Account as loading is disabled. ServiceName: {0}, StoreName: {1}", new Object[]{serviceName, storeName});
            return true;
        }
        return false;
    }

    /**
     * Runs one database lookup per store. Enterprise accounts are skipped unless the flag is
     * "true". A lookup failure propagates to the caller's per-store catch.
     */
    private boolean shouldSkipEnterpriseAccount(String serviceName, String storeName) throws Exception {
        if (!MigrationAccountsLoaderUtil.isEnterpriseAccount(storeName, serviceName)) {
            return false;
        }
        boolean enterpriseAccountLoadingEnabled = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("enterprise-account-migration-loading-enabled", "false"));
        if (!enterpriseAccountLoadingEnabled) {
            LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Skipping Enterprise Account as loading is disabled. ServiceName: {0}, StoreName: {1}", new Object[]{serviceName, storeName });
            return true;
        }
        return false;
    }

    /**
     * Both times are formatted in the JVM default time zone to match the epoch bounds, and the log
     * service is resolved from the "dfsindex" log type. Any status other than 200 returns null.
     * Parse failures are logged and rethrown, and the connection is disconnected on every path
     * once the try is entered.
     */
    private JSONArray fetchTableValuesFromLogs(String query, String startMillis, String endMillis) throws Exception {
        LogsPlugin logsPlugin = PluginProvider.getLogsPlugin();
        String logsAPIURL = logsPlugin.getLogsUrl();
        String logsAppId = logsPlugin.getLogsAppId();
        String fromTime = MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(startMillis), "dd/MM/yyyy HH:mm:ss");
        String toTime = MigrationAccountsLoaderUtil.millisToDateString(Long.parseLong(endMillis), "dd/MM/yyyy HH:mm:ss");
        String logService = MigrationAccountsLoaderUtil.getLogsService(DFS_INDEX);
        HashMap paramMap = MigrationAccountsLoaderUtil.getParamMap(logsAppId, logService, fromTime, toTime, query);
        String encodedParams = MigrationAccountsLoaderUtil.getEncodedParamStr(paramMap);
        HttpURLConnection connection = logsPlugin.getLogsQueryData(logsAPIURL, encodedParams, "GET");
        LOGGER.log(Level.INFO, "MigrationAccountsLoader :: Logs API response code: {0}", connection.getResponseCode());
        try {
            if (connection.getResponseCode() != MigrationAccountsLoaderUtil.HttpStatusCode.SUCCESS.getCode()) {
                return null;
            }
            String response = MigrationAccountsLoaderUtil.getResponse(connection);
            response = response.trim();
            // An optional "data:" prefix before the JSON is removed. A body without "tableValues"
            // yields an empty array, not null.
            if (response.startsWith("data:")) {
                response = response.substring("data:".length()).trim();
            }
            JSONObject apiResponse = new JSONObject(response);
            return apiResponse.optJSONArray("tableValues") != null ? apiResponse.getJSONArray("tableValues") : new JSONArray();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "MigrationAccountsLoader :: Exception while fetching table values from logs", ex);
            throw ex;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The LinkedHashMap keeps the queries in a fixed order. The keys only label entries;
     * fetchAndProcessAccountsFromLogs uses just the suppliers.
     */
    private Map<String, Supplier<String>> buildMigrationLogsQueryRegistry() {
        Map<String, Supplier<String>> registry = new LinkedHashMap<>();
        registry.put("TopDocsModifiedAccounts", this::buildTopDocsModifiedAccountsQuery);
        registry.put("TopChunksAccounts", this::buildTopChunksAccountsQuery);
        return registry;
    }

    /**
     * Ranks stores by summed docmodifiedcount, excluding bulk operation types, then groups them by
     * service name, with each grouping capped at 100.
     */
    private String buildTopDocsModifiedAccountsQuery() {
        return "logtype=\"dfsindex\" and operationtype notcontains \"BulkIndexOperations\" and operationtype notcontains \"BulkInsert\" groupby storename sort sum(docmodifiedcount) desc limit 100 groupby servicename limit 100";
    }

    /**
     * Ranks stores by their count of distinct chunk ids, then groups them by service name, with
     * each grouping capped at 100.
     */
    private String buildTopChunksAccountsQuery() {
        return "logtype=\"dfsindex\" count_distinct(chunkid) groupby storename sort count_distinct(chunkid) desc limit 100 groupby servicename limit 100";
    }
}
