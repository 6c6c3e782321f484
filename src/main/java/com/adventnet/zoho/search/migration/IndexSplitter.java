/*
 * Splits oversized index blocks of one store into smaller child blocks and swaps the children into
 * the live index path. run picks the blocks selected for this operation and stops if any backup
 * path still holds blocks. Otherwise it locks the shard paths and queues one SplitIndexCallable
 * per block on a shared pool. Each callable picks a replica datanode and asks it to split the
 * block, either by document ranges or by groups of segments. It then copies the children to
 * per-job temp paths in parallel, checks the document total, moves live to backup and temp to
 * live, and deletes the backup. Callables in one lock scope share an AtomicInteger, and the last
 * one to count it down releases the lock.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsConstants;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.handler.FSMethodClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.fs.object.LocationInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one client type. The two thread pools and the folder name are static, so
 * every instance shares them.
 */
public class IndexSplitter extends Migration implements MigrationInterface {
    
    private static final Logger LOGGER = Logger.getLogger(IndexSplitter.class.getName());
    private static final String LOGGER_CLASS_NAME = IndexSplitter.class.getSimpleName();
    /**
     * Name of the folder under which the datanode writes child indexes and under which the temp
     * copies are kept. Child folders beneath it are named split_1, split_2 and so on.
     */
    private static String splitIndexParentFolderName = "splitIndex";
    /**
     * Passed to IndexMigrationUtil.submitJobs as the wait value used while the callables are
     * queued.
     */
    private static int waitTimeForQueue = 2000;
    private int clientType;
    /**
     * Pool for the per-child copy tasks. A callable on splitIndexExecutors blocks until its copy
     * tasks finish, so running them on this separate pool keeps them from competing for the
     * callables' own threads.
     */
    private static ZSThreadPool copyThreadExecutors = ExecutorsManager.subscribe("SplitIndexDoCopyThreads");
    private static ZSThreadPool splitIndexExecutors = ExecutorsManager.subscribe("SplitIndexOperationThreads");
    /**
     * Read once when the class loads; a later setParallelSplitIndexThreadPoolSize call does not
     * update it.
     */
    public static int threadCount = splitIndexExecutors.getCorePoolSize();
    
    public IndexSplitter(int clientType) 
    {
        this.clientType = clientType;
    }

    @Override
    public int getClientType() 
    {
        return clientType;
    }
    
    /**
     * Resizes the shared split pool by its registered name, and only when the requested size
     * differs from the current core size, so repeating the same value changes nothing.
     */
    public static void setParallelSplitIndexThreadPoolSize(int size) throws InterruptedException{
        if(splitIndexExecutors.getCorePoolSize() != size){
            ExecutorsManager.changeThreadCount("SplitIndexOperationThreads", size);
        }
    }

    /**
     * Validates the request, locks the shard paths of the selected blocks and runs one callable
     * per block, returning the status from submitJobs. It returns 17 without locking when a backup
     * path still has blocks, 6 when the lock is refused and 14 when an interruption reaches this
     * method. Index stats are written to the migration table before the jobs with false and after
     * them with true.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception
    {
        int maxChildIndexSizeInGB = migrationDetails.getMaxChildBlockSizeInGB();
        boolean isSegmentWiseSplitEnabled = migrationDetails.isSegmentWiseSplit();
        // Only the doc-count strategy caps the requested child size by the configured tolerance,
        // default 25. With the defaults, a request of 30 throws here before any block is touched.
        if(!isSegmentWiseSplitEnabled){
            int maxChildIndexSize = Integer.parseInt(SearchMigrationUtil.getConfValue("split-index-max-child-size-tolerance", "25"));
            if(maxChildIndexSizeInGB > maxChildIndexSize) {
                throw new RuntimeException("SplitIndex:: Given maxChildIndexSizeInGB is greater than "+maxChildIndexSize+", unable to proceed operation");
            }
        }
        List<String> selectedBlocks = IndexMigrationUtil.getBlocksToBeMigrated(getClientType(), storeName, serviceName, 13);
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
        // Keeps only the store's chunks whose file names were selected, in the chunk list's order.
        List<BlockInfo> matchedBlocksForStoreName = validateAndReturnBlocks(fileInfoList, selectedBlocks);
        if(matchedBlocksForStoreName.isEmpty()){
            throw new Exception("SplitIndex:: No Matched Blocks for this StoreName: "+storeName+", Service: "+serviceName);
        }
        // Checked before locking, so a store with leftover backup blocks is neither locked nor
        // split. The first block whose backup path is non-empty ends the run.
        if(isBackUpPathHasResidue(serviceName, storeName, matchedBlocksForStoreName)){
            return 17;
        }
        List<String> lockedPathsBeforeJobs = null;
        try
        {
            List<Callable> callableList = new ArrayList<>();
            // Groups the matched blocks by shard directory; the map's keys are exactly the paths
            // that get locked and later unlocked.
            HashMap<String, ArrayList<BlockInfo>> shardPathVsFileInfoList = DFSPathUtil.getPathVsFileInfoMap(matchedBlocksForStoreName);
            // Locks every shard path of the selected blocks at once. The last SplitIndexCallable
            // of a shard path to finish unlocks that path, or of the whole store when the store
            // is locked as one.
            boolean isLockAccount = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, new ArrayList(shardPathVsFileInfoList.keySet()), getClientType() == 2 );
            if(isLockAccount)
            {
                // Recorded so the catch block can unlock if something fails after locking but
                // before the callables take over the lock.
                lockedPathsBeforeJobs = new ArrayList<>(shardPathVsFileInfoList.keySet());
                IndexStats indexStatsObj = new IndexStats(clientType);
                // Stats computed before any split are stored as the pre-run snapshot of the store.
                JSONObject indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
                DFSMgmtBean beanForSearchDB = IndexMigrationUtil.getDFSMgmtBean();
                beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 13, serviceName, false, indexStatsJSON);
                // INSIGHTS - Add block details for migration
                if(migrationInsightsHandler != null){
                    migrationInsightsHandler.addBlockDetailsForMigration(serviceName, storeName, shardPathVsFileInfoList);
                }
                boolean isShardWiseIndexEnabled = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName);
                // Store-wide countdown, sized to all matched blocks, used when shard-wise indexing
                // is off. With it on, each shard path gets its own counter sized to that path's
                // blocks, so each path is unlocked by its own last job.
                AtomicInteger pendingJobsInStore = new AtomicInteger(matchedBlocksForStoreName.size());
                for (String currPath : shardPathVsFileInfoList.keySet()) {
                    LOGGER.log(Level.INFO, "SplitIndex Index :: storeName {0} , serviceName {1}, currPath {2} ", new Object[]{storeName, serviceName, currPath });
                    ArrayList<BlockInfo> currentBlocks = shardPathVsFileInfoList.get(currPath);
                    // The iterator starts past the end and addJobs walks it backwards, so the
                    // path's last block gets suffix split_1.
                    ListIterator<BlockInfo> blockIterator = currentBlocks.listIterator(currentBlocks.size());
                    addJobs(serviceName, storeName, maxChildIndexSizeInGB, blockIterator, callableList, migrationInsightsHandler, isSegmentWiseSplitEnabled, isShardWiseIndexEnabled ? new AtomicInteger(currentBlocks.size()) : pendingJobsInStore);
                }
                // Add job to thread queue and wait for completion
                lockedPathsBeforeJobs = null;
                // lockedPathsBeforeJobs is cleared just above because from here on the callables
                // own the lock. A failure in submitJobs is therefore not unlocked by the catch
                // below; release is left to the jobs' countdown.
                int migrationStatus = IndexMigrationUtil.submitJobs(storeName, serviceName, callableList, getClientType(), 13, splitIndexExecutors, waitTimeForQueue);
                // Recomputed after the jobs so the table holds both the before and after view of
                // the store.
                indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
                beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 13, serviceName, true, indexStatsJSON);
                return migrationStatus;
            }
            else
            {
		        // When the lock is refused, no stats are written and no job is created.
		        LOGGER.log(Level.INFO, "SplitIndex:: Lock Not obtained for the Service: {0}, StoreName: {1}", new Object[]{serviceName, storeName});
                return 6;
            }
        } 
        catch (MigrationException.OperationInterruptionException e)
        {
            // Records the interruption in status, mail and logs and reports it as 14. This catch
            // releases no lock.
            LOGGER.log(Level.SEVERE, "SplitIndex: Interrupting Migration", e);
            IndexMigrationUtil.updateInterruptMigrationStatus(serviceName, storeName, getClientType(), 13);
            MigrationAuditMailUtil.sendMigrationInterruptMail(getClientType() == 2, serviceName, 13);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 13, getClientType(),"OptimiseIndex Interrupted = ", LOGGER_CLASS_NAME, null);
            return 14;
        }
        catch (Exception e) 
        {
             LOGGER.log(Level.WARNING, "Exception while dfsClient in  OptimiseIndex.run(). ", e);
            // Non-null only between locking and the hand-over to the callables, so the store is
            // unlocked here only when no job can unlock it later.
            if(lockedPathsBeforeJobs != null)
            {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, lockedPathsBeforeJobs, getClientType() == 2);
            }
            throw e;
        }
    }
    
    /**
     * Builds one SplitIndexCallable per block, walking the iterator backwards and numbering
     * suffixes from split_1. The counter is local, so suffixes restart at split_1 for every shard
     * path and are unique only within a path. Every callable made by one call shares the given
     * pendingJobs counter. Example: blocks [a, b, c] give c split_1, b split_2 and a split_3.
     */
    private void addJobs(String serviceName, String storeName, int maxChildSizeInGB, ListIterator<BlockInfo> blockIterator, List<Callable> callableList, MigrationInsightsHandler migrationInsightsHandler, boolean isSegmentWiseSplitEnabled, AtomicInteger pendingJobs)
    {
        int counter = 1;
        while(blockIterator.hasPrevious())
        {
            String suffix = "split_"+ counter++;
            BlockInfo blockInfo = blockIterator.previous();
            Callable call = new SplitIndexCallable(serviceName, storeName, blockInfo, getClientType(), maxChildSizeInGB, migrationInsightsHandler, isSegmentWiseSplitEnabled, suffix, pendingJobs);
            callableList.add(call);
        }
    }
    
