/*
 * Refreshes one module's documents in a store's index blocks by rebuilding them in temporary
 * copies and then swapping the copies into place. handleRefreshForStoreName finds the chunks that
 * hold the module and calls refresh, which uses the inherited writeIndex. Each temporary block
 * then gets a delete-and-merge request, is copied out (and, under DR, into a per-change path), and
 * is renamed over the old block, which first moves to a backup path. A shared stop flag keyed by
 * service, store and module is checked between phases so the work can be cancelled. The finally
 * block always removes the temporary paths and reports stats.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexException;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Refreshes the indexes of a module in temporary paths and then renames them into the search path.
 */
public class NewRefreshIndex extends BulkIndexImpl {

    private static final Logger LOGGER = Logger.getLogger(NewRefreshIndex.class.getName());
    
    /**
     * The client type is passed to the superclass; later code reads it back through getClientType,
     * and the value 2 turns on the temp-copy and live-indexing branch.
     */
    public NewRefreshIndex(int clientType){
        super(clientType);
    }
    
    /**
     * Refresh store name
     */
    public int handleRefreshForStoreName(String serviceName, String moduleId, String storeName, long notifyId, long changeId) throws Exception {

        // Runs once before the refresh and again just before the success return, with the same
        // arguments each time.
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 5, false, false);

