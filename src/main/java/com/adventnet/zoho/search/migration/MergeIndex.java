/*
 * Merges the small index blocks (chunks) of a store into fewer, larger blocks on the distributed
 * file system, shard path by shard path. A run first checks that no backup residue is present,
 * then locks the selected shard paths, records index statistics, and calls the list form of
 * mergeMultipleChunks. That method groups each path's blocks by actual size and submits one
 * MergeBlockParallel task per group to a shared thread pool. Each task either optimises a lone
 * block or calls the private merge, which merges on a destination node, copies the result, swaps
 * live blocks out to a backup path and the merged block in, and restores the backup if the swap
 * fails. Task statuses are folded into one result or an exception by submitJobs, and the caller's
 * finally block refreshes statistics and decides whether the lock is released.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsConstants;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All instances submit to one static pool, so concurrent runs for different stores compete for the
 * same worker threads and queue capacity.
 */
public class MergeIndex extends Migration implements MigrationInterface {


    /**
     * When either upgrade flag is set, merge sends the request to a fixed handler class or a
     * vector handler class instead of the store's configured handler class.
     */
    public boolean isLuceneUpgradeScheduled = false;
    public boolean isVectorUpgradeScheduled = false;
    private static final Logger LOGGER = Logger.getLogger(MergeIndex.class.getName());
    private static final String LOGGER_CLASS_NAME = MergeIndex.class.getSimpleName();
    /**
     * Milliseconds submitJobs sleeps between checks while the pool queue is at its limit.
     */
    private static int waitTimeForQueue = 2000;
    private static ZSThreadPool threadPool = ExecutorsManager.subscribe("MergeIndex");
    /**
     * Read once, when the class is initialised; later resizing through
     * setParallelMergeThreadPoolSize does not update this value.
     */
    public static int threadCount = threadPool.getCorePoolSize();

    /**
     * Passed to every DFS and migration utility call to select the client, and compared against 2
     * (lock, unlock and interrupt-key calls) and 3 (block id rewriting in merge).
     */
    int clientType;

