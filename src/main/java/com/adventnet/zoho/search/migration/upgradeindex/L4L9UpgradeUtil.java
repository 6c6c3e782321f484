package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeBean;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.UpgradeIndexBean;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Util methods related to upgrading an index
 */
public class L4L9UpgradeUtil extends DFSUtil {

    private static final Logger LOGGER = Logger.getLogger(L4L9UpgradeUtil.class.getName());
    /**
     * Every request in this class, block-bound or not, is sent with this op type.
     */
    private static final int UPGRADE_CHUNK_OP_TYPE = 19;
    private static final String UPGRADE_IMPL_CLASS_NAME = "com.adventnet.zoho.search.dfs.Lucene4IndexHandler";
    /**
     * Response flag that makes executeDfsCallWithRetry call again.
     */
    private static final String IS_DFS_CONNECTION_ISSUE = "IS_DFS_CONNECTION_ISSUE";

    /**
     * Example: ("crm", "acct1") gives "upgrade_crm_acct1 ". The trailing space separates the tag
     * from the message that follows.
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    // Configurable timeouts and tuning, read from conf
    private static int getSubmitJobTimeout() {
        // Parsed on every call. A non-numeric conf value throws NumberFormatException here, at use
        // time.
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-submit-job-timeout-ms", "10000"));
    }

    private static int getDefaultDNTimeout() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-dn-request-timeout-ms", "3000"));
    }

    private static int getDfsRetryDelayMs() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-dfs-retry-delay-ms", "2000"));
    }

    private static boolean isForceZipTransfer() {
        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other value,
        // including a typo, turns this off.
        return Boolean.parseBoolean(
                SearchGridUtil.getConfValue("upgrade-force-zip-transfer", "false"));
    }

    public static boolean isPostRenameVerificationEnabled() {
        // Same parsing rule: although it defaults on, any value but "true" disables post-rename
        // verification.
        return Boolean.parseBoolean(
                SearchGridUtil.getConfValue("upgrade-post-rename-verify", "true"));
    }

    public static boolean isPostRenameVerifyAllLocations() {
        // Same parsing rule as isPostRenameVerificationEnabled.
        return Boolean.parseBoolean(
                SearchGridUtil.getConfValue("upgrade-post-rename-verify-all-locations", "true"));
    }

    public static int getScPollerWorkerThreads() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-sc-poller-worker-threads", "3"));
    }

    public static long getScPollerBreakTimeMs() {
        return Long.parseLong(
                SearchGridUtil.getConfValue("upgrade-sc-poller-break-time-ms", "500"));
    }

    public static int getBatchLoadFetchSize() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-batch-load-fetch-size", "3000"));
    }

    public static int getBatchLoadMaxThreads() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-batch-load-max-threads", "10"));
    }

    private static int getDfsDeleteWaitMs() {
        return Integer.parseInt(
                SearchGridUtil.getConfValue("upgrade-dfs-delete-wait-ms", "10000"));
    }

    /**
     * Retries the DFS call until IS_DFS_CONNECTION_ISSUE is no longer set
     * in the result, or the thread is interrupted.
     */
    private static JSONObject executeDfsCallWithRetry(Runnable dfsCall, Object[] results,
            String dnIP) {
        // Read once per call, so a changed delay applies from the next request, not mid-loop.
        // There is no attempt limit: while the response keeps IS_DFS_CONNECTION_ISSUE set, this
        // thread stays here until interrupted.
        int retryDelayMs = getDfsRetryDelayMs();
        int attempt = 0;
        while (true) {
            dfsCall.run();
            // dfsCall must leave JSON text in results[0]. Each attempt overwrites it, so only the
            // latest response is parsed.
            JSONObject result = new JSONObject(results[0].toString());
            if (!result.optBoolean(IS_DFS_CONNECTION_ISSUE, false)) {
                return result;
            }
            attempt++;
            LOGGER.log(Level.WARNING,
                    "upgrade DFS connection failed at {0}, attempt {1}, retrying after {2}ms...",
                    new Object[]{dnIP, attempt, retryDelayMs});
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag for callers. The returned result still has
                // IS_DFS_CONNECTION_ISSUE set to true, so callers must check it rather than assume
                // success.
                Thread.currentThread().interrupt();
                return result;  // respect interrupt — return last result
            }
        }
    }

    /**
     * Method to submit a migration job to the given dataNode with the given param
     * @param serviceName
     * @param storeName
     * @param chunkID
     * @param dnIP
     * @param clientType
     * @param tempPath to upgrade
     * @param threadCount
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject submitMigrationJob(String serviceName, String storeName, String chunkID ,
            String dnIP, int clientType, String tempPath, int threadCount) throws Exception {

        JSONObject metaIndex = IndexEngineUtil.getUpgradeObject(storeName, serviceName, null, false);
        metaIndex.put("methodName", "submitMigrationJob")
                .put("tempPathToUpgrade", tempPath)
                .put("threadCount", threadCount)
                .put("blockID", chunkID)
                .put("forceZipTransfer", isForceZipTransfer());
        // Only the SERVICE level is sent. Any other level leaves DFSFieldCacheLevel out of the
        // request, and a non-numeric configured level makes parseInt throw.
        if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())
                == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaIndex.put("DFSFieldCacheLevel", ""+SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
        }

        BlockInfo fileInfo = getMatchingBlock(chunkID, serviceName, storeName, clientType);
        String[] replicationIps = fileInfo.getLocations();
        boolean isValidDn = checkIfDnValid(dnIP, replicationIps);
        // The DN is checked against the block's replica locations before the temp path is touched,
        // so an invalid DN throws without resetting anything.
        if (isValidDn) {
            // Always resets, discarding any earlier output under tempPath. A fresh job starts from
            // an empty block.
            ValidateTempPathExists(serviceName, storeName, clientType, tempPath);
            String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
            Object[] indexBatchData = DFSIndexUtil.getIndexBatchDataObj(serviceName, metaIndex.toString(),
                    UPGRADE_CHUNK_OP_TYPE);
            Object[] results = new Object[1];
            // getSubmitJobTimeout() is evaluated inside the lambda, so each retry rereads it.
            return executeDfsCallWithRetry(() -> DFSUtil.sendRequestToDataNode(storeName, serviceName, results, dnIP,
                    fileInfo, 3, UPGRADE_CHUNK_OP_TYPE, implClassName, indexBatchData,
                    0, getSubmitJobTimeout(), clientType), results, dnIP);
        }
        else {
            throw new Exception("Invalid DnIP"+serviceName+" "+storeName+" "+dnIP);
        }
    }

    /**
     * Method to resume a migration job on the given dataNode with snapshot ID for consistency
     * @param serviceName
     * @param storeName
     * @param chunkID
     * @param dnIP
     * @param clientType
     * @param blockVsSnapShot map containing block ID to snapshot ID
     * @param tempPath to resume
     * @param threadCount
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject resumeMigrationJob(String serviceName, String storeName, String chunkID ,
            String dnIP, int clientType, JSONObject blockVsSnapShot, String tempPath, int threadCount) throws Exception {

        // Lock validation — verify lock is intact before resuming
        boolean isMain = clientType == 2;
        // The lock check runs first, so an unlocked account gets no DN call and no temp path
        // change. clientType 2 checks the main shards.
        if (!IndexMigrationUtil.isAllShardLockedForMigration(storeName, serviceName, isMain)) {
            LOGGER.log(Level.SEVERE, "{0}Resume aborted: Account {1}/{2} is not locked. Data integrity cannot be guaranteed.",
                    new Object[]{logTag(serviceName, storeName), serviceName, storeName});
            throw new Exception("Resume aborted: Account "+storeName+" is not locked. Lock may have been manually removed.");
        }

        // Document count integrity check
        verifyDocCountIntegrity(serviceName, storeName, chunkID, dnIP, clientType, blockVsSnapShot);

        JSONObject metaIndex = IndexEngineUtil.getUpgradeObject(storeName, serviceName, blockVsSnapShot, false);
        metaIndex.put("methodName", "submitMigrationJob")
                .put("tempPathToUpgrade", tempPath)
                .put("threadCount", threadCount)
                .put("blockID", chunkID)
                .put("forceZipTransfer", isForceZipTransfer());
        if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())
                == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaIndex.put("DFSFieldCacheLevel", ""+SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
        }

        BlockInfo fileInfo = getMatchingBlock(chunkID, serviceName, storeName, clientType);
        String[] replicationIps = fileInfo.getLocations();
        boolean isValidDn = checkIfDnValid(dnIP, replicationIps);
        if (isValidDn) {
            // Unlike submit, this keeps an existing temp block holding at most one file, so
            // resumed work is not discarded.
            validateTempPathForResume(serviceName, storeName, clientType, tempPath);
            String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
            Object[] indexBatchData = DFSIndexUtil.getIndexBatchDataObj(serviceName, metaIndex.toString(),
                    UPGRADE_CHUNK_OP_TYPE);
            Object[] results = new Object[1];
            return executeDfsCallWithRetry(() -> DFSUtil.sendRequestToDataNode(storeName, serviceName, results, dnIP,
                    fileInfo, 3, UPGRADE_CHUNK_OP_TYPE, implClassName, indexBatchData,
                    0, getSubmitJobTimeout(), clientType), results, dnIP);
        }
        else {
            throw new Exception("Invalid DnIP"+serviceName+" "+storeName+" "+dnIP);
        }
    }

    /**
     * Resets the upgrade temp path: renames existing blocks to {tempPath}_del,
     * fire-and-forget deletes the _del path, and creates a fresh empty block
     * at {tempPath}.
     *
     * Rename failure throws an exception (caller aborts).
     * Delete failure is only logged and does not propagate.
     *
     * @param serviceName
     * @param storeName
     * @param clientType
     * @param tempPath the upgrade temp directory to reset
     * @throws Exception if rename fails or no empty block could be created
     */
    public static void resetTempPath(String serviceName, String storeName, int clientType,
            String tempPath) throws Exception {

        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> existingBlocks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);

        // With no existing blocks there is nothing to move, so only the empty block is created.
        // Example: store "s1" and tempPath "tmp" list "/s1/tmp/" and rename to "tmp_del".
        if (existingBlocks != null && !existingBlocks.isEmpty()) {
            String delPath = tempPath + "_del";

            // Step 1: Rename existing block data to {tempPath}_del
            // Throws on failure — caller must not proceed with filesystem reset
            LOGGER.log(Level.INFO, "{0}resetTempPath: Renaming {1} -> {2} ({3} blocks)",
                    new Object[]{logTag(serviceName, storeName), tempPath, delPath, existingBlocks.size()});
            // Rename comes before delete so tempPath is free for the new block at once, even if
            // the delete below is slow or fails. Leftover data then stays under {tempPath}_del.
            DFSUtil.renameBlocks(clientType, serviceName, storeName, tempPath, delPath);

            // Step 2: Fire-and-forget delete of _del path
            // Does NOT throw — failure is only logged
            try {
                DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, delPath, true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "{0}resetTempPath: Fire-and-forget delete of {1} failed: {2}",
                        new Object[]{logTag(serviceName, storeName), delPath, e.getMessage()});
            }
        }

        // Step 3: Create empty fresh block at original location
        String blkToCopy = DFSUtil.createEmptyBlock(serviceName, storeName, tempPath, clientType);
        // A null block aborts the reset even after a successful rename, leaving tempPath with no
        // block.
        if(blkToCopy == null){
            throw new FSException("block not acquired for StoreName :: "+storeName);
        }
        LOGGER.log(Level.INFO, "{0}resetTempPath: Empty block created at {1}",
                new Object[]{logTag(serviceName, storeName), tempPath});
    }

    /**
     * Validates/resets the upgrade temp path before submitMigrationJob.
     * Simply delegates to resetTempPath which always starts clean.
     */
    public static void ValidateTempPathExists(String serviceName, String storeName,
            int clientType, String tempPath) throws Exception {
        // Has the same effect as resetTempPath, so a submit always starts from an empty temp
        // block.
        resetTempPath(serviceName, storeName, clientType, tempPath);
    }

    /**
     * Validates temp path before resumeMigrationJob.
     * Checks the file list of the first existing block.
     * If 0 or 1 file exists — reuse. Otherwise, or if no block exists, resetTempPath().
     */
    public static void validateTempPathForResume(String serviceName, String storeName,
            int clientType, String tempPath) throws Exception {
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> existingBlocks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);

        if (existingBlocks != null && !existingBlocks.isEmpty()) {
            // Check actual file count of the block
            String blockId = existingBlocks.get(0).getBlockId();
            // Only the first block in the list is inspected. Any further blocks are not counted.
            String[] files = DFSUtil.getFileListOfBlock(storeName, serviceName, tempPath, blockId, clientType);

            // A null file list is treated like zero files, so the block is reused.
            if (files != null && files.length > 1) {
                // Multiple files — stale data exists, reset
                LOGGER.log(Level.INFO, "{0}validateTempPathForResume: Block {1} has {2} files (stale), resetting",
                        new Object[]{logTag(serviceName, storeName), blockId, files.length});
                // A full reset renames, deletes and recreates, so stale files never carry into a
                // resumed job.
                resetTempPath(serviceName, storeName, clientType, tempPath);
                return;
            }
            LOGGER.log(Level.INFO, "{0}validateTempPathForResume: Block {1} is clean (files={2})",
                    new Object[]{logTag(serviceName, storeName), blockId, files != null ? files.length : 0});
            // 0 or 1 file — clean, reuse existing block
            return;
        }
        // No blocks at all — create fresh
        resetTempPath(serviceName, storeName, clientType, tempPath);
    }

    /**
     * Verifies document count consistency between snapshot and current index state.
     * Aborts resume if counts don't match, indicating index was modified after snapshot.
     */
    private static void verifyDocCountIntegrity(String serviceName, String storeName,
            String chunkID, String dnIP, int clientType, JSONObject blockVsSnapShot) throws Exception {

        // Get snapshot ID for this block
        if (!blockVsSnapShot.has(chunkID)) {
            // A missing snapshot ID only logs. The resume then proceeds without the count check.
            LOGGER.log(Level.WARNING, "{0}Resume: No snapshot ID found for block {1}. Skipping doc count verification.",
                    new Object[]{logTag(serviceName, storeName), chunkID});
            return;
        }

        // getLong throws if the stored value is not numeric.
        long snapshotId = blockVsSnapShot.getLong(chunkID);

        // Get doc count with snapshot
        JSONObject docCountWithSnapshot = fetchDocCountWithSnapshot(serviceName, storeName, chunkID, dnIP, snapshotId, clientType);

        // Get current doc count (without snapshot)
        JSONObject docCountWithoutSnapshot = fetchDocCount(serviceName, storeName, chunkID, dnIP, clientType);

        // -1 stands for a count missing from either response, which the next check turns into an
        // abort.
        long countWithSnapshot = docCountWithSnapshot.optLong("liveDocInIndex", -1);
        long countWithoutSnapshot = docCountWithoutSnapshot.optLong("liveDocInIndex", -1);

        LOGGER.log(Level.INFO, "{0}Resume doc count verification: service={1} store={2} block={3} snapshotId={4} withSnapshot={5} current={6}",
                new Object[]{logTag(serviceName, storeName), serviceName, storeName, chunkID, snapshotId,
                countWithSnapshot, countWithoutSnapshot});

        // Both calls must succeed and counts must match
        if (countWithSnapshot < 0 || countWithoutSnapshot < 0) {
            throw new Exception("Resume aborted: Invalid doc counts for "+storeName+" block "+chunkID+
                ". withSnapshot="+countWithSnapshot+" current="+countWithoutSnapshot);
        }

        // Equal counts are taken to mean no writes since the snapshot. Example: 1200 against 1200
        // resumes; 1200 against 1205 aborts.
        if (countWithSnapshot != countWithoutSnapshot) {
            throw new Exception("Resume aborted: Doc count mismatch for "+storeName+" block "+chunkID+
                ". Snapshot="+countWithSnapshot+" Current="+countWithoutSnapshot+
                ". Index was modified after snapshot.");
        }
    }
    
    public static String getPathToReplicateUpgradedIndexTemporarily(String serviceName) {
        // Example: service "crm" gives "search/crm/upgradeindexcopy/temp", with no leading slash.
        return "search/"+serviceName+"/upgradeindexcopy/temp";
    }
    
    /**
     * Method to get the status of the migration job
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception 
     */
    public static JSONObject getMigrationStatus(String serviceName, String storeName,
            String blockId, String dnIP, int clientType) throws Exception {
        
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "getMigrationStatus")
                .put("service", serviceName)
                .put("store_name", storeName)
                .put("blockID", blockId)
                .put("dataNode", dnIP);
        // Looks up the BlockInfo for blockId before sending, so an unknown ID throws here.
        return makeRequestToDN(dnIP, metaIndex, blockId, serviceName, storeName, clientType, getDefaultDNTimeout());
    }
    
    /**
     * Method to get all upgrade job status in the current dn
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     */
    public static JSONObject getAllMigrationStatus(String dnIP,  int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "getAllMigrationStatus")
                .put("dataNode", dnIP);
        // Not tied to a block; the request names only the DN.
        return makeRequestToDN( dnIP, metaIndex, clientType, getDefaultDNTimeout());
    }
    
    /**
     * Method to remove a completed job
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject removeCompletedJob(String serviceName, String storeName,
            String blockId, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "removeCompletedJob")
                .put("service", serviceName)
                .put("store_name", storeName)
                .put("blockID", blockId)
                .put("dataNode", dnIP);
        // Store field properties go with the request and are looked up on each call.
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    /**
     * Method to kill a Job 
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject killJob(String serviceName, String storeName, String blockId, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "killJob")
                .put("service", serviceName)
                .put("store_name", storeName)
                .put("blockID", blockId)
                .put("dataNode", dnIP);
        
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    
    /**
     * Method to get the thread pool status of a data node
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject getThreadPoolStatus(String dnIP, int clientType) throws Exception {
         JSONObject metaIndex = new JSONObject()
                .put("methodName", "getThreadPoolStatus")
                .put("dataNode", dnIP);
         return makeRequestToDN(dnIP, metaIndex, clientType, getDefaultDNTimeout());
    }
    /**
     * Method to resize the thread pool
     * @param newSize
     * @param dnIP
     * @param clientType
     * @return response {@link JSONObject}
     * @throws Exception 
     */
    public static JSONObject resizeThreadPool(int newSize, String dnIP, int clientType) throws Exception {
         JSONObject metaIndex = new JSONObject()
                .put("methodName", "resizeThreadPool")
                .put("dataNode", dnIP)
                .put("resizeThreadPoolSize", newSize);
         
         // newSize is sent as given; no range check happens here.
         return makeRequestToDN(dnIP, metaIndex, clientType, getDefaultDNTimeout());
    }

    /**
     * Thresholds are inclusive. Example: 250000 gives 1, 250001 gives 2, 750000 gives 3, and
     * 750001 or more gives 4. Zero or negative counts give 1.
     */
    public static int computeRequiredThreads(int docCount) {
        if (docCount <= 250000) {
            return 1;
        }
        if (docCount <= 500000) {
            return 2;
        }
        if (docCount <= 750000) {
            return 3;
        }
        return 4;
    }

    /**
     * Method to take a snap shot of the DN location
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception {@link Exception}
     */
    public static JSONObject takeSnapShot(String serviceName, String storeName, String blockId, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "takeSnapShot")
                .put("blockID", blockId)
                .put("dataNode", dnIP);
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    /**
     * Method to get the doc count from the index of the store
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
     public static JSONObject fetchDocCount(String serviceName, String storeName, String blockId, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "getDocCount")
                .put("blockID", blockId)
                .put("dataNode", dnIP);
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    /**
     * Method to get doc count from the index from a store with snapshot
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param snapshotId
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
     public static JSONObject fetchDocCountWithSnapshot(String serviceName, String storeName, String blockId,
             String dnIP, long snapshotId, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "getDocCountWithSnapshot")
                .put("blockID", blockId)
                .put("dataNode", dnIP)
                .put("snapshotid", snapshotId);
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        // The block is resolved after the payload is built, so an unknown ID still throws before
        // the DN is contacted.
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    /**
     * Method to remove snap shot for the given blocks
     * @param serviceName
     * @param storeName
     * @param blockId
     * @param dnIP
     * @param blockVsSnapShot
     * @param clientType
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    public static JSONObject removeSnapShot(String serviceName, String storeName, String blockId, String dnIP, 
            JSONObject blockVsSnapShot, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject()
                .put("methodName", "removeSnapShot")
                .put("blockID", blockId)
                .put("dataNode", dnIP);

        metaIndex.put("blockVsSnapshotid", blockVsSnapShot);
        ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
        JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false,false, true);
        metaIndex.put("properties", properties);
        BlockInfo fileInfo = getMatchingBlock(blockId, serviceName, storeName, clientType);
        // blockVsSnapShot is sent whole, not only the entry for blockId.
        return makeRequestToDN(serviceName, storeName, blockId, dnIP, clientType, fileInfo, metaIndex, getDefaultDNTimeout());
    }
    
    private static JSONObject makeRequestToDN(String serviceName, String storeName, String blockId,
            String dnIP, int clientType, BlockInfo fileInfo, JSONObject metaIndex, int soTimeOut) throws Exception {

        if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())
                == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaIndex.put("DFSFieldCacheLevel", ""+SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
        }

        Object[] indexBatchData = DFSIndexUtil.getIndexBatchDataObj(serviceName, metaIndex.toString(), 
        UPGRADE_CHUNK_OP_TYPE);
        Object[] results = new Object[1];
        
        // Always uses UPGRADE_IMPL_CLASS_NAME, unlike submit and resume, which ask SearchGridUtil
        // for the store's handler class.
        return executeDfsCallWithRetry(() -> sendRequestToDataNode(storeName, serviceName, results, dnIP, fileInfo,
                3, UPGRADE_CHUNK_OP_TYPE, UPGRADE_IMPL_CLASS_NAME, indexBatchData,
                0, soTimeOut, clientType), results, dnIP);
    }

    /**
     * Method to make a request to the given data node without blockInfo
     * @param dnIP
     * @param metaIndex
     * @param clientType
     * @param soTimeOut
     * @return Response {@link JSONObject}
     * @throws Exception
     */
    private static JSONObject makeRequestToDN(String dnIP, JSONObject metaIndex, int clientType, int soTimeOut) throws Exception {
        if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())
                == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaIndex.put("DFSFieldCacheLevel", ""+SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
        }

        // metaIndex is serialized after the cache-level key is added, so that key travels in
        // objectBatch.
        Object[] objectBatch = {metaIndex.toString()};
        int methKey = SearchGridUtil.getMethodKey(UPGRADE_CHUNK_OP_TYPE, false);
        Object[] results = new Object[1];
        // A null BlockInfo means the request goes to the DN without naming a block.
        return executeDfsCallWithRetry(() -> sendRequestToDataNode(results, dnIP, null, 3,
                methKey, UPGRADE_IMPL_CLASS_NAME, objectBatch, 0, soTimeOut, clientType), results, dnIP);
    }

    /**
     * Makes request to the given data Node
     * @param dnIP
     * @param metaIndex {@link JSONObject}
     * @param blockID
     * @param service
     * @param storeName
     * @param clientType
     * @param soTimeOut
     * @return The response from DN {@link JSONObject}
     * @throws Exception
     */
    private static JSONObject makeRequestToDN(String dnIP, JSONObject metaIndex, String blockID,
            String service, String storeName, int clientType, int soTimeOut) throws Exception {
        // Resolves the block ID to its BlockInfo first, so an unknown ID throws before any request
        // is sent.
        return makeRequestToDN(dnIP, metaIndex, getMatchingBlock(blockID, service, storeName, clientType),
                clientType, soTimeOut);
    }

    /**
     * Makes request to the given dataNode
     * @param dnIP
     * @param metaIndex {@link JSONObject}
     * @param blockID
     * @param clientType
     * @param soTimeOut
     * @return The response from DN {@link JSONObject}
     * @throws Exception
     */
    private static JSONObject makeRequestToDN(String dnIP, JSONObject metaIndex, BlockInfo blockID,
            int clientType, int soTimeOut) throws Exception {
        if (Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel())
                == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
            metaIndex.put("DFSFieldCacheLevel", "" + SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
        }
        Object[] objectBatch = {metaIndex.toString()};
        int methKey = SearchGridUtil.getMethodKey(UPGRADE_CHUNK_OP_TYPE, false);
        Object[] results = new Object[1];
        return executeDfsCallWithRetry(() -> sendRequestToDataNode(results, dnIP, blockID, 3,
                methKey, UPGRADE_IMPL_CLASS_NAME, objectBatch, 0, soTimeOut, clientType), results, dnIP);
    }
    
    private static boolean checkIfDnValid(String dnIP, String[] replicationIps) {
        // Exact string match only. An address written differently from the replica list is
        // rejected.
        for (String repIP : replicationIps) {
            if (dnIP.equals(repIP)) {
                return true;
            }
        }
        return false;
    }

    private static BlockInfo getMatchingBlock(String blockId, String serviceName, String storeName,
            int clientType) throws Exception {
        // Takes the first block whose ID matches. A null list and an unknown ID throw different
        // messages, so the two cases can be told apart in logs.
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        if (fileInfoList != null) {
            for (BlockInfo fileInfo : fileInfoList) {
                if (fileInfo.getBlockId().equals(blockId)) {
                    return fileInfo;
                }
            }
            throw new Exception("Invalid BlockID"+serviceName+" "+storeName+" "+blockId);
        } else {
            throw new Exception("Unable to getChunkList "+serviceName+" "+storeName+" "+clientType);
        }
    }
    /**
     * Gets the local upgradeindex bean of the given client type
     * @param clientType 2 for main, otherwise DR
     * @return the {@link UpgradeIndexBean}
     */
    public static UpgradeIndexBean getUpgradeBean(int clientType) throws Exception {
        // clientType 2 selects the Main bean; every other value selects DR.
        return clientType == 2 ?
                (UpgradeIndexBean)BeanUtil.lookup("UpgradeIndexBeanMain", "searchdb") :
                (UpgradeIndexBean)BeanUtil.lookup("UpgradeIndexBeanDR", "searchdb");
    }
    
    /**
     * Same rule as getUpgradeBean: 2 selects Main, anything else DR.
     */
    public static MultiChunkUpgradeBean getMultiChunkUpgradeBean(int clientType) throws Exception {
        return clientType == 2 ?
                (MultiChunkUpgradeBean)BeanUtil.lookup("MultiChunkUpgradeBeanMain", "searchdb") :
                (MultiChunkUpgradeBean)BeanUtil.lookup("MultiChunkUpgradeBeanDR", "searchdb");
    }

    public static JSONObject submitUnzipJob(String serviceName, String storeName, String tempPath,
            String chunkID, String dnIP, int clientType, UpgradeConstants.ThreadSource threadSource) throws Exception {
        JSONObject metaIndex = new JSONObject();
        metaIndex.put("methodName", "submitUnzipJob");
        metaIndex.put("service", serviceName);
        metaIndex.put("store_name", storeName);
        metaIndex.put("blockID", chunkID);
        metaIndex.put("threadSource", threadSource.getValue());
        // The DN is addressed through the first block of the temp path, not the block of chunkID.
        // chunkID travels only as blockID in the payload. The temp path must hold at least one
        // block, or get(0) throws.
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);
        return makeRequestToDN(dnIP, metaIndex, tempPathChunks.get(0), clientType, getDefaultDNTimeout());
    }

    public static JSONObject getUnzipStatus(String serviceName, String storeName, String tempPath,
            String chunkID, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject();
        metaIndex.put("methodName", "getUnzipStatus");
        metaIndex.put("service", serviceName);
        metaIndex.put("store_name", storeName);
        metaIndex.put("blockID", chunkID);
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        // Same routing as submitUnzipJob: the first block under the temp path must exist.
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);
        return makeRequestToDN(dnIP, metaIndex, tempPathChunks.get(0), clientType, getDefaultDNTimeout());
    }

    public static JSONObject removeUnzipCompletedJob(String serviceName, String storeName, String tempPath,
            String chunkID, String dnIP, int clientType) throws Exception {
        JSONObject metaIndex = new JSONObject();
        metaIndex.put("methodName", "removeUnzipCompletedJob");
        metaIndex.put("service", serviceName);
        metaIndex.put("store_name", storeName);
        metaIndex.put("blockID", chunkID);
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        // Same routing as submitUnzipJob: the first block under the temp path must exist.
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);
        return makeRequestToDN(dnIP, metaIndex, tempPathChunks.get(0), clientType, getDefaultDNTimeout());
    }
}
