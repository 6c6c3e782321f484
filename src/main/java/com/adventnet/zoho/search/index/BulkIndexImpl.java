/*
 * Runs bulk and offline indexing for a store by sending serialized index batches to the data nodes
 * that hold its DFS blocks, then optionally copying single-replica blocks out to full replication.
 * write() indexes every chunk under a path through writeIndex, either one block at a time or
 * through RefreshParallel tasks, and then calls replicateIndexedBlocks when only one replica was
 * written. writeIndexInOffline reads change-file names from blocks under a meta path and feeds
 * them in batches to writeFileChangesToIndex, either inline or split into ParallelReindex tasks
 * that each write into their own subpath and rename it into the target. The instance maps
 * blockVsLocation and blockIdVsBlockInfo record the single node chosen for each block while
 * indexing, and the copy step later reads that node as its source. clientType picks the DFS client
 * and which of two static thread pools runs the parallel offline tasks.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.DataNodeParallelWriteThrottler;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.offline.OfflineLockUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.SyncFieldConfigToRedisAndDFS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkIndexImpl
{
	 private static final Logger LOGGER = Logger.getLogger(BulkIndexImpl.class.getName());

	/**
	 * Block id to the one data-node location that holds or receives its single replica. The
	 * single-replica branch of the per-block writeIndex fills it, and so does
	 * populateBlockVsLocationMap. replicateIndexedBlocks removes each entry as it copies that
	 * block, and it treats an empty map as a signal to rebuild it from block locations.
	 */
	protected HashMap<String, String> blockVsLocation = new HashMap<String, String>();
	/**
	 * Filled together with blockVsLocation, only the first time a block's location is recorded in
	 * the single-replica writeIndex branch, so it keeps the BlockInfo seen at that moment.
	 */
	public HashMap<String, BlockInfo> blockIdVsBlockInfo = new HashMap<String, BlockInfo> ();
	//Path Map <path, Map <BlockId, BlockInfo>>
    public Map<String, Map<String, BlockInfo>> pathVsBlockVsDNMap = new HashMap<String, Map<String, BlockInfo>> ();
	/**
	 * One static pool shared by every instance. invokeAll on it runs both the RefreshParallel
	 * index tasks and the CopyParallel copy tasks.
	 */
	protected static ZSThreadPool executor = ExecutorsManager.subscribe("BulkIndexImpl");

	private static final int RETRYCOUNT = 4;					           //Retry count for offline index to get meta file replicated
	/**
	 * Milliseconds that getFileInfo sleeps after each attempt that falls short. Four failed
	 * attempts therefore spend about 12 seconds asleep before it throws.
	 */
	private static final long RETRYSLEEPTIME = 3 * 1000;

	/**
	 * Selects the DFS client for every call here. A value of 2 routes parallel offline work to
	 * PARALLEL_THREAD_POOL and any other value routes it to DR_PARALLEL_THREAD_POOL.
	 */
	int clientType ;

	private static final ZSThreadPool PARALLEL_THREAD_POOL = ExecutorsManager.subscribe("BulkIndexImplParallelIndex");
    /**
     * Captured once from the pool's core size when the class loads. Nothing in this class assigns
     * it again, including changeParallelOfflineThreadPoolSize.
     */
    public static int threadCount = PARALLEL_THREAD_POOL.getCorePoolSize();
	private static final ZSThreadPool DR_PARALLEL_THREAD_POOL = ExecutorsManager.subscribe("BulkIndexImplDRParallelIndex");
    public static int drThreadCount = DR_PARALLEL_THREAD_POOL.getCorePoolSize();

	public BulkIndexImpl(int clientType)
	{
		this.clientType = clientType;
	}

    /**
     * Resizes only the pool that matches this instance's client type. The core-size check skips
     * the resize call when the pool already has the requested size.
     */
    public void changeParallelOfflineThreadPoolSize(int size){

        if(getClientType() == 2) {
            if(PARALLEL_THREAD_POOL.getCorePoolSize() != size) {
                ExecutorsManager.changeThreadCount("BulkIndexImplParallelIndex", size);
            }
        } else if(DR_PARALLEL_THREAD_POOL.getCorePoolSize() != size) {
            ExecutorsManager.changeThreadCount("BulkIndexImplDRParallelIndex", size);
        }
    }

    /**
     * Sends a ParallelReindex task to the pool for this client type. The caller keeps the returned
     * Future to collect counts and failures later.
     */
    private Future<IndexResponse> submitToThreadPool(Callable<IndexResponse> task){

        if(getClientType() == 2) {
            return PARALLEL_THREAD_POOL.submit(task);
        }
        return DR_PARALLEL_THREAD_POOL.submit(task);
    }

    /**
     * Adding size and remainingCapacity gives the queue's total capacity. For example, 40 queued
     * tasks plus 60 free slots yields 100. writeIndexInOffline compares the current size against
     * this value to decide when to stop submitting.
     */
    private int getMaxBlockingQueueLen(){
        if(getClientType() == 2) {
            return PARALLEL_THREAD_POOL.getQueue().size() + PARALLEL_THREAD_POOL.getQueue().remainingCapacity();
        }
        return DR_PARALLEL_THREAD_POOL.getQueue().size() + DR_PARALLEL_THREAD_POOL.getQueue().remainingCapacity();
    }

    private int getBlockingQueueCurrentSize(){
        if(getClientType() == 2) {
            return PARALLEL_THREAD_POOL.getQueue().size();
        }
        return DR_PARALLEL_THREAD_POOL.getQueue().size();
    }

	/**
	 * Indexes every chunk listed under dfsServiceName through writeIndex. Parallel refresh is tied
	 * to isAllReplicaWrite inside that overload.
	 */
	public IndexResponse write(String storeName,String serviceName,
			int chunkOpTypeInt,String uniqueTempPathId, JSONObject metaIndex,boolean isAllReplicaWrite,String dfsServiceName, boolean isRecursive) throws Exception
	{
         IndexResponse indexResponse = writeIndex(storeName,serviceName,chunkOpTypeInt,metaIndex,isAllReplicaWrite,dfsServiceName,isRecursive);
         // When only one replica was written, the blocks still need copying to their remaining
         // replicas. writeIndex has already recorded each block's source node in blockVsLocation,
         // and the copy step consumes those entries.
         if(!isAllReplicaWrite)
            replicateIndexedBlocks(storeName,serviceName,dfsServiceName,uniqueTempPathId,false, false, isRecursive);
         return indexResponse;
    }

    /**
     * Lists the blocks under metaPropertyWritePath that hold change files and walks them from last
     * to first. It passes each block's file names to writeFileChangesToIndex, either inline or in
     * batched parallel tasks, and returns the summed document counts.
     */
    public IndexResponse writeIndexInOffline(String storeName,String serviceName, int chunkOpTypeInt, ArrayList moduleList,
                                             String dfsServiceName, String metaPropertyWritePath, String uniqueTempPathId,
                                                          JSONObject changeObject, boolean isAllReplicaWrite, boolean isSeparatePath, String offlineFileID,
                                                          int processingStage)throws Exception {
       String uniqueKeyID = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
       String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
       int summaryFileFormat = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode));
       // The list from Arrays.asList has a fixed size and rejects removal, so it is copied into an
       // ArrayList to allow the two removals below. Each remove drops only the first matching
       // entry and does nothing when the value is absent.
       List pk_fields = new ArrayList(Arrays.asList(IndexConfigManager.getPKColumns(serviceName)));
       pk_fields.remove("MODULE_ID");
       pk_fields.remove(uniqueKeyID); //Remove uniqueKeyID from pk field, to get modwise compDataID for read
       boolean isMigrationIdxMerged = false;
       // The change object is merged when either the service or this particular account is enabled
       // for migration. The boolean result is used only in the timing logs below.
       if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName) ){
           isMigrationIdxMerged = IndexEngineUtil.mergeMigrationChangeObj(serviceName,changeObject);
       }
       IndexResponse indexResponse = new IndexResponse();

       // The read starts with this instance's client. clientTypeForRead then keeps whichever
       // client actually returned blocks, so later file-list reads go to that same client.
       int clientTypeForRead = getClientType();
       List<BlockInfo> blockList = DFSUtil.getChunkList(clientTypeForRead, serviceName, storeName, metaPropertyWritePath, false);
       if(blockList.isEmpty()) {
           LOGGER.log(Level.INFO, "Inside bulkIndexImpl index file is not Available in common for storename {0} metaPropertyWritePath {1} in client {2}.Now trying in Common", new Object[]{storeName, metaPropertyWritePath, getClientType()});
           clientTypeForRead = ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName);
           blockList = DFSUtil.getChunkList(clientTypeForRead,serviceName,storeName,metaPropertyWritePath,false);
       }
       if(blockList.isEmpty()){
           LOGGER.log(Level.INFO, "Inside bulkIndexImpl index file is not Available for storename {0} metaPropertyWritePath {1} in Common.", new Object[]{storeName, metaPropertyWritePath, getClientType()});
           // When neither client has blocks, the method returns a fresh IndexResponse without
           // indexing anything.
           return indexResponse;
       }
       // This stays false only for the very first batch handed on. writeFileChangesToIndex uses it
       // to decide whether to strip the criteria entry for op types 16 and 45.
       boolean isMultiBatch = false;
       String newIndexFilesDFSBlockID = "";

       // The parallel route needs both the per-service flag and isSeparatePath. Each task writes
       // into its own subpath under dfsServiceName and then renames that subpath into the target.
       boolean isParallelReindexEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-parallel-reindex-enabled", "false"));
        
       if(isParallelReindexEnabled && isSeparatePath){
           long start = System.currentTimeMillis();
           ArrayList<Future<IndexResponse>> futureList = new ArrayList<>();
           // A ListIterator that starts at size and moves with previous() visits the blocks from
           // last to first.
           ListIterator<BlockInfo> blockInfoItr = blockList.listIterator(blockList.size());

           int pathCounter = 0;
           while(blockInfoItr.hasPrevious()) {
                BlockInfo blockInfo = blockInfoItr.previous();
                String indexFilesDFSBlockId = blockInfo.getBlockId();
                List<String> fileList = Arrays.asList(DFSUtil.getFileListOfBlock(storeName,serviceName,metaPropertyWritePath,indexFilesDFSBlockId, clientTypeForRead));
                newIndexFilesDFSBlockID = indexFilesDFSBlockId;
                // When reading from client 3, the id is rebuilt as "NN_Search:" followed by the
                // second colon-separated segment, so "X:123" becomes "NN_Search:123". An id with
                // no colon makes split return one element, and the index access then throws.
                if(clientTypeForRead == 3){
                    newIndexFilesDFSBlockID = "NN_Search:"+ indexFilesDFSBlockId.split(":")[1];
                }

                int fileCount = fileList.size();
                // Read once per block, with a default of 100 files for each task.
                int fileCountPerThread = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-parallel-reindex-file-count-per-thread", "100"));
                LOGGER.log(Level.INFO, "File count per thread is {0}, fileCount is {1} for service : {2}, storename : {3}, chunkOpType : {4}, blockID : {5}", new Object[]{fileCountPerThread, fileCount, serviceName, storeName, chunkOpTypeInt, indexFilesDFSBlockId});
                // The loop slices the file list into consecutive batches. With 250 files and 100
                // per task it makes [0,100), [100,200) and [200,250), which are three tasks whose
                // pathCounter values run n, n+1 and n+2.
                for(int fromIndex = 0; fromIndex < fileCount;){
                    // Polls once a second until the queue has room. This keeps the number of
                    // queued tasks below the queue's capacity rather than submitting into a full
                    // queue.
                    while(getBlockingQueueCurrentSize() >= getMaxBlockingQueueLen()){
                        LOGGER.log(Level.INFO, "blocking queue is full. Sleeping... for serviceName= {0} storeName={1} chunkOpTypeInt={2} client={3}", new Object[]{serviceName, storeName, chunkOpTypeInt, getClientType()});
                        Thread.sleep(1000);
                    }

                    int toIndex = Math.min(fromIndex + fileCountPerThread, fileCount);
                    // Copying the subList gives each task a list that no longer depends on
                    // fileList.
                    List<String> batchList = new ArrayList<>(fileList.subList(fromIndex, toIndex));
                    // Every task gets its own JSONObject parsed from the string form, because
                    // writeFileChangesToIndex writes keys into it. pathCounter++ hands each task a
                    // distinct subpath suffix, and dfsServiceName becomes that task's rename
                    // target.
                    Callable<IndexResponse> callable = new ParallelReindex(serviceName, storeName, uniqueTempPathId, metaPropertyWritePath, batchList, new JSONObject(changeObject.toString()), newIndexFilesDFSBlockID, moduleList, uniqueKeyInIndex,  summaryFileFormat, uniqueKeyID, pk_fields, isMultiBatch, dfsServiceName, isAllReplicaWrite, true, chunkOpTypeInt, pathCounter++, offlineFileID, processingStage);
                    futureList.add(submitToThreadPool(callable));
                    fromIndex = toIndex;
                    isMultiBatch = true;
                }
            }

            // Records the number of tasks that were submitted across all blocks.
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, uniqueTempPathId, chunkOpTypeInt, 22,  getClientType(), offlineFileID, "Parallel Path Count", String.valueOf(pathCounter));
            ArrayList<IndexResponse> indexResponseList = new ArrayList<>();
            // The results are awaited in submission order. The first task that failed throws an
            // ExecutionException from get, and the results after it are never collected.
            for(Future<IndexResponse> f : futureList){
                indexResponseList.add(f.get());
            }
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, uniqueTempPathId, chunkOpTypeInt, 23,  getClientType(), offlineFileID);

            // Replaces the empty response with the sum of the positive counts from all tasks.
            indexResponse = mergeIndexResponses(indexResponseList);
            LOGGER.log(Level.INFO, "Offline - Parallel :: Time taken to index offline blocks Time= {0}, serviceName= {1}, storeName= {2}, moduleID= {3}, client= {4}, migrationIdxMerged= {5} fileID {6}", new Object[]{System.currentTimeMillis() - start, serviceName, storeName, uniqueTempPathId, getClientType(), isMigrationIdxMerged, offlineFileID});

        } else {
           long start = System.currentTimeMillis();
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, uniqueTempPathId, chunkOpTypeInt, 24,  getClientType(), offlineFileID);
            ListIterator<BlockInfo> blockInfoItr = blockList.listIterator(blockList.size());
            while(blockInfoItr.hasPrevious()) {
                BlockInfo blockInfo = blockInfoItr.previous();
                String indexFilesDFSBlockId = blockInfo.getBlockId();
                String[] listFilesOfBlock = DFSUtil.getFileListOfBlock(storeName,serviceName,metaPropertyWritePath,indexFilesDFSBlockId, clientTypeForRead);
                newIndexFilesDFSBlockID = indexFilesDFSBlockId;
                if(clientTypeForRead == 3){
                    newIndexFilesDFSBlockID = "NN_Search:"+ indexFilesDFSBlockId.split(":")[1];
                }
                // The serial route writes straight into dfsServiceName with doThrottle false, so
                // any new block is created without going through DataNodeParallelWriteThrottler.
                indexResponse = writeFileChangesToIndex(serviceName, storeName, uniqueTempPathId, metaPropertyWritePath, Arrays.asList(listFilesOfBlock), new JSONObject(changeObject.toString()), newIndexFilesDFSBlockID, moduleList, uniqueKeyInIndex,  summaryFileFormat, uniqueKeyID, pk_fields, isMultiBatch, dfsServiceName, isAllReplicaWrite, isSeparatePath, chunkOpTypeInt, false, offlineFileID, processingStage);
                isMultiBatch = true;
            }
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, uniqueTempPathId, chunkOpTypeInt, 25,  getClientType(), offlineFileID);

            LOGGER.log(Level.INFO, "Offline - Single :: Time taken to index offline blocks Time= {0}, serviceName= {1}, storeName= {2}, moduleID= {3}, client= {4}, migrationIdxMerged= {5}", new Object[]{System.currentTimeMillis() - start, serviceName, storeName, uniqueTempPathId, getClientType(), isMigrationIdxMerged});
        }
        return indexResponse;
    }

    /**
     * Indexes one batch of change files into a private subpath of the target and then renames the
     * blocks there into the target path. Tasks therefore avoid writing into the same latest block.
     */
    private class ParallelReindex implements Callable<IndexResponse>{

        String serviceName;
        String storeName;
        String metaPropertyWritePath;
        List<String> listFilesOfBlock;
        JSONObject changeObject;
        String newIndexFilesDFSBlockID;
        ArrayList moduleList;
        String  uniqueKeyInIndex;
        int summaryFileFormat;
        String uniqueKeyID;
        List pk_fields;
        boolean isMultiBatch;
        /**
         * The shared target path, which receives dfsServiceName from writeIndexInOffline. The
         * per-task subpath is built beneath it.
         */
        String reindexPath;
        boolean isAllReplicaWrite;
        boolean isSeparateBlock;
        int chunkOpTypeInt;
        String moduleId;
        int pathCounter;
        String offlineFileID;
        int processingStage;

        ParallelReindex(String serviceName, String storeName, String moduleId, String metaPropertyWritePath, List<String> listFilesOfBlock, JSONObject changeObject, String newIndexFilesDFSBlockID, ArrayList moduleList, String uniqueKeyInIndex, int summaryFileFormat, String uniqueKeyID, List pk_fields, boolean isMultiBatch, String offlinePath, boolean isAllReplicaWrite, boolean isSeparateBlock, int chunkOpTypeInt, int pathCounter, String offlineFileID, int processingStage){
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.moduleId = moduleId;
            this.metaPropertyWritePath = metaPropertyWritePath;
            this.listFilesOfBlock = listFilesOfBlock;
            this.changeObject = changeObject;
            this.newIndexFilesDFSBlockID = newIndexFilesDFSBlockID;
            this.moduleList = moduleList;
            this.uniqueKeyInIndex = uniqueKeyInIndex;
            this.summaryFileFormat = summaryFileFormat;
            this.uniqueKeyID = uniqueKeyID;
            this.pk_fields = pk_fields;
            this.isMultiBatch = isMultiBatch;
            this.reindexPath = offlinePath;
            this.isAllReplicaWrite = isAllReplicaWrite;
            this.isSeparateBlock = isSeparateBlock;
            this.chunkOpTypeInt = chunkOpTypeInt;
            this.pathCounter = pathCounter;
            this.offlineFileID = offlineFileID;
            this.processingStage = processingStage;
        }

        @Override
        public IndexResponse call() throws Exception{

            // For example, reindexPath "a/b" with counter 3 gives "a/b/parallelreindexpath3".
            String parallelReindexPath = reindexPath + "/parallelreindexpath" + pathCounter;
            try{
                LOGGER.log(Level.INFO, "ParallelReindex ::  StoreName= {0} moduleId= {1} parallelReindexPath= {2} client= {3} offlineFileID={4}", new Object[]{storeName, moduleId, parallelReindexPath, getClientType(), offlineFileID});
                // Leftovers from an earlier run under the same subpath are cleared first.
                // writeFileChangesToIndex then finds no latest chunk and creates a new block.
                DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, parallelReindexPath, true);
                // doThrottle is true here, so block creation goes through
                // DataNodeParallelWriteThrottler and its varying replica counts.
                IndexResponse response = writeFileChangesToIndex(serviceName, storeName, moduleId, metaPropertyWritePath, listFilesOfBlock, changeObject, newIndexFilesDFSBlockID, moduleList, uniqueKeyInIndex,  summaryFileFormat, uniqueKeyID, pk_fields, isMultiBatch, parallelReindexPath, isAllReplicaWrite, isSeparateBlock, chunkOpTypeInt, true, offlineFileID, processingStage);
                // Runs only after indexing succeeds. If an exception is thrown, the blocks stay in
                // the subpath.
                DFSUtil.renameBlocks(getClientType(), serviceName, storeName, parallelReindexPath, reindexPath);
                return response;
            } catch(Exception ex){
                LOGGER.log(Level.SEVERE, "ParallelReindex Exception::  StoreName= {0} moduleId= {1} parallelReindexPath= {2} exception= {3}", new Object[]{storeName, moduleId, parallelReindexPath, ex});
                // Rethrown so that Future.get in writeIndexInOffline reports it wrapped in an
                // ExecutionException.
                throw ex;
            }
        }
    }

    /**
     * Groups the file names into batches of the configured size. For each batch it completes
     * changeObject, makes sure a target block exists under parallelReindexPath, sends the batch to
     * the data nodes, and adds up the document counts that come back.
     */
    private IndexResponse writeFileChangesToIndex(String serviceName, String storeName, String moduleId, String metaPropertyWritePath, List<String> listFilesOfBlock, JSONObject changeObject, String newIndexFilesDFSBlockID, ArrayList moduleList, String uniqueKeyInIndex,  int summaryFileFormat, String uniqueKeyID, List pk_fields, boolean isMultiBatch, String parallelReindexPath, boolean isAllReplicaWrite, boolean isSeparatePath, int chunkOpTypeInt, boolean doThrottle, String offlineFileID, int processingStage) throws Exception{
        // Refreshes the offline lock timestamp once per call, which means once per parallel task
        // or once per block on the serial route.
        OfflineLockUtil.updateOfflineLockTime(serviceName, storeName, moduleId, processingStage);
        // Defaults to 5 files per batch. A configured value of 0 makes the modulo below throw
        // ArithmeticException.
        int batchCountForIndexMetaFiles = Integer.parseInt(SearchGridUtil.getConfValue(getKeyForIndexFileBatchCount(serviceName, storeName), "5"));
        IndexResponse indexResponse = new IndexResponse();
        JSONObject indexChangesFileVsBlockMap = new JSONObject();
        // indexCount and modifiedCount hold totals from blocks that have been closed. The latest
        // counters hold the most recent batch's counts for the current block, and they are folded
        // in only when a new block is created.
        int indexCount = 0;
        int modifiedCount = 0;
        int latestCount = 0;
        int latestModifiedCount = 0;
        for(int fileIndex = 0;fileIndex < listFilesOfBlock.size();fileIndex++) {
            indexChangesFileVsBlockMap.put(listFilesOfBlock.get(fileIndex), newIndexFilesDFSBlockID);
            // Flushes after every batch-size files and at the last file. With 12 files and a batch
            // size of 5 it flushes at indices 4, 9 and 11, giving batches of 5, 5 and 2.
            if(((fileIndex + 1) % batchCountForIndexMetaFiles == 0) || (fileIndex == listFilesOfBlock.size()-1)) {
                IndexResponse tempIndexResponse = new IndexResponse();
                // The same changeObject is reused and overwritten for every batch.
                // dfs_block_id_list maps each file in this batch to the block id that holds it.
                changeObject.put("dfs_block_id_list",indexChangesFileVsBlockMap);
                changeObject.put("index_change_dfs_path",metaPropertyWritePath);
                changeObject.put("service",serviceName);
                changeObject.put("store_name",storeName);
                changeObject.put("is_gzip_format",true);
                changeObject.put("module_list",moduleList);
                changeObject.put("pk_field",uniqueKeyInIndex);
                changeObject.put("file_format",summaryFileFormat);
                changeObject.put("UNIQUE_KEY_ID", uniqueKeyID);
                changeObject.put("PK_FIELDS", pk_fields);
                changeObject.put("build_version",SyncFieldConfigToRedisAndDFS.getBuildVersion());
                if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
                    changeObject.put("DFSFieldCacheLevel",SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()+"");
                }
                // For op types 16 and 45, outside separate-path mode, the criteria entry is
                // removed once isMultiBatch is true. Only the first batch therefore carries it.
                if((chunkOpTypeInt == 16 || chunkOpTypeInt == 45) && !isSeparatePath && isMultiBatch && changeObject.has("criteria")){
                    changeObject.remove("criteria");
                }
                BlockInfo latestFileInfo = DFSUtil.getLatestChunk(getClientType(), serviceName, storeName, parallelReindexPath);
                String newlyCreatedBlockId = null;
                try {
                    // A new block is created when the path has none or when the latest block is
                    // larger than OFFLINE_DFS_DEFAULT_BLOCK_SIZE, whose default of 16106127360
                    // bytes is 15 GiB.
                    if(latestFileInfo == null || latestFileInfo.getSize() > Long.parseLong(SearchGridUtil.getSearchSystemProperty("OFFLINE_DFS_DEFAULT_BLOCK_SIZE", "16106127360"))) {
                        if(doThrottle) {
                            // The throttler decides the replica count for the new block.
                            newlyCreatedBlockId = DataNodeParallelWriteThrottler.createAndGetBlockIdWithVaryingReplicas(serviceName, storeName, parallelReindexPath, getClientType(), isAllReplicaWrite);
                        } else {
                            // Without throttling, the block gets a single replica unless an
                            // all-replica write was requested.
                            if (!isAllReplicaWrite) {
                                newlyCreatedBlockId = DFSUtil.createEmptyBlockInSingleReplica(serviceName, storeName, parallelReindexPath, getClientType());
                            } else {
                                newlyCreatedBlockId = DFSUtil.createEmptyBlock(serviceName, storeName, parallelReindexPath, getClientType());
                            }
                        }
                        // Re-reads the latest block through getFileInfo, which waits until the
                        // block reports as many locations as its replication factor.
                        latestFileInfo = getFileInfo(storeName, serviceName, parallelReindexPath);
                    }
                    try {
                        // A new block means the previous block is finished. For example, if block
                        // A's batches report 10 and then 25, and block B then reports 7,
                        // indexCount becomes 25 when B is created and the final count is 25 + 7 =
                        // 32.
                        if(newlyCreatedBlockId != null) {
                            indexCount = indexCount + latestCount;
                            modifiedCount = modifiedCount + latestModifiedCount;
                        }
                        String[] dnInfo = latestFileInfo.getLocations();
                        long start = System.currentTimeMillis();
                        // Rebuilds the batch object from changeObject for every batch and sends it
                        // to the nodes of the latest block.
                        List<JSONObject> results = writeIndex(storeName, serviceName, latestFileInfo, dnInfo, DFSIndexUtil.getIndexBatchDataObj(serviceName, changeObject.toString(), chunkOpTypeInt), isAllReplicaWrite, chunkOpTypeInt);
                        populateDFSResults(results, tempIndexResponse);
                        // Counts come from a fresh tempIndexResponse, so these hold only this
                        // batch's result.
                        latestCount = tempIndexResponse.getDocsCount();
                        latestModifiedCount = tempIndexResponse.getModifiedDocsCount();
                        LOGGER.log(Level.INFO, "Inside bulkIndexImpl Time taken for offline indexing storename {0} client= {1} moduleId {2} fileIndex {3} indexSize {4} is {5} ms fileID {6}", new Object[]{storeName, getClientType(), moduleId, fileIndex, getFileInfo(storeName, serviceName, parallelReindexPath).getSize(), System.currentTimeMillis() - start, offlineFileID});
                    } catch (Exception e) {
                        // Any failure while writing or parsing is wrapped into an FSException that
                        // names the store.
                        throw new FSException("Exception in write index for " + storeName, e);
                    }
                } finally {
                    // Whether the write succeeded or failed, the dummy file of a block created in
                    // this batch is deleted.
                    if(newlyCreatedBlockId != null) {
                        DFSUtil.deleteDummyFile(serviceName, storeName, parallelReindexPath, newlyCreatedBlockId, getClientType());
                    }
                    // Because it sits in the finally block, this runs for every flushed batch, on
                    // success or failure.
                    DataNodeParallelWriteThrottler.decrementNodeUsageCount(getClientType());
                }
                // A fresh map makes the next batch list only its own files. Setting isMultiBatch
                // true applies the criteria removal to every later batch.
                indexChangesFileVsBlockMap = new JSONObject();
                isMultiBatch = true;
            }
        }
        // Adds the last block's latest counts, which were never folded in because no newer block
        // followed.
        indexResponse.setDocsCount(indexCount + latestCount);
        indexResponse.setModifiedDocsCount(modifiedCount + latestModifiedCount);
        LOGGER.log(Level.INFO, "Docs count from Index for store name :: {0}, count :: {1}", new Object[]{serviceName, indexResponse.getDocsCount()});

        return indexResponse;
    }

    /**
     * Sums only the positive counts, so zero or negative values are skipped. For example,
     * responses of 5, -1 and 3 give 8.
     */
    private IndexResponse mergeIndexResponses(ArrayList<IndexResponse> indexResponseList){
       int docsCount = 0;
       int modifiedDocsCount = 0;
       for(IndexResponse indexResponse: indexResponseList){
           if(indexResponse.getDocsCount() > 0){
               docsCount = docsCount + indexResponse.getDocsCount();
           }
           if(indexResponse.getModifiedDocsCount() > 0){
               modifiedDocsCount = modifiedDocsCount + indexResponse.getModifiedDocsCount();
           }
       }
       IndexResponse indexResponse = new IndexResponse();
       indexResponse.setDocsCount(docsCount);
       indexResponse.setModifiedDocsCount(modifiedDocsCount);
       return indexResponse;
    }

    /**
     * Reads only the first result, which is the first location's reply in all-replica mode. Each
     * count is added to the existing count when that count is positive, so an existing 10 plus a
     * result of 4 gives 14. An empty list or a missing key leaves the count unchanged.
     */
    protected void populateDFSResults(List<JSONObject> results,IndexResponse indexResponse) throws JSONException{
        if(results.size() > 0) {
            JSONObject result = results.get(0);
            if (result.has("DOCS_COUNT")) {
                int docsCount = result.getInt("DOCS_COUNT");
                if (indexResponse.getDocsCount() > 0) {
                    docsCount = docsCount + indexResponse.getDocsCount();
                }
                indexResponse.setDocsCount(docsCount);
            }
            if (result.has("DOCS_MODIFIED_COUNT")) {
                int modifiedDocsCount = result.getInt("DOCS_MODIFIED_COUNT");
                if (indexResponse.getModifiedDocsCount() > 0) {
                    modifiedDocsCount = modifiedDocsCount + indexResponse.getModifiedDocsCount();
                }
                indexResponse.setModifiedDocsCount(modifiedDocsCount);
            }
        }
    }

	protected IndexResponse writeIndex(String storeName,String serviceName,
			int chunkOpTypeInt, JSONObject metaIndex,boolean isAllReplicaWrite,String dfsServiceName, boolean isRecursive) throws Exception
	{
	    // isAllReplicaWrite is passed both as isRefreshParallel and as isAllReplicaWrite. Blocks
	    // are therefore refreshed in parallel only when all replicas are written.
	    return writeIndex(storeName,serviceName,null,chunkOpTypeInt,metaIndex,isAllReplicaWrite,isAllReplicaWrite,dfsServiceName,isRecursive);
	}

	/**
	 * Sends one prepared batch object to every block in the supplied list, or in the DFS chunk
	 * list when none is supplied, and accumulates the counts the data nodes report. Each block is
	 * also recorded in pathVsBlockVsDNMap under its search path.
	 */
	protected IndexResponse writeIndex(String storeName, String serviceName, List<BlockInfo> chunkListToRefresh, int chunkOpTypeInt, JSONObject metaIndex, boolean isRefreshParallel, boolean isAllReplicaWrite, String dfsServiceName, boolean isRecursive) throws Exception
	{
		try
		{
		    IndexResponse indexResponse = new IndexResponse();

            List<BlockInfo> blockList;
            
            // A supplied list skips the DFS listing entirely, so only those blocks are touched.
            if(chunkListToRefresh != null) {
				blockList = chunkListToRefresh;
			} else {
				int clientType = getClientType();
				blockList = DFSUtil.getChunkList (clientType, serviceName, storeName, dfsServiceName, isRecursive);
			}

                       // The caller's metaIndex is changed in place, so the caller's object also
                       // gains build_version and possibly DFSFieldCacheLevel.
                       metaIndex.put("build_version",SyncFieldConfigToRedisAndDFS.getBuildVersion());
                        if(Integer.parseInt(SyncFieldConfigToRedisAndDFS.getDFSFieldConfigCacheLevel()) == SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()) {
                            metaIndex.put("DFSFieldCacheLevel",SearchDFSConstants.FieldCacheLevel.SERVICE.getLevel()+"");
                        }

                       // The batch object is built once, and every block's request shares it.
                       Object[] objectBatch = DFSIndexUtil.getIndexBatchDataObj(serviceName, metaIndex.toString(), chunkOpTypeInt);
                        Iterator blockIterator = blockList.iterator();
                        // An empty block list returns a response with default counts and sends
                        // nothing to any data node.
                        if(blockList.size() > 0){
                        try {


			// Parallel refresh needs more than one block. A single block always goes through the
			// serial branch.
			if(isRefreshParallel && blockList.size() > 1)
			{ 

			
			List callableList = new ArrayList();

			while(blockIterator.hasNext())
			{
				BlockInfo blockInfo = (BlockInfo) blockIterator.next() ;
				String block = blockInfo.getBlockId();
	            String[] dnInfo = blockInfo.getLocations();
	            String path = DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath());
                   // Groups blocks by search path. A later entry with the same block id replaces
                   // the earlier BlockInfo.
                   Map<String, BlockInfo> blockVsDNMap =  pathVsBlockVsDNMap.get(path);
	            if(blockVsDNMap == null)
	            {
                        blockVsDNMap = new HashMap<String, BlockInfo>();
	                pathVsBlockVsDNMap.put(path,blockVsDNMap);
	            }
	            blockVsDNMap.put(block, blockInfo);
			// RefreshParallel keeps isAllReplicaWrite in the field it calls isRefreshParallel, and
			// call forwards that field as the isAllReplicaWrite argument.
			Callable call = new RefreshParallel(storeName,serviceName,blockInfo, dnInfo,objectBatch,isAllReplicaWrite,chunkOpTypeInt);		
			callableList.add(call);
			}

			// invokeAll waits for every task to finish. get below then rethrows the first failure
			// in list order, and the catch wraps it into an FSException.
			List allresultlist = executor.invokeAll(callableList);

			for(int k = 0;k < allresultlist.size();k++)
			{
			Future future = (Future) allresultlist.get(k);
            List<JSONObject> results = (List<JSONObject>)future.get();
            populateDFSResults(results,indexResponse);
			}
			}
			else
			{

                        while(blockIterator.hasNext())
                        {                               
				BlockInfo blockInfo = (BlockInfo) blockIterator.next() ;
				String block = blockInfo.getBlockId();
	            String[] dnInfo = blockInfo.getLocations();
	            String path = DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath());
	            Map<String, BlockInfo> blockVsDNMap =  pathVsBlockVsDNMap.get(path);
	            if(blockVsDNMap == null)
	            {
                        blockVsDNMap = new HashMap<String, BlockInfo>();
	                pathVsBlockVsDNMap.put(path,blockVsDNMap);
	            }
	            blockVsDNMap.put(block, blockInfo);
	            // Each block is written and its counts are merged before the next block starts.
	            List<JSONObject> results = writeIndex(storeName, serviceName, blockInfo, dnInfo, objectBatch,isAllReplicaWrite,chunkOpTypeInt);
                     populateDFSResults(results,indexResponse);
		}
			}
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while Offline index ",ex);
            throw (new FSException("Exception while Offline index "+storeName,ex));
        }   
        }

		return indexResponse;

		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	/**
	 * Polls the latest chunk up to RETRYCOUNT times and returns it once its location count reaches
	 * its replication factor. For example, replication 3 with 2 locations sleeps and retries. A
	 * path with no chunk at all fails on the null returned by the first lookup.
	 */
	private BlockInfo getFileInfo(String storeName, String serviceName, String dfsServiceName) throws Exception
	{
		for(int i = 0;i < RETRYCOUNT; i++)
		{
			BlockInfo fileInfo =  DFSUtil.getLatestChunk(getClientType(), serviceName, storeName, dfsServiceName);
			String[] dnInfo = fileInfo.getLocations();
			int size = dnInfo.length;
			short replication = fileInfo.getReplication();
			if(size >= replication)
				return fileInfo;
			Thread.sleep(RETRYSLEEPTIME);
			LOGGER.log(Level.INFO, "Retry Count - {0} ... ", new Object[]{(i+1)});
		}
		// Reached after four attempts that all fell short.
		throw new FSException("Configured number of replication location not received");
	}

	/**
	 * Meta-only stores use the meta-services prefix, except stores of an IMAP grid service, which
	 * fall through to file-services together with every other store.
	 */
	private String getKeyForIndexFileBatchCount(String serviceName ,String storeName) throws Exception{
        if(!SearchGridUtil.isImapGridService(serviceName) && SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName)){
            return "meta-services" + SearchGridConstants.batchCountForIndexMetaFiles;
        }
        return "file-services" + SearchGridConstants.batchCountForIndexMetaFiles;
    }
	
	/**
	 * Runs the per-block writeIndex for one block so that invokeAll can refresh several blocks
	 * concurrently. It returns that block's result list.
	 */
	class RefreshParallel implements Callable
	{
		private String storeName;
		private String serviceName;
		private BlockInfo blockInfo;
		String[] dnInfo;
		private Object[] metaIndexObj;
		boolean isRefreshParallel;
		private int chunkOpTypeInt;
		RefreshParallel(String storeName,String serviceName,BlockInfo blockInfo,String[] dnInfo,Object[] metaIndexObj,boolean isRefreshParallel,int chunkOpTypeInt)
		{
			this.storeName = storeName;
			this.serviceName = serviceName;
			this.blockInfo = blockInfo;
			this.dnInfo = dnInfo;
			this.metaIndexObj = metaIndexObj;
                        this.isRefreshParallel = isRefreshParallel;
                        this.chunkOpTypeInt = chunkOpTypeInt;

		}

		public List<JSONObject> call() throws Exception
		{
                        return writeIndex(storeName, serviceName, blockInfo, dnInfo, metaIndexObj,isRefreshParallel,chunkOpTypeInt);
		}
	}

	/**
	 * Passing a null list makes the full overload read the chunk list from DFS. Live indexing is
	 * off.
	 */
	public void replicateIndexedBlocks(String storeName,String serviceName,String dfsServiceName, String uniquePathId, boolean isZipTransfer, boolean isNewDirectory, boolean isRecursive) throws Exception
    {
        replicateIndexedBlocks(storeName, serviceName, dfsServiceName, (ArrayList<BlockInfo>)null, uniquePathId, isZipTransfer, isNewDirectory, isRecursive);
    }

    public void replicateIndexedBlocks(String storeName,String serviceName,String dfsServiceName, ArrayList<BlockInfo> blockListAlone, String uniquePathId, boolean isZipTransfer, boolean isNewDirectory, boolean isRecursive) throws Exception
    {
        replicateIndexedBlocks (storeName, serviceName, dfsServiceName, blockListAlone, uniquePathId, isZipTransfer, isNewDirectory, isRecursive, false);
    }

	/**
	 * Copies each single-replica block from its recorded source node into a temporary path. It
	 * then moves the current blocks to a backup path, renames the temporary paths into place, runs
	 * the post-replication hook, and deletes the backup.
	 */
	protected void replicateIndexedBlocks(String storeName,String serviceName,String dfsServiceName, List<BlockInfo> blockListAlone, String uniquePathId, boolean isZipTransfer, boolean isNewDirectory, boolean isRecursive, boolean enableLiveIndexing) throws Exception
	{
	    int clientType = getClientType();
        long start = System.currentTimeMillis();
		try
		{
			//------------------First get the block and copy it to DFS block which copied for all replica
			List<BlockInfo> singleReplicationBlockList;
            if(blockListAlone != null) {
                singleReplicationBlockList = blockListAlone;
            } else {
                singleReplicationBlockList = DFSUtil.getChunkList (clientType, serviceName, storeName, dfsServiceName, isRecursive);
            }
            // An empty map, for example on an instance that never indexed, is rebuilt from the
            // block locations. If it is still empty, no block has exactly one location and there
            // is nothing to copy.
            if(blockVsLocation.isEmpty()) {
                populateBlockVsLocationMap(storeName,dfsServiceName,isRecursive,singleReplicationBlockList);
                if(blockVsLocation.isEmpty()) {
                    LOGGER.log(Level.INFO, "Block copy :: Seems like do copy block called for all replica written case :: {0} : {1}",new Object[]{serviceName,storeName});
                    return;
                }
            }
            ArrayList<String[]> renamePathMapList = new ArrayList<String[]>();

            // A non-empty map with an empty block list also returns without copying.
            if(singleReplicationBlockList.isEmpty()){
                return;
            }
            // A single non-recursive block is copied into search/indexcopy/temp, and that whole
            // directory is later renamed onto dfsServiceName.
            if(singleReplicationBlockList.size() == 1 && !isRecursive){
                Iterator blockIteratorNew = singleReplicationBlockList.iterator();
                if (blockIteratorNew.hasNext()) {
                    String tempPath = "search/indexcopy/temp";
                    // Clears any earlier temp content so that the new empty block starts alone in
                    // the directory.
                    DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, tempPath, true);

                    BlockInfo block = (BlockInfo) blockIteratorNew.next();

                    String blockId = block.getBlockId();
                    // remove both fetches the source node and drops the entry. The result is null
                    // when the block was never recorded.
                    String dnInfo = blockVsLocation.remove (blockId);
                    String blkToCopy = DFSUtil.createEmptyBlock (serviceName, storeName, tempPath, clientType);
                    // A null block id from createEmptyBlock is treated as a failure and aborts the
                    // copy before anything is renamed.
                    if(blkToCopy == null)
                    {
                        LOGGER.log (Level.INFO, "block already copied:: {0}", blockId);
                        throw new FSException ("block not acquired for StoreName :: " + storeName);
                    }
                    LOGGER.log (Level.INFO, "Single Block :: Migrating StoreName {0} :: Client {1} Block {2} To Copied Block {3}", new Object[]{storeName, getClientType(), block, blkToCopy});
                    boolean zipTransferForBlock = DFSUtil.checkAndSetZipTransferFlag (serviceName, storeName, getClientType(), dnInfo, block, isZipTransfer);
                    renamePathMapList.add(new String[]{tempPath, dfsServiceName});
                    long startBlockCopy = System.currentTimeMillis();
                    // The source is "newDirectory" when isNewDirectory is set, otherwise
                    // "tempDirectory" when live indexing is on, otherwise null.
                    String fromPath = isNewDirectory ? "newDirectory" : (enableLiveIndexing ? "tempDirectory" : null);
                    doCopyBlock(block, storeName, dnInfo, zipTransferForBlock,isNewDirectory,serviceName,fromPath,tempPath);
                    LOGGER.log (Level.INFO, "OfflineIndex :: doCopyBlock completed for {0}/{1} from {2} to {3} :: Time taken {4}", new Object[]{storeName, serviceName, fromPath,tempPath, (System.currentTimeMillis() - startBlockCopy)});
                    // The dummy file of the freshly created temp block is deleted once the copy
                    // has filled it.
                    DFSUtil.deleteDummyFile(clientType, serviceName, storeName, tempPath);
                    String chunkLogicalName = "/"+storeName+"/"+tempPath+"/";

                    // A zipped transfer is unpacked at the logical path "/store/tempPath/" before
                    // the rename.
                    if(zipTransferForBlock)    {
                       long startUnzipBlock = System.currentTimeMillis();
                       DFSUtil.doUnzipBlock (chunkLogicalName,clientType,serviceName,storeName);
                       LOGGER.log (Level.INFO, "OfflineIndex :: doCopyBlock completed for {0}/{1} path {2} :: Time taken {3}", new Object[]{storeName, serviceName, chunkLogicalName , (System.currentTimeMillis() - startUnzipBlock)});
                    }
                }
            } else {
                // Clears temp0 through temp(n-1), which are the same indices the loop below
                // assigns.
                for(int i = 0; i < singleReplicationBlockList.size(); i++) {
                    DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, "search/indexcopy/temp"+i, true);
                }
                Iterator blockIteratorNew = singleReplicationBlockList.iterator();
                int count = 0;
                List callableList = new ArrayList();
                while(blockIteratorNew.hasNext())
                {
                    BlockInfo block = (BlockInfo) blockIteratorNew.next();

                    String blockId = block.getBlockId();
                    String dnInfo = blockVsLocation.remove (blockId);
                    //TODO check if source and sink is same delete it 
                    String tempPath = "search/indexcopy/temp" + (count++);
                    String dfsPath = DFSPathUtil.getBlockPathExclusiveId(block, dfsServiceName);
                    String[] pathInfo = new String[2];
                    pathInfo[0] = tempPath;
                    pathInfo[1] = dfsPath;
                    renamePathMapList.add(pathInfo);
                    // All temp blocks are created one after another before any copy starts. A
                    // failure here aborts before a copy is submitted.
                    String blkToCopy = DFSUtil.createEmptyBlock (serviceName, storeName, tempPath, clientType);
                    if(blkToCopy == null)
                    {
                        LOGGER.log (Level.INFO, "block already copied:: {0}", blockId);
                        throw new FSException ("block not acquired for StoreName :: " + storeName);
                    }
                    LOGGER.log (Level.INFO, "Multi Block :: Migrating StoreName {0} :: Client {1} Block {2} To Copied Block {3}", new Object[]{storeName, getClientType(), block, blkToCopy});
                    // CopyParallel receives no live-indexing flag, so its source path is
                    // "newDirectory" or null.
                    Callable call = new CopyParallel(block, storeName, dnInfo, isZipTransfer, isNewDirectory, serviceName, tempPath);
                    callableList.add(call);
                }

                try
                {
                    // Waits for every copy to finish, then surfaces the first failure in list
                    // order, which is logged and rethrown.
                    List allResultList = executor.invokeAll(callableList);
                    for (int k = 0; k < allResultList.size(); k++)
                    {
                        Future future = (Future) allResultList.get(k);
                        future.get();
                    }
                } catch (Exception e) {
                    LOGGER.log (Level.SEVERE, "Exception while copying", e);
                     throw e;
                }
            }
			// The current blocks are moved to a backup path keyed by uniquePathId before the temp
			// copies replace them.
			String backUpPath = DFSPathUtil.getTemporaryPath("backup",uniquePathId);
            DFSUtil.renameSpecificBlocks(clientType, serviceName, storeName, singleReplicationBlockList, dfsServiceName, backUpPath);
            try {
                // Renames are done in the order the pairs were collected.
                for (String[] pathMap : renamePathMapList) {
                    String tempPath = pathMap[0];
                    String dfsPath = pathMap[1];
                    DFSUtil.renameBlocks(clientType, serviceName, storeName, tempPath, dfsPath);
                    LOGGER.log(Level.INFO,"Rename directory client {0}, storeName {1} = {2} to {3}", new Object[]{getClientType(), storeName,tempPath, dfsPath});
                }
                // The default hook does nothing. A subclass can throw
                // PostReplicationJobFailureException to trigger the failure handler.
                doPostReplicationJob(clientType, serviceName, storeName);
            } catch(PostReplicationJobFailureException pe){
                handlePostReplicationJobFailure(clientType,serviceName,storeName,singleReplicationBlockList,dfsServiceName);
            }
            // Reached after the renames, whether or not the hook failed. Any other exception skips
            // this and leaves the backup in place.
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, backUpPath, true);

            LOGGER.log (Level.INFO, "Offline :: Time taken to fill block and copy Time= {0}, serviceName= {1}, storeName= {2}, moduleID= {3} client= {4}", new Object[]{System.currentTimeMillis() - start, serviceName, storeName, uniquePathId, getClientType()});
		}
		catch(Exception e)
		{
		    LOGGER.log(Level.WARNING,"Exception ::  in Refresh Block copy  {0}", e);
			throw e;
		}	
	}

    /**
     * Empty by default and called only when doPostReplicationJob throws
     * PostReplicationJobFailureException. Subclasses override it.
     */
    protected void handlePostReplicationJobFailure(int clientType,String serviceName,String storeName,List<BlockInfo> singleReplicationBlockList,String dfsServiceName) throws Exception{}

    /**
     * Empty by default. It runs after all temp paths are renamed into place.
     */
    protected void doPostReplicationJob(int clientType,String serviceName,String storeName) throws PostReplicationJobFailureException {}

	/**
	 * Copies one block from its source node into its temp path, deletes the dummy file, and unzips
	 * the result when the transfer was zipped. It is used for multi-block replication.
	 */
	protected class CopyParallel implements Callable
	{
		private String storeName;
		private String serviceName;
		private BlockInfo blockInfo;
		private String sourceDN;
        private String toPath;
		private boolean isZipTransfer;
		private boolean isNewDirectory;

		public CopyParallel(BlockInfo blockInfo, String storeName, String sourceDN, boolean isZipTransfer, boolean isNewDirectory, String serviceName, String toPath)
	   	{
			this.storeName = storeName;
			this.serviceName = serviceName;
			this.blockInfo = blockInfo;
			this.sourceDN = sourceDN;
			this.isZipTransfer = isZipTransfer;
			this.isNewDirectory = isNewDirectory;
            this.toPath = toPath;
		}

		public Void call() throws Exception
		{
			// The zip decision is made per block from its source node.
			boolean zipTransferForBlock = DFSUtil.checkAndSetZipTransferFlag (serviceName,storeName,getClientType(),sourceDN,blockInfo,isZipTransfer);
            String fromPath = isNewDirectory ? "newDirectory" : null;
            long startBlockCopy = System.currentTimeMillis();
			doCopyBlock (blockInfo,storeName,sourceDN,zipTransferForBlock,isNewDirectory,serviceName,fromPath, toPath);
            LOGGER.log (Level.INFO, "OfflineIndex :: doCopyBlock completed for {0}/{1} from {2} to {3} :: Time taken {4}", new Object[]{storeName, serviceName, fromPath,toPath, (System.currentTimeMillis() - startBlockCopy)});
   		    DFSUtil.deleteDummyFile (clientType,serviceName,storeName,toPath);
            String chunkLogicalName = "/"+storeName+"/"+toPath+"/";
			if(zipTransferForBlock)
			{
		        long startUnzipBlock = System.currentTimeMillis();
                LOGGER.log (Level.INFO, "OfflineIndex :: doCopyBlock :: Unzip started for {0}/{1} path {2}", new Object[]{storeName, serviceName, chunkLogicalName}); 
                DFSUtil.doUnzipBlock(chunkLogicalName,clientType,serviceName,storeName);
                LOGGER.log (Level.INFO, "OfflineIndex :: doCopyBlock :: Unzip completed for {0}/{1} path {2} :: Time taken {3}", new Object[]{storeName, serviceName, chunkLogicalName  , (System.currentTimeMillis() - startUnzipBlock)});
			}
			return null;	
		}

	}


    /**
     * Overridable accessor. Most calls in this class go through it rather than reading the field.
     */
    protected int getClientType(){
        return clientType;
    }


    /**
     * Records only blocks with exactly one location. Fully replicated blocks are skipped, so a
     * list of fully replicated blocks leaves the map empty.
     */
    public void populateBlockVsLocationMap(String storeName, String dfsServiceName, boolean isRecursive, List<BlockInfo> blockList) throws Exception
    {
        Iterator blockIteratorNew = blockList.iterator();
        while(blockIteratorNew.hasNext())
        {
            BlockInfo block = (BlockInfo) blockIteratorNew.next();
            String blockId = block.getBlockId();
            String[] locations = block.getLocations();
            if(locations.length == 1)
            {
                blockVsLocation.put(blockId, locations[0]);
            }
        }

    }

    
    /**
     * Sends one batch to one block's nodes and returns their parsed replies. In single-replica
     * mode one fixed node is used. Otherwise every location receives the request in parallel. A
     * reply whose STATUS is not SUCCESS throws an FSException.
     */
    protected List<JSONObject> writeIndex(String storeName,String serviceName,BlockInfo blockInfo,String[] dnInfo,Object[] metaIndexObj,boolean isAllReplicaWrite,int chunkOpTypeInt) throws Exception
	{
		try {
                       List<JSONObject> finalResultList = new ArrayList<JSONObject>();
                       String block = blockInfo.getBlockId();
			if(!isAllReplicaWrite)
			{
                            String location;
                            // The lock makes the check-then-put atomic when RefreshParallel tasks
                            // call this concurrently on the same instance.
                            synchronized (blockVsLocation) {
                             // The first write to a block fixes its node. Later batches for that
                             // block go to the same node, and replicateIndexedBlocks copies from
                             // there.
                             if(!blockVsLocation.containsKey(block))
                            {
                                blockVsLocation.put(block, DFSIndexUtil.getSourceIp(dnInfo));
                                blockIdVsBlockInfo.put (block, blockInfo);
                            }
                            location = blockVsLocation.get(block);
                            }

                            LOGGER.log(Level.INFO,"Going to index storename {0} block {1} datanode {2} client {3}",new Object[]{storeName, block, location,getClientType()});

                            //SO timeout ---> dfs-max-opr-time-to-refresh-copy-block --> default value 5h
                                int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time-to-refresh-copy-block","18000000"));
                                // A single slot that sendRequestToDataNode fills at index 0.
                                Object[] results = new Object[1];
				DFSUtil.sendRequestToDataNode(storeName,serviceName,results,location,blockInfo,3,chunkOpTypeInt,getIndexHandlerClassName(serviceName,storeName),metaIndexObj,0,soTimeOut,getClientType());
                                String resultString = results[0].toString ();
                                JSONObject resultJSON = new JSONObject (resultString);
                                // Any STATUS other than SUCCESS fails the whole write. A reply
                                // without a STATUS key throws from get instead.
                                if(!resultJSON.get("STATUS").equals ("SUCCESS"))
                                {
                                    LOGGER.log(Level.SEVERE, "exceptionJson = {0}", resultJSON);
                                    throw new FSException ("Request sender failed" + resultJSON);
                                }
                            finalResultList.add(resultJSON);
			}
			else
			{
                             // One slot for each location. Each RequestSender writes into the slot
                             // at its own index.
                             Object[] results = new Object[dnInfo.length];
                             CountDownLatch latch = new CountDownLatch (dnInfo.length);
                             for(int i = 0; i < dnInfo.length; i++)
                             {
                                LOGGER.log(Level.INFO,"Going to index storename {0} block {1} datanode {2} client {3}",new Object[]{storeName, block, dnInfo[i].toString(),getClientType()});
                                RequestSender rs = new RequestSender(storeName,serviceName, latch, results, dnInfo[i].toString(), blockInfo, 3,getIndexHandlerClassName(serviceName, storeName), metaIndexObj,i,chunkOpTypeInt,getClientType());
                                DFSUtil.threadPool.submit(rs);
                             }
                             // Returns once every sender has counted down, which happens whether
                             // its request succeeded or not.
                             latch.await ();
                            for (Object result : results) {
                           JSONObject resultJSON = new JSONObject(result.toString());
                            LOGGER.log (Level.INFO, String.valueOf (resultJSON));
                           if (!resultJSON.get("STATUS").equals("SUCCESS")) {
                                throw new FSException ("Request sender failed " + storeName + " Exception " + resultJSON);
                            }
                            finalResultList.add(resultJSON);
                          }
                        }
			return finalResultList;
		}
		catch(Exception e)
		{
			throw e;
		}
	}


    protected void doCopyBlock(BlockInfo block,String storeName,String sourceDN,boolean isZipTransfer,boolean isNewDirectory, String serviceName,  String copyFromPath,  String toPath)throws Exception
    {
        // Uses the defaults of no copy-path deletion and a replica count of -1.
        doCopyBlock(block, storeName, sourceDN, isZipTransfer, isNewDirectory, serviceName, copyFromPath, toPath, false, (short) -1);
    }

    /**
     * Builds the copy request as JSON and invokes doZipBlockCopy or doBlockCopy on the source node
     * through the index handler class. The method key is derived from the method name and its
     * single String parameter.
     */
    protected void doCopyBlock(BlockInfo blockInfo,String storeName,String sourceDN,boolean isZipTransfer,boolean isNewDirectory, String serviceName, String copyFromPath, String toPath, boolean deleteCopyPath, short replica)throws Exception
	{

		try{
            // The destination temp path is sent under the key dfsPathName.
            String refreshServiceName = toPath;
			JSONObject copyObject = new JSONObject();
            copyObject.put("storeName",storeName);
			copyObject.put("dfsPathName",refreshServiceName);
			copyObject.put("service",serviceName);
			copyObject.put("newDirectory", isNewDirectory);
			copyObject.put("copyFromPath",copyFromPath);
            copyObject.put("deleteCopyPath", deleteCopyPath);
            copyObject.put("numReplica", replica);

			String copystr = copyObject.toString();

			String implClassName = getIndexHandlerClassName(serviceName, storeName);
			String methodName;

			if(isZipTransfer)
				methodName = "doZipBlockCopy";
			else
				methodName = "doBlockCopy";

			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = String.class;
			int methKey = SearchGridUtil.getMethodKey(methodName,parameterTypes);
			DFSUtil.requestSender (sourceDN,blockInfo,3,implClassName,methKey,copystr,getClientType());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"exception in copy block {0} ",e);
			throw e;
		}
	}


    /**
     * The handler class depends on the client type as well as on the service and store.
     */
    protected String getIndexHandlerClassName(String serviceName, String storeName) throws Exception
	{
		return SearchGridUtil.getIndexHandlerClassName(getClientType(), serviceName, storeName);
	}

	/**
	 * Sends one index request to one data node and stores the reply in the shared results array at
	 * its own index. It counts down the latch when done so the waiting writeIndex can continue.
	 */
	class RequestSender implements Runnable
	{

		private CountDownLatch latch;
		Object[] results;
		private String dataNode;
		private BlockInfo blockInfo;
		private int oprType;
                private String implClassName;
                private int index;
                private Object[] indexObj;
                private String serviceName;
	        private String storeName;
                private int clientType;
                private int chunkOpTypeInt;
    		RequestSender(String storeName,String serviceName,CountDownLatch latch,Object[] results, String dataNode, BlockInfo blockInfo, int oprType,String implClassName,Object[] metaObj,int index,int chunkOpTypeInt,int clientType) {
			this.latch = latch;
			this.results = results;
			this.dataNode = dataNode;
			this.blockInfo = blockInfo;
			this.oprType = oprType;
			this.implClassName = implClassName;
			this.indexObj = metaObj;
			this.index = index;
			this.serviceName = serviceName;
			this.storeName = storeName;
	         	this.clientType = clientType;
                        this.chunkOpTypeInt = chunkOpTypeInt;
		}


	   public void run() 
   	   {
            Thread thread = Thread.currentThread();
            String oldThreadName = thread.getName();
            // The thread is renamed with the store name while the request runs, and the old name
            // is restored in the finally block.
            thread.setName(BulkIndexImpl.class.getName() + "-" + storeName);
            try {
                //SO timeout ---> dfs-max-opr-time-to-refresh-copy-block --> default value 5h 
                    int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time-to-refresh-copy-block","18000000"));
                DFSUtil.sendRequestToDataNode (this.storeName, this.serviceName, results, dataNode, blockInfo, oprType, chunkOpTypeInt, implClassName, indexObj, index,soTimeOut,this.clientType);
            } finally {
                thread.setName(oldThreadName);
                // Counting down in the finally block keeps latch.await from waiting forever when
                // the request throws.
                latch.countDown();
            }
	     }

	}

 }