    /**
     * Returns an empty list when nothing was selected, which makes run throw. Otherwise it keeps
     * the chunks whose file name appears in the selection.
     */
    private List<BlockInfo> validateAndReturnBlocks(List<BlockInfo> fileInfoList, List<String> selectedBlocks) {
        List<BlockInfo> matchedBlocksForStoreName = new ArrayList<>();
        if (!selectedBlocks.isEmpty()) 
        {
            matchedBlocksForStoreName = fileInfoList.stream().filter(fi -> selectedBlocks.contains(fi.getFileName())).collect(Collectors.toList());
        }
        return matchedBlocksForStoreName;
    }

    /**
     * Returns true at the first matched block whose backup path, built with an empty suffix, lists
     * any block, and logs that path; returns false when none do.
     */
    private boolean isBackUpPathHasResidue(String serviceName, String storeName, List<BlockInfo> matchedBlocksForStoreName) throws Exception
    {
        for(BlockInfo blockInfo : matchedBlocksForStoreName)
        {
            String operationsBackUpPath = getLiveBackupPath(serviceName, blockInfo);
            boolean isBackUpPathHasResidue = isBackUpPathHasResidue(serviceName, storeName, operationsBackUpPath);
            if(isBackUpPathHasResidue)
            {
                LOGGER.log(Level.INFO, "SplitIndex:: Backup path has residues, BackupBlockPath: {0} ", new Object[]{operationsBackUpPath});
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 13, clientType, "SplitIndex:: Backup path has residues, BackupBlockPath : "+operationsBackUpPath, LOGGER_CLASS_NAME, null);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds the operations backup path for the block's shard with an empty suffix. Jobs use the
     * same builder with their split_N suffix for their own backups.
     */
    private String getLiveBackupPath(String serviceName, BlockInfo blockInfo) 
    {
        String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
        return DFSPathUtil.getOperationsBackUpPathName(serviceName, shardName, "");
    }
    
    /**
     * Opens a DFS client on the backup path and treats any listed block as residue. The client is
     * closed in finally whether or not listing throws, and errors propagate to abort run.
     */
    private boolean isBackUpPathHasResidue(String serviceName, String storeName, String operationsBackUpPath) throws Exception
    {
        FSClient dfsClient = null;
        try 
        {
            dfsClient = DFSUtil.getSearchDFSClient(getClientType(), serviceName, storeName,operationsBackUpPath);
            List<BlockInfo> backupFileInfoList = dfsClient.getBlockList(true);
            if(backupFileInfoList.isEmpty()) 
            {
                return false;
            } 
            else 
            {
                return true;
            }
        }
        finally 
        {
            if(dfsClient != null) { dfsClient.close(); }
        }
    }

    /**
     * Copies one child index folder of a split block from the chosen datanode into one temp path;
     * instances are created and run by copySplittedIndexesToTempPath.
     */
    static class CopyBlockParallel implements Callable<Object> {
        private String serviceName;
        private String storeName;
        private String dataNodeIp;
        private String copyTempPath;
        private String childSplitFolderName;
        private BlockInfo blockInfo;
        private int clientType;
        public CopyBlockParallel(String serviceName, String storeName, int clientType, String dataNodeIp, String copyTempPath, String childSplitFolderName, BlockInfo blockInfo) 
        {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.dataNodeIp = dataNodeIp;
            this.copyTempPath = copyTempPath;
            this.childSplitFolderName = childSplitFolderName;
            this.blockInfo = blockInfo;
            this.clientType = clientType;
        }

        @Override
        public Object call() throws Exception {
            // Clears the temp path first, so a copy never lands on top of leftovers from an
            // earlier attempt with the same suffix.
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, copyTempPath, true, true);
            OptimiseIndex.doCopyBlock(blockInfo, childSplitFolderName, serviceName, dataNodeIp, false, false, storeName, copyTempPath, clientType);
            return null;
        }
    }
    /**
     * Zero-based temp folder name: index i holds child split_(i+1), so temp0 holds split_1.
     */
    private static String getTempPrefix(int index) 
    {
        return "temp"+ index;
    }
    
    /**
     * One-based child folder name written by the datanode, matching the fn values and group keys
     * built in SplitIndexCallable.
     */
    private static String getSpiltIndexPrefix(int index) 
    {
        return "split_"+index;
    }
    
    /**
     * Performs the whole split of one block. call returns 1 on success and 18 when a step fails or
     * the lock is kept; an interruption is rethrown instead of returned. Fields are set once per
     * block, except isSegmentWiseSplit, which call may switch off.
     */
    static class SplitIndexCallable implements Callable<Integer> 
    {
        private String serviceName;
        private String storeName;
        private BlockInfo blockInfo;
        private int clientType;
        private MigrationInsightsHandler migrationInsightsHandler;
        private int maxChildIndexSizeInGB;
        private boolean isSegmentWiseSplit;
        private final String suffix;
        private final AtomicInteger pendingJobs;

        public SplitIndexCallable(String serviceName, String storeName, BlockInfo blockInfo, int clientType, int maxChildIndexSizeInGB, MigrationInsightsHandler migrationInsightsHandler, boolean isSegmentWiseSplit, String suffix, AtomicInteger pendingJobs)
        {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.blockInfo = blockInfo;
            this.clientType = clientType;
            this.migrationInsightsHandler = migrationInsightsHandler;
            this.maxChildIndexSizeInGB = maxChildIndexSizeInGB;
            this.isSegmentWiseSplit = isSegmentWiseSplit;
            this.suffix = suffix;
            this.pendingJobs = pendingJobs;
        }
        
        public int getClientType() 
        {
            return clientType;
        }

        @Override
        public Integer call() throws Exception {
            // The lock stays held in two cases: when split outputs could not be removed from the
            // live path, or when restoring the backup after a failed temp-to-live rename also
            // fails. Every other exit counts down the jobs under the same lock in the finally
            // block, and the last of them releases it.
            boolean isRemoveLock = true;
            // The split-time logs subtract this value, so the times they report include node
            // selection and stats fetching.
            long startTime = System.currentTimeMillis();
            // Stays 1 unless a failure path sets it to 18.
            int migrationStatus = 1;
            // Tracks the last step begun, so the failure handlers can report the matching failure
            // status through updateMigrationFailedStatus.
            String migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.SPLIT_INDEX_STARTED.getStatusCode();
            try {
                // Interruption is read from a configuration key once, before any work; no later
                // check is made in this callable.
                if(isMigrationInterrupted())
                {
                    LOGGER.log(Level.INFO, "migration interrupted for FeatureType: {0}, Service: {1}",new Object[]{13, serviceName});
                    throw new MigrationException.OperationInterruptionException("SplitIndex interrupted manually, Service : "+serviceName+", StoreName : "+storeName);
                }
                if(migrationInsightsHandler != null){
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.SPLIT_INDEX_STARTED.getStatusCode(), "STARTED_TIME", System.currentTimeMillis()), blockInfo.getFileName());
                }
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 1, getClientType(), "SplitIndex Started for fileInfo = " + blockInfo.getBlockId(), LOGGER_CLASS_NAME, null);

                // With the empty default, the replica is chosen by document count unless an
                // address is configured.
                String dataNodeFromConf = SearchGridUtil.getConfValue("split-index-datanode-ip", "");
                LocationInfo locationInfo = getDataNodeLocationInfo(dataNodeFromConf, serviceName, storeName, blockInfo);
                String dataNodeIp = locationInfo.getHostName() +":"+locationInfo.getPort();
                // The chosen node's free and total bytes feed the doc-count space check.
                long dataNodeFreeSize = locationInfo.getRemaining() ;
                long totalCapacity = locationInfo.getCapacity() ;
		        LOGGER.log(Level.INFO, "SplitIndex::  Node selected for splitting the index, DataNode Ip: {0}, FreeSize: {1}, BlockId: {2} ", new Object[]{dataNodeIp, dataNodeFreeSize, blockInfo.getFileName()});
                String blockId = blockInfo.getFileName();
                // When segment-wise split is requested, the first fetch reads the node's block
                // metadata, which carries the segment details.
                JSONObject indexStatsBlockInfo = getBlockStatsInfo(serviceName, storeName, blockId, isSegmentWiseSplit, dataNodeIp);
                // optInt falls back to 0 when the key is absent, and 0 never equals 1, so only an
                // explicit single segment forces the switch below.
                int segmentCount = indexStatsBlockInfo.optInt("No of Segments", 0);
                long totalDocsCount = indexStatsBlockInfo.optLong("No of Docs");
                // Segment-wise split needs both the job's flag and this configuration switch,
                // whose default is false; otherwise the doc-count branch runs even when the job
                // asked for segments.
                boolean isSegmentWiseSplitEnabledInConf = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("is-segment-wise-split-enabled", "false"));
                // A single segment cannot be spread over groups, so the doc-count strategy is used
                // instead; the field change lasts for the rest of this callable.
                if (segmentCount == 1 && isSegmentWiseSplit) {
                    LOGGER.log(Level.INFO, "SplitIndex:: Using Doc-Count Based Split Strategy Because of Segment Count is 1 - BlockId: {0}, SegmentCount: {1}",
                            new Object[]{blockId, segmentCount});
                    isSegmentWiseSplit = false;
                }
                int numberOfSplit;
                long start;
                if (isSegmentWiseSplit && isSegmentWiseSplitEnabledInConf) {
                    long maxAllowedBytes = Long.parseLong(SearchMigrationUtil.getConfValue("maximum-block-size-for-split-index", "20"));
                    // The configured value is in GB: the default 20 becomes 21474836480 bytes, the
                    // target size of each segment group.
                    maxAllowedBytes = maxAllowedBytes * 1024 * 1024 * 1024;
		            LOGGER.log(Level.INFO, "SplitIndex:: Using Segment-Wise Split Strategy - BlockId: {0}, SegmentCount: {1}", new Object[]{blockId, segmentCount});
                    JSONArray segmentDetailsArray = indexStatsBlockInfo.getJSONArray("Segment Detail");
                    List<JSONObject> segmentDetailsList = sortingTheSegmentDetailBasedOnSize(segmentDetailsArray, blockId);
                    List<HashMap> groupNameVsSegmentNamesList = groupTheSegmentsBasedOnTargetSize(segmentDetailsList, maxAllowedBytes, blockId, segmentCount);
                    // One split per group; this count decides how many temp paths are copied,
                    // validated and renamed later.
                    numberOfSplit = groupNameVsSegmentNamesList.size();
                    start = System.currentTimeMillis();
                    LOGGER.log(Level.INFO, "SplitIndex:: Starting Segment-Wise Split Operation - BlockId: {0}, GroupCount: {1}", new Object[]{blockId, numberOfSplit});
                    splitIndex(serviceName, storeName, getClientType(), blockInfo, dataNodeIp, groupNameVsSegmentNamesList, true);
                    LOGGER.log(Level.INFO, "SplitIndex:: Time taken to split index, BlockId: {0}, Time : {1} ms ", new Object[]{blockId, System.currentTimeMillis()-startTime});
                    migrationStatusCode =  MigrationInsightsConstants.MigrationBlockStatus.SPLIT_INDEX_COMPLETED.getStatusCode();
                    updateMigrationStatus(migrationStatusCode);

                } else {
                    // Fetched again from the index-stats source because this branch needs No of
                    // Del Docs and Block Size. totalDocsCount still comes from the first fetch.
                    indexStatsBlockInfo = getBlockStatsInfo(serviceName, storeName, blockId, false, dataNodeIp);
                    long deletedDocsCount = indexStatsBlockInfo.getLong("No of Del Docs");
		    LOGGER.log(Level.INFO, "SplitIndex:: Using Doc-Count Based Split Strategy - BlockId: {0}, SegmentCount: {1}", new Object[]{blockId, segmentCount});

                    long blockSize = indexStatsBlockInfo.getLong("Block Size");
                    // A block no bigger than one child is not split. Example: a 10 GB limit,
                    // 10737418240 bytes, against a 9 GB block throws here.
                    if (getMaxSizeForChildInBytes(maxChildIndexSizeInGB) >= blockSize) {
                        throw new RuntimeException("SplitIndex:: Given MaxChildIndexSize " + getMaxSizeForChildInBytes(maxChildIndexSizeInGB) + " is greater than Current BlockSize " + blockSize + ", BlockId: " + blockInfo.getFileName());
                    }

                    // The node must have room for the block, a temp copy and the children at once;
                    // see isRequiredSpaceAvailable.
                    boolean isRequiredSpaceAvailable = isRequiredSpaceAvailable(totalCapacity, dataNodeFreeSize, blockSize);
                    if (!isRequiredSpaceAvailable) {
                        throw new RuntimeException("SplitIndex:: Required Disk Space is not available in replications to perform index split operation, Service: " + serviceName + ", StoreName: " + storeName + ", Block Id " + blockId);
                    }
                    // When enabled, which is the default, all replicas must agree on the document
                    // count before the split, because the later validation compares the children
                    // with a single total.
                    boolean isDocsCountValidationNeededAcrossReplication = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("split-index-replication-count-validation-needed", "true"));
                    if (isDocsCountValidationNeededAcrossReplication) {
                        boolean isDocsCountSameAcrossReplication = isDocsCountSameAcrossReplication(serviceName, storeName, blockInfo);
                        if (!isDocsCountSameAcrossReplication) {
                            throw new RuntimeException("SplitIndex:: Docs count across replications is not same, Service: " + serviceName + ", StoreName: " + storeName + ", Block Id " + blockId);
                        }
                    }
                    // Average bytes per document, rounded to two decimals, with deleted documents
                    // counted in the divisor. Example: 1000000 bytes with 900 live and 100 deleted
                    // docs gives 1000.0.
                    double avgDocSize = (Math.round(((double) blockSize / (totalDocsCount + deletedDocsCount))* 100.0)) / 100.0;
                    // Uses the child limit reduced by the configured threshold, not the raw
                    // requested size.
                    long maxChildBlockInBytes = getMaxSizeForChild(maxChildIndexSizeInGB);
                    List<HashMap> docsCountSplitUp = getDocsCountForEachSplitIndex(avgDocSize, totalDocsCount, maxChildBlockInBytes);
                    numberOfSplit = docsCountSplitUp.size();
                    start = System.currentTimeMillis();
                    splitIndex(serviceName, storeName, getClientType(), blockInfo, dataNodeIp, docsCountSplitUp, false);
                    LOGGER.log(Level.INFO, "SplitIndex:: Time taken to split index, BlockId: {0}, Time : {1} ms ", new Object[]{blockId, System.currentTimeMillis()-startTime});
                    migrationStatusCode =  MigrationInsightsConstants.MigrationBlockStatus.SPLIT_INDEX_COMPLETED.getStatusCode();
                    updateMigrationStatus(migrationStatusCode);
                }

                // Copy Splitted index to another location
                try 
                {
                    migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.COPYING_SPLIT_INDEXES_TO_TEMP.getStatusCode();
                    updateMigrationStatus(migrationStatusCode);
                    // Copies every child of this block into the temp paths under this job's suffix
                    // and waits for all of the copies.
                    copySplittedIndexesToTempPath(serviceName, storeName, dataNodeIp, blockInfo, numberOfSplit, suffix);
                    LOGGER.log(Level.INFO, "SplitIndex:: No.of.splitIndex - {0} is copied successfully to temp paths, BlockId: {1} ", new Object[]{numberOfSplit, blockId});

                }
                catch (Exception e) 
                {
                    // Records the failure code for the copy step and removes the temp copies
                    // before the exception reaches the outer handler.
                    updateMigrationFailedStatus(migrationStatusCode);
                    LOGGER.log(Level.SEVERE, "SplitIndex:: Exception occurred while copying splitIndexes to temp paths", e);
                    deleteTempPathsData(serviceName, storeName, blockInfo, numberOfSplit, suffix);
                    throw e;
                }
                // The flow goes on to validation and renames only when the split outputs left in
                // the live path are cleaned up. Otherwise the temp copies are deleted and the
                // callable returns 18 with the lock kept.
                boolean isSplitTempIndexesRemovedInLivePath = removeTempSplitIndexesInLivePath(storeName, serviceName, getClientType(), blockInfo, splitIndexParentFolderName);
                // If the split folders cannot be removed from the live path, this turns false and
                // the finally block skips the countdown.
                isRemoveLock = isSplitTempIndexesRemovedInLivePath;
                if(isRemoveLock)
                {
                    // Compares the documents summed over the temp copies with totalDocsCount from
                    // before the split; a mismatch throws before the live block is moved.
                    boolean isDocsCountSameAfterSplitUp = isDocsCountSameAfterSplitUp(serviceName, storeName, numberOfSplit, blockInfo, totalDocsCount, suffix);
                    if(!isDocsCountSameAfterSplitUp)
                    {
                        throw new Exception("SplitIndex:: Docs count after split up is not same as current index, BlockId: "+ blockInfo.getFileName()+", Service: "+serviceName +", StoreName: "+storeName);
                    }
                    // Rename live to backup
                    try 
                    {
                        migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getStatusCode();
                        updateMigrationStatus(migrationStatusCode);
                        // Moves only this block out of the live path, into the backup path for its
                        // suffix.
                        renameLiveBlockToBackup(serviceName, storeName,blockInfo, suffix);
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.SEVERE, "SplitIndex:: Exception occurred while renaming live to backup", e);
                        // The live block has not moved yet, so removing the temp copies is the
                        // only cleanup needed.
                        deleteTempPathsData(serviceName, storeName, blockInfo, numberOfSplit, suffix);
                        throw e;
                    }
                    // Rename temp to live
                     try
                    {
                        migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getStatusCode();
                        updateMigrationStatus(migrationStatusCode);
                        renameTempToLive(serviceName, storeName, blockInfo, numberOfSplit, suffix);
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.SEVERE, "SplitIndex:: Exception occurred while renaming temp to live", e);
                        // A failed child rename leads here. Restoring moves the original block
                        // back from its backup path. If that succeeds, the original exception is
                        // rethrown and handled as an ordinary failure with status 18.
                        try 
                        {
                            migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getStatusCode();
                            updateMigrationStatus(migrationStatusCode);
                            renameBackupBlockToLivePath(serviceName, storeName,blockInfo, suffix);
				            LOGGER.log(Level.INFO, "SplitIndex:: Rename Backup Path to live success, BlockId: {0}", new Object[]{blockId});
                        } 
                        catch (Exception ex)
                        {
                            // With the restore failed, the block is neither live nor restored, so
                            // the lock is kept and the countdown is skipped.
                            isRemoveLock = false;
                            throw new MigrationException.MigrationMajorException("Exception occurred while renaming backup to live on failure recovery, Data loss occurred for the block, need manual intervention "+ blockId+", Service : "+ serviceName+", StoreName : "+storeName);
                        }
                        throw e;
                    } 
                    // Delete Backup data
                    migrationStatusCode = MigrationInsightsConstants.MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getStatusCode();
                    // Reached only after a successful temp-to-live rename.
                    updateMigrationStatus(migrationStatusCode);
                    // A failure here still reaches the general handler, which reports 18 and runs
                    // its cleanup although the children are already live.
                    deleteBackupData(serviceName, storeName,blockInfo, suffix);
                    LOGGER.log(Level.INFO, "SpiltIndex:: Time taken to split the index is {0} ms for the blockId : {1}", new Object[]{System.currentTimeMillis() - start, blockInfo.getFileName()});
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 13, getClientType(), "SplitIndex Completed for fileInfo = " + blockInfo.getBlockId(), LOGGER_CLASS_NAME, null);
                    if(migrationInsightsHandler != null){
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getStatusCode(), "END_TIME", System.currentTimeMillis()), blockInfo.getFileName());
                    }
                }
                else
                {
                    // The lock is kept: this job never decrements the shared counter, so no later
                    // job sharing it reaches zero and the path stays locked.
                    migrationStatus = 18;
                    // Removes the temp copies, since they will not be renamed into the live path.
                    deleteTempPathsData(serviceName, storeName, blockInfo, numberOfSplit, suffix);
                }
            } 
            catch (MigrationException.OperationInterruptionException ex ) 
            {
                // Rethrown so the caller sees the interruption; finally still counts this job down
                // because isRemoveLock is true at this point.
                updateMigrationStatus(MigrationInsightsConstants.MigrationBlockStatus.INTERRUPTED.getStatusCode());
                LOGGER.log(Level.SEVERE, "SplitIndex :: Major exception occurred for storeName:{0} serviceName:{1} BlockId:{2}  ex::{3}", new Object[]{storeName, serviceName, blockInfo.getBlockId(), ex});
                throw ex;
            }
            catch (MigrationException.MigrationMajorException ex) 
            {
                LOGGER.log(Level.SEVERE, "SplitIndex :: Major exception occurred for storeName:{0} serviceName:{1} BlockId:{2} ex::{3}", new Object[]{storeName, serviceName, blockInfo.getBlockId(), ex});
                // Only the failed restore throws this exception, so the recorded status stays
                // RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP and the lock stays held.
                updateMigrationStatus(migrationStatusCode);
                migrationStatus = 18;
            } 
            catch (Exception e) 
            {
                migrationStatus = 18;
                updateMigrationFailedStatus(migrationStatusCode);
                LOGGER.log(Level.SEVERE, "SpiltIndex:: Exception occurred while doing splitIndex", e);
                // Removes the split folders the datanode left in the live path. Its result is
                // ignored here, so, unlike the check in the main flow, a failure does not keep the
                // lock.
                removeTempSplitIndexesInLivePath(storeName, serviceName, getClientType(), blockInfo, splitIndexParentFolderName);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 13, getClientType(), "Exception while split index", LOGGER_CLASS_NAME, e);
            } 
            finally 
            {
                // Only jobs that did not keep the lock count down. The job that brings the shared
                // counter to zero unlocks the shard path holding its block, or the store path when
                // the store has no shard paths.
                if(isRemoveLock && pendingJobs.decrementAndGet() == 0)
                {
                    String shardPath = getShardPathForBlock(serviceName, storeName, blockInfo);
                    IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, List.of(shardPath), getClientType() == 2);
                    LOGGER.log(Level.INFO, "SplitIndex:: Lock removed successfully, BlockId: {0}", new Object[]{blockInfo.getFileName()});
                }
            }
            return migrationStatus;
        }

        /**
         * Greedily groups segments, already sorted smallest first, using their live-adjusted
         * sizes. Each group closes once it reaches maxAllowedBytes or before a segment would push
         * it past that limit, so a segment larger than the limit forms a group alone. Each list
         * element is a one-entry map from split_N to a set of segment names. Example with limit 10
         * and sizes 3, 4, 5 and 12: {3,4} becomes split_1, {5} split_2 and {12} split_3.
         */
        private List<HashMap> groupTheSegmentsBasedOnTargetSize(List<JSONObject> segmentDetailsList, Long maxAllowedBytes, String blockId, int segmentCount) {
            LOGGER.log(Level.INFO, "SplitIndex:: Segment Grouping  started for  - BlockId: {0}, TargetSize: {1}", new Object[]{blockId, maxAllowedBytes });
            List<HashMap> groupNameVsSegmentNamesList = new ArrayList<>();
            int groupId = 1;
            HashSet<String> currentGroup = new HashSet<>();
            long oldGroupTotalInBytes = 0;
            for (int i = 0; i < segmentDetailsList.size(); i++) {
                JSONObject segmentDetails = segmentDetailsList.get(i);
                String segmentName = segmentDetails.getString("Segment_FileName");
                long segmentSizeBytes = segmentDetails.getLong("Segment Sizes");
                long currentSegmentSizeInBytes = segmentSizeBytes;                
                int liveDocsCount = segmentDetails.optInt("No of Live Docs", 0);
                int deletedDocsCount = segmentDetails.optInt("No of Deleted Docs",0);
                currentSegmentSizeInBytes = getAverageSegmentSizeBasedOnLiveDocsCount(currentSegmentSizeInBytes, liveDocsCount, deletedDocsCount);
                long newGroupTotalSizeInBytes = oldGroupTotalInBytes + currentSegmentSizeInBytes;
                // Closes the current group before adding a segment that would take it past the
                // limit. The non-empty check lets an oversized segment start a new group rather
                // than close an empty one.
                if (newGroupTotalSizeInBytes > maxAllowedBytes && !currentGroup.isEmpty()){
                    HashMap group = new HashMap();
                    group.put("split_"+(groupId++), new HashSet<>(currentGroup));
                    groupNameVsSegmentNamesList.add(group);
		           currentGroup.clear();
                    oldGroupTotalInBytes = 0;
                }
                currentGroup.add(segmentName);
                oldGroupTotalInBytes += currentSegmentSizeInBytes;
                // A group that reaches the limit exactly, or exceeds it with a single segment, is
                // closed at once.
                if(oldGroupTotalInBytes >= maxAllowedBytes ) {
                    HashMap group = new HashMap();
                    group.put("split_"+(groupId++), new HashSet<>(currentGroup));
                    groupNameVsSegmentNamesList.add(group);
                    currentGroup.clear();
                    oldGroupTotalInBytes = 0;
                }
            }
            // The leftover segments form the last group; groupId is not incremented because it is
            // not used again.
            if(!currentGroup.isEmpty()){
                HashMap group = new HashMap();
                group.put("split_"+(groupId), new HashSet<>(currentGroup));
                groupNameVsSegmentNamesList.add(group);
            }
            LOGGER.log(Level.INFO, "SplitIndex:: Segment Grouping Completed - BlockId: {0}, TotalGroups: {1}, TotalSegments: {2} ,GroupingDetails: {3}", new Object[]{blockId, groupNameVsSegmentNamesList.size(), segmentCount, groupNameVsSegmentNamesList.toString()});
            return groupNameVsSegmentNamesList;
        }

        /**
         * Scales the size by the live share of documents only when both the live and deleted
         * counts are positive; otherwise the raw size is returned. Example: 1000 bytes with 6 live
         * and 4 deleted docs gives an average of 100.0 and a result of 600.
         */
        private long getAverageSegmentSizeBasedOnLiveDocsCount(long segmentSizeBytes, int liveDocsCount, int deletedDocsCount){
            if(liveDocsCount >0 && deletedDocsCount > 0){
                double avgDocSize = (Math.round(((double) segmentSizeBytes / (liveDocsCount + deletedDocsCount))* 100.0)) / 100.0;
                segmentSizeBytes = (long)(avgDocSize * liveDocsCount);
            }
            return segmentSizeBytes;
        }

        /**
         * Copies the array into a list and sorts it ascending by raw Segment Sizes. Grouping then
         * uses live-adjusted sizes, which can order differently.
         */
        private List<JSONObject> sortingTheSegmentDetailBasedOnSize(JSONArray segmentDetailsArray, String blockId) {
            List<JSONObject> segmentDetailsList = new ArrayList<>();
            for (int i = 0; i < segmentDetailsArray.length(); i++) {
                segmentDetailsList.add(segmentDetailsArray.getJSONObject(i));
            }
            LOGGER.log(Level.INFO, "SplitIndex:: Sorting segments by size - BlockId: {0}, TotalSegments: {1}", new Object[]{blockId, segmentDetailsList.size()});
            Collections.sort(segmentDetailsList, (a, b) -> {
                long sizeA = a.getLong("Segment Sizes");
                long sizeB = b.getLong("Segment Sizes");
                return Long.compare(sizeA, sizeB); // Ascending order
            });
            return segmentDetailsList;
        }

        /**
         * A configured node is used only when it is one of the block's replicas; otherwise the
         * replica holding the most documents is chosen. Either way its LocationInfo comes from the
         * grid.
         */
        public LocationInfo getDataNodeLocationInfo(String dataNodeFromConf, String serviceName, String storeName, BlockInfo blockInfo) throws Exception
        {
            if(dataNodeFromConf != null && !dataNodeFromConf.isEmpty() && Arrays.asList(blockInfo.getLocations()).contains(dataNodeFromConf))
            {
                return getDataNodeLocation(serviceName, storeName, new String[]{dataNodeFromConf});
            }
            String dataNode = getMaxDocCountNode(serviceName, storeName, blockInfo);
            return getDataNodeLocation(serviceName, storeName, new String[]{dataNode});
        }

        /**
         * Queries each replica with a match-all query scoped to the block and keeps the highest
         * totalResultCount. Replicas that report an error are skipped, and ties keep the earlier
         * replica. If every replica errors, the first location is returned.
         */
        public String getMaxDocCountNode(String service, String storeName, BlockInfo blockInfo) throws Exception
        {
            int maxIndex = 0;
            int max = Integer.MIN_VALUE;
            for (int i = 0; i < blockInfo.getLocations().length; i++) 
            {
                HashMap resultMap = getSearchResults(service, storeName, "*:*", blockInfo.getFileName(), blockInfo.getLocations()[i], 1, true, 0, 10);
                if(resultMap.get("errorMessage") == null)
                {
                    int totalCount = (int)resultMap.get("totalResultCount");
                    if( totalCount > max) 
                    {
                        maxIndex = i;
                        max = totalCount;
                    }
                }
            }
            return blockInfo.getLocations()[maxIndex];
        }
         /**
          * The key depends on the client type; only the text true, in any letter case, counts as
          * interrupted.
          */
         private boolean isMigrationInterrupted() throws Exception {
            String migrationInterruptedKey = IndexMigrationUtil.getMigrationInterruptedKey(getClientType() == 2, 13);
            return SearchMigrationUtil.getConfValue(migrationInterruptedKey, "false").equalsIgnoreCase("true");
        }

        private void updateMigrationStatus(String migrationStatus) {
            if(migrationInsightsHandler != null){
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), blockInfo.getFileName());
            }
        }

        /**
         * Maps the step's status code to its failure code. Nothing is recorded when no failure
         * code exists or no handler is set.
         */
        private void updateMigrationFailedStatus(String migrationStatus) {
            String failedStatus = MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus);
            if(migrationInsightsHandler != null && failedStatus != null){
                 migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", failedStatus), blockInfo.getFileName());
            }
        }

        /**
         * Sums the documents in the first block of each temp path, read from that block's first
         * location, and compares the sum with the pre-split count; an empty temp path adds 0.
         * Configuration can turn the check off, and it runs by default. On an exception the temp
         * paths are deleted before rethrowing.
         */
        private boolean isDocsCountSameAfterSplitUp(String serviceName, String storeName, int numberOfSplit, BlockInfo blockInfo, long currentDocCount, String suffixId) throws Exception
        {
            boolean isDocsCountValidationNeededAfterSplit = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("validate-docs-count-needed-after-split", "true"));
            if(!isDocsCountValidationNeededAfterSplit)
            {
                return true;
            }
            long totalDocsCount = 0;
            try 
            {
                for (int i = 0; i < numberOfSplit; i++) 
                {
                    String suffix = getTempSuffixPath(suffixId, i);
                    String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
                    String copyTempPath = DFSPathUtil.getOperationsPathName(serviceName, shardName, splitIndexParentFolderName, suffix);
                    List<BlockInfo> fInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, copyTempPath, false);
                    if(!fInfoList.isEmpty()) 
                    {
                        BlockInfo tempBlockInfo = fInfoList.get(0);
			            String location = tempBlockInfo.getLocations()[0];
                        totalDocsCount += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, "*:*", tempBlockInfo, location, clientType);
                    }
                }
                LOGGER.log(Level.INFO, "SplitIndex:: DocsCountVerification, ServiceName: {0}, StoreName: {1}, CurrentIndexDocsCount: {2}, SpiltIndexesDocsCount: {3}", new Object[]{serviceName, storeName, currentDocCount , totalDocsCount});
                return currentDocCount == totalDocsCount;
            } 
            catch (Exception e) 
            {
                LOGGER.log(Level.SEVERE, "SplitIndex:: Exception occurred while validating the docs count after splitUp", e);
                deleteTempPathsData(serviceName, storeName, blockInfo, numberOfSplit, suffixId);
                throw e;
            }
        }

        /**
         * Finds the shard directory holding the block by listing each shard path and matching file
         * names, closing each client after its listing. It falls back to the common path when
         * nothing matches. The last job unlocks the path this returns.
         */
        private String getShardPathForBlock(String serviceName, String storeName, BlockInfo blockInfo) throws Exception
        {
            String shardCommonPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            ArrayList<String> shardsPathList = IndexShardUtil.getShardPaths(storeName, serviceName, clientType);
            if(shardsPathList.isEmpty())
            {   // there is only live path available
                return shardCommonPath;
            }
            for (String shardName : shardsPathList) 
            {
                String shardPath = shardCommonPath + "/" + shardName;
		        FSClient dfsClient = null;
                try
		        {
                    dfsClient = DFSUtil.getSearchDFSClient(clientType, serviceName, storeName, shardPath);
                    List<BlockInfo> blockInfos = dfsClient.getBlockList(false);
                    for (BlockInfo block : blockInfos) 
                    {
                        if(blockInfo.getFileName().equals(block.getFileName()))
                        {
                            return shardPath;
                        }
                    }
                }
                finally
		        {
                    if(dfsClient != null)
                    {
                        dfsClient.close();
                    }
                }
            }
            return shardCommonPath;
        }

        /**
         * Exceptions are logged and turned into false, which call uses to keep the lock held.
         */
        private boolean removeTempSplitIndexesInLivePath(String storeName, String serviceName, int clientType, BlockInfo blockInfo, String splitIndexParentFolderName) 
        {
            boolean isSuccess = false;
            try 
            {
                DFSUtil.removeTempIndexes(storeName, serviceName, clientType, blockInfo, splitIndexParentFolderName);
                isSuccess = true;
            } 
            catch (Exception ex) 
            {
                LOGGER.log(Level.SEVERE, "SpiltIndex:: Exception occurred while deleting temp indexes in live, index corrupted", ex);
            }
            return isSuccess;
        }

        /**
         * Deletes temp0 through temp(n-1) for the suffix; a zero count deletes nothing. An
         * exception stops the loop and is only logged, so callers go on to rethrow their own
         * error.
         */
        private void deleteTempPathsData(String serviceName, String storeName, BlockInfo blockInfo, int numberOfSplit, String suffixId) throws Exception 
        {
            try 
            {
                for (int i = 0; i < numberOfSplit; i++) 
                {
                    String suffix = getTempSuffixPath(suffixId, i);
                    String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
                    String coptTempPath = DFSPathUtil.getOperationsPathName(serviceName, shardName, splitIndexParentFolderName, suffix);
                    DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, coptTempPath, true, true);
                }
		        LOGGER.log(Level.INFO, "SplitIndex:: Deleted TempPathsData successfully, BlockId: {0}", new Object[]{blockInfo.getFileName()});
            } 
            catch (Exception ex) 
            {
                LOGGER.log(Level.SEVERE, "SplitIndex:: Exception occurred while deleting temp paths for the BlockId : {0}", new Object[]{blockInfo.getFileName()});
            }
        }

        /**
         * Example: suffix split_2 and index 0 give split_2/temp0.
         */
        private String getTempSuffixPath(String suffixId, int index) 
        {
            return suffixId + "/" + getTempPrefix(index);
        }

        /**
         * Moves the original block back from its backup path into the live directory derived from
         * the block's path.
         */
        private void renameBackupBlockToLivePath(String serviceName, String storeName,  BlockInfo blockInfo, String suffix) throws Exception 
        {
            String liveIndexPath = DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath());
            String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
            String liveIndexBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName, shardName, suffix);
            DFSUtil.renameBlocks(getClientType(), serviceName, storeName, liveIndexBackupPath, liveIndexPath, List.of(blockInfo));
        }

        /**
         * Removes the whole backup directory for this job's suffix.
         */
        private void deleteBackupData(String serviceName, String storeName, BlockInfo blockInfo, String suffix) throws Exception 
        {
            String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
            String liveIndexBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName, shardName, suffix);
            DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, liveIndexBackupPath, true);
        }

        /**
         * Moves each temp path's blocks into the live directory in index order. Each temp path is
         * listed before its rename and recorded only after that rename succeeds, so
         * movedBlocks.get(j) holds exactly what temp j put into the live path.
         */
        private void renameTempToLive(String serviceName, String storeName, BlockInfo blockInfo, int numberOfSplit, String suffixId) throws Exception 
        {
            String liveIndexPath = DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath());
            String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
            List<List<BlockInfo>> movedBlocks = new ArrayList<>();
            for (int i = 0; i < numberOfSplit; i++) 
            {
                String suffix = getTempSuffixPath(suffixId, i);
                String copyTempPath = DFSPathUtil.getOperationsPathName(serviceName, shardName, splitIndexParentFolderName, suffix);
                List<BlockInfo> tempBlocks = DFSUtil.getChunkList(getClientType(), serviceName, storeName, copyTempPath, false);
                try
                {
                    DFSUtil.renameBlocks(getClientType(), serviceName, storeName, copyTempPath, liveIndexPath);
                }
                catch (Exception e)
                {
                    // Children already moved are returned to their temp paths so that only the
                    // original block is live after the backup is restored.
                    for (int j = 0; j < movedBlocks.size(); j++)
                    {
                        String movedTempPath = DFSPathUtil.getOperationsPathName(serviceName, shardName, splitIndexParentFolderName, getTempSuffixPath(suffixId, j));
                        DFSUtil.renameBlocks(getClientType(), serviceName, storeName, liveIndexPath, movedTempPath, movedBlocks.get(j));
                    }
                    throw e;
                }
                movedBlocks.add(tempBlocks);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 13, getClientType(), "Rename Blocks from == "+copyTempPath+" to == "+liveIndexPath , liveIndexPath, null);
            }
        }

        /**
         * Logs the move, then moves just this block to the backup path for the suffix; other
         * blocks in the live directory stay where they are.
         */
        private void renameLiveBlockToBackup(String serviceName, String storeName, BlockInfo blockInfo, String suffix) throws Exception 
        {
            String liveIndexPath = DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath());
            String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
            String liveIndexBackupPath = DFSPathUtil.getOperationsBackUpPathName(serviceName, shardName, suffix);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 13, getClientType(), "Rename Old Blocks from == "+liveIndexPath+" to == "+liveIndexBackupPath, LOGGER_CLASS_NAME, null);
            DFSUtil.renameBlocks(getClientType(), serviceName, storeName,  liveIndexPath, liveIndexBackupPath, List.of(blockInfo));
        }

        /**
         * Builds one copy task per child, with temp i receiving splitIndex/split_(i+1), and runs
         * all of them on the copy pool. invokeAll waits for every task, and future.get then
         * rethrows the first failure in list order, wrapped in an ExecutionException.
         */
        private void copySplittedIndexesToTempPath(String serviceName, String storeName, String dataNodeIp, BlockInfo blockInfo, int numberOfSplit, String suffixId) throws Exception 
        {
            ArrayList<CopyBlockParallel> copyBlockParallels = new ArrayList<>();
            for (int i = 0; i < numberOfSplit; i++) 
            {
                String suffix = getTempSuffixPath(suffixId, i);
                String shardName = DFSPathUtil.getTempPathShardName(blockInfo);
                String copyTempPath = DFSPathUtil.getOperationsPathName(serviceName, shardName, splitIndexParentFolderName, suffix);
                String childSplitFolderName = splitIndexParentFolderName + "/"+ getSpiltIndexPrefix(i+1);
                copyBlockParallels.add(new CopyBlockParallel(serviceName, storeName, clientType,dataNodeIp,  copyTempPath, childSplitFolderName, blockInfo));
            }
            List<Future<Object>> futureList = copyThreadExecutors.invokeAll(copyBlockParallels);
            for (Future<Object> future:futureList) 
            {
                future.get();
            }
        }
        
        /**
         * Splits totalDocsCount into contiguous, inclusive, zero-based ranges of at most docsPer
         * documents, where docsPer is the child limit divided by the average document size.
         * Example: a 1000-byte limit, an average of 2.0 and 1200 docs give docsPer 500, the full
         * ranges 0 to 499 and 500 to 999, then the remainder 1000 to 1199, named split_1 to
         * split_3.
         */
        private ArrayList<HashMap> getDocsCountForEachSplitIndex(double avgDocSize, long totalDocsCount, long maxChildBlockInBytes) 
        {
            ArrayList<Integer> splitRangeList = new ArrayList<>();
            // The int cast truncates: with an average of 3.0 and a limit of 1000, each child gets
            // 333 documents.
            int docsToAdoptInSplitIndex = (int) (maxChildBlockInBytes / avgDocSize);
            int splitValue = (int) (totalDocsCount / docsToAdoptInSplitIndex);
            for (int i=0; i<splitValue; i++) 
            {
                splitRangeList.add(docsToAdoptInSplitIndex);
                totalDocsCount = totalDocsCount - docsToAdoptInSplitIndex;
            }
            if(totalDocsCount > 0)
            {
                splitRangeList.add((int) totalDocsCount);
            }
            ArrayList<HashMap> startVsEndMapList = new ArrayList<>();
            for (int i=0; i<splitRangeList.size(); i++) 
            {
                HashMap startVsEndMap = new HashMap();
                if(i == 0)
                {
                    addToStartVsEndMap(startVsEndMapList, startVsEndMap, 0, splitRangeList.get(i)-1, i);
                }
                else
                {
                    HashMap oldStartVsEndMap = startVsEndMapList.get(i-1);
                    // Each range starts right after the previous end, so ranges neither overlap
                    // nor leave gaps.
                    int start = (int)oldStartVsEndMap.get("e") + 1;
                    int end = start + (splitRangeList.get(i) - 1) ;
                    addToStartVsEndMap(startVsEndMapList, startVsEndMap, start, end, i);
                }
            }
            return startVsEndMapList;
        }

        /**
         * Stores the start, the end and the one-based child folder name under s, e and fn, then
         * appends the map.
         */
        private void addToStartVsEndMap(ArrayList<HashMap> startVsEndMapList, HashMap startVsEndMap, int start, int end, int index) 
        {
            startVsEndMap.put("s", start);
            startVsEndMap.put("e", end);
            startVsEndMap.put("fn", "split_"+(index+1));
            startVsEndMapList.add(startVsEndMap);
        }
        
        /**
         * Sends one splitIndex request to the chosen datanode, carrying the optimise config and
         * either the group list or the range list, depending on the strategy. The throttler count
         * is raised before sending and lowered in finally, whether or not the request succeeds.
         * Any failure is rethrown as a RuntimeException naming the node and the block.
         */
        private void splitIndex(String serviceName, String storeName,int clientType, BlockInfo blockInfo, String dataNodeIp, List<HashMap> splitMetaData, boolean isSegmentWiseSplit) throws Exception {
            try
            {
                DataNodeParallelWriteThrottler.selectAndIncrementLessLoadedNode(blockInfo.getLocations(), clientType);
                String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
                Class[] parameterTypes = {HashMap.class};
                int methodKey = SearchGridUtil.getMethodKey("splitIndex", parameterTypes);
                HashMap optimiseObject = OptimiseIndex.computeOptimiseObject(storeName, serviceName, 1);
                HashMap spiltIndexConfMap = new HashMap();
                spiltIndexConfMap.put("optimise_config", optimiseObject);
                if(isSegmentWiseSplit){
                    spiltIndexConfMap.put("group_vs_segment_list", splitMetaData);
                }else{
                    spiltIndexConfMap.put("start_vs_end_list", splitMetaData);
                }
                DFSUtil.requestSender(dataNodeIp, blockInfo, 1, implClassName, methodKey, spiltIndexConfMap, clientType);
            }
            catch (Exception e)
            {
                throw new RuntimeException("SplitIndex:: Exception occurred while splitting index in the datanode - "+ dataNodeIp + ", Service: "+serviceName+", StoreName: "+storeName+", Block Id " +blockInfo.getBlockId());
            }
            finally
            {
                DataNodeParallelWriteThrottler.decrementNodeUsageCount(clientType);
            }
        }
         /**
          * Runs a query on one replica of one block through SearchAdminBean, asking for up to
          * noOfResults hits from start; callers here read only totalResultCount and errorMessage.
          */
         private HashMap getSearchResults(String service, String storeName, String query, String blockId,
                                String location, int sortCriteria, boolean isDesc, int start, int noOfResults) throws Exception {
            SearchAdminBean searchAdminBean = (SearchAdminBean) BeanUtil.lookup("SearchAdminBean", "searchdb");
            return searchAdminBean.getSearchResultAsMap(service, storeName, query,
                    start, noOfResults, null, false, null, "AccountKey", "-1",
                    "", null, isDesc, sortCriteria,clientType, false, blockId, location, true, false, null, null);
        }
        

         /**
          * Collects the distinct counts from replicas that answered without error and returns true
          * only when exactly one distinct count remains, so if every replica errors the result is
          * false.
          */
         private boolean isDocsCountSameAcrossReplication(String service, String storeName, BlockInfo blockInfo) throws Exception {
            HashSet<Integer> replicationCount = new HashSet<>();
            for (int i = 0; i < blockInfo.getLocations().length; i++) {
                HashMap resultMap = getSearchResults(service, storeName, "*:*", blockInfo.getFileName(),
                        blockInfo.getLocations()[i], 1, true, 0, 10);
                if (resultMap.get("errorMessage") == null) {
                    int totalCount = (int) resultMap.get("totalResultCount");
                    replicationCount.add(totalCount);
                }
            }
            return replicationCount.size() == 1;
        }

        /**
         * Requires three block sizes of free space, and requires used space plus that amount to
         * stay under 90% of capacity. Example with capacity 1000 and 400 free: a block of 50
         * passes (150 < 400 and 750 < 900), while a block of 100 fails because 600 + 300 equals
         * 900.
         */
        private boolean isRequiredSpaceAvailable(long totalCapacity, long dataNodeFreeSize, long blockSize){
            long totalCapacityThreshold = totalCapacity * 90 / 100; 
            // currentSize(1) + tempSpace(1) + targetSize(1)
            return (blockSize * 3) < dataNodeFreeSize && ((blockSize * 3) + (totalCapacity - dataNodeFreeSize)) < totalCapacityThreshold;
        }

        /**
         * The 1024L literal makes the product a long, so 25 becomes 26843545600 without int
         * overflow.
         */
        private long getMaxSizeForChildInBytes(int maxChildBlockInGB){
            return maxChildBlockInGB * 1024L * 1024 * 1024;

        }
        
        /**
         * Subtracts the configured percentage, default 10: 10 GB gives 10737418240 - 1073741824 =
         * 9663676416 bytes.
         */
        private long getMaxSizeForChild(int maxChildBlockInGB) throws Exception {
             long maxChildBlockInBytes = getMaxSizeForChildInBytes(maxChildBlockInGB);
            int childBlockReduceThreshold = Integer.parseInt(SearchMigrationUtil.getConfValue("split-index-child-block-reduce-threshold", "10"));
            return maxChildBlockInBytes - (maxChildBlockInBytes * childBlockReduceThreshold)/100;
        }

        /**
         * In doc-count mode only the three fields of the matching Block ID are copied. With no
         * match the object stays empty, so later getLong calls on it throw.
         */
        private JSONObject getBlockStatsInfo(String serviceName, String storeName, String blockId, boolean isSegmentWiseSplit, String dataNodeIp) throws Exception {
            IndexStats indexStats = new IndexStats(clientType);
            JSONObject blockStatsInfoObj;
            if(isSegmentWiseSplit) {
                blockStatsInfoObj = indexStats.getBlockMetaInfo(serviceName, storeName, blockId, dataNodeIp);
            }else{
                JSONObject indexStatsObj = indexStats.indexStats(serviceName, storeName, true);
                JSONArray blockDetailsArray = indexStatsObj.getJSONArray("Block_Details");
                blockStatsInfoObj = new JSONObject();
                for (int i = 0; i < blockDetailsArray.length(); i++) {
                    JSONObject blockDetailsObj = blockDetailsArray.getJSONObject(i);
                    if (blockDetailsObj.getString("Block ID").equals(blockId)){
                        blockStatsInfoObj.put("No of Docs",blockDetailsObj.getInt("No of Docs"));
                        blockStatsInfoObj.put("No of Del Docs",blockDetailsObj.getInt("No of Del Docs"));
                        blockStatsInfoObj.put("Block Size",blockDetailsObj.getLong("Block Size"));
                    }
                }
            }
            return blockStatsInfoObj;
        }
        
        /**
         * Matches the grid's datanodes against the given host:port strings and returns the match
         * with the most remaining space; with no match, get(0) throws.
         */
        private LocationInfo getDataNodeLocation(String serviceName, String storeName, String[] locations) throws Exception
        {
            ArrayList<LocationInfo> locationInfos = new ArrayList<>();
            FSMethodClient fsMethodClient = ZSComponent.getFSMethodClient();
            String gridName = MultiDFSGridConfigUtil.getGridNameInfo(serviceName, storeName, getClientType());
            LocationInfo[] datanodeInfos = fsMethodClient.getLocationInfoForGridName(gridName);
            for (String location : locations) 
            {
                for (LocationInfo datanodeInfo : datanodeInfos) 
                {
                    String datanodeIp = datanodeInfo.getHostName() + ":" + datanodeInfo.getPort();
                    if(location.equals(datanodeIp))
                    {
                        locationInfos.add(datanodeInfo);
                    }
                }
            }
            // Sorting by remaining bytes in descending order puts the node with the most free
            // space at index 0.
            locationInfos.sort((a, b) -> Long.compare(b.getRemaining(), a.getRemaining()));
            return locationInfos.get(0);
        }
    }
}
