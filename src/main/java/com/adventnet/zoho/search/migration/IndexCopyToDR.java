/*
 * Copies every index block of one store from the main file system (client type 2) to the remote
 * one (client type 3), then makes the remote side's settings match the main side. Blocks are
 * listed from the main path and walked from last to first. A lone block is copied and renamed
 * straight into place. Several blocks are first prepared one by one, then copied in parallel on a
 * shared pool with queue back-pressure, and renamed only if every copy succeeded. Each copy lands
 * in a temp directory under the remote operations path before any live data is deleted, and
 * progress is recorded in Redis and, when a MigrationInsightsHandler is supplied, per block.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsConstants;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.index.DRZSIndexUtil;
import com.adventnet.zoho.search.index.ZSIndexUtil;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Migration subclass whose direction is fixed by getClientType (source) and getRemoteClient
 * (destination). Every remote call goes through those two hooks, so a subclass can override them
 * to retarget the whole copy.
 */
public class IndexCopyToDR extends Migration {

    protected static final Logger LOGGER = Logger.getLogger(IndexCopyToDR.class.getName());
    /**
     * Milliseconds multiBlockMigration sleeps before it checks the pool queue again. It is public,
     * static and mutable, so a change affects every copy running in the JVM.
     */
    public static int waitTimeForQueue = 2000;
    /**
     * One pool, subscribed under the name "IndexCopyToDR", shared by all instances;
     * multiBlockMigration submits every CopyBlockParallel task here.
     */
    protected static ZSThreadPool threadPool = ExecutorsManager.subscribe("IndexCopyToDR");
    /**
     * Read once when the class is initialised, so it keeps the core size of that moment even after
     * setParallelMigrationThreadPoolSize resizes the pool.
     */
    public static int threadCount = threadPool.getCorePoolSize();
    /**
     * Tag passed with every entry written to the migration logs table.
     */
    public final static String LOGGER_CLASS_NAME = IndexCopyToDR.class.getSimpleName();
    /**
     * Suffix for temp copy directories under the remote operations path. The single-block path
     * uses it as is; the multi-block path appends a running index (temp0, temp1, ...), and all of
     * them sit under "/drcopy", which blockTransfer removes after a partial failure.
     */
    private static final String TEMP_PATH_BASE_NAME = "/drcopy/temp";

    /**
     * Resizes the shared pool through ExecutorsManager only when the requested size differs from
     * the current core size, so repeating the same size costs nothing.
     */
    public static void setParallelMigrationThreadPoolSize(int size) throws InterruptedException {
        if (threadPool.getCorePoolSize() != size) {
            ExecutorsManager.changeThreadCount("IndexCopyToDR", size);
        }
    }

    /**
     * Client type of the copy destination, used for temp directories, renames, deletions, shard
     * and Lucene flags on the remote side.
     */
    protected int getRemoteClient() {
        return 3;
    }


    /**
     * Client type of the copy source, used to read blocks, resolve the main path and tag log
     * entries.
     */
    @Override
    protected int getClientType() {
        return 2;
    }

    /**
     * Shorthand that always deletes old remote data first and runs without insights tracking or a
     * precomputed source-node map.
     */
    public void indexBlockTransfer(String storeName, String serviceName, boolean isZipTransfer) throws Exception {
        indexBlockTransfer(storeName, serviceName, true, isZipTransfer, null, null);
    }

