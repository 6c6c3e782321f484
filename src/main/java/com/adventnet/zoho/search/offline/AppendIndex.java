/*
 * Runs an append-index job in two stages, with the field processingStage deciding which stages run
 * on each call. preProcess reads the offline file token, the change count and the DFS paths from
 * changeObject, then clears leftover temporary output, but only while the stage is still indexing.
 * In the indexing stage, doOffline bulk-writes the processed changes into a temporary DFS path,
 * merges the blocks written in parallel, and then moves the stage to rename. In the rename stage
 * it checks replica counts, locks live indexing, moves the temporary blocks into the live path,
 * and may merge small blocks. postProcess hands the finished job, with its elapsed time, to
 * completion handling.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.MergeIndex;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppendIndex extends ModuleReindex {

    private static final Logger LOGGER = Logger.getLogger(AppendIndex.class.getName());

    public AppendIndex(String serviceName, String storeName, String indexLockName, String moduleID,
    JSONObject changeObject, long changeID,boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
        super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID,isDrEnabled,isDeltaChangesProcessing);
    }

    @Override
    public int getChunkOpTypeInt() {
        // The same value goes to every stats entry, the bulk write, the block merge and completion
        // handling, so changing it changes how all of them see this job.
        return 41;
    }

    @Override
    public void preProcess() throws Exception {
        // Paths must be set before the delete, because deleteTempOfflinePaths removes
        // reindexTempPath and processedOfflineChangesPath.
        initTempOfflinePaths();
        deleteTempOfflinePaths();
    }

    private void initTempOfflinePaths() throws Exception {
        try {
            offlineFileID = OfflineIndexUtil.getReIndexTokenFromChangeData(changeObject);
            // The stage must be set here because deleteTempOfflinePaths and doOffline both branch
            // on processingStage.
            setOfflineProcessingStage();
            processedOfflineChangesCount = OfflineIndexUtil.getOfflineChangesCount(storeName, serviceName, moduleID, offlineFileID);
            // True only when the count is strictly below the configured limit (default 10000):
            // 9999 gives true and 10000 gives false. A non-numeric config value throws, and the
            // catch below rethrows it.
            isAllReplicaWrite = processedOfflineChangesCount < Long.parseLong(SearchGridUtil.getConfValue(SearchGridUtil.appendIndexChangesLimit, "10000"));
            initialOfflineChangesPath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, offlineFileID);
            processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath(serviceName, storeName, getClientType(), changeID);
            reindexTempPath = DFSPathUtil.getAppendIndexTempOfflineIndexPath(serviceName, storeName, getClientType());
            // This stats code is written only after every path is set; the catch writes a
            // different code, so the table shows whether this step finished.
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 8, getClientType(), offlineFileID);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - Append Index :: Exception while initialising temporary paths for storeName - {0} and serviceName- {1} append index offlineFileID - {2} ", new Object[]{storeName, serviceName, offlineFileID});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 9, getClientType(), offlineFileID);
            throw ex;
        }
    }

    private void deleteTempOfflinePaths() throws Exception {
        try {
            // Cleanup runs only in the indexing stage. In the rename stage reindexTempPath holds
            // the written blocks that are waiting to be renamed, and deleting it would lose them.
            if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, reindexTempPath, true);
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, processedOfflineChangesPath, true);
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 10, getClientType(), offlineFileID);
            } else {
                LOGGER.log(Level.INFO, "Offline - Temporary path clean up skipped for storeName - {0} serviceName - {1}", new Object[]{storeName, serviceName});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - Append Index :: Exception while deleting temporary indexing paths for storeName - {0} and serviceName- {1} append index offlineFileID - {2} ", new Object[]{storeName, serviceName, offlineFileID});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 11, getClientType(), offlineFileID);
            throw ex;
        }
    }

    @Override
    public void doOffline() throws Exception {
        long start = System.currentTimeMillis();
        boolean isLiveIndexLocked = false;
        try {
            // Skipped accounts return without writing anything and without changing the stage.
            if (isReindexSkipAccount()) {
                return;
            }
            if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
                BulkIndexImpl bulkIndex = new BulkIndexImpl(getClientType());
                checkAndProcessIndexFiles();
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 13, getClientType(), offlineFileID);
                // The limit is applied again after checkAndProcessIndexFiles. This check can only
                // turn all-replica writing off, never back on.
                if (processedOfflineChangesCount >= Long.parseLong(SearchGridUtil.getConfValue(SearchGridUtil.appendIndexChangesLimit, "10000"))) {
                    isAllReplicaWrite = false;
                }
                // Reads from processedOfflineChangesPath and writes into reindexTempPath with the
                // separate-path flag set to true, so nothing touches the live path until the
                // rename stage.
                indexResponse = bulkIndex.writeIndexInOffline(storeName, serviceName, getChunkOpTypeInt(), OfflineIndexUtil.getModuleIDList(storeName, serviceName), reindexTempPath, processedOfflineChangesPath, moduleID, changeObject, isAllReplicaWrite, true, offlineFileID, processingStage);
                LOGGER.log(Level.INFO, "Offline - Append Index ::  Index Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; chunkOpTypeInt - {3}; Time - {4}; changesCount - {5}; UUID - {6}", new Object[]{serviceName, storeName, moduleID, getChunkOpTypeInt(), System.currentTimeMillis() - start, processedOfflineChangesCount, offlineFileID});
                OfflineIndexUtil.mergeParallelReindexedBlocks(serviceName, storeName, moduleID, getClientType(), getChunkOpTypeInt(), reindexTempPath, isAllReplicaWrite, true, offlineFileID, processingStage);
                // The stage moves forward only after the write and the merge succeed. An exception
                // before this point leaves the stage at indexing, so a later run clears the
                // temporary paths and writes again.
                updateOfflineProcessingStage(OfflineIndexUtil.getRenameStage(getProcessState()));
            }
            if (processingStage == OfflineIndexUtil.getRenameStage(getProcessState())) {
                String liveIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientType());
                boolean isShardAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());
                // A module-level path is used only for shard accounts whose moduleID is not "-1"
                // (compared ignoring case); otherwise the store-level live directory is used.
                if (isShardAccount && !moduleID.equalsIgnoreCase("-1")) {
                    liveIndexPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleID, getClientType());
                }
                validateIndexCountAcrossReplication();
                // The lock covers only the rename and the merge. Its result is kept so that the
                // catch releases the lock only if it was taken.
                isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(indexLockName, getClientType());
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 20, getClientType(), offlineFileID);
                DFSUtil.renameBlocks(getClientType(), serviceName, storeName, reindexTempPath, liveIndexPath);
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 21, getClientType(), offlineFileID);
                // checkAndMergeChunks catches its own exceptions, so a failed merge does not fail
                // a job whose blocks are already renamed, and the lock below is still released.
                checkAndMergeChunks(liveIndexPath);
                OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline :: Append index - Exception while processing Append index for storeName - {0} serviceName - {1} AppendIndex UUID - {2} ProcessingStage - {3}", new Object[]{storeName, serviceName, offlineFileID, processingStage});
            if (isLiveIndexLocked) {
                OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
            }
            throw ex;
        }
    }

    /**
     * Merging runs only if it is enabled for the service (default true) and the count of small
     * blocks reaches the per-service threshold (default 10). With the default, 12 small blocks
     * trigger a merge and 9 skip it. Any failure is logged and not rethrown.
     */
    protected void checkAndMergeChunks(String livePath) {
        try {
            if (Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isMergeIndexEnabled + serviceName, "true"))) {
                int maxBlocksCountForMerge = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + SearchGridUtil.appendIndexMaxBlocksCountForMerge, "10"));
                if (getMergeEligibleBlocksCount(livePath) >= maxBlocksCountForMerge) {
                    LOGGER.log(Level.INFO, "Offline :: Append Index merge operations started for migration enabled storeName - {0} serviceName - {1} OfflineFileID {2} ", new Object[]{storeName, serviceName, offlineFileID});
                    MergeIndex mergeIndex = OfflineIndexUtil.getMergeIndexInstance(serviceName, storeName, getChunkOpTypeInt(), getClientType());
                    OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 28, getClientType(), offlineFileID);
                    mergeIndex.mergeChunksForDFSPath(serviceName, storeName, OfflineIndexUtil.getIndexShardPath(serviceName, storeName, moduleID), livePath);
                    OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 29, getClientType(), offlineFileID);
                    LOGGER.log(Level.INFO, "Offline :: Append Index merge operation completed for migration enabled storeName - {0} serviceName- {1} OfflineFileID {2}", new Object[]{storeName, serviceName, offlineFileID});
                } else {
                    LOGGER.log(Level.INFO, "Offline :: Append Index migration merge is skipped as block count is less for merge for storeName - {0} serviceName - {1} OfflineFileID {2}", new Object[]{storeName, serviceName, offlineFileID});
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while merging latest chunk in Append reindex for storeName - {0} serviceName - {1} moduleID - {2} UUID - {3} Exception-{4}", new Object[]{storeName, serviceName, moduleID, offlineFileID, ex});
        }
    }

    // Counts blocks smaller than the configured merge size limit (given in GB)
    private int getMergeEligibleBlocksCount(String livePath) throws Exception {
        // Converts gigabytes to bytes. A limit of 2 gives 2*1024*1024*1024 = 2147483648; the
        // multiplication is done in long arithmetic because Long.parseLong returns a long, so it
        // does not overflow int.
        long sizeLimit = (Long.parseLong(SearchMigrationUtil.getConfValue("merge-index-size-limit-in-gb",
                "" + IndexMigrationConstants.maxMergeIndexSize)) * 1024 * 1024 * 1024);
        List<BlockInfo> blockInfoList = DFSUtil.getChunkList(getClientType(), serviceName, storeName, livePath, false);
        int count = 0;
        for (BlockInfo blockInfo : blockInfoList) {
            // The comparison is strict, so a block whose size equals the limit is not counted as
            // eligible.
            if (blockInfo.getSize() < sizeLimit) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void postProcess(long offlineStartTime) throws Exception {
        // The elapsed time is measured from the offlineStartTime the caller passes in, not from
        // the start of doOffline.
        OfflineIndexUtil.handleOfflineCompletedAccounts(serviceName, storeName, moduleID, getChunkOpTypeInt(), getClientType(), initialOfflineChangesPath, processedOfflineChangesPath, isDrEnabled, System.currentTimeMillis() - offlineStartTime, isMainReindexSkipAccount());
    }
}
