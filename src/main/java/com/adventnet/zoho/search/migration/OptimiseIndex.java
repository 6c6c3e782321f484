/*
 * Runs an optimise migration that merges the index segments of each selected block of a store and
 * swaps the merged copy in for the live block. run checks that no backup residue remains, locks
 * the selected shard paths, records index stats before and after, and calls the private optimise.
 * That method groups blocks by path, filters them and builds one OptimiseBlockParallel job per
 * block for the shared thread pool. Each job calls the static optimise, which asks the chosen node
 * to merge, copies the result to a temp path, validates it, renames live to backup and temp to
 * live, and restores the backup when the second rename fails. Outcomes flow back as int status
 * codes, and optimiseBlockCounter gives each job in one run its own temp suffix.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsConstants;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OptimiseIndex extends Migration implements MigrationInterface {

    private static final Logger LOGGER = Logger.getLogger(OptimiseIndex.class.getName());

    private static final String LOGGER_CLASS_NAME = OptimiseIndex.class.getSimpleName();

    /**
     * Passed as the wait argument to IndexMigrationUtil.submitJobs on every run; it is static, so
     * all instances share it.
     */
    private static int waitTimeForQueue = 2000;

    /**
     * One pool, subscribed under the name OptimiseIndex, is shared by every instance and every
     * run; the setter resizes it through the same name.
     */
    private static ZSThreadPool threadPool = ExecutorsManager.subscribe("OptimiseIndex");

    /**
     * Counts jobs created in the current run and names their temp directories temp0, temp1 and so
     * on; it belongs to the instance, is reset at the start of run, and grows only for blocks that
     * get a job.
     */
    int optimiseBlockCounter = 0;

    /**
     * Holds the core pool size read once when the class loads; setParallelOptimiseThreadPoolSize
     * does not write it.
     */
    public static int threadCount = threadPool.getCorePoolSize();

    private int clientType;

    /**
     * Resizes the shared pool only when the requested count differs from its current core size, so
     * repeated calls with the same value do nothing.
     */
    public static void setParallelOptimiseThreadPoolSize(int threadCount) throws InterruptedException {
        if (threadPool.getCorePoolSize() != threadCount) {
            ExecutorsManager.changeThreadCount("OptimiseIndex", threadCount);
        }
    }

    /**
     * clientType is fixed for the instance and goes into every DFS, lock and log call; a value of
     * 2 sets the flag given to the shard lock and unlock calls and selects the interrupt key.
     */
    public OptimiseIndex(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Returns 17 without locking when the operations backup path still holds blocks, 6 when the
     * shard paths could not be locked, and otherwise the status from the private optimise. The DFS
     * client opened here serves only the residue check and is closed in the outer finally.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler insightsHandler) throws Exception {

        FSClient dfsClient = null;

        try {
            optimiseBlockCounter = 0;

            String operationsBackUpPath = DFSPathUtil.getOperationsBackUpPathName(serviceName);
            dfsClient = DFSUtil.getSearchDFSClient(clientType, serviceName, storeName, operationsBackUpPath);
            List<BlockInfo> backupFileInfoList = dfsClient.getBlockList(true);
            // Any block left under the backup path stops the run before paths are locked or stats
            // are taken.
            if (!backupFileInfoList.isEmpty()) {
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "back up data residue exists hence quitting", LOGGER_CLASS_NAME, null);
                return 17;
            }

            // The final argument 1 is the same feature-type value passed to the log, stats and
            // interrupt calls throughout this class.
            List<String> selectedShardPaths = IndexMigrationUtil.getPathsToBeMigrated(getClientType(), storeName, serviceName, 1);

            boolean isLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
            // Every job's temp output sits under this base, which the private optimise deletes
            // before creating jobs.
            String optmiseBasePath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientType()) + "/optimise";

            if (isLocked) {

                IndexStats indexStatsObj;
                JSONObject indexStatsJSON;
                DFSMgmtBean beanForSearchDB;
                HashMap<String, String> blockVsMaxDocsNodeMap;
                // If collecting or storing the before-stats fails, the paths locked above are
                // unlocked before the exception propagates, because the finally that normally
                // unlocks has not been entered yet.
                try {
                    indexStatsObj = new IndexStats(clientType);

                    indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);

                    beanForSearchDB = IndexMigrationUtil.getDFSMgmtBean();

                    beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 1, serviceName, false, indexStatsJSON);

                    blockVsMaxDocsNodeMap = IndexMigrationUtil.getBlockVsMaxDocsNodeMap(indexStatsJSON);
                } catch (Exception e) {
                    IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
                    throw e;
                }

                boolean isRemoveLock = true;
                int operationStatus = 0;
                // Read from the before-stats and compared in the finally with the after-stats;
                // optLong yields 0 when the key is absent.
                long totalDocsCountBeforeMigration = indexStatsJSON.optLong("No of Docs");

                // The finally runs on both return and throw: it re-collects stats, writes them
                // with the after flag set to true, and then decides whether to unlock.
                try {
                    operationStatus = optimise(serviceName, storeName, selectedShardPaths, migrationDetails.maxSegments, optmiseBasePath, insightsHandler, blockVsMaxDocsNodeMap);

                    return operationStatus;

                } catch (MigrationException.MigrationMajorException ex) {
                    LOGGER.log(Level.SEVERE, "service : {0} storename : {1} {2}", new Object[]{serviceName, storeName, ex});
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "Migration Major exception occurred, hence account locked", LOGGER_CLASS_NAME, null);
                    // Only this path leaves isRemoveLock false; any other exception still unlocks
                    // in the finally.
                    isRemoveLock = false;
                    throw ex;
                } finally {
                    indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);

                    beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 1, serviceName, true, indexStatsJSON);

                    // Only a status of 1 leads to reloading the account, using the after-stats
                    // just written.
                    if (operationStatus == 1) {
                        MigrationAccountsLoader migrationAccountsLoader = new MigrationAccountsLoader();
                        migrationAccountsLoader.loadSingleAccountIfEligible(beanForSearchDB, storeName, serviceName, clientType, 0, indexStatsJSON);
                    }

                    // After a major failure the lock is kept unless the document count is unchanged
                    if (!isRemoveLock) {
                        long totalDocsCountAfterMigration = indexStatsJSON.optLong("No of Docs");

                        // Example: 5000 documents before and 5000 after unlock the paths; 5000
                        // before and 4990 after leave them locked.
                        if (totalDocsCountBeforeMigration == totalDocsCountAfterMigration) {
                            isRemoveLock = true;
                        }
                    }

                    if (isRemoveLock) {
                        IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "Migration completed, lock removed", LOGGER_CLASS_NAME, null);
                    }
                }
            }
            return 6;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while dfsClient in  OptimiseIndex.run(). ", e);
            throw e;
        } finally {
            // Closes the client from the residue check whatever the outcome; a close failure is
            // logged and rethrown, replacing any earlier result.
            if (dfsClient != null) {
                try {
                    dfsClient.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while close dfsClient in OptimiseIndex.run()");
                    throw e;
                }
            }
        }
    }

    /**
     * Builds every per-block job for the store and hands them to IndexMigrationUtil.submitJobs
     * with the shared pool, returning its result. When an OperationInterruptionException reaches
     * this method, it records the interrupt, sends the interrupt mail and returns 14. Other
     * exceptions are logged and rethrown. The Redis block-count entry set before submission is
     * removed in the finally on every path.
     */
    private int optimise(String serviceName, String storeName, List<String> selectedShardPaths, int maxSegments, String optimiseBasePath, MigrationInsightsHandler insightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        List<Callable> callableList = new ArrayList<>();
        boolean optimiseSelectedBlocks = false;
        int migrationStatus;
        try {

            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);

            // Groups the store's blocks by path so that jobs are built path by path.
            HashMap<String, ArrayList<BlockInfo>> pathVsFileInfoList = DFSPathUtil.getPathVsFileInfoMap(fileInfoList);

            // A null or empty selection keeps every path; otherwise retainAll on the key set drops
            // the map entries whose path was not selected.
            if (selectedShardPaths != null && selectedShardPaths.size() > 0) {
                pathVsFileInfoList.keySet().retainAll(selectedShardPaths);
            }

            // An optional comma-separated list of block ids from configuration narrows the run to
            // those blocks; a blank value means every block.
            String blockIdsToOptimise = SearchMigrationUtil.getConfValue("blocklist-to-optimise", "");
            if (!blockIdsToOptimise.trim().equals("")) {
                // Example: blk_12,blk_-34 passes, while blk_12, blk_34 fails because of the space,
                // and the run stops with an exception before any job is built.
                if (!SearchGridUtil.validatationWithRegex(blockIdsToOptimise, "^blk_-?\\d+(,blk_-?\\d+)*$")) {
                    throw new Exception("Block id mentioned in Sg Conf does not matches with the regex");
                }
                optimiseSelectedBlocks = true;
            }

            // Clears temp output left under the optimise base before new temp paths are handed
            // out.
            DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, optimiseBasePath, true, true);

            if (insightsHandler != null) {
                insightsHandler.addBlockDetailsForMigration(serviceName, storeName, pathVsFileInfoList);
            }

            for (String currPath : pathVsFileInfoList.keySet()) {
                LOGGER.log(Level.INFO, "Optimise Index :: storeName {0} , serviceName {1}, currPath {2} ", new Object[]{storeName, serviceName, currPath});
                ArrayList<BlockInfo> currentOptimiseList = pathVsFileInfoList.get(currPath);
                // The iterator starts past the last element so that addJobs can walk each path's
                // blocks from last to first.
                ListIterator<BlockInfo> blockIterator = currentOptimiseList.listIterator(currentOptimiseList.size());
                addJobs(serviceName, storeName, blockIterator, optimiseSelectedBlocks, blockIdsToOptimise, optimiseBasePath, maxSegments, callableList, insightsHandler, blockVsMaxDocsNodeMap);
            }

            // The count recorded is the number of jobs actually created, so skipped blocks are not
            // included.
            addStoreNameVsBlockCountInfoInRedis(storeName, callableList.size());

            migrationStatus = IndexMigrationUtil.submitJobs(storeName, serviceName, callableList, getClientType(), 1, threadPool, waitTimeForQueue);
        } catch (MigrationException.OperationInterruptionException e) {
            LOGGER.log(Level.SEVERE, "OptimiseIndex: Interrupting Migration", e);
            IndexMigrationUtil.updateInterruptMigrationStatus(serviceName, storeName, getClientType(), 1);
            MigrationAuditMailUtil.sendMigrationInterruptMail(getClientType() == 2, serviceName, 1);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, getClientType(), "OptimiseIndex Interrupted = ", LOGGER_CLASS_NAME, null);
            return 14;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Optimise Index: Exception while running optimise index for serviceName-{0} storeName-{1}", new Object[]{serviceName, storeName});
            throw ex;
        } finally {
            removeStoreNameVsBlockCountInfoInRedis(storeName);
        }

        return migrationStatus;
    }

    /**
     * Walks the iterator backwards. When filtering is on, it skips blocks not named in the
     * configured list and marks them not eligible in insights. For each kept block it takes a temp
     * suffix from optimiseBlockCounter, resolves the target node with getMigrationNode and appends
     * a job; nothing is submitted here. Example: for blocks b1, b2, b3 on one path with the
     * counter at 0, b3 gets temp0, b2 temp1 and b1 temp2, and the counter ends at 3.
     */
    private void addJobs(String serviceName, String storeName, ListIterator<BlockInfo> blockIterator, boolean isOptimiseSelectedBlocks, String blockIdsToOptimise, String optimiseBasePath, int maxSegments, List<Callable> callableList, MigrationInsightsHandler insightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {

        while (blockIterator.hasPrevious()) {

            BlockInfo optimiseFileInfo = blockIterator.previous();

            // The configured list is split again for each block and matched exactly against the
            // block's file name.
            if (isOptimiseSelectedBlocks && !Arrays.asList(blockIdsToOptimise.split(",")).contains(optimiseFileInfo.getFileName())) {
                if (insightsHandler != null) {
                    insightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.NOT_ELIGIBLE.getStatusCode()), optimiseFileInfo.getFileName());
                }
                LOGGER.log(Level.INFO, "Optimise Index :: storeName {0} , serviceName {1}, Skipping blockId {2} as it is not in the blocklist-to-optimise ", new Object[]{storeName, serviceName, optimiseFileInfo.getFileName()});
                continue;
            }
            // The counter is not reset between paths, so suffixes stay distinct across all paths
            // in one run.
            String suffixPath = "temp" + optimiseBlockCounter;
            String optimisePath = DFSPathUtil.getOperationsPathName(serviceName, "optimise", suffixPath);

            String blockId = optimiseFileInfo.getFileName();
            String[] locations = optimiseFileInfo.getLocations();

            // The node may be null; the job is still created, and the static optimise then fails
            // it.
            String destNode = IndexMigrationUtil.getMigrationNode(blockId, locations, clientType, blockVsMaxDocsNodeMap, 1);

            Callable call = new OptimiseBlockParallel(storeName, serviceName, optimiseFileInfo, getClientType(), maxSegments, optimisePath, insightsHandler, suffixPath, destNode);
            callableList.add(call);
            optimiseBlockCounter++;
        }
    }

    /**
     * Declared as an inner class rather than a static one, so each job reaches its OptimiseIndex
     * instance for getClientType and updateBlockCompletionCountInRedis. call does not throw for a
     * failed block: it maps the outcome to an int, 1 on success, 14 on interruption, 18 on a major
     * exception and 10 on any other exception.
     */
    class OptimiseBlockParallel implements Callable {

        String serviceName;

        String storeName;

        BlockInfo fileInfo;

        String optimisePath;

        int maxSegmentsForOptimize;

        /**
         * Copied from the constructor argument, but call passes the outer instance's client type
         * to the static optimise and to the logs; this copy is used only to choose the interrupt
         * key.
         */
        int clientType;

        MigrationInsightsHandler migrationInsightsHandler;

        /**
         * Also names the block's backup directory inside the static optimise, so each job backs up
         * to its own path.
         */
        String suffixPath;

        /**
         * May be null when no node was acquired; the static optimise checks for that.
         */
        String destNode;

        public OptimiseBlockParallel(String storeName, String serviceName, BlockInfo fileInfo, int clientType, int maxSegmentsForOptimize, String optimisePath, MigrationInsightsHandler migrationInsightsHandler, String suffixPath, String destNode) {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.clientType = clientType;
            this.fileInfo = fileInfo;
            this.optimisePath = optimisePath;
            this.maxSegmentsForOptimize = maxSegmentsForOptimize;
            this.migrationInsightsHandler = migrationInsightsHandler;
            this.suffixPath = suffixPath;
            this.destNode = destNode;
        }

        @Override
        public Integer call() throws Exception {

            // Stays 1 unless one of the catches below replaces it.
            int migrationStatus = 1;

            try {

                String migrationInterruptedKey = IndexMigrationUtil.getMigrationInterruptedKey(clientType == 2, 1);

                // The interrupt flag is read from configuration at the start of every job, so
                // setting it stops jobs that have not yet started, while running ones carry on.
                if (SearchMigrationUtil.getConfValue(migrationInterruptedKey, "false").equalsIgnoreCase("true")) {
                    LOGGER.log(Level.INFO, "migration interrupted for FeatureType: {0}, Service: {1}", new Object[]{1, serviceName});
                    throw new MigrationException.OperationInterruptionException("Optimise interrupted manually");
                }

                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, OptimiseIndex.this.getClientType(), "OptimiseIndex Started for fileInfo = " + fileInfo.getBlockId(), LOGGER_CLASS_NAME, null);
                if (migrationInsightsHandler != null) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZING.getStatusCode(), "STARTED_TIME", System.currentTimeMillis()), fileInfo.getFileName());
                }
                OptimiseIndex.optimise(fileInfo, serviceName, storeName, maxSegmentsForOptimize, optimisePath, OptimiseIndex.this.getClientType(), 1, LOGGER_CLASS_NAME, migrationInsightsHandler, suffixPath, destNode);

                if (migrationInsightsHandler != null) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZE_COMPLETED.getStatusCode(), "END_TIME", System.currentTimeMillis()), fileInfo.getFileName());
                }

                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, OptimiseIndex.this.getClientType(), "OptimiseIndex Completed for fileInfo = " + fileInfo.getBlockId(), LOGGER_CLASS_NAME, null);
                // Reached only when the block finished without an exception, so the Redis
                // completion count tracks successful blocks.
                OptimiseIndex.this.updateBlockCompletionCountInRedis(storeName);
            } catch (MigrationException.OperationInterruptionException ex) {
                if (migrationInsightsHandler != null) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.INTERRUPTED.getStatusCode()), fileInfo.getFileName());
                }
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Major exception occured for storeName:{0} serviceName:{1} BlockId:{2} optimisePath:{3} ex::{4}", new Object[]{storeName, serviceName, fileInfo.getBlockId(), optimisePath, ex.getMessage()});
                migrationStatus = 14;
            } catch (MigrationException.MigrationMajorException ex) {
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Major exception occured for storeName:{0} serviceName:{1} BlockId:{2} optimisePath:{3} ex::{4}", new Object[]{storeName, serviceName, fileInfo.getBlockId(), optimisePath, ex.getMessage()});
                migrationStatus = 18;
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Minor exception occured for storeName:{0} serviceName:{1} BlockId:{2} optimisePath:{3} ex::{4}", new Object[]{storeName, serviceName, fileInfo.getBlockId(), optimisePath, ex.getMessage()});
                migrationStatus = 10;
            }
            return migrationStatus;
        }
    }

    @Override
    protected int getClientType() {
        return this.clientType;
    }

    /**
     * Swaps one block for its merged version in a fixed order: merge on destNode, copy the result
     * into optimisePath, validate, rename live to backup, rename temp to live, then delete the
     * backup. Returns 1 on success and throws on any failure. migrationStatus tracks the step
     * reached, so the catch can record the matching failure status in insights.
     */
    public static int optimise(BlockInfo destinationFileInfo, String serviceName, String storeName, int maxSegments, String optimisePath, int clientType, int featureType, String className, MigrationInsightsHandler migrationInsightsHandler, String suffixPath, String destNode) throws Exception {

        String liveIndexPath = DFSPathUtil.getSearchDfsPathFromBlockPath(destinationFileInfo.getAbsolutePath());
        // Any temp indexes left for this block are removed before the new attempt.
        DFSUtil.removeTempIndexes(storeName, serviceName, clientType, destinationFileInfo);

        // The backup path depends on suffixPath, so parallel jobs with different suffixes never
        // share a backup directory.
        String liveIndexBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName, suffixPath);

        String migrationStatus;

        // This check sits outside the try, so a missing node bypasses the failure mapping and temp
        // cleanup in the catch below.
        if (destNode == null) {

            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.SOURCE_NODE_NOT_ACQUIRED.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
            }

            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, clientType, "sourceNode not acquired " + destinationFileInfo.getFileName(), LOGGER_CLASS_NAME, null);

            throw new FSException("SourceNode not acquired for Optimise Index. StoreName : " + storeName + " ServiceName : " + serviceName + " ClientType : " + clientType);
        }

        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZING.getStatusCode();

        // Starts from an empty temp directory so that the copy below does not mix with older
        // files.
        DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, optimisePath, true, true);

        try {
            // The inner finally releases the node usage count whether or not the merge request
            // succeeds.
            try {
                String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
                Class[] parameterTypes = new Class[]{HashMap.class};
                // The merge is invoked remotely by handler class name and method key, with the
                // optimise map as its single HashMap argument.
                int methodKey = SearchGridUtil.getMethodKey("mergeIndex", parameterTypes);

                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, featureType, clientType, "optimise destinationFileInfo.getBlockId() ==  " + destinationFileInfo.getBlockId(), className, null);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, clientType, "optimise destinationFileInfo.getLocations()[0] ==  " + destNode, className, null);

                HashMap optimiseObject = computeOptimiseObject(storeName, serviceName, maxSegments);

                DFSUtil.requestSender(destNode, destinationFileInfo, 1, implClassName, methodKey, optimiseObject, clientType);
            } finally {
                DataNodeParallelWriteThrottler.decrementNodeUsageCount(clientType);
            }

            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.COPY_OPTIMIZED_BLOCK_TO_TEMP.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
            }

            // The merged block is copied from destNode into optimisePath under a new block id,
            // which insights records as NEW_BLOCK_ID.
            String newBlockId = doCopyBlock(destinationFileInfo, null, serviceName, destNode, false, false, storeName, optimisePath, clientType);

            validateCopyAndRecordCounts(destinationFileInfo, destNode, serviceName, storeName, clientType, optimisePath);

            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("NEW_BLOCK_ID", newBlockId, "STATUS", migrationStatus), destinationFileInfo.getFileName());
            }
            ArrayList<BlockInfo> fileInfoList = new ArrayList<>();
            fileInfoList.add(destinationFileInfo);

            // From this rename on, the live block is out of place, so a failure of the next rename
            // must move the backup back.
            DFSUtil.renameBlocks(clientType, serviceName, storeName, liveIndexPath, liveIndexBackupPath, fileInfoList);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "Rename Old Blocks from == " + liveIndexPath + " to == " + liveIndexBackupPath, className, null);

            try {
                if (migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
                }
                DFSUtil.renameBlocks(clientType, serviceName, storeName, optimisePath, liveIndexPath);

                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "Rename Blocks from == " + optimisePath + " to == " + liveIndexPath, className, null);
            } catch (Exception e) {
                try {
                    if (migrationInsightsHandler != null) {
                        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getStatusCode();
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
                    }
                    DFSUtil.renameBlocks(clientType, serviceName, storeName, liveIndexBackupPath, liveIndexPath);

                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, clientType, "Rename Backup Blocks from == " + liveIndexBackupPath + " to == " + liveIndexPath, className, null);
                    LOGGER.log(Level.INFO, "Backed up data for storename : {0} from path : {1} to path : {2}",new Object[]{storeName, liveIndexBackupPath, liveIndexPath});

                    if (migrationInsightsHandler != null) {
                        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED.getStatusCode();
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
                    }
                } catch (Throwable e1) {
                    throw new MigrationException.MigrationMajorException("Major Exception while renaming blocks for storename : " + storeName + " from path : " + optimisePath + " to path " + liveIndexPath);
                }
                throw new MigrationException.MigrationMajorException("Major Exception while renaming blocks for storename : " + storeName + " from path : " + optimisePath + " to path " + liveIndexPath);
            }
            // Set whether or not a handler exists, like the OPTIMIZING value above, so the catch
            // sees the last step reached.
            migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getStatusCode();
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, liveIndexBackupPath, true);

            return 1;
        } catch (Exception ex) {
            // A failure status is recorded only when getFailureByStatusCode gives a non-null value
            // for the step reached.
            if (migrationInsightsHandler != null && MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus) != null) {
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus)), destinationFileInfo.getFileName());
            }
            if (ex instanceof MigrationException.MigrationMajorException) {
                MailUtil.sendMigrationMajorExceptionAlertMail(storeName, serviceName, liveIndexPath, liveIndexBackupPath, clientType);
                throw ex;
            }
            // Non-major failures delete the temp output and are logged before being rethrown.
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, optimisePath, true, true);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, featureType, clientType, "Exception while optimise index", className, ex);
            throw ex;
        }
    }

    /**
     * Builds the argument map for the remote mergeIndex call: store, service, the segment limit,
     * the per-field analyzer and similarity data as strings, and the DFS field cache level.
     */
    public static HashMap computeOptimiseObject(String storeName, String serviceName, int maxSegments) throws Exception {
        HashMap optimiseObject = new HashMap();
        optimiseObject.put("storeName", storeName);
        optimiseObject.put("service", serviceName);
        optimiseObject.put("maxSegment", maxSegments);
        optimiseObject.put("a", FieldUtil.getAnalyzerPerFieldData(serviceName, storeName).toString());
        optimiseObject.put("sim", FieldUtil.getIndexSimilarityPerFieldData(serviceName, storeName).toString());
        optimiseObject.put("DFSFieldCacheLevel", SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel());
        return optimiseObject;
    }

    /**
     * Creates the target block id first, through the write throttler when sharding is on for the
     * store and as an empty block otherwise, then copies blockInfo's data from sourceDN into
     * refreshPath. The returned id is the one created before the copy.
     */
    public static String doCopyBlock(BlockInfo blockInfo, String childPath, String serviceName, String sourceDN, boolean isZipTransfer, boolean isNewDirectory, String storeName, String refreshPath, int clientType) throws Exception {
        String newBlockId;

        if (IndexShardUtil.isShardEnabled(storeName, serviceName, clientType)) {
            newBlockId = DataNodeParallelWriteThrottler.createAndGetBlockId(serviceName, storeName, refreshPath, clientType);
        } else {
            newBlockId = DFSUtil.createEmptyBlock(serviceName, storeName, refreshPath, clientType);
        }

        DFSUtil.copyBlock(storeName, serviceName, blockInfo, childPath, clientType, sourceDN, refreshPath, isNewDirectory, isZipTransfer, true);

        return newBlockId;
    }

}