    public MergeIndex(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Use this form when the merged index has to be written by an upgraded handler; the
     * one-argument constructor leaves both flags false.
     */
    public MergeIndex(int clientType, boolean isLuceneUpgradeScheduled, boolean isVectorUpgradeScheduled) {
        this.clientType = clientType;
        this.isLuceneUpgradeScheduled = isLuceneUpgradeScheduled;
        this.isVectorUpgradeScheduled = isVectorUpgradeScheduled;
    }

    /**
     * Resizes the shared pool through ExecutorsManager, and skips the call when the requested size
     * already equals the current core size. The change applies to every MergeIndex instance
     * because the pool is static.
     */
    public static void setParallelMergeThreadPoolSize(int size) throws InterruptedException {
        if (threadPool.getCorePoolSize() != size) {
            ExecutorsManager.changeThreadCount("MergeIndex", size);
        }
    }

    /**
     * Entry point for a scheduled migration. It refuses to merge while the operations backup path
     * still holds blocks, because merge stages the old live blocks in that area. Optimisation is
     * requested only when maxSegments is not -1; for example, maxSegments 5 means an optimise pass
     * down to 5 segments, and -1 means a plain merge.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        String operationsBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName);
        FSClient dfsClient = DFSUtil.getSearchDFSClient(this.clientType, serviceName, storeName, operationsBackupPath);
        // The true argument is passed through to getBlockList. Any entry found is treated as
        // residue from an earlier swap, and the method returns 17 without taking a lock.
        List<BlockInfo> backupFileInfoList = dfsClient.getBlockList(true);
        if (!backupFileInfoList.isEmpty()) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, clientType, "back up data residue exists hence quitting", LOGGER_CLASS_NAME, null);
            return 17;
        }

        return this.merge(storeName, serviceName, migrationTableName, migrationDetails.maxSegments != -1, migrationDetails.maxSegments, migrationInsightsHandler);
    }

    /**
     * Returns 6 when the shard paths cannot be locked and nothing is done. Otherwise it returns
     * the status from mergeMultipleChunks (1 or 10), or 14 after an interruption, and it rethrows
     * other exceptions. The lock is released in every exit path once taken, except after a major
     * exception that changed the document count.
     */
    public int merge(String storeName, String serviceName, String migrationTableName, boolean doOptimize, int maxSegmentsForOptimize, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        // The trailing 0 is the feature type used throughout this class for merge, and is the same
        // value passed to logging, interruption and status calls.
        List<String> selectedShardPaths = IndexMigrationUtil.getPathsToBeMigrated(getClientType(), storeName, serviceName, 0);
        boolean isLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
        if (isLocked) {
            IndexStats indexStatsObj;
            JSONObject indexStatsJSON;
            DFSMgmtBean beanForSearchDB;
            HashMap<String, String> blockVsMaxDocsNodeMap;
            // If statistics cannot be gathered, the paths are unlocked before rethrowing, because
            // the finally block below only covers the merging phase.
            try {
                indexStatsObj = new IndexStats(clientType);
                indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
                beanForSearchDB = IndexMigrationUtil.getDFSMgmtBean();
                beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 0, serviceName, false, indexStatsJSON);
                // This map lets a single-block optimise or a merge target a particular node per
                // block. It is derived from the same statistics snapshot stored in the migration
                // table.
                blockVsMaxDocsNodeMap = IndexMigrationUtil.getBlockVsMaxDocsNodeMap(indexStatsJSON);
            } catch (Exception e) {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
                throw e;
            }

            boolean isRemoveLock = true;
            // Baseline document count used after a major exception to decide whether the lock can
            // still be released; a missing key reads as 0.
            long totalDocsCountBeforeMigration = indexStatsJSON.optLong("No of Docs");

            try {
                // The same check runs before and after merging, with only the fifth argument
                // changed (false here, true afterwards).
                InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 3, false, false);
                int migrationStatus = this.mergeMultipleChunks(serviceName, storeName, selectedShardPaths, doOptimize, maxSegmentsForOptimize, migrationInsightsHandler, blockVsMaxDocsNodeMap);

                // When the optimise pass finishes with status 1 (no task reported a failure), a
                // second plain-merge pass runs over the same shard paths. It re-reads the chunk
                // list, so it sees the blocks the first pass produced.
                if (doOptimize && migrationStatus == 1) {
                    LOGGER.log(Level.INFO, "Merge without Optimise for serviceName= {0}, storeName= {1}", new Object[]{serviceName, storeName});
                    migrationStatus = this.mergeMultipleChunks(serviceName, storeName, selectedShardPaths, false, maxSegmentsForOptimize, migrationInsightsHandler, blockVsMaxDocsNodeMap);
                }

                InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 3, true, false);
                return migrationStatus;
            } catch (MigrationException.OperationInterruptionException ex) {
                IndexMigrationUtil.updateInterruptMigrationStatus(serviceName, storeName, getClientType(), 0);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge Index :: Interruption Occurred ", LOGGER_CLASS_NAME, null);
                MigrationAuditMailUtil.sendMigrationInterruptMail(getClientType() == 2, serviceName, 0);
                return 14;
            } catch (MigrationException.MigrationMajorException ex) {
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, clientType, "Migration Major exception occurred, hence account locked", LOGGER_CLASS_NAME, null);
                isRemoveLock = false;
                throw ex;
            } finally {
                // Statistics are refreshed on every exit from the merging phase, including
                // failures, so the migration table records the after-state. The true flag marks
                // this as the post-migration update.
                indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
                beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 0, serviceName, true, indexStatsJSON);
                removeStoreNameVsBlockCountInfoInRedis(storeName);

                // keep the lock after a major exception unless no documents were lost
                if (!isRemoveLock) {
                    // Example: 1,000,000 documents before and 1,000,000 after a major exception
                    // means the lock is released; 999,800 after leaves the paths locked.
                    long totalDocsCountAfterMigration = indexStatsJSON.optLong("No of Docs");
                    if (totalDocsCountAfterMigration == totalDocsCountBeforeMigration) {
                        isRemoveLock = true;
                    }
                }

                // The lock is released on success, on interruption and on non-major exceptions.
                if (isRemoveLock) {
                    IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectedShardPaths, getClientType() == 2);
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, clientType, "Migration completed, lock removed", LOGGER_CLASS_NAME, null);
                }
            }
        }

        // Reached only when the shard paths could not be locked.
        return 6;
    }

    /**
     * Builds merge tasks for every selected shard path of the store and runs them. The result is 1
     * when all tasks succeed and 10 if any task reports a minor failure; major failures and
     * interruptions arrive as exceptions from submitJobs.
     */
    public int mergeMultipleChunks(String serviceName, String storeName, List<String> eligiblePaths, boolean doOptimize, int maxSegments, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(this.getClientType(), storeName, serviceName);
        HashMap<String, ArrayList<BlockInfo>> pathVsFileInfoList = DFSPathUtil.getPathVsFileInfoMap(fileInfoList);
        // Insights receive the block details for every path before the eligible-path filter below,
        // so they cover blocks that this run will not touch.
        migrationInsightsHandler.addBlockDetailsForMigration(serviceName, storeName, pathVsFileInfoList);
        // A null or empty eligible list means no filter, so every path of the store is merged.
        if (eligiblePaths != null && !eligiblePaths.isEmpty()) {
            pathVsFileInfoList.keySet().retainAll(eligiblePaths);
        }
        // Actual sizes are fetched for all blocks of the store, not only those on eligible paths,
        // with one getActualBlockSize call per block.
        HashMap<String, Long> blockVsSizeInfo = getBlockVsSizeInfo(storeName, serviceName, fileInfoList);
        List<Callable> callableList = new ArrayList<>();

        for (String currentPath : pathVsFileInfoList.keySet()) {
            ArrayList<ArrayList<BlockInfo>> mergeList = getSizeComputedFInfoList(pathVsFileInfoList.get(currentPath), blockVsSizeInfo);
            // The shard name comes from the first block of the first group. That is valid for the
            // whole path because every group here holds blocks of a single path.
            String shardName = DFSPathUtil.getTempPathShardName(mergeList.get(0));
            callableList.addAll(mergeMultipleChunks(serviceName, storeName, shardName, mergeList, doOptimize, maxSegments, blockVsSizeInfo, migrationInsightsHandler, blockVsMaxDocsNodeMap));
        }

        // The task total is registered before submission, and each successful task reports its
        // completion through updateBlockCompletionCountInRedis.
        addStoreNameVsBlockCountInfoInRedis(storeName, callableList.size());
        int result = submitJobs(storeName, serviceName, callableList, getClientType(), 0);
        return result;
    }

    /**
     * Single-path variant used by mergeChunksForDFSPath. No node map is passed, so a single-block
     * optimise uses the block's first location, and merge falls back to getMigrationNode without a
     * preferred node.
     */
    public int mergeMultipleChunks(String serviceName, String storeName, String shardName, String eligiblePath, boolean doOptimize, int maxSegments, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(this.getClientType(), serviceName, storeName, eligiblePath, false);
        HashMap<String, Long> blockVsSizeInfoList = this.getBlockVsSizeInfo(storeName, serviceName, fileInfoList);
        HashMap<String, ArrayList<BlockInfo>> pathVsFileInfoList = DFSPathUtil.getPathVsFileInfoMap(fileInfoList);
        // The path is looked up by the exact eligiblePath string, which must match a key produced
        // by getPathVsFileInfoMap for the listed blocks.
        ArrayList<ArrayList<BlockInfo>> mergeList = getSizeComputedFInfoList(pathVsFileInfoList.get(eligiblePath), blockVsSizeInfoList);
        List<Callable> callableList = mergeMultipleChunks(serviceName, storeName, shardName, mergeList, doOptimize, maxSegments, blockVsSizeInfoList, migrationInsightsHandler, null);
        addStoreNameVsBlockCountInfoInRedis(storeName, callableList.size());
        int result = submitJobs(storeName, serviceName, callableList, getClientType(), 0);
        return result;
    }

    /**
     * Turns each size group into one task without running it. Each group gets its own scratch path
     * ending in "temp" plus its index, so groups from the same shard never write to the same
     * place; for example, three groups use temp0, temp1 and temp2.
     */
    private List<Callable> mergeMultipleChunks(String serviceName, String storeName, String shardName, ArrayList<ArrayList<BlockInfo>> mergeList, boolean doOptimize, int maxSegmentsForOptimize, HashMap<String, Long> blockVsSizeInfo, MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        try {
            List<Callable> callableList = new ArrayList<>();
            for (int counter = 0; counter < mergeList.size(); counter++) {
                String suffix = "temp" + counter;
                String mergePath = DFSPathUtil.getOperationsPathName(serviceName, shardName, "merge", suffix);
                // Clears anything left at the scratch path before the task is created, so a task
                // always starts from an empty merge directory. Scratch data left by an earlier run
                // is therefore discarded here.
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, mergePath, true, true);
                Callable call = new MergeBlockParallel(mergeList.get(counter), serviceName, storeName, shardName, mergePath, doOptimize, maxSegmentsForOptimize, blockVsSizeInfo, migrationInsightsHandler, suffix, blockVsMaxDocsNodeMap);
                callableList.add(call);
            }
            return callableList;
        } catch (Exception ex) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 0, getClientType(), "Exception while merging multiple chunks", LOGGER_CLASS_NAME, ex);
            throw ex;
        }
    }

    /**
     * Computes the same path-to-groups layout as mergeMultipleChunks but submits nothing, so
     * callers can inspect how blocks would be grouped. As in the other methods, a null or empty
     * eligible list keeps all paths.
     */
    public HashMap<String, ArrayList<ArrayList<BlockInfo>>> getMergeList(List<String> eligiblePaths, List<BlockInfo> fileInfoList, HashMap<String, Long> blockVsSizeInfo) throws Exception {

        HashMap<String, ArrayList<BlockInfo>> pathVsFInfoList = DFSPathUtil.getPathVsFileInfoMap(fileInfoList);
        if (eligiblePaths != null && !eligiblePaths.isEmpty()) {
            pathVsFInfoList.keySet().retainAll(eligiblePaths);
        }

        HashMap<String, ArrayList<ArrayList<BlockInfo>>> pathVsMergeList = new HashMap<>();
        for (String currentPath : pathVsFInfoList.keySet()) {
            // getSizeComputedFInfoList removes grouped blocks from the per-path lists held in
            // pathVsFInfoList, so those lists are left shorter after this loop.
            pathVsMergeList.put(currentPath, getSizeComputedFInfoList(pathVsFInfoList.get(currentPath), blockVsSizeInfo));

        }
        return pathVsMergeList;
    }

    /**
     * Submits the tasks with back-pressure, waits for every submitted one, and folds their integer
     * statuses. Precedence: any 18 causes a major exception; otherwise any 14 causes an
     * interruption exception; otherwise any 10 yields 10; otherwise 1. An empty list returns 1
     * without touching the pool. Example: statuses [1, 10, 14] throw the interruption exception,
     * and the 10 is discarded.
     */
    private int submitJobs(String storeName, String serviceName, List<Callable> callableList, int clientType, int featureType) throws Exception {
        int migrationStatus = 1;
        if (callableList.size() > 0) {
            List<Future> allResultList = new ArrayList<>();
            for (Callable callable : callableList) {
                // Submission blocks in 2000 ms sleeps until ExecutorsManager reports room in the
                // queue, so a large store never floods the pool.
                while (ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                    Thread.sleep(waitTimeForQueue);
                }
                //to check interruption
                IndexMigrationUtil.checkAndThrowInterruptException(serviceName, storeName, featureType, clientType);
                // The interruption check above runs before each submission. When it throws, the
                // remaining tasks are never submitted and those already submitted are not waited
                // on here.
                allResultList.add(threadPool.submit(callable));
            }
            boolean isMajorExceptionOccurred = false;
            boolean isMigrationInterrupted = false;
            for (Future future : allResultList) {
                // Futures are awaited in submission order, so one slow task delays reading the
                // others. call catches Exception itself, so get normally returns a status instead
                // of throwing.
                Integer status = (Integer) future.get();
                if (status == 10) {
                    migrationStatus = 10;
                } else if (status == 18) {
                    isMajorExceptionOccurred = true;
                } else if (status == 14) {
                    isMigrationInterrupted = true;
                }
            }
            if (isMajorExceptionOccurred) {
                throw new MigrationException.MigrationMajorException("Major Exception occurred while running optimise for storename " + storeName + " servicename " + serviceName);

            } else if (isMigrationInterrupted) {
                throw new MigrationException.OperationInterruptionException("Migration interrupted for storename " + storeName + " servicename " + serviceName);
            }
        }
        return migrationStatus;
    }

    /**
     * Greedy first-fit grouping that mutates the given list. Each pass starts a group with block
     * i, whatever its size, then pulls in later blocks with a positive size while the running
     * total stays within the limit, removing each taken block so later passes skip it. Example
     * with a 10 GB limit and sizes A=6, B=5, C=3, D=0: groups are [A,C], [B], [D]. B would
     * overflow A's group, and D is never added to a group because its size is not positive.
     */
    private ArrayList<ArrayList<BlockInfo>> getSizeComputedFInfoList(ArrayList<BlockInfo> fileInfoList, HashMap<String, Long> blockVsSizeInfo) throws Exception {

        LOGGER.log(Level.INFO, "MergeIndex :: blockVsSizeInfo Map :: {0}", new Object[]{blockVsSizeInfo});
        // The configured limit is in gigabytes and may be fractional; for example, "1.5" becomes
        // 1.5 × 1024³ = 1,610,612,736 bytes. The constant is used as the default when the key is
        // unset.
        long sizeLimit = (long) (Float.parseFloat(SearchMigrationUtil.getConfValue("merge-index-size-limit-in-gb", "" + IndexMigrationConstants.maxMergeIndexSize)) * 1024 * 1024 * 1024);
        ArrayList<ArrayList<BlockInfo>> mergeList = new ArrayList<>();

        for (int i = 0; i < fileInfoList.size(); i++) {
            ArrayList<BlockInfo> mergeBlockList = new ArrayList<>();
            mergeBlockList.add(fileInfoList.get(i));
            // The starting block counts toward the total even when it alone exceeds the limit.
            // Such a block then forms a one-block group that tasks only optimise or skip.
            long sizeSoFar = blockVsSizeInfo.get(fileInfoList.get(i).getBlockId());
            LOGGER.log(Level.INFO, "MergeIndex :: OuterLoop :: sizeSoFar {0} , block {1}, fileInfolList size {2}", new Object[]{sizeSoFar, fileInfoList.get(i), fileInfoList.size()});
            for (int j = i + 1; j < fileInfoList.size(); j++) {
                BlockInfo fileInfo = fileInfoList.get(j);
                LOGGER.log(Level.INFO, "MergeIndex :: Inner Loop :: Checking :: sizeSoFar {0} , block {1}, fileInfolList size {2}", new Object[]{sizeSoFar, fileInfoList.get(i), fileInfoList.size()});
                // Zero-size blocks are never pulled into another group; each one becomes the start
                // of its own group when the outer loop reaches it.
                if (blockVsSizeInfo.get(fileInfo.getBlockId()) > 0) {
                    if ((sizeSoFar + blockVsSizeInfo.get(fileInfo.getBlockId())) <= sizeLimit) {
                        LOGGER.log(Level.INFO, "MergeIndex :: Inner Loop :: Selected :: sizeSoFar {0} , block {1}, fileInfolList size {2}", new Object[]{sizeSoFar, fileInfoList.get(i), fileInfoList.size()});
                        mergeBlockList.add(fileInfo);
                        sizeSoFar += blockVsSizeInfo.get(fileInfo.getBlockId());
                        // Decrementing j after removal keeps the index on the element that shifted
                        // into position j, so no candidate is skipped.
                        fileInfoList.remove(j--);
                    }
                }
            }
            mergeList.add(mergeBlockList);
        }

        LOGGER.log(Level.INFO, "MergeIndex :: Currently finalized merge list :: {0}", mergeList);
        return mergeList;
    }

    /**
     * Maps block id to the actual on-disk size reported by DFSUtil, which may differ from
     * BlockInfo.getSize. Every size-based decision in this class reads from this map, so any block
     * passed to grouping or merge must be a key here.
     */
    private HashMap<String, Long> getBlockVsSizeInfo(String storeName, String serviceName, List<BlockInfo> fileInfoList) throws Exception {

        HashMap<String, Long> blockVsSizeInfo = new HashMap<>();
        for (BlockInfo fileInfo : fileInfoList) {
            long blockSize = DFSUtil.getActualBlockSize(storeName, serviceName, fileInfo, getClientType());
            blockVsSizeInfo.put(fileInfo.getBlockId(), blockSize);
        }
        return blockVsSizeInfo;
    }

    /**
     * One unit of pool work for one size group. A group with a single block is optimised when
     * doOptimize is set and otherwise marked not eligible; a larger group is merged. Failures are
     * returned as statuses rather than thrown: 14 for interruption, 18 for major failures, 10 for
     * anything else, and 1 on success.
     */
    class MergeBlockParallel implements Callable {

        ArrayList<BlockInfo> blocksToBeMergedList;
        String serviceName;
        String storeName;
        String shardName;
        String mergePath;
        boolean doOptimize;
        int maxSegmentsForOptimize;
        HashMap<String, Long> blockVsSizeInfo = new HashMap<>();
        MigrationInsightsHandler migrationInsightsHandler;
        String suffixPath;
        HashMap<String, String> blockVsMaxDocsNodeMap;

        /**
         * The size and node maps are shared with the other tasks of the same run and are only read
         * here.
         */
        public MergeBlockParallel(ArrayList<BlockInfo> blocksToBeMergedList, String serviceName, String storeName, String shardName, String mergePath, boolean doOptimize, int maxSegmentsForOptimize, HashMap<String, Long> blockVsSizeInfo, MigrationInsightsHandler migrationInsightsHandler, String suffixPath, HashMap<String, String> blockVsMaxDocsNodeMap) {
            this.blocksToBeMergedList = blocksToBeMergedList;
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.shardName = shardName;
            this.mergePath = mergePath;
            this.doOptimize = doOptimize;
            this.maxSegmentsForOptimize = maxSegmentsForOptimize;
            this.blockVsSizeInfo = blockVsSizeInfo;
            this.migrationInsightsHandler = migrationInsightsHandler;
            this.suffixPath = suffixPath;
            this.blockVsMaxDocsNodeMap = blockVsMaxDocsNodeMap;
        }

        @Override
        public Integer call() throws Exception {
            // Stays 1 unless a catch block below changes it.
            int migrationStatus = 1;
            String[] blockIdList = new String[0];
            if (blocksToBeMergedList != null) {
                // Insights are keyed by file name, not by block id.
                blockIdList = blocksToBeMergedList.stream().map(BlockInfo::getFileName).toArray(String[]::new);
            }
            try {
                // The interrupt flag is read from configuration when the task starts, so a task
                // already queued when the flag is set still stops before doing any work.
                String migrationInterruptedKey = IndexMigrationUtil.getMigrationInterruptedKey(MergeIndex.this.clientType == 2, 0);
                if (SearchMigrationUtil.getConfValue(migrationInterruptedKey, "false").equalsIgnoreCase("true")) {
                    LOGGER.log(Level.INFO, "migration interrupted for FeatureType: {0}, Service: {1}", new Object[]{0, serviceName});
                    throw new MigrationException.OperationInterruptionException("Merge interrupted manually");
                }

                if (blocksToBeMergedList.size() == 1) {
                    if (doOptimize) {
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge Index :: mergeMultipleSegments optimise started in path = " + mergePath + " " + "Block_Details " + blocksToBeMergedList, LOGGER_CLASS_NAME, null);
                        if (migrationInsightsHandler != null) {
                            migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZING.getStatusCode(), "STARTED_TIME", System.currentTimeMillis()), blockIdList);
                        }

                        String blockId = blocksToBeMergedList.get(0).getFileName();
                        // With a node map present, the optimise targets the node recorded for this
                        // file name; without one, it falls back to the block's first location.
                        String destNode = blockVsMaxDocsNodeMap != null ? blockVsMaxDocsNodeMap.get(blockId) : blocksToBeMergedList.get(0).getLocations()[0];
                        OptimiseIndex.optimise(blocksToBeMergedList.get(0), serviceName, storeName, maxSegmentsForOptimize, mergePath, getClientType(), 0, LOGGER_CLASS_NAME, migrationInsightsHandler, suffixPath, destNode);
                        if (migrationInsightsHandler != null) {
                            migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZE_COMPLETED.getStatusCode(), "END_TIME", System.currentTimeMillis()), blockIdList);
                        }
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge Index :: mergeMultipleSegments optimise completed in path = " + mergePath, LOGGER_CLASS_NAME, null);
                    } else {
                        // A lone block with no optimisation requested is left alone, and only its
                        // insight status changes.
                        if (migrationInsightsHandler != null) {
                            migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.NOT_ELIGIBLE.getStatusCode()), blockIdList);
                        }
                    }
                } else {
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge Index :: mergeMultipleSegments merge started in path = " + mergePath + "Block_Details " + blocksToBeMergedList, LOGGER_CLASS_NAME, null);
                    if (migrationInsightsHandler != null) {
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.MERGING.getStatusCode(), "STARTED_TIME", System.currentTimeMillis()), blockIdList);
                    }
                    // The task only needs the merge call to return without throwing. Rollback and
                    // cleanup on failure happen inside merge, and the exception type decides the
                    // status below.
                    merge(blocksToBeMergedList, serviceName, storeName, shardName, mergePath, blockVsSizeInfo, migrationInsightsHandler, suffixPath, blockVsMaxDocsNodeMap);
                    if (migrationInsightsHandler != null) {
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getStatusCode(), "END_TIME", System.currentTimeMillis()), blockIdList);
                    }
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge Index :: mergeMultipleSegments merge completed in path = " + mergePath, LOGGER_CLASS_NAME, null);
                }
                // Only tasks that reach this point increment the completion count; failed tasks do
                // not.
                updateBlockCompletionCountInRedis(storeName);
            } catch (MigrationException.OperationInterruptionException ex) {
                if (migrationInsightsHandler != null && blockIdList.length > 0) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.INTERRUPTED.getStatusCode()), blockIdList);
                }
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Major exception occurred for storeName:{0} serviceName:{1} mergePath:{2} ex::{3}",
                        new Object[]{storeName, serviceName, mergePath, ex.getMessage()});
                migrationStatus = 14;
            } catch (MigrationException.MigrationMajorException ex) {
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Major exception occurred for storeName:{0} serviceName:{1} mergePath:{2} ex::{3}",
                        new Object[]{storeName, serviceName, mergePath, ex.getMessage()});
                migrationStatus = 18;
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "OptimiseIndex :: Minor exception occurred for storeName:{0} serviceName:{1} mergePath:{2} ex::{3}",
                        new Object[]{storeName, serviceName, mergePath, ex.getMessage()});
                migrationStatus = 10;
            }

            return migrationStatus;

        }
    }

    /**
     * Merges exactly two given blocks with a fixed 20 GB cap instead of the configured limit, and
     * without insights or a node map. Example: blocks of 12 GB and 9 GB total 21 GB, so the merge
     * is only logged as skipped and no exception is raised.
     */
    public void mergeLatestChunks(BlockInfo fileInfo1, BlockInfo fileInfo2, String serviceName, String storeName, String moduleId, String shardName) throws Exception {

        long sizeLimit = 20L * 1024 * 1024 * 1024;
        HashMap<String, Long> blockVsSizeInfo = new HashMap<>();
        blockVsSizeInfo.put(fileInfo1.getBlockId(), DFSUtil.getActualBlockSize(storeName, serviceName, fileInfo1, getClientType()));
        blockVsSizeInfo.put(fileInfo2.getBlockId(), DFSUtil.getActualBlockSize(storeName, serviceName, fileInfo2, getClientType()));
        long totalSize = blockVsSizeInfo.get(fileInfo1.getBlockId()) + blockVsSizeInfo.get(fileInfo2.getBlockId());
        LOGGER.log(Level.INFO, "totalsize {0} , block {1}", new Object[]{totalSize, fileInfo1.getBlockId()});
        if (totalSize > sizeLimit) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merge size exceeds the sizeLimit " + totalSize, LOGGER_CLASS_NAME, null);
        } else {
            ArrayList<BlockInfo> fileInfoList = new ArrayList<>();
            fileInfoList.add(fileInfo1);
            fileInfoList.add(fileInfo2);
            // The scratch directory is derived from moduleId rather than from the shard, and it is
            // cleared first so the merge starts empty.
            String uniqueTempPath = DFSPathUtil.getTemporaryPath("merge", moduleId);
            DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, uniqueTempPath, true);
            // The "temp" suffix decides which operations backup path merge uses to stage the old
            // live blocks.
            merge(fileInfoList, serviceName, storeName, shardName, uniqueTempPath, blockVsSizeInfo, null, "temp", null);
        }
    }

    /**
     * Merges two or more blocks into the largest one on a chosen node, then swaps the result into
     * the live path. Order: merge request, copy from mergePath to replicas, validation, live
     * blocks renamed to backup, mergePath renamed to live, backup deleted. Failure before the swap
     * deletes the scratch data and rethrows. A failed swap restores the backup and always ends in
     * a major exception, which leaves scratch data in place and sends an alert mail.
     */
    private void merge(ArrayList<BlockInfo> blocksToBeMergedList, String serviceName, String storeName, String shardName, String mergePath, HashMap<String, Long> blockVsSizeInfo, MigrationInsightsHandler migrationInsightsHandler, String suffixPath, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {

        String[] listOfBlockIds = blocksToBeMergedList.stream().map(BlockInfo::getFileName).toArray(String[]::new);
        String migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.MERGING.getStatusCode();
        // One block or none has nothing to merge, so the status is set to NOT_ELIGIBLE and the
        // method returns quietly.
        if (blocksToBeMergedList.size() <= 1) {
            if (migrationInsightsHandler != null) {
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.NOT_ELIGIBLE.getStatusCode()), listOfBlockIds);
            }
            return;
        }

        // The live path is derived from the first block only, so every block in the list is
        // expected to sit in the same shard path, as the grouping by path ensures.
        String liveIndexPath = DFSPathUtil.getSearchDfsPathFromBlockPath(blocksToBeMergedList.get(0).getAbsolutePath());
        String liveIndexBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName, shardName, suffixPath);
        // the largest block is the merge destination
        int destinationPos = 0;
        // Ties keep the earlier block because the comparison is strict; for example, sizes [4, 9,
        // 9] make index 1 the destination.
        long maxBlockSize = blockVsSizeInfo.get(blocksToBeMergedList.get(destinationPos).getBlockId());
        for (int j = 1; j < blocksToBeMergedList.size(); j++) {
            BlockInfo fileInfo = blocksToBeMergedList.get(j);
            if (maxBlockSize < blockVsSizeInfo.get(fileInfo.getBlockId())) {
                maxBlockSize = blockVsSizeInfo.get(fileInfo.getBlockId());
                destinationPos = j;
            }
        }
        BlockInfo destinationFileInfo = blocksToBeMergedList.get(destinationPos);
        // Temporary indexes on the destination are cleared before merging into it, and cleared
        // again in the outer catch when a non-major failure occurs.
        DFSUtil.removeTempIndexes(storeName, serviceName, getClientType(), destinationFileInfo);
        String blockId = destinationFileInfo.getFileName();
        String destNode = IndexMigrationUtil.getMigrationNode(blockId, destinationFileInfo.getLocations(), clientType, blockVsMaxDocsNodeMap, 0);
        // This failure is thrown before the try below, so neither the node-usage decrement nor the
        // scratch cleanup runs for it.
        if (destNode == null) {
            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.SOURCE_NODE_NOT_ACQUIRED.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
            }
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "sourceNode not acquired " + blockId, LOGGER_CLASS_NAME, null);
            throw new FSException("SourceNode not acquired for Merge Index. StoreName : " + storeName + " ServiceName : " + serviceName + " ClientType : " + getClientType());
        }
        try {
            try {
                String blockToBeMerged = null;
                // Builds a comma-separated list of every block id except the destination; for
                // example, blocks [b1, b2, b3] with destination b2 give "b1,b3".
                for (int j = 0; j < blocksToBeMergedList.size(); j++) {
                    if (j != destinationPos) {
                        String block = blocksToBeMergedList.get(j).getBlockId();
                        // For client type 3, each id is rebuilt as "NN_Search:" plus the text
                        // between the first and second colon, so "x:y" becomes "NN_Search:y" and
                        // any further colon-separated parts are dropped.
                        if (this.clientType == 3) {
                            String tempArr[] = block.split(":");
                            block =  "NN_Search:"+ tempArr[1];
                        }
                        if (blockToBeMerged == null) {
                            blockToBeMerged = block;
                        } else {
                            blockToBeMerged += "," + block;
                        }
                    }
                }
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merging destinationFileInfo.getBlockId() == " + destinationFileInfo.getBlockId(), LOGGER_CLASS_NAME, null);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merging blockToBeMerged1 ==  " + blockToBeMerged, LOGGER_CLASS_NAME, null);
                if (migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.BLOCK_TO_BE_MERGED.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus, "SHARD_PATH", liveIndexPath, "NEW_BLOCK_ID", destinationFileInfo.getBlockId()), listOfBlockIds);
                }
                // The handler method is addressed by name and parameter types through
                // SearchGridUtil.getMethodKey, so mergeObject must stay a single HashMap argument.
                Class[] parameterTypes = new Class[]{HashMap.class};
                HashMap mergeObject = new HashMap();
                mergeObject.put("service", serviceName);
                mergeObject.put("storeName", storeName);
                mergeObject.put("dfsPathName", liveIndexPath);
                mergeObject.put("blockToBeMerged", blockToBeMerged);
                // The key names "a", "cu_a_c" and "sim" are sent as they stand and must match what
                // the remote handler reads; they carry analyzer, custom analyzer and similarity
                // data.
                mergeObject.put("a", FieldUtil.getAnalyzerPerFieldData(serviceName, storeName).toString());
                mergeObject.put("cu_a_c", FieldUtil.getCustomAnalyzerData(serviceName, storeName).toString());
                mergeObject.put("sim", FieldUtil.getIndexSimilarityPerFieldData(serviceName, storeName).toString());
                String implClassName = SearchGridUtil.getIndexHandlerClassName(getClientType(), serviceName, storeName);
                // With an upgrade flag set, the vector handler is chosen when a vector upgrade is
                // scheduled or the store is vector-enabled; otherwise the fixed handler class
                // named below is used.
                if (isLuceneUpgradeScheduled || isVectorUpgradeScheduled) {
                    implClassName = !isVectorUpgradeScheduled && !LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, getClientType())? "com.adventnet.zoho.search.dfs.Lucene9IndexHandler": VectorizerUtil.getVectorIndexHandlerClassName(serviceName, storeName);
                }
                int methodKey = SearchGridUtil.getMethodKey("mergeMultipleIndexes", parameterTypes);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merging destinationFileInfo.getBlockId() ==  " + destinationFileInfo.getBlockId(), LOGGER_CLASS_NAME, null);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Merging destinationFileInfo.getLocations()[0] ==  " + destNode, LOGGER_CLASS_NAME, null);
                // The merge itself runs remotely on destNode against the destination block.
                DFSUtil.requestSender(destNode, destinationFileInfo, 1, implClassName, methodKey, mergeObject, getClientType());
            } finally {
                DataNodeParallelWriteThrottler.decrementNodeUsageCount(getClientType());
            }

            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.COPY_MERGED_BLOCK_TO_TEMP.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), listOfBlockIds);
            }

            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Going to copy Block " + destinationFileInfo.getBlockId() + " from path = " + mergePath + " to all replicas " + destNode, LOGGER_CLASS_NAME, null);
            // Copies the merged block from mergePath to all replicas of the destination and
            // returns the new block id recorded in insights.
            String newBlockId = OptimiseIndex.doCopyBlock(destinationFileInfo, null, serviceName, destNode, false, true, storeName, mergePath, getClientType());
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "copied Block " + destinationFileInfo.getBlockId() + " from path = " + mergePath + " to all replicas " + destNode, LOGGER_CLASS_NAME, null);

            // Validation runs while the live blocks are still in place, so a failure here goes to
            // the outer catch with live data untouched and only scratch data removed.
            validateCopyAndRecordCounts(destinationFileInfo, destNode, serviceName, storeName, this.clientType, mergePath);
            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getStatusCode();
                migrationInsightsHandler.updateMigrationInsights(Map.of("NEW_BLOCK_ID", newBlockId, "STATUS", migrationStatus), listOfBlockIds);
            }
            // All blocks of the group, including the destination, move from live to backup.
            // Between this rename and the next one the live path lacks these blocks.
            DFSUtil.renameBlocks(getClientType(), serviceName, storeName, liveIndexPath, liveIndexBackupPath, blocksToBeMergedList);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, this.clientType, "Rename Old Blocks from == " + liveIndexPath + " to == " + liveIndexBackupPath, LOGGER_CLASS_NAME, null);
            try {
                if (migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), listOfBlockIds);
                }
                DFSUtil.renameBlocks(getClientType(), serviceName, storeName, mergePath, liveIndexPath);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, this.clientType, "Rename Blocks from == " + mergePath + " to == " + liveIndexPath, LOGGER_CLASS_NAME, null);

            } catch (Exception e) {
                // restore the backed up live blocks before failing
                try {
                    if (migrationInsightsHandler != null) {
                        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getStatusCode();
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), listOfBlockIds);
                    }
                    // Moving the backup back to the live path undoes the first rename. Even when
                    // it succeeds, the method still throws a major exception below, so the run is
                    // always treated as major.
                    DFSUtil.renameBlocks(this.clientType, serviceName, storeName, liveIndexBackupPath, liveIndexPath);
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, this.clientType, "Rename Backup Blocks from == " + liveIndexBackupPath + " to == " + liveIndexPath, LOGGER_CLASS_NAME, null);

                    LOGGER.log(Level.INFO, "Backed up data for storename : {0} from path : {1} to path : {2}", new Object[]{storeName, liveIndexBackupPath, liveIndexPath});
                    if (migrationInsightsHandler != null) {
                        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED.getStatusCode();
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), destinationFileInfo.getFileName());
                    }
                } catch (Throwable e1) {
                    // A failed restore is also reported as a major exception; the original rename
                    // error is not attached to it.
                    throw new MigrationException.MigrationMajorException("Major Exception while renaming blocks for storeName : " + storeName + " , fromPath: " + mergePath + " , toPath: " + liveIndexPath);
                }
                throw new MigrationException.MigrationMajorException("Major Exception while renaming blocks for storeName : " + storeName + " , fromPath: " + mergePath + " , toPath: " + liveIndexPath);
            }

            // This status is set without checking for a handler, so a failed backup delete maps to
            // that step's failure status in the catch below.
            migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getStatusCode();
            DFSUtil.deleteDFSDirectory(this.clientType, serviceName, storeName, liveIndexBackupPath, true);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Deleted Old UnMerged Blocks from path = " + liveIndexPath, LOGGER_CLASS_NAME, null);
        } catch (Exception e) {
            if (migrationInsightsHandler != null && MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus) != null) {
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus)), listOfBlockIds);
            }
            // After a major exception, scratch and temporary data are kept and an alert mail is
            // sent. The exception then propagates, causing status 18 in the task and keeping the
            // account locked unless the document count is unchanged.
            if (e instanceof MigrationException.MigrationMajorException) {
                MailUtil.sendMigrationMajorExceptionAlertMail(storeName, serviceName, liveIndexPath, liveIndexBackupPath, clientType);
                throw e;
            }
            // Other failures remove the scratch path and the destination's temporary indexes so
            // the next attempt starts clean.
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, mergePath, true);
            DFSUtil.removeTempIndexes(storeName, serviceName, getClientType(), destinationFileInfo);
            throw e;
        }

    }

    @Override
    protected int getClientType() {
        return this.clientType;
    }

    /**
     * Selects services and stores worth merging: block count at least "min-block-count-for-merge"
     * (default 2) and average block size at most "avg-block-size-for-merge_in_gb" GB (default 15).
     * Example: 3 blocks totalling 30 GB average 10 GB, so the store is listed.
     */
    @Override
    public ArrayList<String[]> getStoreNameDetails(DataObject dataObject) throws Exception {
        ArrayList<String[]> serviceStoreList = new ArrayList<>();
        Iterator rowIter = dataObject.getRows("DFSIndexStoreNameDetails");
        while (rowIter.hasNext()) {
            Row rowObj = (Row) rowIter.next();
            String serviceName = rowObj.get("SERVICE_NAME").toString();
            String storeName = rowObj.get("STORE_NAME").toString();
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(this.clientType, storeName, serviceName);
            long blockSize = 0L;
            for (BlockInfo fileInfo : fileInfoList) {
                // Uses BlockInfo.getSize here, not the actual sizes that grouping uses, so
                // eligibility and grouping can disagree on a block's size.
                blockSize += fileInfo.getSize();
            }
            int blockCount = fileInfoList.size();
            long avgBlkSize = 0L;
            // A store with no blocks, or only empty ones, keeps an average of 0, which also avoids
            // dividing by a zero block count.
            if (blockSize > 0) {
                avgBlkSize = blockSize / blockCount;
            }
            if (blockCount >= Integer.parseInt(SearchMigrationUtil.getConfValue("min-block-count-for-merge", "2")) && avgBlkSize <= Long.parseLong(SearchMigrationUtil.getConfValue("avg-block-size-for-merge_in_gb", "15")) * 1024 * 1024 * 1024) {
                serviceStoreList.add(new String[]{serviceName, storeName});
            }
        }

        return serviceStoreList;
    }

    /**
     * Plain merge of one DFS path, used outside the scheduled run. Any result other than 1,
     * including 10 from a minor task failure, is turned into an exception. The exception is logged
     * and rethrown.
     */
    public void mergeChunksForDFSPath(String serviceName, String storeName, String shardName, String dfsPath) throws Exception {
        try {
            // Read per service with a default of 1. With doOptimize false it only reaches the
            // tasks unused, because a lone block is then just marked not eligible.
            int maxSegmentsForOptimise = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-max-segments-to-optimise", "1"));
            int result = mergeMultipleChunks(serviceName, storeName, shardName, dfsPath, false, maxSegmentsForOptimise, null);
            if (result != 1) {
                throw new Exception("Exception while merging blocks for storeName - " + storeName + " serviceName - " + serviceName + " dfsPath: " + dfsPath);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while merging blocks for serviceName {0} storeName {1} path {2} exception {3}", new Object[]{serviceName, storeName, dfsPath, e});
            throw e;
        }
    }
}