    /**
     * Copies into the live remote layout: recursive listing only when the main store is sharded,
     * copySeparateDirectory off, validation and atomic write on. handlePostCopy runs only if
     * blockTransfer returns without throwing, so the remote flags are changed only after a full
     * successful copy.
     */
    public void indexBlockTransfer(String storeName, String serviceName, boolean isDeleteOldData, boolean isZipTransfer,
                                   MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        boolean isShardEnabled = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());
        String mainDfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getClientType());
        blockTransfer(storeName, serviceName, isZipTransfer, mainDfsPath, isDeleteOldData, isShardEnabled, false, true, true, migrationInsightsHandler, blockVsMaxDocsNodeMap);
        handlePostCopy(storeName, serviceName);
    }

    /**
     * Offline variant: copySeparateDirectory is on, so targets resolve to mainDfsPath itself;
     * listing is not recursive, validation and atomic write are off, and shardId is appended to
     * the operations path so each shard gets its own temp area.
     */
    public void blockTransferOfflineData(String storeName, String serviceName, boolean isZipTransfer, String mainDfsPath, String shardId) throws Exception {
        blockTransfer(storeName, serviceName, isZipTransfer, mainDfsPath, true, false, true, false, false, null, shardId, null);
    }

    /**
     * Overload with no shard id, so the operations path is used unchanged.
     */
    public void blockTransfer(String storeName, String serviceName, boolean isZipTransfer, String mainDfsPath,
                              boolean isDeleteOldData, boolean isRecursive, boolean copySeparateDirectory,
                              boolean doValidate, boolean enableAtomicWrite,
                              MigrationInsightsHandler migrationInsightsHandler,
                              HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        blockTransfer(storeName, serviceName, isZipTransfer, mainDfsPath, isDeleteOldData, isRecursive, copySeparateDirectory,
                doValidate, enableAtomicWrite, migrationInsightsHandler, null, blockVsMaxDocsNodeMap);
    }

    /**
     * Drives one copy: clear empty source blocks, list the blocks, optionally validate, copy
     * through the single- or multi-block path, validate again, then always release the Redis
     * counter and the client. A partial failure in the multi-block path is turned into an
     * exception only after cleanup, and the temp area is removed first.
     */
    public void blockTransfer(String storeName, String serviceName, boolean isZipTransfer, String mainDfsPath,
                              boolean isDeleteOldData, boolean isRecursive, boolean copySeparateDirectory,
                              boolean doValidate, boolean enableAtomicWrite,
                              MigrationInsightsHandler migrationInsightsHandler,
                              String shardId, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {

        // Root on the remote side whose old data is deleted before renaming; it also decides where
        // data ends up when copySeparateDirectory is set.
        String remoteDfsPath = constructRemoteDFSPath(storeName, serviceName, copySeparateDirectory, mainDfsPath);
        String operationsPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getRemoteClient());

        // The shard id is concatenated with no separator, so it must already carry any slash it
        // needs.
        if (shardId != null) {
            operationsPath = operationsPath + shardId;
        }

        // Only the multi-block path can set this; the single-block path throws instead.
        boolean partiallyFailed = false;
        FSClient dfsClient = null;
        // Passed by value and used as the first temp index, so multi-block temps start at temp0,
        // which matches the names deleteTempPath clears.
        int count = 0;
        try {
            // Runs before the listing, and its errors are swallowed, so a failed cleanup never
            // stops the copy.
            deleteEmptyBlocks(storeName, serviceName);
            boolean isShardEnabledInMain = IndexShardUtil.isShardEnabled(storeName, serviceName, getClientType());
            boolean isShardEnabledInDR = IndexShardUtil.isShardEnabled(storeName, serviceName, getRemoteClient());
            dfsClient = DFSUtil.getFSClient(getClientType(), serviceName, storeName, mainDfsPath);
            // The client is rooted at mainDfsPath, so the list holds only blocks under that path.
            List<BlockInfo> blockList = getBlockList(storeName, serviceName, isShardEnabledInDR, dfsClient, isRecursive);
            // blocks are processed from last to first
            ListIterator<BlockInfo> blockIterator = blockList.listIterator(blockList.size());
            // The total stored here pairs with the per-block increment in writeBlockInRemote; the
            // finally below removes it on every outcome.
            addStoreNameVsBlockCountInfoInRedis(storeName, blockList.size());
            // The same validation routine runs before the copy with false and after it with true
            // as its fifth argument.
            if (doValidate) {
                InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getRemoteClient(), 2, false, true);
            }
            // An empty list copies nothing and only logs, yet the post-copy validation and the
            // cleanup in the finally still run.
            if (blockList.isEmpty()) {
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "No Block Available to Copy", LOGGER_CLASS_NAME, null);
            } else if (blockList.size() == 1) {
                singleBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath,
                        isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count,
                        isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
            } else {
                partiallyFailed = multiBlockMigration(storeName, serviceName, copySeparateDirectory, mainDfsPath,
                        isShardEnabledInMain, isShardEnabledInDR, blockList, operationsPath, blockIterator, count,
                        isZipTransfer, isDeleteOldData, remoteDfsPath, enableAtomicWrite, migrationInsightsHandler, blockVsMaxDocsNodeMap);
            }
            if (doValidate) {
                InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, getRemoteClient(), 2, true, true);
            }
        } catch (Exception e) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.WARNING, serviceName, storeName, 3, getClientType(), "Exception ::  Remote Block copy ", LOGGER_CLASS_NAME, e);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "FAILURE", LOGGER_CLASS_NAME, null);
            throw e;
        } finally {
            // Runs on success and on failure, so the Redis entry never outlives the call.
            removeStoreNameVsBlockCountInfoInRedis(storeName);
            try {
                if (dfsClient != null) {
                    dfsClient.close();
                }
            } catch (Exception ex) {
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.WARNING, serviceName, storeName, 3, getClientType(), " Exception returning DFSClient ", LOGGER_CLASS_NAME, ex);
            }
        }
        // Reached only when multiBlockMigration reported a failed task. That path deletes and
        // renames nothing in that case, so only the temp copies under "/drcopy" are removed before
        // the exception is raised.
        if (partiallyFailed) {
            DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, operationsPath + "/drcopy", true);
            throw new Exception("Migration failed partially");
        }
    }

    /**
     * Best effort: deletes each empty block on the source side in order. The first exception stops
     * the remaining deletions and is only logged, never rethrown.
     */
    private void deleteEmptyBlocks(String storeName, String serviceName) {
        try {
            List<String> emptyBlockIDs = DFSUtil.getEmptyBlocks(serviceName, storeName, getClientType());
            if (!emptyBlockIDs.isEmpty()) {
                for (String blockID : emptyBlockIDs) {
                    DFSUtil.emptyBlockDeletion(serviceName, storeName, getClientType(), blockID);
                    LOGGER.log(Level.INFO, "Deleted empty block {0} before criteria deletion for serviceName - {1}, storeName - {2}, clientType - {3}", new Object[]{blockID, serviceName, storeName, getClientType()});
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting empty blocks before criteria deletion for serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});
            LOGGER.log(Level.WARNING, "Exception details: ", e);
        }
    }

    /**
     * Copies one block from sourceDN into dfsPathName on the remote grid and counts it as done. On
     * any error it marks the block COPY_TO_REMOTE_PATH_FAILED in insights, clears the target
     * directory when atomic write is off, and rethrows the original exception.
     */
    protected void writeBlockInRemote(BlockInfo blockInfo, String storeName, String serviceName,
                                      String sourceDN, boolean isZipTransfer, String dfsPathName,
                                      boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        try{
            long perIndexStartTime = System.currentTimeMillis();
            // Only a false flag can be changed, and only for this block, because the parameter is
            // a local copy; a caller that asked for zip transfer always keeps it.
            if(!isZipTransfer) {
                isZipTransfer = DFSUtil.checkAndSetZipTransferFlag(serviceName, storeName, getClientType(), sourceDN, blockInfo, isZipTransfer);
            }
            // The name picks the copy routine that DFSUtil.copyBlock calls: "doZipRemoteBlockCopy"
            // or "doRemoteBlockCopy".
            String methodName = getBlockCopyMethodName(isZipTransfer);
            DFSUtil.copyBlock(storeName, serviceName, blockInfo, null, getClientType(), getRemoteClient(), methodName,
                    sourceDN, dfsPathName, false, isZipTransfer, enableAtomicWrite, MultiDFSGridConfigUtil.getDRGridName(serviceName, storeName, getRemoteClient()));
            long timeTaken = System.currentTimeMillis() - perIndexStartTime;
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Migrate Index :: Time taken for block copy:: " +
                    blockInfo.getBlockId() + " " + timeTaken, LOGGER_CLASS_NAME, null);
            // Runs only after copyBlock returns, so the Redis completion count never includes
            // failed blocks.
            updateBlockCompletionCountInRedis(storeName);
        }
        catch (Exception ex){
            if(migrationInsightsHandler != null ){
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS",MigrationInsightsConstants.MigrationBlockStatus.COPY_TO_REMOTE_PATH_FAILED.getStatusCode()), blockInfo.getFileName());
            }
            LOGGER.log(Level.SEVERE,"Exception in copy block ",ex);
            // With atomic write on, the target directory is left in place; cleanup then falls to
            // the callers' temp-path handling.
            if (!enableAtomicWrite) {
                DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, dfsPathName, true);
            }
            throw ex;
        }
    }

    /**
     * Overridable so a subclass can route copies to other routine names without changing
     * writeBlockInRemote.
     */
    protected String getBlockCopyMethodName(boolean isZipTransfer) {
        return isZipTransfer ? "doZipRemoteBlockCopy" : "doRemoteBlockCopy";
    }

    /**
     * Inner, not static, class: call() uses the enclosing instance's writeBlockInRemote and
     * getClientType, so overrides in a subclass apply to parallel copies too. Fields hold only
     * what one copy needs and are set once in the constructor.
     */
    class CopyBlockParallel implements Callable {

        private BlockInfo blockInfo;
        private String storeName;
        private String serviceName;
        private String sourceDN;
        private boolean isZipTransfer;
        private String dfsPathName;
        private boolean enableAtomicWrite;

        private MigrationInsightsHandler migrationInsightsHandler;

        public CopyBlockParallel(BlockInfo blockInfo, String storeName, String serviceName, String sourceDN,
                                 boolean isZipTransfer, String dfsPathName, boolean enableAtomicWrite,
                                 MigrationInsightsHandler migrationInsightsHandler) {
            this.blockInfo = blockInfo;
            this.storeName = storeName;
            this.serviceName = serviceName;
            this.sourceDN = sourceDN;
            this.isZipTransfer = isZipTransfer;
            this.dfsPathName = dfsPathName;
            this.enableAtomicWrite = enableAtomicWrite;
            this.migrationInsightsHandler = migrationInsightsHandler;
        }

        @Override
        public Boolean call() {
            try {
                if( migrationInsightsHandler != null ) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS",MigrationInsightsConstants.MigrationBlockStatus. COPYING_TO_REMOTE_PATH.getStatusCode(),"STARTED_TIME",System.currentTimeMillis()),blockInfo.getFileName());
                }
                writeBlockInRemote(blockInfo, storeName, serviceName, sourceDN, isZipTransfer, dfsPathName, enableAtomicWrite, migrationInsightsHandler);
                if( migrationInsightsHandler != null ) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS",MigrationInsightsConstants.MigrationBlockStatus. COPIED_TO_REMOTE_PATH.getStatusCode(),"END_TIME",System.currentTimeMillis()),blockInfo.getFileName());
                }
            } catch (Exception e) {
                String msg = "Exception while parallel copy storeName:" + storeName + ", serviceName:" + serviceName + ", block:" + blockInfo.getBlockId();
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 3, getClientType(), msg, LOGGER_CLASS_NAME, e);
                return false;
            }
            return true;
        }


    }

    /**
     * Sends one bulk write with one delete-by-query change per module. For service "s", store
     * "a:b" and module "7", the criteria reads "service:s AND <storeNameKey>:a\:b AND
     * <moduleIdFld>:7", with Lucene's QueryParser.escape escaping special characters in each
     * value. An empty module list still sends an empty batch.
     */
    public void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, String[] moduleList) throws Exception {
        JSONArray batchJsonArray = new JSONArray();
        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
        IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
        ZSIndexUtil indexUtil;
        for (String moduleId : moduleList) {
            // The module id field name depends on the service's field model, so it is resolved
            // before building each criteria string.
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            String moduleIdFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
            StringBuilder searchCriteriaToDelete = new StringBuilder();
            searchCriteriaToDelete = searchCriteriaToDelete.append("service").append(":").append(QueryParser.escape(serviceName));
            searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
            searchCriteriaToDelete = searchCriteriaToDelete.append(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
            searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
            searchCriteriaToDelete = searchCriteriaToDelete.append(moduleIdFld + ":").append(QueryParser.escape(moduleId));
            // Each change carries the unique-key field name from the index helper config together
            // with the criteria string; an empty JSONObject is passed as the last argument.
            JSONObject change = indexBean.formChangeObjForDeleteCriteria(serviceName, storeName, moduleId, uniqueKeyInIndex, searchCriteriaToDelete.toString(), new JSONObject());
            batchJsonArray.put(change);
        }
        // With getRemoteClient() returning 3, DRZSIndexUtil is chosen; a subclass that returns 2
        // gets ZSIndexUtil.
        if (getRemoteClient() == 2) {
            indexUtil = new ZSIndexUtil();
        } else {
            indexUtil = new DRZSIndexUtil();
        }
        LOGGER.log(Level.INFO, "Going to send Delete Criteria for modules - {0}", new Object[]{Arrays.toString(moduleList)});
        indexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJsonArray);
    }


    /**
     * Returns the remote root whose old data gets deleted. If split-index state differs between
     * the two sides, mainDfsPath is used whatever copySeparateDirectory says; otherwise
     * copySeparateDirectory selects mainDfsPath and the default is the remote side's actual
     * directory.
     */
    private String constructRemoteDFSPath(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath) throws Exception {
        boolean isSplitIndexEnabledInCurrent = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getClientType());
        boolean isSplitIndexEnabledInRemote = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getRemoteClient());
        if(isSplitIndexEnabledInCurrent != isSplitIndexEnabledInRemote) {
            return mainDfsPath;
        }
        return copySeparateDirectory ? mainDfsPath : IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getRemoteClient());
    }

    /**
     * Returns the directory a block's temp copy is renamed into. Split-index mismatch and
     * copySeparateDirectory both yield mainDfsPath. A sharded main store derives the path from the
     * block's own location, so each block returns to its own shard directory; otherwise the remote
     * operations path is used.
     */
    private String constructTargetPath(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath,
                                       boolean isShardEnabledInMain, BlockInfo nextBlock) throws Exception {
        boolean isSplitIndexEnabledInCurrent = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getClientType());
        boolean isSplitIndexEnabledInRemote = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getRemoteClient());
        if(isSplitIndexEnabledInCurrent != isSplitIndexEnabledInRemote) {
            return mainDfsPath;
        }
        String targetDfsPath;
        if (copySeparateDirectory) {
            targetDfsPath = mainDfsPath;
        } else if (isShardEnabledInMain) {
            targetDfsPath = DFSPathUtil.getSearchDfsPathFromBlockPath(nextBlock.getAbsolutePath());
        } else {
            targetDfsPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getRemoteClient());
        }
        return targetDfsPath;
    }

    private String getSourceNode(String storeName, String serviceName, BlockInfo nextBlock, int count) {
        String sourceNode = null;
        int maxCount = -1;
        int k = 0;
        int countInNode;
        do {
            try {
                countInNode = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, "*:*", nextBlock, nextBlock.getLocations()[k], getClientType());
                if (maxCount < countInNode) {
                    sourceNode = nextBlock.getLocations()[k];
                    maxCount = count;
                }
            } catch (Exception e) {
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.WARNING, serviceName, storeName, 3, getClientType(), "Exception while getNoOfResultsFromIndex ", LOGGER_CLASS_NAME, e);
            }
            k++;
        } while (k < nextBlock.getLocations().length);

        if(SearchGridUtil.getConfValue("blacklisted-dfs-ip","").contains(sourceNode)) {
            LOGGER.log(Level.SEVERE, "Source ip present in blacklisted ip : {0} service : {1} storename : {2} block : {3}",
                    new Object[]{sourceNode, serviceName, storeName, nextBlock.getBlockId()});
            return null;
        }

        return sourceNode;
    }

    /**
     * A non-empty precomputed map wins and is keyed by the block's file name; a missing key yields
     * null, which both migration paths treat as a failure. Without the map, the node is chosen by
     * DFSIndexUtil.getSourceIp from the block's replica locations.
     */
    protected String getSourceNode(String storeName, BlockInfo nextBlock, String blockId, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        String sourceNode;
        if (blockVsMaxDocsNodeMap != null && !blockVsMaxDocsNodeMap.isEmpty()) {
            sourceNode = blockVsMaxDocsNodeMap.get(blockId);
            LOGGER.log(Level.INFO, "MigrateIndex :: Migrating block from the node having max docs replication :: sourceNode {0} , blockId {1}, storeName {2}"
                    , new Object[]{sourceNode, blockId, storeName});
        } else {
            sourceNode = DFSIndexUtil.getSourceIp(nextBlock.getLocations());
            LOGGER.log(Level.INFO, "MigrateIndex :: Migrating block from the node :: sourceNode {0} , blockId {1}, storeName {2}"
                    , new Object[]{sourceNode, blockId, storeName});
        }
        return sourceNode;
    }

    /**
     * A sharded remote store uses the overload with an extra true argument; both variants delete
     * under remoteDfsPath on the remote client.
     */
    protected void deleteOldData(String storeName, String serviceName, String remoteDfsPath,
                                 boolean isShardEnabledInDR) throws Exception {
        if (isShardEnabledInDR) {
            DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, remoteDfsPath, true, true);
        } else {
            DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, remoteDfsPath, true);
        }
        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Deleted old Data ", LOGGER_CLASS_NAME, null);
    }

    /**
     * Copies the main side's shard state to the remote side: enable if main is sharded, disable if
     * only the remote is, and do nothing when neither is.
     */
    protected void maintainShardState(String storeName, String serviceName, boolean isShardEnabledInMain,
                                      boolean isShardEnabledInDR) throws Exception {
        if (isShardEnabledInMain) {
            IndexShardUtil.enableShardForAccount(storeName, serviceName, getRemoteClient(), true, true);
        } else if (isShardEnabledInDR) {
            IndexShardUtil.disableShardForAccount(storeName, serviceName, getRemoteClient(), true);
        }
    }

    /**
     * future.get() blocks on each task in submission order, so this returns only after every copy
     * has finished. Index k matches tempDFSPathList because both lists are filled in the same loop
     * order. Returns true if any task returned false; an exception from get propagates.
     */
    private boolean checkPartialFailure(String storeName, String serviceName, List<Future> allResultList, ArrayList<String> tempDFSPathList) throws Exception {
        ArrayList successTempDFSPaths = new ArrayList();
        ArrayList failedTempDFSPaths = new ArrayList();
        boolean partiallyFailed = false;
        for (int k = 0; k < allResultList.size(); k++) {
            Future future = allResultList.get(k);
            if (((Boolean) future.get()).booleanValue()) {
                successTempDFSPaths.add(tempDFSPathList.get(k));
            } else {
                partiallyFailed = true;
                failedTempDFSPaths.add(tempDFSPathList.get(k));
            }
        }
        if (partiallyFailed) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.WARNING, serviceName, storeName, 3, getClientType(), "MigrateIndex: Success copy paths : " + successTempDFSPaths + " ;;;;;  Failed copy paths : " + failedTempDFSPaths, LOGGER_CLASS_NAME, null);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 3, getClientType(), "migrate index failed partially!! ", LOGGER_CLASS_NAME, null);
        }
        return partiallyFailed;
    }

    /**
     * Clears temp0 up to temp(n-1) for n blocks. For three blocks that is temp0, temp1 and temp2,
     * exactly the names multiBlockMigration will reuse, so stale data from an earlier run never
     * mixes with new copies.
     */
    private void deleteTempPath(String storeName, String serviceName, List<BlockInfo> blockList, String operationsPath) throws Exception {
        String tempDFSPath = null;
        for (int i = 0; i < blockList.size(); i++) {
            tempDFSPath = operationsPath + TEMP_PATH_BASE_NAME + i;
            DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, tempDFSPath, true);
        }
    }

    /**
     * Runs only after every parallel copy succeeded. Old remote data is deleted first, then each
     * temp directory has its placeholder file removed and is renamed into its target, in the order
     * the targets were first seen. For example, b2 in shard A and b1 in shard B give {A:[temp0],
     * B:[temp1]}.
     */
    private void deleteOldDataAndRenameBlock(String storeName, String serviceName, LinkedHashMap<String, ArrayList<String>> tempDFSPathMap, boolean isDeleteOldData, String remoteDfsPath, boolean isShardEnabledInDR, boolean isShardEnabledInMain, boolean copySeparateDirectory) throws Exception {
        if (isDeleteOldData) {
            deleteOldData(storeName, serviceName, remoteDfsPath, isShardEnabledInDR);
        }
        for (Map.Entry<String, ArrayList<String>> entry : tempDFSPathMap.entrySet()) {
            String dfsPath = entry.getKey();
            for (String path : entry.getValue()) {
                DFSUtil.deleteDummyFile(getRemoteClient(), serviceName, storeName, path);
                DFSUtil.renameBlocks(getRemoteClient(), serviceName, storeName, path, dfsPath);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Rename directory " + path + " to " + dfsPath, LOGGER_CLASS_NAME, null);
            }
        }
        checkIfCopySeparateDirectory(copySeparateDirectory, storeName, serviceName, isShardEnabledInMain, isShardEnabledInDR);
    }

    /**
     * Shard state is synced only when copying into the live layout; a copy into a separate
     * directory leaves the remote shard flags alone.
     */
    protected void checkIfCopySeparateDirectory(boolean copySeparateDirectory, String storeName, String serviceName, boolean isShardEnabledInMain, boolean isShardEnabledInDR) throws Exception {
        if (!copySeparateDirectory) {
            maintainShardState(storeName, serviceName, isShardEnabledInMain, isShardEnabledInDR);
        }
    }

    /**
     * Sequential path for a single block: clear the temp directory, pick a source, create a
     * placeholder block, copy, drop the placeholder, delete old data, rename temp into target,
     * then sync shard state. migrationStatus tracks the current stage so the catch can turn it
     * into the matching failure status.
     */
    protected void singleBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath,
                                        boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList,
                                        String operationsPath, ListIterator<BlockInfo> blockIterator, int count,
                                        boolean isZipTransfer, boolean isDeleteOldData, String remoteDfsPath,
                                        boolean enableAtomicWrite, MigrationInsightsHandler migrationInsightsHandler,
                                        HashMap <String,String> blockVsMaxDocsNodeMap) throws Exception {
        // The target is computed once from the first block, which is the only block on this path.
        String targetDfsPath = constructTargetPath(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, blockList.get(0));
        String tempDFSPath = operationsPath + TEMP_PATH_BASE_NAME;
        // Leftovers from an earlier attempt are cleared before a new placeholder is created in the
        // same directory.
        DFSUtil.deleteDFSDirectory(getRemoteClient(), serviceName, storeName, tempDFSPath, true);
        String block, blkToCopy, blockId, sourceNode;
        BlockInfo nextBlock;
        String migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.STARTED_OPERATION.getStatusCode();
        while (blockIterator.hasPrevious()) {
            nextBlock = blockIterator.previous();
            block = nextBlock.getBlockId();
            blockId = nextBlock.getFileName();
            if(migrationInsightsHandler != null ){
                migrationInsightsHandler.addBlockDetailsForMigration(targetDfsPath,nextBlock);
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS",MigrationInsightsConstants.MigrationBlockStatus.STARTED_OPERATION.getStatusCode(),"STARTED_TIME", System.currentTimeMillis()),nextBlock.getFileName());
            }
            try {

                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.SOURCE_NODE_ACQUIRING.getStatusCode();


                sourceNode = getSourceNode(storeName, nextBlock, blockId, blockVsMaxDocsNodeMap);
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.CREATING_EMPTY_BLOCK.getStatusCode();
                // The placeholder is created before the inner try, so the finally below removes it
                // whether the source check, the null check or the copy fails.
                blkToCopy = DFSUtil.createEmptyBlock(serviceName, storeName, tempDFSPath, getRemoteClient());
                try {
                    if (sourceNode == null) {
                        if(migrationInsightsHandler != null) {
                            migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.SOURCE_NODE_NOT_ACQUIRED.getStatusCode();
                            migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), nextBlock.getFileName());
                        }
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "sourceNode not acquired " + blockId, LOGGER_CLASS_NAME, null);
                        throw new FSException("sourceNode not acquired for Migrate Index. StoreName : " + storeName + " ServiceName : " + serviceName + " ClientType : " + getClientType());
                    }
                    if (blkToCopy == null) {
                        if(migrationInsightsHandler != null){
                            migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.BLOCK_CREATION_FAILED.getStatusCode();
                            migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS",migrationStatus),nextBlock.getFileName());
                        }
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Block not acquired " + block, LOGGER_CLASS_NAME, null);
                        throw new FSException("block not acquired");
                    } 
                    IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Migrate Index :: Main Block To " + block + " Remote Block " + blkToCopy + " dfsPathName " + tempDFSPath, LOGGER_CLASS_NAME, null);
                    if(migrationInsightsHandler != null){
                        migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.COPYING_TO_REMOTE_PATH.getStatusCode();
                        migrationInsightsHandler.updateMigrationInsights(Map.of("NEW_BLOCK_ID",blkToCopy,"SHARD_PATH",DFSPathUtil.getSearchDfsPathFromBlockPath(nextBlock.getAbsolutePath()),"STATUS",migrationStatus),nextBlock.getFileName());
                    }
                    writeBlockInRemote(nextBlock, storeName, serviceName, sourceNode, isZipTransfer, tempDFSPath, enableAtomicWrite, migrationInsightsHandler);

                    if (migrationInsightsHandler != null) {
                        migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.COPIED_TO_REMOTE_PATH.getStatusCode()), nextBlock.getFileName());
                    }
                    
                }
                finally {
                    // Uses the five-argument overload with the placeholder's id; the multi-block
                    // path removes its placeholders later with the four-argument form during the
                    // rename step.
                    if (blkToCopy != null) {
                        DFSUtil.deleteDummyFile(serviceName, storeName, tempDFSPath, blkToCopy, getRemoteClient());
                    }
                }
                // Old data is removed only after the copy into the temp directory has succeeded.
                if (isDeleteOldData) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.DELETING_LIVE_PATH.getStatusCode();
                    deleteOldData(storeName, serviceName, remoteDfsPath, isShardEnabledInDR);
                }
                if (migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_MIGRATED_PATH_TO_LIVE.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), nextBlock.getFileName());
                }
                // Moves the copied block from the temp directory into its live or separate target.
                DFSUtil.renameBlocks(getRemoteClient(), serviceName, storeName, tempDFSPath, targetDfsPath);
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, getClientType(), "Migrate blocks renamed path from " + tempDFSPath + " to " + targetDfsPath, LOGGER_CLASS_NAME, null);

                checkIfCopySeparateDirectory(copySeparateDirectory, storeName, serviceName, isShardEnabledInMain, isShardEnabledInDR);
                if (migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus, "END_TIME", System.currentTimeMillis()), nextBlock.getFileName());
                }
            } catch (Exception ex) {
                // Only stages that map to a failure code through getFailureByStatusCode are
                // recorded; the exception is rethrown either way.
                if (migrationInsightsHandler != null && MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus) != null) {
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus)), nextBlock.getFileName());
                }
                throw ex;
            }
        }
    }

    /**
     * Two phases. First each block, last to first, gets a source node, a target, a numbered temp
     * directory, a placeholder block and a copy task; any failure there throws before anything is
     * submitted and bypasses the catch below. Then the tasks run on the shared pool, and only if
     * every one succeeds is old data deleted and the temps renamed. Returns true when at least one
     * copy failed.
     */
    protected boolean multiBlockMigration(String storeName, String serviceName, boolean copySeparateDirectory, String mainDfsPath,
                                          boolean isShardEnabledInMain, boolean isShardEnabledInDR, List<BlockInfo> blockList,
                                          String operationsPath, ListIterator<BlockInfo> blockIterator, int count, boolean isZipTransfer,
                                          boolean isDeleteOldData, String remoteDfsPath, boolean enableAtomicWrite,
                                          MigrationInsightsHandler migrationInsightsHandler, HashMap<String, String> blockVsMaxDocsNodeMap) throws Exception {
        // Relies on count starting at 0 so the cleared names match the ones created below.
        deleteTempPath(storeName, serviceName, blockList, operationsPath);
        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Migrate Index :: more than one block", LOGGER_CLASS_NAME, null);
        BlockInfo nextBlock;
        String block, blkToCopy, targetDfsPath, tempDFSPath, sourceNode, blockId;
        String migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.STARTED_OPERATION.getStatusCode();
        ArrayList<String> tempDFSPathList = new ArrayList<String>();
        LinkedHashMap<String, ArrayList<String>> tempDFSPathMap = new LinkedHashMap<String, ArrayList<String>>();
        List<Callable> callableList = new ArrayList<Callable>();
        while (blockIterator.hasPrevious()) {
            nextBlock = blockIterator.previous();
            block = nextBlock.getBlockId();
            blockId = nextBlock.getFileName();
            sourceNode = getSourceNode(storeName, nextBlock, blockId, blockVsMaxDocsNodeMap);
            if (sourceNode == null) {
                if(migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.SOURCE_NODE_NOT_ACQUIRED.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), nextBlock.getFileName());
                }
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "sourceNode not acquired " + blockId, LOGGER_CLASS_NAME, null);
                throw new FSException("SourceNode not acquired for Migrate Index. StoreName : " + storeName + " ServiceName : " + serviceName + " ClientType : " + getClientType());
            }

            targetDfsPath = constructTargetPath(storeName, serviceName, copySeparateDirectory, mainDfsPath, isShardEnabledInMain, nextBlock);
            // Post-increment with iteration from the end: for blocks [b0, b1, b2], b2 gets temp0,
            // b1 temp1 and b0 temp2.
            tempDFSPath = operationsPath + TEMP_PATH_BASE_NAME + count++;
            tempDFSPathList.add(tempDFSPath);
            // Temps are grouped by target in first-seen order, so blocks of the same shard are
            // renamed into the same directory together.
            tempDFSPathMap.computeIfAbsent(targetDfsPath, k -> new ArrayList<String>()).add(tempDFSPath);
            if (migrationInsightsHandler != null) {
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.CREATING_EMPTY_BLOCK.getStatusCode();
                migrationInsightsHandler.addBlockDetailsForMigration(targetDfsPath, nextBlock);
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), nextBlock.getFileName());
            }
            blkToCopy = DFSUtil.createEmptyBlock(serviceName, storeName, tempDFSPath, getRemoteClient());
            if (blkToCopy == null) {
                if(migrationInsightsHandler != null) {
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.BLOCK_CREATION_FAILED.getStatusCode();
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus), nextBlock.getFileName());
                }
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "CreateEmptyBlock not acquired : " + block, LOGGER_CLASS_NAME, null);
                throw new FSException("MigrateIndex: createEmptyBlock not acquired");
            }
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Migrate Main Block " + block + " To Remote Block " + blkToCopy + " dfsPathName " + tempDFSPath, LOGGER_CLASS_NAME, null);

            if(migrationInsightsHandler != null){
                migrationInsightsHandler.updateMigrationInsights(Map.of("NEW_BLOCK_ID",blkToCopy),nextBlock.getFileName());
            }
            // Each task captures its own block, source node and temp path, so tasks share no
            // mutable state.
            Callable call = new CopyBlockParallel(nextBlock, storeName, serviceName, sourceNode, isZipTransfer, tempDFSPath,
                    enableAtomicWrite, migrationInsightsHandler);
            callableList.add(call);
        }
        try {
            List<Future> allResultList = new ArrayList<Future>();
            for (Callable callable : callableList) {
                // wait until the pool's queue has room before submitting
                while (true) {
                    // The caller's thread blocks, rechecking every waitTimeForQueue milliseconds,
                    // until ExecutorsManager reports room; an interrupt while sleeping goes to the
                    // catch below.
                    if (!ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                        allResultList.add(threadPool.submit(callable));
                        break;
                    }
                    Thread.sleep(waitTimeForQueue);
                }
            }

            // Blocks until every submitted copy has returned.
            boolean partiallyFailed = checkPartialFailure(storeName, serviceName, allResultList, tempDFSPathList);
            if (!partiallyFailed) {
                // Set before the rename so a failure during deletion or rename maps to that
                // stage's failure status in the catch.
                migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.RENAME_MIGRATED_PATH_TO_LIVE.getStatusCode();
                deleteOldDataAndRenameBlock(storeName, serviceName, tempDFSPathMap, isDeleteOldData, remoteDfsPath, isShardEnabledInDR, isShardEnabledInMain, copySeparateDirectory);
                if (migrationInsightsHandler != null){
                    migrationStatus = MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getStatusCode();
                    // Completion is recorded for all blocks at once, because the rename step has
                    // no per-block boundary.
                    migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", migrationStatus, "END_TIME", System.currentTimeMillis()), blockList.stream().map(BlockInfo::getFileName).toArray(String[]::new));
                }
            }
            return partiallyFailed;
        } catch (Exception e) {
            if (migrationInsightsHandler != null && MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus) != null) {
                migrationInsightsHandler.updateMigrationInsights(Map.of("STATUS", MigrationInsightsConstants.MigrationBlockStatus.getFailureByStatusCode(migrationStatus)), blockList.stream().map(BlockInfo::getFileName).toArray(String[]::new));
            }
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 3, getClientType(), "Exception while copying to dr ", LOGGER_CLASS_NAME, e);
            throw e;
        }
    }

    /**
     * Overridable hook that lists blocks from the main-rooted client; isRecursive makes it descend
     * into subdirectories.
     */
    protected List<BlockInfo> getBlockList(String storeName, String serviceName, boolean isShardEnabledInDR, FSClient dfsClient,
                                           boolean isRecursive) throws Exception {
        List<BlockInfo> blockList = dfsClient.getBlockList(isRecursive);
        return blockList;
    }

    /**
     * Gets the remote IndexBean through IndexEngineProcessUtil and has it process the changes in
     * its DR table, with false and null as the extra arguments.
     */
    protected void handleDeltaChangesInQueue(String storeName, String serviceName) throws Exception {
        IndexBean drIndexBean = IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
        drIndexBean.handleChangesInDRTable(serviceName, storeName, false, null);
    }

    /**
     * Makes the remote side's flags match the main side. A Lucene 9 mismatch takes priority, and
     * enabling passes the main vectorization state along; the vectorization state is compared only
     * when the Lucene versions already agree. For example, main on Lucene 9 with the remote off
     * enables it remotely and skips the vector branch. Split-index state is then checked
     * independently.
     */
    protected void handlePostCopy(String storeName, String serviceName) throws Exception {

        boolean isLucene9EnabledInMain = LuceneMigrationUtil.isLucene9EnabledStoreName(getClientType(), serviceName, storeName);
        boolean isLucene9EnabledInRemote = LuceneMigrationUtil.isLucene9EnabledStoreName(getRemoteClient(), serviceName, storeName);

        boolean isVectorInvolvedService = VectorizerUtil.isVectorInvolvedService(serviceName);
        // Both vector checks short-circuit to false for services that don't involve vectors, so
        // such services never reach the vector branch.
        boolean isVectorEnabledInMain = isVectorInvolvedService && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, getClientType());
        boolean isVectorEnabledInRemote = isVectorInvolvedService && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, getRemoteClient());

        if (isLucene9EnabledInMain != isLucene9EnabledInRemote) {
            LOGGER.log(Level.INFO, "Mismatch in lucene version for storeName : {0} serviceName : {1} isLucene9EnabledInMain : {2} isLucene9EnabledInRemote : {3}", new Object[]{storeName, serviceName, isLucene9EnabledInMain, isLucene9EnabledInRemote});
            if (isLucene9EnabledInMain) {
                LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, getRemoteClient(), isVectorEnabledInMain);
            } else {
                LuceneMigrationUtil.disableLucene9ForStoreName(serviceName, storeName, getRemoteClient());
            }
        } else if (isVectorInvolvedService && isVectorEnabledInMain != isVectorEnabledInRemote) {
            LOGGER.log(Level.INFO, "Mismatch in vectorization state for storeName : {0} serviceName : {1} isVectorEnabledInMain : {2} isVectorEnabledInRemote : {3}", new Object[]{storeName, serviceName, isVectorEnabledInMain, isVectorEnabledInRemote});
            if (isVectorEnabledInMain) {
                LuceneMigrationUtil.enableVectorizationForStoreName(serviceName, storeName, getRemoteClient());
            } else {
                LuceneMigrationUtil.disableVectorizationForStoreName(serviceName, storeName, getRemoteClient());
            }
        }

        // Checked after the Lucene and vector steps; a mismatch enables or disables the new index
        // path on the remote side to match the main side.
        boolean isSplitIndexEnabledInCurrent = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getClientType());
        boolean isSplitIndexEnabledInRemote = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, getRemoteClient());

        if (isSplitIndexEnabledInCurrent != isSplitIndexEnabledInRemote) {
            LOGGER.log(Level.INFO, "Mismatch in split index state for storeName : {0} serviceName : {1} isSplitIndexEnabledInCurrent : {2} isSplitIndexEnabledInRemote : {3}", new Object[]{storeName, serviceName, isSplitIndexEnabledInCurrent, isSplitIndexEnabledInRemote});
            if (isSplitIndexEnabledInCurrent) {
                SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, getRemoteClient());
            } else {
                SplitIndexMigrationUtil.disableNewPathForAccount(serviceName, storeName, getRemoteClient());
            }
        }

    }

}
