/*
 * Upgrades all index chunks of one store in a service: after locking the store's sharded path, it
 * snapshots each chunk on its data node, submits one upgrade job per chunk in parallel, then
 * replicates the rewritten blocks and removes temporary indexes. The blockVsLocation map is filled
 * from the DFS chunk list and is what snapshotting reads. For client type 2 with live indexing
 * enabled, live indexing runs from after the snapshots until before replication, and is also
 * stopped on failure. The post-replication hook enables Lucene 9 for the store and is retried once
 * after two seconds. Status codes returned are 6 (not locked), 11 (no chunks), 3 (any exception)
 * and 1 (success).
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.PostReplicationJobFailureException;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.MigrationDetails;
import com.adventnet.zoho.search.migration.MigrationInterface;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UpgradeIndex extends BulkIndexImpl implements MigrationInterface {
    private static final Logger LOGGER = Logger.getLogger(UpgradeIndex.class.getName());
    
    /**
     * Passes the client type to the bulk indexer; getClientType() == 2 selects the sharded-path
     * lock flag and the live-indexing branches below.
     */
    public UpgradeIndex(int clientType) {
        super(clientType);
    }
    
    /**
     * Common index services are rejected with an exception before any lock is taken; otherwise the
     * upgrade runs only while the sharded path lock is held.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails,String migrationTableName,MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        if (SearchGridUtil.isCommonIndexCheck(serviceName)) {
            LOGGER.log(Level.SEVERE, "Upgrade for CommonIndexService is not yet supported {0} {1}", new Object[]{serviceName, storeName});
            throw new Exception("Upgrade for CommonIndexService is not yet supported");
        }
        boolean isLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, getClientType() == 2);
        if (isLocked) {
            try {
                return handleUpgradeForStoreName(serviceName, storeName, migrationDetails.isZipTransfer, migrationDetails.enableLiveIndexing,migrationDetails.isWriteDataToFile);
            } finally {
                // Unlocks in finally so an exception from the upgrade still releases the sharded
                // path.
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, getClientType() == 2);
            }
        }
        // sharded path could not be locked
        return 6;
        
    }
    /**
     * Returns 11 when the store has no chunks, 3 when any step throws (including a chunk task
     * failure surfaced through Future.get), and 1 after the upgrade, replication and migration
     * bookkeeping finish.
     */
    public int handleUpgradeForStoreName(String service, String storeName, boolean isZipTransfer, boolean enableLiveIndexing, boolean isWriteDataToFile) throws Exception {
        // The invalid-block check runs with false here and with true after a successful upgrade; a
        // failed upgrade returns before the second call.
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(service, storeName, getClientType(), 5, false, true);
        long start = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "Upgrade Index started for serviceName - {0}  storeName - {1}", new Object[]{service, storeName});
        try {
            List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(getClientType(), storeName, service);
            LOGGER.log(Level.INFO, "Upgrade Index :: ChunkList to be upgraded {0} for storeName {1} ", new Object[]{chunkListToUpgrade, storeName});
            if (chunkListToUpgrade.isEmpty()) {
                LOGGER.log(Level.INFO, "No chunks matched upgrade, so skipping.. serviceName - {0}, storeName - {1}", new Object[]{service, storeName});
                return 11;
            }
            // Records one source IP per block from its replica locations; takeSnapShotForBlocks
            // iterates this map, so every chunk gets a snapshot attempt.
            for (BlockInfo blockInfo : chunkListToUpgrade) {
                String block = blockInfo.getBlockId();
                String[] dnInfo = blockInfo.getLocations();
                blockVsLocation.put(block, DFSIndexUtil.getSourceIp(dnInfo));
            }
            // Throws if any block fails to snapshot, which skips all indexing and lands in the
            // catch with code 3.
            JSONObject blockVsSnapShot = takeSnapShotForBlocks(service, storeName, blockVsLocation);
            if (getClientType() == 2 && enableLiveIndexing) {
                // Temporary indexes are cleared before live indexing starts only when data is
                // written to file.
                if(isWriteDataToFile){
                    DFSUtil.removeTempIndexes(storeName, service, getClientType(), chunkListToUpgrade);
                    LOGGER.log(Level.INFO,"Deleting tempDirectory Success",new Object[]{storeName});}
                IndexMigrationUtil.startLiveIndexing(service, storeName);
            }
            // One task per chunk; invokeAll blocks until every task has finished or failed, so all
            // chunks complete before replication starts.
            List<Callable<UpgradeChunkResponse>> task = new ArrayList<>();
            for (BlockInfo blockInfo : chunkListToUpgrade) {
                task.add(new UpgradeCallable(storeName, service, blockInfo, enableLiveIndexing, blockVsSnapShot,isWriteDataToFile));
            }
            List<Future<UpgradeChunkResponse>> allresultlist = executor.invokeAll(task);
            List<UpgradeChunkResponse> chunkResponses = new ArrayList<>();
            for (Future<UpgradeChunkResponse> future : allresultlist) {
                // get() rethrows a task's exception wrapped in ExecutionException, which fails the
                // whole store even when other chunks succeeded.
                UpgradeChunkResponse response = future.get();
                chunkResponses.add(response);
            }
            for (UpgradeChunkResponse chunkResponse : chunkResponses) {
                IndexResponse indexResponse = chunkResponse.getIndexResponse();
                // upgrade always returns a new IndexResponse or throws, so this response is never
                // null here.
                int docCount =  indexResponse.getModifiedDocsCount();
                LOGGER.log(Level.INFO, "Upgrade Index :: StoreName = {0} ChunkID = {1} , DocModifiedCount = {2}", new Object[]{chunkResponse.storeName, chunkResponse.chunkListToUpgrade,docCount});
            }
            // Live indexing is stopped before replication, so the replicated blocks are not being
            // changed by live writes during the copy.
            if (getClientType() == 2 && enableLiveIndexing) {
                IndexMigrationUtil.stopLiveIndexing(service, storeName);
            }
            boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, service, getClientType());
            String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(service, storeName, getClientType());
            // Replicates every upgraded chunk using the store's actual DFS directory name and
            // whether the store uses shard-separated paths.
            replicateIndexedBlocks(storeName, service, dfsPathSuffix, chunkListToUpgrade, "-1", isZipTransfer, true, isSeparatePathAccount, enableLiveIndexing);
            // Removes temporary indexes only after replication succeeds; on failure they are left
            // in place.
            DFSUtil.removeTempIndexes(storeName, service, getClientType(), chunkListToUpgrade);
            LOGGER.log(Level.FINEST, "Upgrade Index finished for storeName ", storeName);
        } catch (Exception e) {
            // Stops live indexing whenever the flags are set, even if the exception came before it
            // was started.
            if (getClientType() == 2 && enableLiveIndexing) {
                IndexMigrationUtil.stopLiveIndexing(service, storeName);
            }
            LOGGER.log(Level.SEVERE, "Exception while upgrade index ", e);
            return 3;
        }
        LOGGER.log(Level.INFO, "Upgrade Index Completed for storeName {0} :: in  {1} ms", new Object[]{storeName, (System.currentTimeMillis() - start)});
        // Marks migration complete only when migration is enabled for the whole service or for
        // this account.
        if (IndexDataMigrationUtil.isMigrationEnabledService(service) || IndexDataMigrationUtil.isMigrationEnabledAccount(service,storeName)) {
            IndexDataMigrationUtil.updateMigrationCompletedForStoreName(service, storeName);
        }
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(service, storeName, getClientType(), 5, true, true);
        return 1;
    }
    
    @Override
    protected void doPostReplicationJob(int clientType, String serviceName, String storeName) throws PostReplicationJobFailureException {
        try {
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, clientType);
        } catch (Exception ex) {
            throw new PostReplicationJobFailureException(ex);
        }
    }

    @Override
    protected void handlePostReplicationJobFailure(int clientType, String serviceName, String storeName, List<BlockInfo> singleReplicationBlockList, String dfsServiceName) throws Exception {
        try {
            LOGGER.log(Level.SEVERE, "Retrying Lucene Version Update after 2 seconds");
            Thread.sleep(2000);
            doPostReplicationJob(clientType, serviceName, storeName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Upgrade Operation Completed for storeName {0} of Service {1} in Client {2} , But Version Update Fails.", new Object[]{storeName, serviceName, clientType});
            LOGGER.log(Level.SEVERE, "Version update failure exception details:", ex);
            throw ex;
        }
    }

    /**
     * Upgrades a single chunk; each instance owns its own response object, so parallel tasks share
     * only the read-only snapshot JSON.
     */
    private class UpgradeCallable implements Callable<UpgradeChunkResponse> {
        
        final String storeName;
        final String serviceName;
        final BlockInfo chunkToUpgrade;
        final boolean enableLiveIndexing;
        final boolean isWriteDataToFile;
        final UpgradeChunkResponse chunkResponse;
        final JSONObject blockVsSnapShot;
        
        public UpgradeCallable(String storeName, String serviceName, BlockInfo chunkToUpgrade, boolean enableLiveIndexing, JSONObject blockVsSnapShot, boolean isWriteDataToFile) {
            this.storeName = storeName;
            this.serviceName = serviceName;
            this.chunkToUpgrade = chunkToUpgrade;
            this.enableLiveIndexing = enableLiveIndexing;
            this.blockVsSnapShot = blockVsSnapShot;
            chunkResponse = new UpgradeChunkResponse(storeName, serviceName, chunkToUpgrade, enableLiveIndexing);
            this.isWriteDataToFile=isWriteDataToFile;
        }
        
        @Override
        public UpgradeChunkResponse call() throws Exception {
            long start = System.currentTimeMillis();
            // Timing covers the remote upgrade call only, and that elapsed time is reported to the
            // stats handler.
            chunkResponse.setIndexResponse(upgrade(storeName, serviceName, chunkToUpgrade, blockVsSnapShot, isWriteDataToFile));
            if (chunkResponse.indexResponse != null) {
                HashMap<Integer, Integer> chunkTypeVsCount = new HashMap<>();
                // 19 is the upgrade index chunk type
                chunkTypeVsCount.put(19, 1);
                StatsCollectionHandler statsHandler = SearchGridUtil.getStatsHandler(serviceName);
                // Reports one chunk of upgrade type and the modified document count for the store.
                statsHandler.collectIndexStats(serviceName, storeName, "-1", 1, chunkTypeVsCount, System.currentTimeMillis() - start, -1, chunkResponse.indexResponse.getModifiedDocsCount(), null, null);
            }
            return chunkResponse;
        }
        
        /**
         * Sends the submitMigrationJob request with the current build version to the chunk's own
         * replica locations as batch type 19, then folds the per-node results into a single
         * IndexResponse.
         */
        private IndexResponse upgrade(String storeName, String serviceName, BlockInfo chunkToUpgrade, JSONObject blockVsSnapShot, boolean isWriteDataToFile) throws Exception {
            
            JSONObject changeObject = IndexEngineUtil.getUpgradeObject(storeName, serviceName,blockVsSnapShot,isWriteDataToFile);
            changeObject.put("methodName", "submitMigrationJob");
            changeObject.put("build_version",SyncFieldConfigToRedisAndDFS.getBuildVersion());
            // The configured cache level is parsed as an integer, so a non-numeric value throws
            // here and fails the chunk; the level is added only when it equals the service level.
            if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()){
                changeObject.put("DFSFieldCacheLevel",""+SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel());
            }
            List<JSONObject> results = writeIndex(storeName, serviceName, chunkToUpgrade, chunkToUpgrade.getLocations(), DFSIndexUtil.getIndexBatchDataObj(serviceName, changeObject.toString(), 19), false, 19);
            IndexResponse indexResponse = new IndexResponse();
            populateDFSResults(results, indexResponse);
            return indexResponse;
        }
    }

    /**
     * Per-chunk result holder; chunkListToUpgrade holds a single BlockInfo despite its name.
     */
    class UpgradeChunkResponse {
        final String storeName;
        final String serviceName;
        final BlockInfo chunkListToUpgrade;
        final boolean enableLiveIndexing;
        private IndexResponse indexResponse;
        
        public UpgradeChunkResponse(String storeName, String serviceName, BlockInfo chunkToUpgrade, boolean enableLiveIndexing) {
            this.storeName = storeName;
            this.serviceName = serviceName;
            this.chunkListToUpgrade=chunkToUpgrade;
            this.enableLiveIndexing = enableLiveIndexing;
        }
        
        public void setIndexResponse(IndexResponse indexResponse) {
            this.indexResponse = indexResponse;
        }
        
        public IndexResponse getIndexResponse() {
            return indexResponse;
        }
    }
     
    @Override
    public void populateBlockVsLocationMap(String storeName, String dfsServiceName, boolean isRecursive, List<BlockInfo> blockList) throws Exception {

        throw new Exception("Upgrade Index :: BlockVsLocations Map is empty while doing fill block and copy for " + storeName + " " + dfsServiceName);
    }
    
    /**
     * Returns a JSON object mapping each returned blockID to its snapshot ID, or throws after
     * removing the snapshots already taken.
     */
    private JSONObject takeSnapShotForBlocks(String service, String storeName, HashMap<String, String> blockVsLocation) throws Exception {
        // The linked copy gives both loops the same iteration order, which the rollback needs so
        // that its first N entries are the N blocks that were snapshotted.
        LinkedHashMap<String, String> blockVsLocationLinkedMap = new LinkedHashMap<>(blockVsLocation);
        JSONObject blockVsSnapShotId = new JSONObject();
        for (Map.Entry<String, String> entry : blockVsLocationLinkedMap.entrySet()) {
            String block = entry.getKey();
            String location = entry.getValue();
            JSONObject snapShotResponse = L4L9UpgradeUtil.takeSnapShot(service, storeName, block, location,getClientType());
            // Stops at the first non-SUCCESS block; a missing STATUS key throws a JSONException
            // instead.
            if (!snapShotResponse.get("STATUS").equals("SUCCESS")) {
                break;
            }
            long snapShotID = snapShotResponse.getLong("snapshotid");
            String chunkID = snapShotResponse.getString("blockID");
            // Keys come from the response's blockID, not the map key, and the check below compares
            // only counts, not keys.
            blockVsSnapShotId.put(chunkID, snapShotID);
        }
        if (blockVsLocation.size() == blockVsSnapShotId.length()) {
            return blockVsSnapShotId;
        } else {
            // roll back the snapshots already taken, then fail on the first block without one
            int counter = 0;
            for (Map.Entry<String, String> entry : blockVsLocationLinkedMap.entrySet()) {
                String block = entry.getKey();
                String location = entry.getValue();
                // Example: with four blocks where the third fails, two IDs exist, so blocks one
                // and two get removeSnapShot and block three triggers the exception.
                if (counter < blockVsSnapShotId.length()) {
                    counter++;
                    L4L9UpgradeUtil.removeSnapShot(service, storeName, block, location, blockVsSnapShotId, getClientType());
                } else {
                    throw new Exception("Unable to take SnapShot for Block " + block + " in DN " + location);
                }
            }
        }
            // Reached only if the rollback loop ends without throwing, so the method never returns
            // a partial map.
            throw new Exception("Something went wrong while taking Snapshot ");
        
    }
    
}
