/*
 * Reindexes one module of a store and service, either writing its changes straight into the live
 * index or building new blocks in a separate temporary path that are later moved into the live
 * path. preProcess resolves the paths and picks the mode, and it clears leftovers only while the
 * run is still in the indexing stage. doOffline then runs the indexing stage. In separate-path
 * mode it goes on to the rename stage, which deletes the module's old documents by query, renames
 * the temporary blocks into the live path, enables the module shard where sharding is on and
 * merges the latest chunks. The processingStage, path and response fields it shares come from
 * OfflineIndexImpl, and the live indexing lock is released on both the success and the failure
 * paths.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.LiveIndexingHelper;
import com.adventnet.zoho.search.migration.MergeIndex;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONObject;

public class ModuleReindex extends OfflineIndexImpl {

    private static final Logger LOGGER = Logger.getLogger(ModuleReindex.class.getName());
    /**
     * True when the reindex writes into a separate temporary block path instead of the live index.
     * Every assignment in this class sets it to the opposite of isAllReplicaWrite.
     */
    protected boolean isSeparatePath = false;

    public ModuleReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
        super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
    }
    
    @Override
    public int getClientType() {
        // Client type passed to every DFS, path, lock and stats call in this class, so all of them
        // address the same grid.
        return 2;
    }

    @Override
    public int getProcessState() {
        // Process state from which OfflineIndexUtil derives the indexing-stage and rename-stage
        // values compared against processingStage.
        return 2;
    }

    @Override
    public int getChunkOpTypeInt() {
        // Chunk operation type recorded in every stats entry and passed to the bulk write and the
        // block merge.
        return 16;
    }


    @Override
    public void preProcess() throws Exception {
        // Order matters: deleteOfflineTempPaths reads processedOfflineChangesPath, reindexTempPath
        // and isSeparatePath, which only initTempOfflinePaths sets.
        initTempOfflinePaths();
        deleteOfflineTempPaths();
    }

    private void initTempOfflinePaths() throws Exception {
        try {
            // The number of processed offline changes decides whether the reindex needs a separate
            // path or can write to all replicas directly.
            processedOfflineChangesCount = OfflineIndexUtil.getOfflineChangesCount(storeName, serviceName, moduleID, offlineFileID);
            isAllReplicaWrite = !LiveIndexingHelper.isSeparatePathReindex(storeName, serviceName, processedOfflineChangesCount, getClientType());
            isSeparatePath = !isAllReplicaWrite;
            setOfflineProcessingStage();
            initialOfflineChangesPath = DFSPathUtil.getModuleReindexInitialChangesPath(serviceName, moduleID);
            processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath(serviceName, storeName, getClientType(), changeID);
            // The temporary block path depends on isSeparatePath, so it must be resolved after the
            // mode is chosen.
            reindexTempPath = DFSPathUtil.getSeparateBlockPath(serviceName, storeName, moduleID, isSeparatePath, getClientType());
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 8, getClientType(), null);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - Module Reindex :: Exception while initiating temp paths for storeName {0} serviceName - {1} moduleID- {2} ", new Object[]{storeName, serviceName, moduleID});
            // The failure branch records a different stats code and then rethrows, so the caller
            // still sees the exception.
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 9, getClientType(), null);
            throw ex;
        }
    }
    
    private void deleteOfflineTempPaths() throws Exception {
        try {
            // Cleanup runs only in the indexing stage. At the rename stage these directories hold
            // reindexed output that doOffline still has to move into the live path.
            if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, processedOfflineChangesPath, true);
                if(isSeparatePath) {
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, reindexTempPath, true);
                }
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 10, getClientType(), null);
            } else {
                LOGGER.log(Level.INFO, "Offline - Temporary path clean up skipped for stroename - {0} serviceName - {1}", new Object[]{storeName, serviceName});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - Module Reindex :: Exception while clean up temp paths for storeName {0} serviceName - {1} moduleID- {2} ", new Object[]{storeName, serviceName, moduleID});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 11, getClientType(), null);
            throw ex;
        }
    }

    /**
     * Reindexes the module. In the indexing stage the changes are written either
     * directly to the live index or to a separate path; in the rename stage the
     * module's old records are deleted, the separate path blocks are renamed into
     * the live index path and the latest chunks are merged.
     *
     * @throws Exception
     */
    @Override
    public void doOffline() throws Exception {
        // Records whether this run took the live indexing lock, so the catch block and the release
        // calls pass the real state to checkAndRemoveLiveIndexingLock.
        boolean isLiveIndexLocked = false;
        try {
            long start = System.currentTimeMillis();
            // Skipped accounts return before any stage change, write or lock.
            if (isReindexSkipAccount()) {
                LOGGER.log(Level.INFO, "Offline - Module reindex :: Skipping reindex for storeName - {0}, serviceName - {1}, moduleID - {2}, grid - {3}", new Object[]{storeName, serviceName, moduleID, OfflineIndexUtil.getGridName(getClientType())});
                return;
            }
            if (processingStage == OfflineIndexUtil.getIndexingStage(getProcessState())) {
                BulkIndexImpl bulkIndex = new BulkIndexImpl(getClientType());
                // The separate-path decision below is made again after this call, using the
                // current processedOfflineChangesCount rather than only the choice from
                // preProcess.
                checkAndProcessIndexFiles();
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 13, getClientType(), null);
                if (LiveIndexingHelper.isSeparatePathReindex(storeName, serviceName, processedOfflineChangesCount, getClientType())) {
                    isAllReplicaWrite = false;
                    isSeparatePath = true;
                    // Switching to separate-path mode here empties the temporary path first, so
                    // blocks from an earlier attempt are not mixed into this reindex.
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, reindexTempPath, true);
                } else {
                    LOGGER.log(Level.INFO, "Offline - Module Reindex :: Single Block and limited changes to index, hence no separate path");
                    // Writing straight into the live index needs the live indexing lock. The
                    // delete criterion, for example "<moduleIdField>:42" for module 42, lets the
                    // bulk write drop the module's old documents as part of the same write.
                    isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(indexLockName, getClientType());
                    JSONObject criteria = new JSONObject();
                    boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
                    String moduleIdFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
                    criteria.put("delete_criteria", moduleIdFld + ":" +  moduleID);
                    changeObject.put("criteria", criteria);
                }
                // The response is kept in the inherited field because the rename stage adds its
                // delete count to it.
                indexResponse = bulkIndex.writeIndexInOffline(storeName, serviceName, getChunkOpTypeInt(), OfflineIndexUtil.getModuleIDList(storeName, serviceName), reindexTempPath, processedOfflineChangesPath, moduleID, changeObject, isAllReplicaWrite, isSeparatePath, offlineFileID, processingStage);
                LOGGER.log(Level.INFO, "Offline - Module Reindex :: Reindex - Index Processing completed ... service - {0}; storeName - {1}; moduleID - {2}; chunkOpTypeInt - {3}; Time - {4} ", new Object[]{serviceName, storeName, moduleID, getChunkOpTypeInt(), System.currentTimeMillis() - start});
                // In direct mode the work ends here: the lock is released and the rename stage is
                // never reached.
                if (!isSeparatePath) {
                    OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName,isLiveIndexLocked);
                    return;
                } else {
                    // Parallel blocks in the temporary path are merged first, then the stage
                    // advances to rename. The block further down runs only when processingStage
                    // equals that rename value.
                    OfflineIndexUtil.mergeParallelReindexedBlocks(serviceName, storeName, moduleID, getClientType(), getChunkOpTypeInt(), reindexTempPath, isAllReplicaWrite, isSeparatePath, processingStage);
                    updateOfflineProcessingStage(OfflineIndexUtil.getRenameStage(getProcessState()));
                }
            }
            // For shard-enabled accounts the target is the module's own path instead of the
            // service-wide index directory.
            String liveIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientType());

        boolean isShardAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());

        if (isShardAccount) {
            liveIndexPath = DFSPathUtil.getModulePath(storeName, serviceName, moduleID, getClientType());
        }

        if (processingStage == OfflineIndexUtil.getRenameStage(getProcessState())) {

            // Replica counts are validated before the lock is taken and before anything in the
            // live path changes.
            validateIndexCountAcrossReplication();
            isLiveIndexLocked = OfflineIndexUtil.checkAndLockLiveIndexing(indexLockName, getClientType());
            /*
             * Delete module old changes from parallel to live 
             */
            LOGGER.log(Level.INFO, "Offline - Module Reindex :: Going to delete module {0} changes from dfs for storeName : {1} in module reindex using delete based on criteria", new Object[]{moduleID, storeName});
            long startTimeForDeleteRecords = System.currentTimeMillis();
            // The module's old documents are deleted before the rename so that, afterwards, the
            // renamed blocks are the module's only documents in the live path. The delete count is
            // added to the indexing response.
            IndexResponse currentIndexResponse = deleteRecordsBeforeRename();
            indexResponse.setDocsCount(indexResponse.getDocsCount() + currentIndexResponse.getDocsCount());
            LOGGER.log(Level.INFO, "Offline - Module Reindex :: Time taken to delete records by module {0}", new Object[]{(System.currentTimeMillis() - startTimeForDeleteRecords)});
            LOGGER.log(Level.INFO, "Offline - Module Reindex :: Separate path has been copied and going to rename Separate path to index path, since the some indexed data are available at new directory ");
            // Both latest chunks are read before the rename, because moving the temporary blocks
            // into the live path changes which chunk is latest there.
            BlockInfo currentIndexLatestChunk = DFSUtil.getLatestChunk(getClientType(), serviceName, storeName, liveIndexPath);
            BlockInfo separateIndexLatestChunk = DFSUtil.getLatestChunk(getClientType(), serviceName, storeName, reindexTempPath);
            /*
             * Rename all blocks of offline to online
             */
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 20, getClientType(), null);
            DFSUtil.renameBlocks(getClientType(), serviceName, storeName, reindexTempPath, liveIndexPath);

            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 21, getClientType(), null);

            if (isShardAccount) {
                // The module shard is enabled only after its blocks have been moved into the
                // module path.
                IndexShardUtil.enableModuleShard(storeName, serviceName, moduleID, getClientType());
            }
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 26, getClientType(), null);
            // mergeLatestChunks catches its own exceptions, so a merge failure does not stop the
            // lock release below.
            mergeLatestChunks(currentIndexLatestChunk, separateIndexLatestChunk);
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, getChunkOpTypeInt(), 27, getClientType(), null);
            OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
        }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - Module Reindex :: Exception in Module Reindex for storeName-{0} serviceName - {1} moduleID - {2} ", new Object[]{storeName, serviceName, moduleID});
            // On any failure the lock is released only if this run took it, and then the exception
            // is rethrown.
            OfflineIndexUtil.checkAndRemoveLiveIndexingLock(indexLockName, isLiveIndexLocked);
            throw ex;
        }
    }

    @Override
    public void postProcess(long offlineStartTime) throws Exception {
        // Elapsed time is measured from offlineStartTime to the moment completion handling starts.
        OfflineIndexUtil.handleOfflineCompletedAccounts(serviceName, storeName, moduleID, getChunkOpTypeInt(), getClientType(), initialOfflineChangesPath, processedOfflineChangesPath, isDrEnabled, (System.currentTimeMillis() - offlineStartTime), isMainReindexSkipAccount());
    }

    private IndexResponse deleteRecordsBeforeRename() throws Exception {
        // A single entry keyed by this changeID marks the operation as a delete on criteria. The
        // module list holds only this module.
        LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> reindexChangeIdMap = new LinkedHashMap<>();
        reindexChangeIdMap.put(changeID, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
        ArrayList uniqueModuleId = new ArrayList();
        uniqueModuleId.add(moduleID);
        return deleteIndexForCriteria(getQuery(), reindexChangeIdMap, uniqueModuleId, new JSONObject());
    }

    /**
     * Builds a Lucene query that matches this service, store and module, with each value escaped.
     * For example, service "crm", store "s1" and module "7" give "<serviceField>:crm AND
     * <storeField>:s1 AND <moduleIdField>:7", and a value such as "a:b" becomes "a\:b". It is
     * protected so that subclasses can change the delete scope.
     */
    protected String getQuery() throws Exception {
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        StringBuilder searchCriteriaToDelete = new StringBuilder();

        searchCriteriaToDelete = searchCriteriaToDelete.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)).append(":").append(QueryParser.escape(serviceName));
        searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
        searchCriteriaToDelete = searchCriteriaToDelete.append(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
        String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
        searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
        searchCriteriaToDelete = searchCriteriaToDelete.append(moduleIdKey + ":").append(QueryParser.escape(moduleID));
        return searchCriteriaToDelete.toString();
    }

    /**
     * Merging the latest chunks of the current index path and the separate
     * index path
     *
     * @param currentIndexLatestChunk
     * @param separateIndexLatestChunk
     */
    protected void mergeLatestChunks(BlockInfo currentIndexLatestChunk, BlockInfo separateIndexLatestChunk) {
        try {
            // A null block id means the temporary path had no blocks, so there is nothing to
            // merge.
            if (separateIndexLatestChunk.getBlockId() == null) {
                LOGGER.log(Level.WARNING, "No block available in separate path to merge latest chunk for storeName-{0} serviceName - {1} temp path - {2}", new Object[]{storeName, serviceName, reindexTempPath});
                return;
            }
            // Merging can be switched off per service through the config key isMergeIndexEnabled
            // plus the service name. A missing value defaults to true.
            boolean isMergeEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isMergeIndexEnabled + serviceName, "true"));
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
            // The chunk list is fetched after the rename, and the separate path's latest block is
            // looked up in it by block id to get its info at the live location.
            BlockInfo separateIdxFileInfoAfterRename = DFSUtil.getFileInfoForBlock(separateIndexLatestChunk.getBlockId(), fileInfoList);
            // A merge runs only when merging is enabled, both chunks were found and they are
            // different blocks. The block ids are compared ignoring case.
            if (isMergeEnabled && currentIndexLatestChunk != null && separateIdxFileInfoAfterRename != null && !currentIndexLatestChunk.getBlockId().equalsIgnoreCase(separateIdxFileInfoAfterRename.getBlockId())) {
                LOGGER.log(Level.INFO, "Offline :: Latest chunk merge started for storeName {0} serviceName {1}  currentLatestChunk {2} separatePathLatestChunk {3}", new Object[]{storeName, serviceName, currentIndexLatestChunk.getBlockId(), separateIndexLatestChunk.getBlockId()});
                long startMergeTime = System.currentTimeMillis();
                MergeIndex mergeIndex = new MergeIndex(getClientType());
                mergeIndex.mergeLatestChunks(currentIndexLatestChunk, separateIdxFileInfoAfterRename, serviceName, storeName, moduleID, OfflineIndexUtil.getIndexShardPath(serviceName, storeName, moduleID));
                LOGGER.log(Level.INFO, "Offline :: Time taken to merge user {0} for service {1} = {2}", new Object[]{storeName, serviceName, (System.currentTimeMillis() - startMergeTime)});
            } else {
                LOGGER.log(Level.INFO, "Offline Merge is skipped for storeName-{0} serviceName-{1} currentLatestChunk {2} separatePathLatestChunk {3} ", new Object[]{storeName, serviceName, currentIndexLatestChunk != null ? currentIndexLatestChunk.getBlockId() : null, separateIndexLatestChunk.getBlockId()});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while merging latest chunk in Module reindex for storeName - {0} serviceName - {1} moduleID - {2} Exception-{3}", new Object[]{storeName, serviceName, moduleID, ex});
            AuditMailUtil.sendOfflineReindexMail(serviceName, storeName, moduleID, "Latest chunk merge failed");
        }
    }
}