        long start = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "Refresh Index started for serviceName {0}, storeName {1}, moduleId {2}", new Object[] {serviceName, storeName, moduleId});

        // These locals are declared outside the try so the catch and finally blocks can read them.
        // isLiveIndexingEnabled stays null if a failure comes before it is computed, which is why
        // the catch blocks test it for null.
        IndexResponse indexResponse = null;
        boolean isOperationFailed = false;
        Boolean isLiveIndexingEnabled = null;
        // Counts the DR copies made under newPath. The finally block reuses the final count to
        // delete them, so it must equal the number of copies made.
        int tempPathSuffixForNewBlock = 0;
        Map<String, List<Integer>> pathVsSuffixIdMap = new HashMap<>();

        String originalPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientType());
        String refreshedBlockPath = originalPath + "/refreshedBlock";
        // For example, changeId 42 and module 7 give originalPath + "/new/42/7".
        String newPath = originalPath + "/new/" + changeId + "/" + moduleId; //Path where we keep temp blocks for DR while refreshing

        ArrayList<BlockInfo> chunkListToRefresh = new ArrayList<>(); //List of chunks for refreshing store name
        Map<String, Boolean> pathVsZipTransfer = new HashMap<>();
        boolean isZipTransfer = false;

        try {
            //Check module exist or no
            boolean moduleExists = FieldUtil.isModuleExists(serviceName, storeName, moduleId);
            if(!moduleExists) {
                throw new IndexException("Module not configured");
            }

            //clear stop flag
            clearStopFlag(serviceName, storeName, moduleId);

            //Query of module which has to be refreshed
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            // The query has the form "<serviceField>:<serviceName> AND
            // <moduleIdField>:<moduleId>". It is used both to count matching documents and,
            // further down, as the delete criteria sent to each temporary block.
            String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
            String moduleIdFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
            String query =  serviceFld + ":" + serviceName + " AND " + moduleIdFld + ":" +moduleId;

            ArrayList<BlockInfo> allChunks = (ArrayList) DFSUtil.getChunkListForSearch(serviceName, storeName, getClientType(), moduleId);

            //To find block which have the module id of which the refresh index needs to be triggered
            long totalCount = 0;
            // Only the first location of each chunk is queried. Chunks with a count of zero are
            // dropped. For example, counts 0, 40 and 7 keep two chunks, and totalCount becomes 47.
            for (BlockInfo fileInfo : allChunks) {
                int count = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, query, fileInfo, fileInfo.getLocations()[0], getClientType());
                if (count > 0) {
                    totalCount += count;
                    chunkListToRefresh.add(fileInfo);
                }
            }

            if (chunkListToRefresh.size() == 0) {
                LOGGER.log(Level.INFO, "No chunks matched refresh criteria, so skipping.. serviceName - {0}, storeName - {1}", new Object[] {serviceName, storeName});
                // This early return still passes through the finally block. indexResponse is null
                // and isOperationFailed is false there, so postProcess records no stats and sends
                // no notification.
                return 11;
            }

            //Check if live indexing need to be enabled
            String confValue = SearchGridUtil.getConfValue(serviceName+"-refresh-index-live-index-threshold", "10000");
            // With the default threshold of "10000", a totalCount of 12000 enables live indexing
            // and 9999 does not, unless the per-service flag is set to false. A threshold value
            // that is not a number throws here, and the generic catch then returns 3.
            isLiveIndexingEnabled = totalCount >= Integer.parseInt(confValue) && Boolean.parseBoolean(SearchGridUtil.getConfValue("live-indexing-enabled-for-"+serviceName, "true"));

            String tempDirectory = "tempDirectory";
            String newDirectory = "newDirectory";

            //Removes temp indexes left over from an earlier refresh before creating new ones
            DFSUtil.removeTempIndexes(storeName, serviceName, getClientType(), chunkListToRefresh);

            LOGGER.log(Level.INFO, "Refresh Index - Creating tempDirectory and newDirectory for storeName {0}, moduleId {1}", new Object[] {storeName, moduleId});
            // blockVsLocation and blockIdVsBlockInfo are inherited maps. They are filled only in
            // this branch, and the delete-and-merge loop below reads them.
            if (getClientType() == 2) {
                blockVsLocation = (HashMap) DFSUtil.doCopyTempIndexes(getClientType(), storeName, serviceName, chunkListToRefresh);

                for (BlockInfo blockInfo : chunkListToRefresh) {
                    blockIdVsBlockInfo.put(blockInfo.getBlockId(), blockInfo);
                }

                if (isLiveIndexingEnabled) {
                    LOGGER.log(Level.INFO, "Live Indexing started for storeName {0}", storeName);
                    IndexMigrationUtil.startLiveIndexing(serviceName, storeName, totalCount);
                }
            }
            // checkAndStopRefresh throws InterruptedException when the stop flag is set, so each
            // call is a point where cancellation can take effect. The catch then returns 14.
            checkAndStopRefresh(serviceName, storeName, moduleId);
            LOGGER.log(Level.INFO, "Refresh Index - Finished creating tempDirectory and newDirectory for storeName {0}, moduleId {1}", new Object[] {storeName, moduleId});

            JSONObject changeObject = new JSONObject();

            LOGGER.log(Level.INFO, "Refresh Index - Refresh for moduleId {0} started for storeName {1}", new Object[] {moduleId, storeName});
            // Rebuilds the module's documents inside the selected chunks through writeIndex. The
            // returned response supplies the modified-document count for stats.
            indexResponse = refresh(storeName, serviceName, moduleId, chunkListToRefresh); //does index action for module id
            LOGGER.log(Level.INFO, "Refresh Index - Refresh for moduleId {0} finished for storeName {1}", new Object[] {moduleId, storeName});
            checkAndStopRefresh(serviceName, storeName, moduleId);
            Iterator iterator = blockVsLocation.keySet().iterator();

            ArrayList moduleList = new ArrayList();
            moduleList.add(moduleId);
            // The same change object is serialized and sent to every block. It names the module
            // and its properties, asks for a forced merge, and carries the query as
            // delete_criteria.
            JSONObject deleteCriteriaObj = new JSONObject();
            deleteCriteriaObj.put("delete_criteria", query);
            changeObject.put("criteria", deleteCriteriaObj);
                    
            changeObject.put("service", serviceName);
            changeObject.put("store_name", storeName);
            JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false, false, true);
            changeObject.put("module_list", moduleList);
            changeObject.put("properties", properties);
            changeObject.put("forceMerge", true);
            String implClassName = SearchGridUtil.getIndexHandlerClassName(getClientType(), serviceName, storeName);
            while (iterator.hasNext()) {
                String block = (String) iterator.next();
                String location = blockVsLocation.get(block);
                // The method key is looked up by the name "deleteAndMergeForRefresh" with a single
                // String parameter. This matches the serialized change object passed in the
                // request below.
                int methKey = SearchGridUtil.getMethodKey("deleteAndMergeForRefresh", new Class[] {String.class});

                LOGGER.log(Level.INFO, "Refresh Index - deleteAndMergeForRefresh in tempDirectory initiated for storeName {0} and moduleId {1}", new Object[] {storeName,moduleId});
                // The request goes to the block's stored location and is handled by the store's
                // index handler class, with the change JSON as its argument.
                DFSUtil.requestSender(location, blockIdVsBlockInfo.get(block), 3, implClassName, methKey, changeObject.toString(), getClientType());
                LOGGER.log(Level.INFO, "Refresh Index - deleteAndMergeForRefresh in tempDirectory completed for storeName {0} and moduleId {1}", new Object[] {storeName,moduleId});

                if (SearchGridUtil.isDREnabled()) {
                    boolean isZipTransferForPath = DFSUtil.checkAndSetZipTransferFlag(serviceName, storeName, getClientType(), location, blockIdVsBlockInfo.get(block), isZipTransfer);
                    // The zip-transfer flag is stored per destination path. The rename loop below
                    // then knows which copies must be unzipped before renaming.
                    pathVsZipTransfer.put(newPath + "/refreshednewblock-" + tempPathSuffixForNewBlock, isZipTransferForPath);

                    LOGGER.log(Level.INFO, "Refresh Index - Converting newDirectory to block in path {0} for storeName {1} and moduleId {2}", new Object[] {newPath, storeName, moduleId});
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, newPath + "/refreshednewblock-" + tempPathSuffixForNewBlock, true);
                    LOGGER.log(Level.INFO, "Refresh Index - copying block {0} to path {1}/refreshednewblock-{2} for storeName {3} and moduleId {4}", new Object[] {block, newPath, tempPathSuffixForNewBlock, storeName, moduleId});
                    // Each block goes to its own numbered subpath under newPath. For example, two
                    // blocks land in refreshednewblock-0 and refreshednewblock-1, and the counter
                    // ends at 2.
                    doCopyBlock(blockIdVsBlockInfo.get(block), storeName, location, isZipTransferForPath, true, serviceName, newDirectory, newPath + "/refreshednewblock-" + tempPathSuffixForNewBlock, true, (short) 1);
                    tempPathSuffixForNewBlock++;
                }
            }

            if (SearchGridUtil.isDREnabled()) {

                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, newPath, true);

                // Walks the same suffixes 0 up to tempPathSuffixForNewBlock - 1 that the copy loop
                // produced, unzipping zipped copies before renaming them into newPath.
                for (int suffixForRename = 0; suffixForRename < tempPathSuffixForNewBlock; suffixForRename++) {
                    String path = newPath + "/refreshednewblock-" + suffixForRename;
                    if (pathVsZipTransfer.get(path)) {
                        String chunkLogicalName = "/" + storeName + "/" + path;
                        DFSUtil.doUnzipBlock(chunkLogicalName, getClientType(), serviceName, storeName);
                    }
                    DFSUtil.renameBlocks(getClientType(), serviceName, storeName, path, newPath);
                }
                LOGGER.log(Level.INFO, "Refresh Index - Converted newDirectory to block in path {0} for storeName {1} and moduleId {2}", new Object[] {newPath, storeName, moduleId});
            }

            checkAndStopRefresh(serviceName, storeName, moduleId);


            LOGGER.log(Level.INFO, "Refresh Index - Converting tempDirectory to block in searchPath for storeName {0} and moduleId {1}", new Object[] {storeName,moduleId});

            // pathVsBlockVsDNMap is an inherited map, read here after refresh. It groups refreshed
            // blocks by the index path they belong to.
            Iterator<String> pathVsBlockVsDNMapIterator = pathVsBlockVsDNMap.keySet().iterator();
            // This counter is not reset per path, so suffixes are unique across all paths. For
            // example, path A with two blocks gets 0 and 1, and path B with one block gets 2.
            int tempPathSuffixForDummyBlock = 0;

            Map<String, List<BlockInfo>> pathVsFileInfoMap = new HashMap<>();

            while (pathVsBlockVsDNMapIterator.hasNext()) {
                String path = pathVsBlockVsDNMapIterator.next();
                Map<String, BlockInfo> blockVsDNMap = pathVsBlockVsDNMap.get(path);

                List<Integer> refreshBlockTempSuffixIdList = new ArrayList<>();
                List<BlockInfo> fileInfos = new ArrayList<>();
                for (String block : blockVsDNMap.keySet()) {
                    BlockInfo fileInfo = blockVsDNMap.get(block);
                    String sourceIp = DFSIndexUtil.getSourceIp(fileInfo.getLocations());
                    // The copy source is chosen from the block's locations by
                    // DFSIndexUtil.getSourceIp, unlike the DR copy above, which uses the location
                    // from blockVsLocation.
                    boolean isZipTranferForPath = DFSUtil.checkAndSetZipTransferFlag(serviceName, storeName, getClientType(), sourceIp, blockIdVsBlockInfo.get(block), isZipTransfer);
                    pathVsZipTransfer.put(refreshedBlockPath + "/" + tempPathSuffixForDummyBlock, isZipTranferForPath);

                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, refreshedBlockPath + "/" + tempPathSuffixForDummyBlock, true);
                    LOGGER.log(Level.INFO, "Refresh Index - copying block {0} to path {1}/{2} for storeName {3} and moduleId {4}", new Object[] {block, refreshedBlockPath,tempPathSuffixForDummyBlock, storeName, moduleId});
                    doCopyBlock(fileInfo, storeName, sourceIp, isZipTranferForPath, true, serviceName, tempDirectory, refreshedBlockPath + "/" + tempPathSuffixForDummyBlock);
                    fileInfos.add(fileInfo);
                    refreshBlockTempSuffixIdList.add(tempPathSuffixForDummyBlock);
                    tempPathSuffixForDummyBlock++;
                }
                // Both maps are keyed by the same index path. The swap loop uses the block list to
                // move the old blocks to backup and the suffix list to find the refreshed copies.
                pathVsFileInfoMap.put(path, fileInfos);
                pathVsSuffixIdMap.put(path, refreshBlockTempSuffixIdList);
            }

            checkAndStopRefresh(serviceName, storeName, moduleId);

            // Live indexing stops before the old blocks are swapped out. It is passed the elapsed
            // time since the method started.
            if (getClientType() == 2 && isLiveIndexingEnabled) {
                IndexMigrationUtil.stopLiveIndexing(serviceName, storeName, System.currentTimeMillis() - start);
                LOGGER.log(Level.INFO, "Live Indexing stopped for storeName {0}", storeName);
            }

            //Moves the old blocks to backup and renames the refreshed blocks into their index path
            for (String indexPath : pathVsSuffixIdMap.keySet()) {
                List<Integer> refreshBlockTempSuffixIdList = pathVsSuffixIdMap.get(indexPath);
                if (refreshBlockTempSuffixIdList != null) {
                    // Any earlier backup for this path is deleted first, so that only the blocks
                    // just replaced remain under backup/ + indexPath.
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, "backup/" + indexPath, true);
                    List<BlockInfo> fileInfos = pathVsFileInfoMap.get(indexPath);
                    DFSUtil.renameBlocks(getClientType(), serviceName, storeName, indexPath, "backup/" + indexPath, fileInfos);

                    // Each refreshed copy is unzipped if it was transferred zipped, then renamed
                    // into the index path that the old blocks have just left.
                    for (int suffix : refreshBlockTempSuffixIdList) {
                        String path = refreshedBlockPath + "/" + suffix;
                        if (pathVsZipTransfer.get(path)) {
                            String chunkLogicalName = "/" + storeName + "/"+ refreshedBlockPath + "/" + suffix;
                            DFSUtil.doUnzipBlock(chunkLogicalName, getClientType(), serviceName, storeName);
                        }
                        LOGGER.log(Level.INFO, "Refresh Index - renaming block in path {0}/{1} to path {2} for storeName {3} and moduleId {4}", new Object[] {refreshedBlockPath, suffix, indexPath, storeName, moduleId});
                        DFSUtil.renameBlocks(getClientType(), serviceName, storeName, path, indexPath);
                    }
                }
            }

            LOGGER.log(Level.INFO, "Refresh Index - tempDirectory converted to block and renamed to respective searchPath or shardPath for storeName {0} and moduleId {1}", new Object[] {storeName,moduleId});

            LOGGER.log(Level.INFO, "Refresh Index finished for serviceName {0}, storeName {1}, moduleId {2}", new Object[] {serviceName, storeName, moduleId});

        } catch (InterruptedException e) {
            // Live indexing is stopped only when it was actually started, which needs client type
            // 2 and a non-null true flag.
            if (getClientType() == 2 && isLiveIndexingEnabled != null && isLiveIndexingEnabled) {
                IndexMigrationUtil.stopLiveIndexing(serviceName, storeName);
            }
            LOGGER.log(Level.SEVERE, "Refresh index interrupted for serviceName{0}, storeName{1}, moduleId{2}", new Object[] {serviceName, storeName, moduleId});
            isOperationFailed = true;
            // Returning from inside the catch still runs the finally block, so temporary paths are
            // deleted and the failure is reported through postProcess.
            return 14;
        } catch (Exception e) {
            if (getClientType() == 2 && isLiveIndexingEnabled != null && isLiveIndexingEnabled) {
                IndexMigrationUtil.stopLiveIndexing(serviceName, storeName);
            }
            LOGGER.log(Level.SEVERE, "Exception while refresh index ", e);
            isOperationFailed = true;
            return 3;
        } finally {
            //Deleting temporary indexes
            LOGGER.log(Level.INFO, "Refresh Index - Deleting temporary directories for storeName{0} and moduleId{1}", new Object[] {storeName,moduleId});
            // Runs on every exit path, including the early return. Because of that it must cope
            // with an empty chunk list, a zero suffix count and an empty suffix map.
            deleteTempIndexes(serviceName, storeName, tempPathSuffixForNewBlock, newPath, refreshedBlockPath, pathVsSuffixIdMap, chunkListToRefresh);

            // Clearing the flag here means a stop request does not carry over to the next refresh
            // of the same module.
            clearStopFlag(serviceName, storeName, moduleId);
            LOGGER.log(Level.INFO, "Refresh Index - temporary directories deleted for storeName{0} and moduleId{1}", new Object[] {storeName,moduleId});
            //Updates stats and reports the notification id on failure
            postProcess(serviceName, storeName, moduleId, notifyId, System.currentTimeMillis() - start, indexResponse, isOperationFailed);
        }

        LOGGER.log(Level.INFO, "RefreshIndex Completed for storeName {0} :: in  {1} s", new Object[]{storeName, System.currentTimeMillis()-start});
        InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getClientType(), 5, false, false);
        // Reached only when the try block completes normally; every other outcome returns 11, 14
        // or 3 from inside the try.
        return 1;
    }

    /**
     * Stats are recorded only when writeIndex produced a response, counted as one chunk of type
     * 15, the same action code refresh passes to writeIndex. A LOCKED status is sent only for a
     * failure that has a positive notify id.
     */
    protected void postProcess(String serviceName, String storeName, String moduleId, long notifyId, long timeTaken, IndexResponse indexResponse, boolean isException) throws Exception {
        List<Long> notifyIds = new ArrayList<>();
        // A notify id of zero or below is treated as absent. In that case the stats call gets an
        // empty list, and no Kafka message is sent even on failure.
        if (notifyId > 0) {
            notifyIds.add(notifyId);
        }

        if (indexResponse != null) {
            HashMap<Integer, Integer> chunkTypeVsCount = new HashMap<>();
            chunkTypeVsCount.put(15, 1);
            StatsCollectionHandler statsHandler = SearchGridUtil.getStatsHandler(serviceName);
            statsHandler.collectIndexStats(serviceName,storeName, moduleId, 1, chunkTypeVsCount, timeTaken, -1, indexResponse.getModifiedDocsCount(), notifyIds, null);
        }

        if (isException && notifyIds.size() > 0) {
            KafkaProducerThread.produceIndexNotifyId(serviceName, storeName, notifyIds, SearchDFSConstants.IndexStatus.LOCKED);
        }
    }

    /**
     * This function is to delete some of the temp indexes created for refreshing
     */
    private void deleteTempIndexes(String serviceName, String storeName, int suffixForNewBlock, String newPath, String refreshedBlockPath, Map<String, List<Integer>> pathVsSuffixIdMap, List<BlockInfo> chunkListToRefresh) throws Exception {
        //Deleting index refreshed in tempDirectory
        DFSUtil.removeTempIndexes(storeName, serviceName, getClientType(), chunkListToRefresh);

        //Deleting the newly refreshed blocks
        for (int suffixForDelete = 0; suffixForDelete < suffixForNewBlock; suffixForDelete++) {
            // Uses the same refreshednewblock-N naming as the DR copy loop, so deletion covers
            // exactly the copies that were counted.
            DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, newPath + "/refreshednewblock-" + suffixForDelete, true);
        }

        //Deleting temporary folders
        for (String searchPath : pathVsSuffixIdMap.keySet()) {
            // The dummy-block suffixes are deleted, and then the backup for each path. The backup
            // delete passes false as the last argument, where every other delete here passes true.
            List<Integer> refreshBlockTempSuffixIdList = pathVsSuffixIdMap.get(searchPath);

            if (refreshBlockTempSuffixIdList != null) {
                for (int suffix : refreshBlockTempSuffixIdList) {
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, refreshedBlockPath + "/" + suffix, true);
                }
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, "backup/" + searchPath, false);
            }
        }
    }

    /**
     * Protected so a subclass can change the change object used by refresh. Here it comes from
     * IndexEngineUtil.getRefreshObject with fixed flags.
     */
    protected JSONObject getChangeObject(String serviceName, String storeName, String moduleId) throws Exception {
        JSONObject changeObject = IndexEngineUtil.getRefreshObject(storeName, serviceName, moduleId, null, false, true, true,null);
        return changeObject;
    }

    /**
     * Refreshes the given module in the given chunks
     */
    private IndexResponse refresh(String storeName, String serviceName, String moduleId, ArrayList<BlockInfo> chunkListToRefresh) throws Exception {
        // The shard check and the actual search directory name tell writeIndex which path layout
        // to write the chunks into.
        JSONObject changeObject = getChangeObject(serviceName, storeName, moduleId);
        boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());
        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getClientType());
        // Action code 15 is passed to writeIndex along with the chunks that matched the module
        // query.
        IndexResponse indexResponse = writeIndex(storeName, serviceName, chunkListToRefresh, 15, changeObject, true, false, dfsPathSuffix, isSeparatePathAccount);
        return indexResponse;
    }

    /**
     * Marks the refresh for this service, store and module to stop. The running refresh notices it
     * at its next checkAndStopRefresh call.
     */
    public void stopRefreshIndex(String service, String storeName, String module) throws Exception{
        String key = service + "_" + storeName + "_" +module;
        // The value stored is the current time, and the expiry argument is 6 * 60 * 60 * 1000 =
        // 21,600,000. A flag that is never cleared therefore drops out on its own.
        FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.STOP_REFRESH, key, ""+ System.currentTimeMillis());
        FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.STOP_REFRESH, key, 6 * 60 * 60 * 1000);
    }

    /**
     * Only whether the key exists matters; its stored value is ignored.
     */
    public void checkAndStopRefresh(String service, String storeName, String module) throws Exception{
        String key = service + "_" + storeName + "_" +module;
        boolean exists = FrameworkRedisUtil.isExists(FrameworkRedisUtil.FrameWorkGroups.STOP_REFRESH, key);
        // InterruptedException is thrown instead of a generic exception so that
        // handleRefreshForStoreName can tell a requested stop apart from a failure.
        if(exists){
            throw new InterruptedException();
        }
    }

    /**
     * Uses the same service_store_module key format as stopRefreshIndex and checkAndStopRefresh.
     * All three must build it the same way for the flag to match.
     */
    public void clearStopFlag(String service, String storeName, String module){
        String key = service + "_" + storeName + "_" +module;
        FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.STOP_REFRESH, key);
    }

}
