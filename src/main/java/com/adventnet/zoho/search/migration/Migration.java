/*
 * Runs index migrations for the stores listed in a migration status table. For each service it
 * reads pending store names in batches, marks each one as queued and hands it to a shared pool.
 * There a Migrator task calls doSingleMigration, which checks block sizes and counts, runs the
 * feature-specific migration and records the resulting status code. Dispatch is throttled by pool
 * queue capacity, a per-row sleep, a manual-lock threshold and a configurable interrupt flag. The
 * public entry points block until the pool has no active tasks. Helpers total per-block index
 * stats, track per-store block progress in Redis and check copied blocks by comparing document
 * counts across locations.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.AuditLogWriter;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Migration {
    private static final Logger LOGGER = Logger.getLogger(Migration.class.getSimpleName());

    /**
     * One pool, registered with ExecutorsManager under the name "Migration", is shared by every
     * instance because it is static. Each Migrator task submitted by process runs on it, and the
     * entry points poll its active count to know when work is finished.
     */
    private static ZSThreadPool threadPool = ExecutorsManager.subscribe("Migration");
    /**
     * Read once when the class initialises. A later changeParallelMigrationThreadPoolSize call
     * does not update this field, so it can differ from the pool's current core size.
     */
    public static int threadCount = threadPool.getCorePoolSize();

    /**
     * Resizes through ExecutorsManager by the pool's registered name rather than on the pool
     * object directly, and only when the requested size differs from the current core size.
     */
    public static void changeParallelMigrationThreadPoolSize(int size) throws InterruptedException {
        if (threadPool.getCorePoolSize() != size) {
            ExecutorsManager.changeThreadCount("Migration", size);
        }
    }

    /**
     * A limit of -1 means no cap; any other value caps the total rows read across all services
     * together.
     */
    public void doMigration(String[] serviceNames, int featureType, JSONObject migrationData, boolean runBigAccounts, int limit) throws Exception {
        boolean doLimit = limit != -1;
        for (String serviceName : serviceNames) {
            // The returned count is the number of rows this service was asked to read, already
            // capped at the remaining limit. It is returned even if the batch loop stopped early
            // on an interrupt.
            int completedCount = doMigration(
                    serviceName,
                    featureType,
                    IndexMigrationUtil.getMigrationDetails(migrationData, featureType, serviceName),
                    runBigAccounts,
                    limit
            );
            // Example with limit 500: service A has 300 pending, so it reads 300 and the limit
            // drops to 200. Service B has 1000 pending but is capped at 200, so the limit drops to
            // 0. Service C is then called with limit 0, reads no rows, and the loop breaks.
            if (doLimit) {
                if (limit <= 0) {
                    break;
                } else {
                    limit -= completedCount;
                }
            }
        }
        // Submissions return as soon as tasks are queued, so this polling loop is what makes the
        // method wait for the started migrations.
        while (threadPool.getActiveCount() > 0) {
            LOGGER.log(Level.INFO, "{0} jobs pending, so sleeping for 30 sec.", threadPool.getActiveCount());
            Thread.sleep(30000L);
        }
    }

    /**
     * Uses the same MigrationDetails for every service and passes no row limit.
     */
    public void doMigration(String[] serviceNames, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts) throws Exception {

        for (String serviceName : serviceNames) {
            doMigration(serviceName, featureType, migrationDetails, runBigAccounts);
        }

        // Waits for active pool tasks in the same way as the limited variant, but polls every 10
        // seconds.
        while (threadPool.getActiveCount() > 0) {
            LOGGER.log(Level.INFO, "{0} jobs pending, so sleeping for 30 sec.", threadPool.getActiveCount());
            Thread.sleep(10000L);
        }
    }

    /**
     * Delegates with a limit of -1, which means every pending row for the service is read.
     */
    private int doMigration(String serviceName, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts) throws Exception {
        return doMigration(serviceName, featureType, migrationDetails, runBigAccounts, -1);
    }

    /**
     * The lookup, pending count and batch reads all go to the bean registered as "searchdb".
     */
    private int doMigration(String serviceName, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts, int limit) throws Exception {
        DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
        // isMain() selects whether the pending count is taken for the main or the DR side.
        int rowCount = beanForSearchDB.getMigrationPendingCount(isMain(), featureType, new String[]{serviceName});
        // Caps the rows to read at the limit. Example: 1200 pending with limit 500 gives 500.
        if (limit != -1 && limit < rowCount) rowCount = limit;
        LOGGER.log(Level.INFO, " Reading {0} rows from table for serviceName -{1}, featureType -{2}", new Object[]{rowCount, serviceName, featureType});
        // Batch size is the configured read size, shrunk to rowCount when fewer rows are pending.
        // When rowCount is 0 the loop below does not run at all.
        int noOfRowsToFetch = Math.min(IndexMigrationConstants.noOfRowsToRead, rowCount);
        // j only counts how many rows have been requested; example: 500 rows with batch 200
        // requests 200, 200 and then 100.
        for (int j = 0; j < rowCount; j += noOfRowsToFetch) {
            // Every batch is read from offset 0 rather than from j, and the size of the final
            // batch is trimmed to what is left.
            ArrayList<String> dataList = beanForSearchDB.getMigrationRecords(getMigrationStatusTableName(), featureType, serviceName, 0, Math.min(noOfRowsToFetch, rowCount - j));
            if (!dataList.isEmpty()) {
                // A true result means the interrupt flag was seen. It stops only this service's
                // batches, and the caller still moves on to the next service.
                boolean isInterrupted = process(dataList, serviceName, featureType, migrationDetails, runBigAccounts);
                if (isInterrupted) {
                    break;
                }
            }
            // Pauses between batches, including after an empty batch.
            Thread.sleep(IndexMigrationConstants.sleepPerBatch);
        }
        LOGGER.log(Level.INFO, " Migration  completed for serviceName -{0}, featureType -{1}", new Object[]{serviceName, featureType});
        // Reports the capped count the method set out to read, not the number of stores actually
        // submitted.
        return rowCount;
    }

    /**
     * Returns true as soon as the interrupt flag is found set, leaving the rest of the batch
     * unsubmitted. It returns false once every store in the list has been queued.
     */
    public boolean process(ArrayList<String> dataList, String serviceName, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts) throws Exception {
        DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
        int migrationProcessingCounter = 0;
        for (String storeName : dataList) {
            // Built for each store so it can take optional before and after snapshots of that
            // store's index.
            IndexStats indexStats = new IndexStats(isMain() ? 2 : 3);
            JSONObject statsBeforeRunning = new JSONObject();
            migrationProcessingCounter++;
            try {
                // Collecting stats is off by default. A failure to collect them is only logged,
                // and an empty object is then kept as the before snapshot.
                if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue("get-index-stats-for-migrations", "false"))) {
                    statsBeforeRunning = indexStats.getIndexStats(serviceName, storeName);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, Arrays.toString(e.getStackTrace()));
            }
            long startTime = System.currentTimeMillis();
            // The comma-separated setting lists feature types that skip the manual-lock wait. With
            // the default empty setting, no feature type skips it.
            if (!Arrays.asList(SearchMigrationUtil.getConfValue("manual-lock-check-disabled-migration-types", "").split(",")).contains("" + featureType)) {
                // Every 100 stores, wait while too many accounts are manually locked
                if (migrationProcessingCounter % 100 == 0) {
                    // Blocks indefinitely, re-reading the lock table every 2 seconds, until the
                    // locked count is at or below the limit. Example with the default limit of
                    // 200: a count of 201 pauses, a count of 200 continues.
                    boolean isManualLockLimitExceeded = true;
                    while (isManualLockLimitExceeded) {
                        int manuallyLockedAccountCount = 0;
                        SGMgmtBean sgBean = AdminPageUtil.getSGMgmtBean();
                        // Delta services are checked against the delta lock tables. isMain()
                        // chooses between the main and DR variant of each table.
                        if (SearchGridUtil.isDeltaService(serviceName)) {
                            manuallyLockedAccountCount = isMain() ? sgBean.getDeltaIndexOperationLockTable("", "", "-1").length() : sgBean.getDRDeltaIndexLockTable("", "", "-1").length();
                        } else {
                            manuallyLockedAccountCount = isMain() ? sgBean.getIndexOperationLockTable("", "", "-1").length() : sgBean.getDRIndexLockTable("", "", "-1").length();
                        }
                        // Re-read on every pass, so raising the setting releases a pause without a
                        // restart.
                        int manualLockLimit = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-manual-lock-limit", "200"));
                        if (manuallyLockedAccountCount > manualLockLimit) {
                            LOGGER.log(Level.INFO, "Migration paused: manually locked account count {0} exceeds threshold {1}", new Object[]{manuallyLockedAccountCount, manualLockLimit});
                            Thread.sleep(2000L);
                        } else {
                            isManualLockLimitExceeded = false;
                        }

                    }
                }

            }
            boolean isTaskAddedToThreadPool = false;
            while (!isTaskAddedToThreadPool) {
                // The interrupt flag is re-checked on every attempt to queue, so setting it also
                // stops a store that is waiting for queue space.
                String migrationInterruptedKey = IndexMigrationUtil.getMigrationInterruptedKey(isMain(), featureType);
                if (SearchMigrationUtil.getConfValue(migrationInterruptedKey, "false").equalsIgnoreCase("true")) {
                    LOGGER.log(Level.INFO, "migration interrupted for FeatureType: {0}, Service: {1}", new Object[]{featureType, serviceName});
                    // A mail is sent before returning true, so each interrupted batch sends one.
                    MigrationAuditMailUtil.sendMigrationInterruptMail(isMain(), serviceName, featureType);
                    return true;
                }
                // A task is only submitted when ExecutorsManager reports room in the pool queue.
                // Otherwise the loop waits and retries.
                if (!ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                    LOGGER.log(Level.INFO, "Migrating :: storeName {0} serviceName {1}", new Object[]{storeName, serviceName});
                    // Sets status 8 before execute. The Migrator later moves the row through
                    // status 9 to a final status.
                    beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName, 8, 0L);
                    threadPool.execute(new Migrator(serviceName, storeName, featureType, migrationDetails, runBigAccounts));
                    // The per-row pause can be overridden in configuration, falling back to the
                    // built-in constant.
                    int sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-sleepPerRow", "" + IndexMigrationConstants.sleepPerRow));
                    Thread.sleep(sleepTime);
                    isTaskAddedToThreadPool = true;
                } else {
                    Thread.sleep(IndexMigrationConstants.waitTimeForThreads);
                }
            }
            // Checks the same setting as before submission, so the snapshot pair is only logged
            // when the setting is on at both points.
            if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue("get-index-stats-for-migrations", "false"))) {
                try {
                    JSONObject statsAfterRunning = indexStats.getIndexStats(serviceName, storeName);
                    addToLogs(serviceName, storeName, featureType, statsBeforeRunning, statsAfterRunning, startTime, System.currentTimeMillis());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, Arrays.toString(e.getStackTrace()));
                }
            }

        }
        return false;
    }

    /**
     * Sends one "dfsmigration" record to the stats client. Each diff is before minus after, so
     * example: blocks 3 before and 1 after give blockCountDiff 2, and a shrinking index gives
     * positive diffs.
     */
    private void addToLogs(String serviceName, String storeName, int featureType, JSONObject statsBeforeRunning, JSONObject statsAfterRunning, long startTime, long endTime) throws Exception {
        // Both snapshots must contain an "INDEX_STATS" array, as returned by
        // IndexStats.getIndexStats. Otherwise this throws, and the caller logs the failure.
        JSONObject oldStatsJson = getTotalStats(statsBeforeRunning.getJSONArray("INDEX_STATS"));
        JSONObject newStatsJson = getTotalStats(statsAfterRunning.getJSONArray("INDEX_STATS"));
        // The block count is the number of entries in the stats array, not a value taken from the
        // totals.
        int beforeBlockCount = statsBeforeRunning.getJSONArray("INDEX_STATS").length();
        int afterBlockCount = statsAfterRunning.getJSONArray("INDEX_STATS").length();
        int beforeDocCount = oldStatsJson.getInt("No of Docs");
        int afterDocCount = newStatsJson.getInt("No of Docs");
        long blockSizeBefore = oldStatsJson.getLong("Block Size");
        long blockSizeAfter = newStatsJson.getLong("Block Size");
        HashMap dfsMigrationLog = new HashMap();
        dfsMigrationLog.put("storeName", storeName);
        dfsMigrationLog.put("serviceName", serviceName);
        dfsMigrationLog.put("featureType", featureType);
        dfsMigrationLog.put("beforeBlockCount", beforeBlockCount);
        dfsMigrationLog.put("afterBlockCount", afterBlockCount);
        dfsMigrationLog.put("blockCountDiff", beforeBlockCount - afterBlockCount);
        dfsMigrationLog.put("beforeDocCount", beforeDocCount);
        dfsMigrationLog.put("afterDocCount", afterDocCount);
        dfsMigrationLog.put("docCountDiff", beforeDocCount - afterDocCount);
        dfsMigrationLog.put("beforeSize", blockSizeBefore);
        dfsMigrationLog.put("afterSize", blockSizeAfter);
        dfsMigrationLog.put("blockSizeDiff", blockSizeBefore - blockSizeAfter);
        dfsMigrationLog.put("deletedDocsCountBefore", oldStatsJson.getInt("No of Deleted Docs"));
        dfsMigrationLog.put("deletedDocsCountAfter", newStatsJson.getInt("No of Deleted Docs"));
        // Duration runs from before the manual-lock wait and queue submission until the after
        // snapshot, so it includes time spent waiting to queue.
        dfsMigrationLog.put("duration", (endTime - startTime));
        ZSComponent.getStatsClient().log("dfsmigration", dfsMigrationLog);
    }

    /**
     * Adds up docs, deleted docs and block sizes over all block entries; an empty array gives
     * zeros. Example: blocks with 100 and 50 docs and sizes 10 and 20 give 150 docs and size 30.
     */
    public static JSONObject getTotalStats(JSONArray blocksArr) {
        long totalBlockSize = 0l;
        int totalDeletedDocsCount = 0;
        int totalDocsCount = 0;
        for (Object blockInfo : blocksArr) {
            JSONObject blockInfoJson = (JSONObject) blockInfo;
            int noOfDeletedDocs = blockInfoJson.getInt("No of Deleted Docs");
            int noOfDocs = blockInfoJson.getInt("No of Docs");
            // Block size is read from the nested "Block_Details" object, while the two doc counts
            // are read from the entry itself.
            long size = blockInfoJson.getJSONObject("Block_Details").getLong("Block Size");
            totalBlockSize += size;
            totalDeletedDocsCount += noOfDeletedDocs;
            totalDocsCount += noOfDocs;
        }
        JSONObject resultObj = new JSONObject();
        resultObj.put("No of Deleted Docs", totalDeletedDocsCount);
        resultObj.put("No of Docs", totalDocsCount);
        resultObj.put("Block Size", totalBlockSize);
        return resultObj;
    }

    /**
     * An inner class, so each task calls doSingleMigration and the protected hooks on the
     * Migration instance that created it.
     */
    private class Migrator implements Runnable {

        private final String serviceName;
        private final String storeName;
        int featureType;
        MigrationDetails migrationDetails;
        boolean runBigAccounts;

        public Migrator(String serviceName, String storeName, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts) {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.featureType = featureType;
            this.migrationDetails = migrationDetails;
            this.runBigAccounts = runBigAccounts;
        }

        @Override
        public void run() {
            // Any exception that doSingleMigration lets out, such as a failed bean lookup made
            // before its own try block, is logged here, so the pool thread carries on.
            try {
                doSingleMigration(serviceName, storeName, featureType, migrationDetails, runBigAccounts);
            } catch (Exception e) {
                String msg = "Exception while migration for " + ",serviceName: " + serviceName + " ,storeName: " + storeName;
                LOGGER.log(Level.SEVERE, msg, e);
            }
        }
    }

    /**
     * Hook for a subclass. When it returns false, the DR lock tables, DR Redis group and DR
     * interrupt key are used instead.
     */
    protected boolean isMain() {
        return true;
    }

    /**
     * Client type passed to chunk listing and to the lookup of the migration implementation.
     */
    protected int getClientType() {
        return 2;
    }
    /**
     * Records the operation parameters that pushAuditLog later sends, all under the action name
     * "delete_index_migration".
     */
    private void setAuditLogParams(AuditLogWriter auditLogWriter,String serviceName,String storeName){
        String action = "delete_index_migration";
        JSONObject setDFSOperationParams = new JSONObject();
        setDFSOperationParams.put("action", action);
        setDFSOperationParams.put("service", serviceName);
        setDFSOperationParams.put("storename", storeName);
        auditLogWriter.setOperationParams(action, setDFSOperationParams);
    }
    /**
     * Does nothing when audit logging is off, so callers can invoke it without checking first.
     */
    private void pushAuditLogForFailureCase(boolean isAuditLogEnabled, AuditLogWriter auditLogWriter){
        if(isAuditLogEnabled) {
            auditLogWriter.setActionStatus("Failed");
            auditLogWriter.pushAuditLog();
        }
    }

    /**
     * Every status read and write in this class goes to the table named here.
     */
    protected String getMigrationStatusTableName() {
        return "SearchMigrations";
    }

    public void doSingleMigration(String serviceName, String storeName, int featureType, MigrationDetails migrationDetails, boolean runBigAccounts)
            throws Exception {
        // Audit logging applies only to feature type 7, and then only when the setting is on.
        boolean isAuditLogEnabled = featureType == 7 &&
                Boolean.parseBoolean(SearchGridUtil.getConfValue("is-audit-log-enabled", "false"));
        AuditLogWriter auditLogWriter = new AuditLogWriter();
        if(isAuditLogEnabled){
            setAuditLogParams(auditLogWriter,serviceName,storeName);
        }
        // Start of the elapsed time stored with every status except 9.
        long start = System.currentTimeMillis();
        DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
        try {
            LOGGER.log(Level.INFO, "migration storeName {0} serviceName {1} clientType {2} featureType {3}",
                    new Object[]{storeName, serviceName, getClientType(), featureType});
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
            String defaultOps="1,3";
            // Only the listed feature types, "1,3" by default, are checked against the per-block
            // maximum size.
            String[] featureTypesToValidate = SearchMigrationUtil.getConfValue("migration-max-block-size-check-allowlist", defaultOps).trim().split(",");
            if (Arrays.asList(featureTypesToValidate).contains(String.valueOf(featureType))){
                for (BlockInfo blockInfo : fileInfoList) {
                    long blockSize = blockInfo.getSize();
                    // configured limit is in GB, converted to bytes
                    long maxBlockSize = (long) (Float.parseFloat(SearchMigrationUtil.getConfValue("migration-max-block-size-limit-in-gb", "20")) * 1024 * 1024 * 1024);
                    // The first oversized block sets status 19 and stops this store before any
                    // migration runs.
                    if (blockSize > maxBlockSize) {
                        beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                                19, System.currentTimeMillis() - start);
                        LOGGER.log(Level.INFO, "Block size {0} exceeds threshold value {1} for serviceName={2}, storeName={3}",
                                new Object[]{blockSize, maxBlockSize, serviceName, storeName});
                        return;
                    }
                }
            }
            // When big accounts are excluded, a store is only migrated if it has exactly one block
            // no larger than the big-account limit.
            if (!runBigAccounts) {
                // No blocks sets status 5.
                if (fileInfoList.isEmpty()) {
                    beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                            5, System.currentTimeMillis() - start);
                    LOGGER.log(Level.INFO, "fileInfoList is empty for serviceName {0}  storeName {1} ",
                            new Object[]{serviceName, storeName});
                    pushAuditLogForFailureCase(isAuditLogEnabled,auditLogWriter);
                    return;
                } else if (fileInfoList.size() != 1) {
                    beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                            4, System.currentTimeMillis() - start);
                    LOGGER.log(Level.INFO, "Big account serviceName {0}  storeName {1} ",
                            new Object[]{serviceName, storeName});
                    pushAuditLogForFailureCase(isAuditLogEnabled,auditLogWriter);
                    return;
                }
                // Example: the default of 1 GB is 1073741824 bytes, so a single block of
                // 1073741825 bytes sets status 4.
                long sizeLimit = (long) (Float.parseFloat(SearchMigrationUtil.getConfValue("big-accounts-size-limit-in-gb", "1")) * 1024 * 1024 * 1024);
                if (fileInfoList.get(0).getSize() > sizeLimit) {
                    beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                            4, System.currentTimeMillis() - start);
                    LOGGER.log(Level.INFO, "Big account serviceName {0}  storeName {1} ",
                            new Object[]{serviceName, storeName});
                    pushAuditLogForFailureCase(isAuditLogEnabled,auditLogWriter);
                    return;
                }
            }
            // Status 9 is written with zero elapsed time just before the feature's migration runs.
            beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                    9, 0L);
            // The implementation is chosen from the feature type and client type.
            MigrationInterface migration = IndexMigrationUtil.getMigrationClassName(featureType, getClientType());
            MigrationInsightsHandler migrationInsightsHandler = new MigrationInsightsHandler(featureType,isMain(),serviceName, storeName);
            int status = migration.run(storeName, serviceName, migrationDetails, getMigrationStatusTableName(), migrationInsightsHandler);
            // The status code returned by the migration is stored as the row's final status.
            beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                    status, System.currentTimeMillis() - start);
            LOGGER.log(Level.INFO, "Time Taken for migration serviceName {0}  storeName {1} is {2} ", new Object[]{serviceName, storeName, System.currentTimeMillis() - start});
            if (isAuditLogEnabled) {
                // Only a returned status of 1 is audited as success; any other code is audited as
                // failure.
                if (status == 1) {
                    auditLogWriter.setActionStatus("Success");
                } else {
                    auditLogWriter.setActionStatus("Failed");
                }
                auditLogWriter.pushAuditLog();
            }
        } catch (Exception ex) {
            String msg = "Exception while migration serviceName: " + serviceName + ", storeName: " + storeName +
                    ", featureType: " + featureType;
            LOGGER.log(Level.SEVERE, msg, ex);
            // Any failure after the lookup sets status 10, or 18 for a MigrationMajorException,
            // and audits a failure when auditing is on.
            int status = 10;
            if (ex instanceof MigrationException.MigrationMajorException) {
                status = 18;
            }
            beanForSearchDB.updateMigrationStatus(getMigrationStatusTableName(), storeName, featureType, serviceName,
                    status, System.currentTimeMillis() - start);
            pushAuditLogForFailureCase(isAuditLogEnabled,auditLogWriter);
        }
    }

    /**
     * Returns [serviceName, storeName] pairs from the "DFSIndexStoreNameDetails" rows, in row
     * order. Rows where either column is null are skipped.
     */
    public ArrayList<String[]> getStoreNameDetails(DataObject dataObject) throws Exception {
        ArrayList<String[]> serviceStoreList = new ArrayList<>();
        Iterator rowIter = dataObject.getRows("DFSIndexStoreNameDetails");

        while (rowIter.hasNext()) {
            Row rowObj = (Row) rowIter.next();
            Object serviceNameObj = rowObj.get("SERVICE_NAME");
            Object storeNameObj = rowObj.get("STORE_NAME");
            String serviceNameRes = null, storeNameRes = null;
            serviceNameRes = serviceNameObj != null ? serviceNameObj.toString() : null;
            storeNameRes = storeNameObj != null ? storeNameObj.toString() : null;
            if (serviceNameRes != null && storeNameRes != null) serviceStoreList.add(new String[]{serviceNameRes, storeNameRes});
        }

        return serviceStoreList;
    }

    /**
     * Increments the completed count only when the key already exists, so a store that was never
     * registered by addStoreNameVsBlockCountInfoInRedis is left untouched. Example: a value of "4"
     * becomes "5".
     */
    public void updateBlockCompletionCountInRedis(String storeName) {
        // isMain() chooses the main or DR migration group; all three Redis helpers use the same
        // group and hash.
        FrameworkRedisUtil.FrameWorkGroups frameWorkGroup = isMain() ? FrameworkRedisUtil.FrameWorkGroups.MAIN_MIGRATION : FrameworkRedisUtil.FrameWorkGroups.DR_MIGRATION;
        String value = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count");
        if (value != null) {
            int completedBlockCount = Integer.parseInt(value);
            completedBlockCount = completedBlockCount + 1;
            FrameworkRedisUtil.setValueInHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count", String.valueOf(completedBlockCount));
            String totalBlockCount = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_total_block_count");
            // The total is only logged here, and it may be null if the total key is absent.
            LOGGER.log(Level.INFO, "Migration Storename {0} TotalBlockCount {1} CompletedBlockCount {2}", new Object[]{storeName, totalBlockCount, completedBlockCount});

        }
    }

    /**
     * Must be called before updateBlockCompletionCountInRedis for progress to be counted, because
     * the completed count starts at "0" here.
     */
    public void addStoreNameVsBlockCountInfoInRedis(String storeName, int totalBlockCount) {
        FrameworkRedisUtil.FrameWorkGroups frameWorkGroup = isMain() ? FrameworkRedisUtil.FrameWorkGroups.MAIN_MIGRATION : FrameworkRedisUtil.FrameWorkGroups.DR_MIGRATION;
        FrameworkRedisUtil.setValueInHash(frameWorkGroup, "operation_summary", storeName + "_total_block_count", String.valueOf(totalBlockCount));
        FrameworkRedisUtil.setValueInHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count", "0");
    }

    /**
     * Removes both progress keys for the store from the "operation_summary" hash.
     */
    public void removeStoreNameVsBlockCountInfoInRedis(String storeName) {
        FrameworkRedisUtil.FrameWorkGroups frameWorkGroup = isMain() ? FrameworkRedisUtil.FrameWorkGroups.MAIN_MIGRATION : FrameworkRedisUtil.FrameWorkGroups.DR_MIGRATION;
        FrameworkRedisUtil.delValueInHash(frameWorkGroup, "operation_summary", storeName + "_total_block_count");
        FrameworkRedisUtil.delValueInHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count");
    }

    /**
     * Validates copied blocks by checking if record count matches original,
     * and if block got split after copy.
     */
    public static void validateCopyAndRecordCounts(
            BlockInfo sourceBlockInfo,
            String sourceDN,
            String serviceName,
            String storeName,
            int clientType,
            String refreshPath
    ) throws Exception {
        // The block list is re-read for the refresh path with the final argument false. More than
        // one block there means the copied block was split.
        List<BlockInfo> blockInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, refreshPath, false);
        if (blockInfoList != null && blockInfoList.size() > 1) {
            StringBuilder newBlockIds = new StringBuilder();
            for (BlockInfo b : blockInfoList) {
                newBlockIds.append(b.getFileName()).append(",");
            }
            // Drops the trailing comma. Example: "b1,b2," becomes "b1,b2".
            String ids = newBlockIds.substring(0, newBlockIds.length() - 1);
            LOGGER.log(Level.SEVERE,
                    "After copy, original block {0} in storeName={1}, refreshPath={2} was split into {3} blocks. New Block IDs: {4}",
                    new Object[]{sourceBlockInfo.getFileName(), storeName, refreshPath, blockInfoList.size(), ids});
            throw new Exception(String.format(
                    "After copy, block split detected! Original block %s was split into %d blocks. New Block IDs: %s",
                    sourceBlockInfo.getBlockId(), blockInfoList.size(), ids));
        }
        // Now only one block, continue validation
        BlockInfo blockInfo = blockInfoList.get(0);
        // Each location is a DataNode address that is queried for its own document count below.
        String[] locations = blockInfo.getLocations();
        if (locations == null || locations.length == 0) {
            LOGGER.log(Level.SEVERE, "No locations found for block {0} in storeName={1}, serviceName={2}", new Object[]{blockInfo.getFileName(), storeName, serviceName});
            throw new Exception("No DataNode locations found for block: " + blockInfo.getFileName());
        }
        // The expected count comes from running the match-all query "*:*" against the source
        // DataNode.
        int sourceRecordCount = ValidateDocsCount.getNoOfResultsFromIndex(
                serviceName, storeName, clientType, "*:*", null, blockInfo, sourceDN, false, null);
        // The first location whose count differs from the source count stops the check with an
        // exception. Each location's count is logged before the comparison.
        for (String location : locations) {
            int count = ValidateDocsCount.getNoOfResultsFromIndex(
                    serviceName, storeName, clientType, "*:*", null, blockInfo, location, false, null);
            LOGGER.log(Level.INFO, "Block {0} - Location {1} - Document count: {2}", new Object[]{blockInfo.getFileName(), location, count});
            if (sourceRecordCount != count) {
                LOGGER.log(Level.SEVERE, "Document count mismatch for block {0} in storeName={1}, serviceName={2}. Expected: {3}, Found: {4}", new Object[]{blockInfo.getFileName(), storeName, serviceName, sourceRecordCount, count});
                throw new Exception(String.format(
                        "Document count mismatch detected for block %s. Expected: %d, Found: %d",
                        blockInfo.getFileName(), sourceRecordCount, count));
            }
        }
    }

}
