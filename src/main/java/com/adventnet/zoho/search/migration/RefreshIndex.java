/*
 * Rebuilds (refreshes) the search index of one store, or of each store listed in a file, for a set
 * of module ids by re-indexing the chunks that currently hold matching documents. run and the
 * handleRefresh overloads check the inputs and end in the ten-argument handleRefreshForStoreName.
 * That method groups the modules by chunk path, collects matching chunks per module through a
 * count query, and re-indexes them through refresh and the inherited writeIndex. For client type 2
 * with live indexing on, temp indexes are copied and live indexing is started before the re-index
 * and stopped after it, including on failure. Inconsistent blocks are checked before and after
 * each store.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Migration step that reuses the bulk-index machinery of BulkIndexImpl with a refresh change
 * object instead of new documents.
 */
public class RefreshIndex extends BulkIndexImpl implements MigrationInterface {

    public RefreshIndex(int clientType) {
        super(clientType);
    }

    private static final Logger LOGGER = Logger.getLogger(RefreshIndex.class.getName());

    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        // The sharded path is locked first, and the finally block below unlocks it on every exit
        // once the lock was taken; if the lock is not taken nothing runs and 6 is returned.
        boolean isLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, this.getClientType() == 2);
        if (isLocked) {
            try {
                if (migrationDetails.isNewDirectory) {
                    ArrayList defaultModuleIds = FieldUtil.getDefaultModuleIds(serviceName, storeName);
                    ArrayList<String> defModuleIdsStr = new ArrayList<String>();
                    for (Object moduleId : defaultModuleIds) {
                        defModuleIdsStr.add(moduleId.toString());
                    }

                    // A new directory replaces the whole index, so every default module must be
                    // listed. The check is order-free: defaults [1,2] with array [2,1] passes,
                    // while [1,1] fails because "2" is missing even though the lengths match.
                    if (migrationDetails.moduleIdArray.length != defaultModuleIds.size() || !Arrays.asList(migrationDetails.moduleIdArray).containsAll(defModuleIdsStr)) {
                        throw new Exception("Refresh Exception :: You should refresh all the modules if isNewDirectory is true, otherwise data will be lossed for missed modules");
                    }
                }
                // Returns the per-store status code: 1 on success, 11 when no chunk matched, 3 on
                // a caught failure.
                return handleRefreshForStoreName(serviceName, migrationDetails.moduleIdArray, storeName, migrationDetails.isRefreshParallel, migrationDetails.isZipTransfer, migrationDetails.extraQuery, migrationDetails.forceMerge, migrationDetails.isNewDirectory, migrationDetails.enableLiveIndexing, migrationDetails.numericFields);
            } finally {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, this.getClientType() == 2);
            }
        }
        return 6;
    }

    /**
     * Refreshes the listed modules of each store in the file, with no extra query, no new
     * directory and no live indexing.
     */
    public void handleRefresh(String serviceName, String[] moduleIdArray, String fileName, boolean isRefreshParallel, boolean isZipTransfer, boolean forceMerge) throws Exception {
        handleRefresh(serviceName, moduleIdArray, fileName, isRefreshParallel, isZipTransfer, null, forceMerge, false, false);//No I18N
    }

    /**
     * Refreshes every default module of each store in the file into a new directory, which the
     * full-module rule of the main overload requires.
     */
    public void handleRefresh(String serviceName, String fileName, boolean isRefreshParallel, boolean isZipTransfer, boolean forceMerge) throws Exception {
        // should refresh all the moduleId's
        handleRefresh(serviceName, (String[])FieldUtil.getDefaultModuleIds(serviceName).toArray(new String[0]), fileName, isRefreshParallel, isZipTransfer, null, forceMerge, true, false);//No I18N
    }

    /**
     * Reads store names from fileName and refreshes them one by one; any exception, including the
     * checks below, is logged rather than thrown, so callers see normal completion.
     */
    public void handleRefresh(String serviceName, String[] moduleIdArray, String fileName, boolean isRefreshParallel, boolean isZipTransfer, String extraQuery, boolean forceMerge, boolean isNewDirectory, boolean enableLiveIndexing) throws Exception {
        long refreshStartTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, ">>>>>>>>>>>>>>>>>>>>>> Refresh Index Started <<<<<<<<<<<<<<<<");
        try {
            // Unlike run, this check is order-sensitive: Arrays.equals needs the same modules in
            // the same order as the default list.
            if (isNewDirectory && !Arrays.equals(moduleIdArray, (String[])FieldUtil.getDefaultModuleIds(serviceName).toArray(new String[0]))) {
                throw new Exception("Refresh Exception :: You should refresh all the modules if isNewDirectory is true, otherwise data will be lossed for missed modules");
            }
            // A filtering query would leave unmatched documents out of the new directory, so the
            // two options cannot be combined.
            if (isNewDirectory && extraQuery != null) {
                throw new Exception("Refresh Exception :: You should refresh all the data if isNewDirectory is true, otherwise data will be lossed for missed modules");
            }
            ArrayList<String> storeNames = CommonUtils.readListFromFile(fileName);
            for (String storeName : storeNames) {
                // The stop flag is checked before each store, so a stop takes effect between
                // stores and records a status entry for the store that was not started.
                if (IndexMigrationConstants.stopMigration) {
                    SearchGridUtil.addToRefreshStatus(serviceName, "", storeName, 0, System.currentTimeMillis(), "MIGRATION STOPPED");//No I18N
                    LOGGER.log(Level.INFO, "\n\n\n ************** Migration Stopped ************** at the storeName: {0} \n\n\n", storeName);//No I18N
                    return;
                }
                handleRefreshForStoreName(serviceName, moduleIdArray, storeName, isRefreshParallel, isZipTransfer, extraQuery, forceMerge, isNewDirectory, enableLiveIndexing, null);

                try {
                    // Pauses for perUserDelay after each store to spread the load; an interrupted
                    // sleep is only logged.
                    Thread.sleep(IndexMigrationConstants.perUserDelay);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, "Thread sleep exception :: {0}", e);//No I18N
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        LOGGER.log(Level.INFO, "\n\n\n ----------------- Total  time taken  for refrsh index is   ----------------- {0}\n\n\n", (System.currentTimeMillis() - refreshStartTime));//No I18N
    }

    public void handleRefreshForStoreName(String serviceName, String[] moduleIdArray, String storeName, boolean isRefreshParallel, boolean isZipTransfer, boolean forceMerge) throws Exception {
        handleRefreshForStoreName(serviceName, moduleIdArray, storeName, isRefreshParallel, isZipTransfer, null, forceMerge, false, false, null);
    }

    public void handleRefreshForStoreName(String serviceName, String storeName, boolean isRefreshParallel, boolean isZipTransfer, boolean forceMerge) throws Exception {
        // should refresh all the moduleId's
        String[] modules = (String[])FieldUtil.getDefaultModuleIds(serviceName).toArray(new String[0]);
        handleRefreshForStoreName(serviceName, modules, storeName, isRefreshParallel, isZipTransfer, null, forceMerge, true, false, null);
    }

    /**
     * Runs the refresh for a single store and returns a status code. The store-level stats and the
     * migration-completed mark are only reached when no exception was caught and no path returned
     * early.
     */
    public int handleRefreshForStoreName(String serviceName, String[] moduleIdArray, String storeName, boolean isRefreshParallel, boolean isZipTransfer, String extraQuery, boolean forceMerge, boolean isNewDirectory, boolean enableLiveIndexing, JSONObject numericFields) throws Exception {
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, this.getClientType(), 5, false, true);
        long start = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "Refresh Index started for serviceName - {0}  storeName - {1}", new Object[]{serviceName, storeName});//No I18N
        if (isNewDirectory && extraQuery != null) {
            throw new Exception("Refresh Exception :: You should refresh all the data if isNewDirectory is true, otherwise data will be lossed for missed modules");
        }
        IndexResponse indexResponse = null;
        try {

            // group the module ids by their chunk path
            JSONObject pathVsModuleIdList = new JSONObject();
            // Modules that map to the same chunk logical name share one entry, e.g. modules 3 and
            // 5 on path P give {P: ["3","5"]}, so their chunks are handled in one pass.
            for (int i = 0; i < moduleIdArray.length; i++) {

                String moduleId = moduleIdArray[i];
                String path = DFSPathUtil.getChunkLogicalName(storeName, serviceName, moduleId, getClientType());
                JSONArray moduleIdArr = new JSONArray();
                if (pathVsModuleIdList.has(path)) {
                    moduleIdArr = (JSONArray)pathVsModuleIdList.get(path);
                }
                moduleIdArr.put(moduleId);
                pathVsModuleIdList.put(path, moduleIdArr);
            }

            for (String path : pathVsModuleIdList.keySet()) {

                List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
                // Clears leftover temp indexes for the store before this pass copies new ones.
                DFSUtil.removeTempIndexes(storeName, serviceName, getClientType(), fileInfoList);

                // This list is shared by all modules of the path, so each later module's refresh
                // call receives every chunk matched so far, not only its own.
                ArrayList<BlockInfo> chunkListToRefresh = new ArrayList<BlockInfo>();
                if (this.getClientType() == 2 && enableLiveIndexing) {
                    LOGGER.log(Level.INFO, "Refresh Index :: LocalCopy started for {0}", new Object[]{storeName});//No I18N
                    DFSUtil.doCopyTempIndexes(storeName, serviceName, this.getClientType(), fileInfoList);
                    IndexMigrationUtil.startLiveIndexing(serviceName, storeName);
                    LOGGER.log(Level.INFO, "Refresh Index :: LocalCopy ended for {0}", new Object[]{storeName});//No I18N
                }

                JSONArray moduleArrForShard = ((JSONArray)pathVsModuleIdList.get(path));
                boolean isNoMatchAcrossShard = true;
                for (int i = 0; i < moduleArrForShard.length(); i++) {

                    for (BlockInfo fileInfo : DFSUtil.getChunkListForSearch(serviceName, storeName, getClientType(), moduleArrForShard.getString(i))) {
                        int count;
                        // A chunk is refreshed only if the service-and-module query, plus any
                        // extra query, finds at least one document in it, counted at the chunk's
                        // first location.
                        count = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, this.getClientType(), getQueryForRefresh(serviceName, moduleArrForShard.getString(i), extraQuery), CommonUtils.getJMapFromJSON(numericFields), fileInfo, fileInfo.getLocations()[0], false, null);
                        if (count > 0 && !chunkListToRefresh.contains(fileInfo)) {
                            chunkListToRefresh.add(fileInfo);
                        }
                    }

                    LOGGER.log(Level.INFO, "Refresh Index :: ChunkList to be refreshed {0} for storeName {1} ", new Object[]{chunkListToRefresh, storeName});//No I18N

                    if (chunkListToRefresh.isEmpty()) {
                        LOGGER.log(Level.INFO, "No chunks matched refresh criteria, so skipping now.. serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});//No I18N
                    } else {
                        // force merge only for the last module
                        boolean forceMergeFlag = false;
                        // Only the last module of the path may force-merge, so the merge runs once
                        // after all of that path's modules are re-indexed.
                        if (i == (moduleArrForShard.length() - 1)) {
                            forceMergeFlag = forceMerge;
                        }
                        indexResponse = this.refresh(storeName, serviceName, moduleArrForShard.getString(i), chunkListToRefresh, isRefreshParallel, extraQuery, forceMergeFlag, isNewDirectory, enableLiveIndexing, numericFields);
                        isNoMatchAcrossShard = false;
                    }
                }
                // No module of this path matched any chunk. Live indexing is stopped and temp
                // indexes removed before returning 11, and any remaining paths are not processed.
                if (isNoMatchAcrossShard) {
                    LOGGER.log(Level.INFO, "No match across blocks for moduleIDs, so skipping.. serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});//No I18N
                    if (this.getClientType() == 2 && enableLiveIndexing) {
                        IndexMigrationUtil.stopLiveIndexing(serviceName, storeName);
                    }
                    DFSUtil.removeTempIndexes(storeName, serviceName, this.getClientType(), fileInfoList);
                    InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 5, true, true);
                    return 11;
                }

                if (this.getClientType() == 2 && enableLiveIndexing) {
                    IndexMigrationUtil.stopLiveIndexing(serviceName, storeName);
                }

                // With a new directory and a parallel refresh, the re-indexed chunks are renamed
                // into place here. Otherwise the replication below handles them.
                if (isNewDirectory & isRefreshParallel) {
                    DFSUtil.doRenameIndexes(storeName, serviceName, this.getClientType(), chunkListToRefresh);
                }

                // replicate the indexed blocks when the refresh was not done in parallel
                if (!isRefreshParallel) {

                    boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, this.getClientType());
                    String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, this.getClientType());
                    LOGGER.log(Level.INFO, "Refresh Index :: FillAndCopy started for storeName - {0}", new Object[]{storeName});//No I18N
                    replicateIndexedBlocks(storeName, serviceName, dfsPathSuffix, chunkListToRefresh, "-1", isZipTransfer, isNewDirectory, isSeparatePathAccount, enableLiveIndexing);
                    LOGGER.log(Level.INFO, "Refresh Index :: FillAndCopy ended for storeName - {0}", new Object[]{storeName});//No I18N
                }

                DFSUtil.removeTempIndexes(storeName, serviceName, this.getClientType(), fileInfoList);
            }

            addRefreshIndexStatusToRedis(serviceName, storeName);
            LOGGER.log(Level.FINEST, "Refresh Index finished for storeName ", storeName);//No I18N
            
        } catch (Exception e) {
            // Live indexing started above is stopped on failure too, so a failed refresh does not
            // leave it running.
            if (this.getClientType() == 2 && enableLiveIndexing) {
                IndexMigrationUtil.stopLiveIndexing(serviceName, storeName);
            }
            LOGGER.log(Level.SEVERE, "Exception while refresh index ", e);
            return 3;
        }

        // Stats are recorded only when at least one refresh call ran; the map records one chunk of
        // type 15, the same type passed to writeIndex.
        if (indexResponse != null) {
            HashMap<Integer, Integer> chunkTypeVsCount = new HashMap<Integer, Integer>();
            chunkTypeVsCount.put(15, 1);
            StatsCollectionHandler statsHandler = SearchGridUtil.getStatsHandler(serviceName);
            statsHandler.collectIndexStats(serviceName, storeName, "-1", 1, chunkTypeVsCount, (System.currentTimeMillis() - start), indexResponse.getDocsCount(), indexResponse.getModifiedDocsCount(), null,null);
        }
        LOGGER.log(Level.INFO, "Refresh Index Completed for storeName {0} :: in  {1} s", new Object[]{storeName, (System.currentTimeMillis() - start) });//No I18N
        // The store is marked as migrated only when the service or this account has migration
        // enabled.
        if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)){
            IndexDataMigrationUtil.updateMigrationCompletedForStoreName(serviceName, storeName);
        }
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 5, true, true);
        return 1;
    }

    /**
     * Hook called after all paths of a store are refreshed; it does nothing here so subclasses can
     * record the status.
     */
    protected void addRefreshIndexStatusToRedis(String serviceName, String storeName) {
        //Empty, Can be overridden.
    }

    /**
     * Builds the refresh change object for one module and hands the chunks to writeIndex as chunk
     * type 15, passing isRefreshParallel for both of its parallel flags.
     */
    private IndexResponse refresh(String storeName, String serviceName, String moduleId, ArrayList<BlockInfo> chunkListToRefresh, boolean isRefreshParallel, String extraQuery, boolean forceMerge, boolean isNewDirectory, boolean enableLiveIndexing, JSONObject numericFields) throws Exception {

        JSONObject changeObject = IndexEngineUtil.getRefreshObject(storeName, serviceName, moduleId, extraQuery, forceMerge, isNewDirectory, enableLiveIndexing, numericFields);
        boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, this.getClientType());
        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, this.getClientType());
        return writeIndex(storeName, serviceName, chunkListToRefresh, 15, changeObject, isRefreshParallel, isRefreshParallel, dfsPathSuffix, isSeparatePathAccount);
    }

    /**
     * Returns the query for refresh incremental indexing.
     *
     * @param serviceName
     * @param moduleId
     * @param extraQuery
     * @return String
     */
    private String getQueryForRefresh(String serviceName, String moduleId, String extraQuery) {
        // Builds the Lucene query that selects one module of the service. Field names depend on
        // whether the service uses the new field model. For example, with extraQuery "x:1" the
        // result is "+( <serviceField>:svc AND <moduleField>:7 ) AND x:1", while a null, blank or
        // literal "null" extraQuery leaves only the inner two clauses.
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        String store = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
        String module = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
        String query = store + ":" + serviceName + " AND " + module + ":" + moduleId;//No I18N
        if ((extraQuery != null) && !extraQuery.trim().equals("") && !extraQuery.trim().equals("null")) {//No I18N
            query = "+( " + query + " ) AND " + extraQuery;//No I18N
        }
        return query;
    }

    /**
     * Always throws, so any path of the inherited code that needs this block-to-location map fails
     * with this message during a refresh.
     */
    @Override
    public void populateBlockVsLocationMap(String storeName, String dfsServiceName, boolean isRecursive, List<BlockInfo> blockList) throws Exception {
        throw new Exception("Refresh Index :: BlockVsLocations Map is empty while doing fill block and copy for " + storeName + " " + dfsServiceName);
    }

}
