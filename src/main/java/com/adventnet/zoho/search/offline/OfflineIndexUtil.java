/*
 * Builds offline reindex processor objects and runs the bookkeeping around an offline reindex:
 * start and end change handling, reading offline change blocks from DFS, merging and replicating
 * reindexed blocks, and cleanup and completion status. Factory methods choose a processor class
 * from an integer chunk op type; accounts enabled for inverse index get a parallel family of
 * classes, and the DR factory has its own. handleOfflineStartChanges must run before
 * handleOfflineEndChanges for the same store, module and token, because the end handler changes
 * state only after it finds the start record. Nearly all persistent state lives in beans looked up
 * from the "searchdb" context, and the class keeps only a logger and a sentinel constant.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexShardMgmtBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexException;
import com.adventnet.zoho.search.index.IndexMigrationUtil;
import com.adventnet.zoho.search.index.LiveIndexingHelper;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.MergeIndex;
import com.adventnet.zoho.search.migration.SelfReindexHandler;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.BlockReadImpl;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FieldDetailsJSON;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for offline reindex processing
 */
public class OfflineIndexUtil {
    private static final Logger LOGGER = Logger.getLogger(OfflineIndexUtil.class.getName());
    /**
     * Sentinel -1 with three uses here: the change count when CHANGE_DATA has no changes_count,
     * the placeholder change ID written when a process-state row is first inserted, and the row ID
     * that getOfflineRowID returns when no row matches.
     */
    private static final long NO_CHANGE_ID = -1L;

    /**
     * Picks the non-DR processor. The inverse-index check comes before the code is examined, so an
     * inverse-enabled account never gets a plain class. Codes 10, 11 and 12 share one class, and
     * so do 13 and 6; these constructors also receive the code. For example, 11 on a non-inverse
     * account gives BulkIndexOperations built with 11. Any code outside 5, 6, 7, 10, 11, 12, 13,
     * 16, 41 and 45 throws.
     */
    public static OfflineIndexImpl getOfflineIndexObject(String serviceName, String storeName, String indexLockName, String moduleID, int chunkOPTypeInt, JSONObject changeObject, boolean isDrEnabled, long changeID, boolean isDeltaChangesProcessing) throws Exception {
        // Because this check comes first, an unsupported code on an inverse-enabled account is
        // rejected by the throw in getInverseOfflineIndexObject, not by the throw below.
        if (InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName)) {
            return getInverseOfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOPTypeInt, changeObject, isDrEnabled, changeID, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 7) {
            return new FullReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 16) {
            return new ModuleReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 41) {
            return new AppendIndex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 45) {
            return new CriteriaBasedReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 10 || chunkOPTypeInt == 11 || chunkOPTypeInt == 12) {
            return new BulkIndexOperations(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 5) {
            return new InitialSyncContentUpdate(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 13 || chunkOPTypeInt == 6) {
            return new InitialSync(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else {
            // The message carries the code, store name and service name so a rejected chunk can be
            // traced.
            throw new Exception("Unsupported chunkoptype sent for reindex chunkoptype" + chunkOPTypeInt + " for storename -" + storeName + " serviceName-" + serviceName);
        }
    }

    /**
     * Uses the same code table as getOfflineIndexObject but builds the Inverse-prefixed classes.
     * It is reached only after the account has passed the inverse-index check.
     */
    private static OfflineIndexImpl getInverseOfflineIndexObject(String serviceName, String storeName, String indexLockName, String moduleID, int chunkOPTypeInt, JSONObject changeObject, boolean isDrEnabled, long changeID, boolean isDeltaChangesProcessing) throws Exception {
        if (chunkOPTypeInt == 7) {
            return new InverseFullReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 16) {
            return new InverseModuleReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 41) {
            return new InverseAppendIndex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 45) {
            return new InverseCriteriaBasedReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 10 || chunkOPTypeInt == 11 || chunkOPTypeInt == 12) {
            return new InverseBulkIndexOperations(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 5) {
            return new InverseInitialSyncContentUpdate(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 13 || chunkOPTypeInt == 6) {
            return new InverseInitialSync(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else {
            throw new Exception("Unsupported chunkoptype sent for reindex chunkoptype" + chunkOPTypeInt + " for storename -" + storeName + " serviceName-" + serviceName);
        }
    }

    /**
     * Same dispatch as getOfflineIndexObject but builds DR-prefixed classes. isDrEnabled is only
     * passed to the constructors and plays no part in choosing the class. The inverse-index check
     * again comes before the code is examined.
     */
    public static OfflineIndexImpl getDROfflineIndexObject(String serviceName, String storeName, String indexLockName, String moduleID, int chunkOPTypeInt, JSONObject changeObject, boolean isDrEnabled, long changeID, boolean isDeltaChangesProcessing) throws Exception {
        if (InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName)) {
            return getDRInverseOfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOPTypeInt, changeObject, isDrEnabled, changeID, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 7) {
            return new DRFullReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 16) {
            return new DRModuleReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 41) {
            return new DRAppendIndex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 45) {
            return new DRCriteriaBasedReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 10 || chunkOPTypeInt == 11 || chunkOPTypeInt == 12) {
            return new DRBulkIndexOperations(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 5) {
            return new DRInitialSyncContentUpdate(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 13 || chunkOPTypeInt == 6) {
            return new DRInitialSync(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else {
            throw new Exception("Unsupported chunkoptype sent for reindex chunkoptype" + chunkOPTypeInt + " for storename -" + storeName + " serviceName-" + serviceName);
        }
    }

    /**
     * DR counterpart of getInverseOfflineIndexObject with the same code table. It builds
     * DRInverse-prefixed classes and throws for any other code.
     */
    private static OfflineIndexImpl getDRInverseOfflineIndexObject(String serviceName, String storeName, String indexLockName, String moduleID, int chunkOPTypeInt, JSONObject changeObject, boolean isDrEnabled, long changeID, boolean isDeltaChangesProcessing) throws Exception {
        if (chunkOPTypeInt == 7) {
            return new DRInverseFullReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 16) {
            return new DRInverseModuleReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 41) {
            return new DRInverseAppendIndex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 45) {
            return new DRInverseCriteriaBasedReindex(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 10 || chunkOPTypeInt == 11 || chunkOPTypeInt == 12) {
            return new DRInverseBulkIndexOperations(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 5) {
            return new DRInverseInitialSyncContentUpdate(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else if (chunkOPTypeInt == 13 || chunkOPTypeInt == 6) {
            return new DRInverseInitialSync(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOPTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
        } else {
            throw new Exception("Unsupported chunkoptype sent for reindex chunkoptype" + chunkOPTypeInt + " for storename -" + storeName + " serviceName-" + serviceName);
        }
    }

    /**
     * Delegates with a null fileId. What a null fileId means for the count is up to
     * OfflineChangeBean.getReindexChangesCountForAnAccount.
     */
    public static long getOfflineChangesCount(String storeName, String serviceName, String moduleId) throws Exception {
        return getOfflineChangesCount(storeName, serviceName, moduleId, null);
    }

    public static long getOfflineChangesCount(String storeName, String serviceName, String moduleId, String fileId) throws Exception {
        // The bean is looked up on every call and is not cached, so each count reflects the bean
        // currently bound in "searchdb".
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        long changesCount = offlineChangeBean.getReindexChangesCountForAnAccount(storeName, serviceName, moduleId, fileId);
        return changesCount;
    }

    /**
     * For clientType 3, returns true without checking or inserting anything. Otherwise, if live
     * indexing is running for the lock name, it throws IndexException code 26. If not, it returns
     * whatever Lock.insertLock reports for the parser operation lock table. A caller that passes a
     * true result from the clientType 3 branch to checkAndRemoveLiveIndexingLock will still call
     * removeLock for that name.
     */
    public static boolean checkAndLockLiveIndexing(String indexLockName, int clientType) throws Exception {
        if (clientType == 3) {
            return true;
        }
        if(LiveIndexingHelper.isLiveIndexingRunning(indexLockName)) {
            throw new IndexException(26, "Live indexing being processing for this account, hence updating temporary lock and quitting");
        } else {
            boolean insertStatus = Lock.insertLock("ParserOperationLockTable", "parseroperation_lock_table", indexLockName);
            return insertStatus;
        }
    }

    /**
     * Takes the boolean returned by checkAndLockLiveIndexing. When the insert reported false,
     * nothing is removed, so a lock that another owner holds under the same name stays in place.
     */
    public static void checkAndRemoveLiveIndexingLock(String indexLockName, boolean isLiveIndexLocked) throws Exception {
        if(isLiveIndexLocked) {
            Lock.removeLock("ParserOperationLockTable", "parseroperation_lock_table", indexLockName);
        }
    }

    /**
     * Empties the processed-changes directory before reading, so the output path starts clean for
     * each run, then waits through DFSUtil.sleepAfterDirectoryDeletion. Note that
     * processOfflineIndexChange takes the initial path before the processed path, which is the
     * reverse of this method's parameter order. The return value is the processed file count from
     * that method.
     */
    public static long processOfflineIndexFiles(String serviceName, String storeName, int chunkOpTypeInt, JSONObject changeObject, String processedOfflineChangesPath, String initialOfflineChangesPath, String regex) throws Exception {
        // The client type for this deletion comes from DFSUtil.getOfflineIndexDFSClientType for
        // the service and store, not from a fixed number.
        DFSUtil.deleteDFSDirectory(DFSUtil.getOfflineIndexDFSClientType(serviceName, storeName), serviceName, storeName, processedOfflineChangesPath, true);
        DFSUtil.sleepAfterDirectoryDeletion(serviceName);
        boolean isMetaReindexing = false;
        if (changeObject.has("metaReindexing")) {
            // Concatenating with "" lets a Boolean or a String value parse the same way.
            // Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or
            // "1" leaves meta reindexing off.
            isMetaReindexing = Boolean.parseBoolean(""+changeObject.get("metaReindexing"));
        }
        return processOfflineIndexChange(serviceName, storeName, chunkOpTypeInt, changeObject, initialOfflineChangesPath, processedOfflineChangesPath, regex, isMetaReindexing);
    }

    /**
     * Returns the number of files processed, summed over every block of the initial changes path.
     * Reading starts with client type 2. If that path has no blocks and SearchGridUtil.isDREnabled
     * is set, it retries with client type 3. If there are still no blocks, it logs and returns 0
     * without throwing. Blocks are read from last to first, each with its own DFS client and
     * BlockReadImpl. An FSException from a read propagates after the client is closed and the
     * reader cleaned up.
     */
    public static long processOfflineIndexChange(String serviceName, String storeName, int chunkOPTypeInt, JSONObject changeObject, String initialOfflineChangesPath, String processedOfflineChangesPath, String regex, boolean metaReindexing) throws JSONException, Exception, FSException {
        FSClient dfsClientForRead = null;
        int processedFileCount = 0;
        int clientType = 2;
        try {
            long startTime = System.currentTimeMillis();
            // getBlockIterator returns the iterator already at the end of the list, so
            // hasPrevious() is false exactly when the block list is empty.
            ListIterator<BlockInfo> blockInfoListIterator = getBlockIterator(storeName, serviceName, initialOfflineChangesPath, clientType);
            // The fallback to client type 3 is taken only when DR is enabled globally. Otherwise
            // an empty main-grid path goes straight to the not-found return.
            if ((blockInfoListIterator == null || !blockInfoListIterator.hasPrevious()) && SearchGridUtil.isDREnabled) {
                LOGGER.log(Level.INFO, "File not found, storeName :: {0} - serviceName :: {1} -initialOfflineChangesPath :: {2} - clientType {3} ", new Object[]{storeName, serviceName, initialOfflineChangesPath, clientType});
                clientType = 3;
                blockInfoListIterator = getBlockIterator(storeName, serviceName, initialOfflineChangesPath, clientType);
            }            
            if (blockInfoListIterator == null || !blockInfoListIterator.hasPrevious()) {
                LOGGER.log(Level.SEVERE, "File not found, storeName :: {0} - serviceName :: {1} -initialOfflineChangesPath :: {2} ", new Object[]{storeName, serviceName, initialOfflineChangesPath});
                return processedFileCount;
            }
            // Walks backwards with previous(). For a list [b0, b1, b2], blocks are read in the
            // order b2, b1, b0.
            while (blockInfoListIterator != null && blockInfoListIterator.hasPrevious()) {
                BlockInfo previous = blockInfoListIterator.previous();
                // The disruption state is checked again for every block. When it is set,
                // connectivity to this block's locations is checked before the read.
                boolean tempDisruptionState = DFSUtil.isTempDisruptionState(clientType);
                if (tempDisruptionState) {
                    DFSUtil.checkNodesConn(previous.getLocations());
                }
                String blockIdForRead = previous.getBlockId();
                // A fresh reader is created per block because its cleanUp runs in the finally
                // below, and its count is read only after cleanUp.
                BlockReadImpl blockReadImpl = new BlockReadImpl(serviceName, storeName, processedOfflineChangesPath, changeObject.toString(), chunkOPTypeInt, metaReindexing);
                try {
                    // A client is opened per block and closed in the finally, so no DFS connection
                    // stays open between blocks.
                    dfsClientForRead = DFSUtil.getOfflineChangeDFSClient(storeName, serviceName, initialOfflineChangesPath, clientType);
                    // blockReadImpl is handed to the read as the object that receives the block,
                    // and regex is passed through unchanged. The processed file count comes from
                    // this reader.
                    dfsClientForRead.readFullBlock("", blockIdForRead, regex, blockReadImpl, true);
                } catch (FSException e) {
                    LOGGER.log(Level.SEVERE, "Exception while processing offline index files ", e);
                    throw e;
                } finally {
                    returnDFSClient(dfsClientForRead);
                    blockReadImpl.cleanUp();
                }  
                // Running total across blocks. If two blocks yield 40 and 25 files, the stats rows
                // below record 40 and then 65.
                processedFileCount += blockReadImpl.getProcessedFileCount();
                // The uuid is the last path segment: "a/b/xyz" gives "xyz". With no "/",
                // lastIndexOf returns -1 and the whole path is used.
                String uuid = initialOfflineChangesPath.substring(initialOfflineChangesPath.lastIndexOf("/") + 1);
                // changeObject must contain "module_id". Otherwise getString throws a
                // JSONException after the block has already been processed.
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, changeObject.getString("module_id"), chunkOPTypeInt, 12, clientType, 
                        uuid, "Processed Files Count", String.valueOf(processedFileCount));
            }
            LOGGER.log(Level.INFO, "Offline :: MetaFile Write Stats :: storeName - {0}, serviceName - {1}, processedFileCount - {2}, chunkOpTypeInt - {3}, timeTaken - {4}", new Object[]{storeName, serviceName, processedFileCount,chunkOPTypeInt, (System.currentTimeMillis() - startTime)});
        } catch (Exception ex) {
            throw ex;
        }
        return processedFileCount;
    }

    /**
     * Lists the path's blocks with getBlockList(false) and returns a ListIterator positioned after
     * the last element, ready for reverse traversal. An empty list is logged as severe but still
     * returned as an iterator with nothing before it. The client is closed in the finally, while
     * the iterator over the returned list stays usable.
     */
    private static ListIterator<BlockInfo> getBlockIterator(String storeName, String serviceName, String changesDFSPath, int clientType) throws Exception {
        FSClient dfsClientForRead = null;
        ListIterator<BlockInfo> blockInfoListIterator = null;
        try {
            dfsClientForRead = DFSUtil.getOfflineChangeDFSClient(storeName, serviceName, changesDFSPath, clientType);
            List<BlockInfo> blockInfo = dfsClientForRead.getBlockList(false);
            if (blockInfo.isEmpty()) {
                LOGGER.log(Level.SEVERE, "Offline Flow Empty DFS Block received for serviceName {0} changesDFSPath {1} storeName {2}", new Object[]{serviceName, changesDFSPath, storeName});
            }          
            blockInfoListIterator = blockInfo.listIterator(blockInfo.size());
        } finally {
            returnDFSClient(dfsClientForRead);
        } 
        return blockInfoListIterator;
    }

    /**
     * Closes the client when it is not null. Failures are logged and swallowed so that finally
     * blocks calling this do not replace an exception already in flight. The close exception
     * itself is not included in the log.
     */
    private static void returnDFSClient(FSClient dfsClient) {
        try {
            if (dfsClient != null) {
                dfsClient.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while return write dfsclient ");
        }
    }

    /**
     * Note the argument order: FieldUtil.getDefaultModuleIds takes serviceName before storeName,
     * the reverse of this method's parameters.
     */
    public static ArrayList getModuleIDList(String storeName, String serviceName) throws Exception {
        return FieldUtil.getDefaultModuleIds(serviceName, storeName);
    }
    
    /**
     * Records completion through OfflineChangeBean and then adds a stats row with fixed stage
     * value 14 and client type 2. Only codes 41 and 45 attach a uuid, taken from the last segment
     * of filePath; every other code logs a null uuid.
     */
    protected static void updateOfflineCompletionStatus(String serviceName, String storeName, String moduleId, int chunkOpTypeInt, String filePath) throws Exception {
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        offlineChangeBean.updateOfflineCompletionStatus(serviceName, storeName, moduleId, chunkOpTypeInt, filePath);
        String uuid = null;
        if (chunkOpTypeInt == 41 || chunkOpTypeInt == 45) {
            uuid = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, chunkOpTypeInt, 14, 2, uuid);
    }

    /**
     * The bean receives fileID for matching, while filePath is used only in the log message, where
     * it appears in the slot labelled fileID. processState is passed as the bean's last argument.
     */
    public static void clearOfflineProcessingState(String serviceName, String storeName, String moduleId, int chunkOpTypeInt,  long indexDuration, String filePath, int processState, boolean isDrEnabled, String fileID) throws Exception {    	
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        offlineChangeBean.removeOfflineProcessingState(serviceName, storeName, chunkOpTypeInt, moduleId, fileID, indexDuration, isDrEnabled, processState);
        LOGGER.log(Level.INFO, "User {0} and service {1} moduleID {2} fileID {3} offline reindex indexing stage completed", new Object[]{storeName, serviceName, moduleId, filePath});
    }
    
    /**
     * Overload that passes a null reIndexToken, so clearOfflineProcessingState receives a null
     * fileID and the migration-status update receives a null token.
     */
    public static void handleOfflineCompletedAccounts(String serviceName, String storeName, String moduleID, int chunkOpTypeInt, int clientType, String initialOfflineChangesPath, String processedOfflineChangesPath, boolean isDrEnabledStoreName, long timeTaken, boolean isMainReindexSkipAccount) throws Exception {
        handleOfflineCompletedAccounts(serviceName, storeName, moduleID, chunkOpTypeInt, clientType, initialOfflineChangesPath, processedOfflineChangesPath, isDrEnabledStoreName, timeTaken, isMainReindexSkipAccount, null);
    }

    /**
     * Completion steps run in a fixed order: metrics, clearing the processing-state row, and then
     * either directory cleanup for a non-DR store or a completion-status update. Last come the
     * migration-status update and the mail alert. A DR-enabled store flagged
     * isMainReindexSkipAccount gets neither cleanup nor a completion-status update. An exception
     * at any step stops the steps after it.
     */
    public static void handleOfflineCompletedAccounts(String serviceName, String storeName, String moduleID, int chunkOPTypeInt, int clientType, String initialOfflineChangesPath, String processedOfflineChangesPath, boolean isDrEnabledStoreName, long timeTaken, boolean isMainReindexSkipAccount, String reIndexToken) throws Exception {
        DataCollectionUtil.miOfflineIndexAvgTime(serviceName, chunkOPTypeInt, timeTaken);
        DataCollectionUtil.miOfflineIndexCount(serviceName, chunkOPTypeInt, 1L);
        LOGGER.log(Level.INFO, "Offline :: Time taken for Offline indexing for chunkOpType {3} is {0} ms for storename {1} moduleId {2} serviceName {4} ", new Object[]{timeTaken, storeName, moduleID, chunkOPTypeInt, serviceName});
        // clientType is passed in as the processState argument, and initialOfflineChangesPath is
        // passed only as the path that is logged.
        clearOfflineProcessingState(serviceName, storeName, moduleID, chunkOPTypeInt, timeTaken, initialOfflineChangesPath,clientType,isDrEnabledStoreName, reIndexToken);
        if (!isDrEnabledStoreName) {
            cleanOfflineReindexDirs(serviceName, storeName, processedOfflineChangesPath, initialOfflineChangesPath, chunkOPTypeInt, clientType);
        } else if (!isMainReindexSkipAccount) {
            updateOfflineCompletionStatus(serviceName, storeName, moduleID, chunkOPTypeInt, initialOfflineChangesPath);
        }
        // The migration info is marked OFFLINE_REINDEX_COMPLETED for this module and token
        // whichever branch above ran.
        IndexMigrationUtil.updateIndexMigrationInfoStatus(serviceName, storeName, moduleID, reIndexToken, SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_COMPLETED.getValue());
        // The message names the grid through getGridName, so client type 2 gives "Reindex
        // completed in main" and any other value gives "dr".
        sendMailAlertForOffline(serviceName, storeName, moduleID, "Reindex completed in "+getGridName(clientType));
    }
    
    /**
     * Deletes the meta-property write path with the configured offline client type and, for
     * clientType 3, deletes it again on client type 3. The initial change directory is removed
     * only for codes 7, 16, 41 and 45, and only when the bean reports no other offline change
     * processing for module "-1".
     */
    public static void cleanOfflineReindexDirs(String serviceName, String storeName, String metaPropertyWritePath, String initialOfflineChangesPath, int chunkOpTypeInt, int clientType) throws Exception {
        DFSUtil.deleteDFSDirectory(DFSUtil.getOfflineIndexDFSClientType(serviceName, storeName), serviceName, storeName, metaPropertyWritePath, true);
        if(clientType == 3) {
            DFSUtil.deleteDFSDirectory(3, serviceName, storeName, metaPropertyWritePath, true);
        }
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        // The query runs for every code, but its result is consulted only inside the code check
        // below.
        boolean anyOfflineChangesProcessing = offlineChangeBean.anyOfflineChangesProcessing(serviceName, storeName, "-1", chunkOpTypeInt);
        if (chunkOpTypeInt == 7||chunkOpTypeInt == 16||chunkOpTypeInt == 41||chunkOpTypeInt == 45) {
            if(!anyOfflineChangesProcessing) {
                cleanOfflineChangeDir(serviceName, storeName, initialOfflineChangesPath);
            }
        } 
    }

    /**
     * Deletes on client type 5 when SearchGridUtil.isImapGridService is true for the service and
     * on client type 2 otherwise. Exceptions are logged and not thrown, so a failed delete does
     * not stop completion handling.
     */
    private static void cleanOfflineChangeDir(String serviceName, String storeName, String initialOfflineChangesPath) {
        try {
            boolean isImapGrid = SearchGridUtil.isImapGridService(serviceName);
            if(isImapGrid) {
                DFSUtil.deleteDFSDirectory(5, serviceName, storeName, initialOfflineChangesPath, true);
            } else {
                DFSUtil.deleteDFSDirectory(2, serviceName, storeName, initialOfflineChangesPath, true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while clean offline changes files for service {0} , storeName {1}, dfsServiceName {2} , {3}", new Object[]{serviceName, storeName, initialOfflineChangesPath, e});
        }
    }

    /**
     * Returns true only when active Lucene migration is enabled for the service, store and client
     * type and addLuceneUpgradeScheduleEntry also reports success. In every other case it returns
     * false.
     */
    public static boolean checkIfActiveLuceneMigrationEnabled(String serviceName, String storeName, int clientType) throws Exception {
        boolean isLuceneUpgradeScheduled = false;
        if(LuceneMigrationUtil.enableLucene9ForActiveMigration(serviceName, storeName, clientType)) {
            isLuceneUpgradeScheduled = LuceneMigrationUtil.addLuceneUpgradeScheduleEntry(serviceName, storeName, false, true);
        }
        return isLuceneUpgradeScheduled;
    }
    /**
     * The store name is read from the map under a key configured per service. The DFS path is
     * chosen by comparing changeType, ignoring case, with CHANGE_TYPE names, and any unmatched
     * type falls to the full-reindex path. The delete always uses client type 2 and is followed by
     * the post-delete sleep. Every exception is logged and swallowed.
     */
    public static void cleanChangeDirForOfflineIndex(String serviceName,HashMap changeValMap, String changeType) throws Exception{
        try {
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            String storeName = (String) changeValMap.get(storeNameKey);
            String dfsChangePath;
            // Concatenating the enum with "" uses its toString. That gives the same comparison
            // isReindexChange uses.
            if(("" + SearchDFSConstants.CHANGE_TYPE.MODULE_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)){
                String moduleId = (String) changeValMap.get("MODULE_ID");
                dfsChangePath = DFSPathUtil.getModuleReindexInitialChangesPath(serviceName, moduleId);
            } else if(("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_START_CHANGE).equalsIgnoreCase(changeType)) {
                // The token comes from CHANGE_DATA through getReIndexToken and is null when
                // CHANGE_DATA lacks OFFLINE_APPEND_INDEX_UUID. The null is passed to the path
                // builder as is.
                String uuid = getReIndexToken(changeValMap);
                dfsChangePath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, uuid);
            }  else if(("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)) {
                String moduleId = (String) changeValMap.get("MODULE_ID");
                String uuid = getReIndexToken(changeValMap);
                dfsChangePath = DFSPathUtil.getCriteriaReindexInitialChangesPath(serviceName, moduleId, uuid);
            } else {
                dfsChangePath = DFSPathUtil.getFullReindexInitialChangesPath(serviceName);
            }
            DFSUtil.deleteDFSDirectory(2, serviceName, storeName, dfsChangePath, true);
            DFSUtil.sleepAfterDirectoryDeletion(serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while cleanChangeDirForOfflineIndex ", ex);
        }
    }

    /**
     * Builds two processed changes from separate copies of valueMap, so the caller's map is never
     * modified. The first carries CHUNK_OP_TYPE 8 as an Integer plus the offline row ID as a
     * String. The second carries the chunk op type for changeType as its enum string. The first
     * entry is added first, and handleOfflineStartChanges takes element 0 of the returned ID list.
     */
    private static CrawlStatus getCrawlStatusForOffline(HashMap valueMap, int changeType, long offlineID) throws Exception {
        CrawlStatus crawlStatusForOffline = new CrawlStatus();
        HashMap tempValueMapForLock = new HashMap<>(valueMap);
        HashMap tempValueMapForReindex = new HashMap<>(valueMap);
        tempValueMapForLock.put("CHUNK_OP_TYPE", 8);
        tempValueMapForLock.put("OFFLINE_ID", Long.toString(offlineID));
        crawlStatusForOffline.addProcessedChange(tempValueMapForLock);
        SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = IndexUtil.getChunkOpTypeForChangeType(changeType); 
        tempValueMapForReindex.put("CHUNK_OP_TYPE", chunkOpType.toString());
        crawlStatusForOffline.addProcessedChange(tempValueMapForReindex);
        return crawlStatusForOffline;
    }
    
    /**
     * Inside its own transaction, it records the start of an offline reindex and registers it with
     * the crawl bean. Any transaction already running on the thread is suspended and resumed in
     * the finally. Insert, notify and change-ID update either all commit or all roll back. The
     * caller's valueMap is modified, because MODULE_ID is overwritten. Stats and the mail alert
     * happen only after a successful commit.
     */
    public static void handleOfflineStartChanges(String serviceName, String storeName, HashMap valueMap, int changeType) throws Exception {
        long offloadChangeID = NO_CHANGE_ID;
        // Only change types 18, 44 and 40 keep the map's module. For example, 18 with MODULE_ID 5
        // gives "5", while 8 gives "-1" whatever the map holds. Because of the concatenation, a
        // missing MODULE_ID for 18 becomes the string "null".
        String moduleId = (changeType == 18 || changeType == 44 || changeType == 40) ? valueMap.get("MODULE_ID") + "" : "-1";
        valueMap.put("MODULE_ID", moduleId);
        long changesCount = getChangesCount(valueMap);
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        String dfsPath = null;
        String uuid = null;
        if (changeType == 40) {
            uuid = getReIndexToken(valueMap);
            dfsPath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, uuid);
        } else if (changeType == 44) {
            uuid = getReIndexToken(valueMap);
            dfsPath = DFSPathUtil.getCriteriaReindexInitialChangesPath(serviceName, moduleId, uuid);
        }
        // For change type 8, the Lucene migration reindex-started state is updated before the
        // transaction and is not rolled back if the transaction fails.
        if(changeType == 8) {
            LuceneMigrationUtil.checkAndUpdateReindexStartedState(serviceName, storeName, true);
        }
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try {
            // suspend returns null when no transaction is active, and the finally resumes only a
            // non-null one.
            t = tm.suspend();
            tm.begin();
            // The row is inserted with START_CHANGE_RECEIVED and NO_CHANGE_ID as its change ID.
            // The real ID replaces it below, inside the same transaction.
            long offlineID = offlineChangeBean.addToProcessStateTable(serviceName, storeName, moduleId, SearchGridConstants.START_CHANGE_RECEIVED, 0, getOfflineChangeType(changeType), dfsPath, null, uuid, NO_CHANGE_ID, changesCount);
            CrawlStatus crawlStatusForOffline = getCrawlStatusForOffline(valueMap, changeType, offlineID);
            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
            // A null list throws and rolls back the inserted row. An empty list fails at get(0)
            // with an IndexOutOfBoundsException, which is also rolled back.
            ArrayList<Long> lockChangeIDList = crawlBean.notifyOffloadToIndxOperTable(ServiceQueueUtil.getQueueInfoForStoreName(serviceName, storeName), crawlStatusForOffline);
            if (lockChangeIDList != null ) {
                offloadChangeID = lockChangeIDList.get(0);
            } else {
                throw new IllegalStateException("Offline processing: Lock change ID not retrieved from IndexOperations table for service " + serviceName + ", store name " + storeName + ", moduleId " + moduleId + ", offline ID " + offlineID);
            }
            // Matches only the row inserted above, by the ID that addToProcessStateTable returned.
            Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), offlineID, 0);
            offlineChangeBean.updateParserProcessingTable(criteria, "CHANGE_ID", offloadChangeID);
            tm.commit();
        } catch (Exception e) {
            tm.rollback();
            LOGGER.log(Level.SEVERE, "Offline reindex :: transaction rolled back due to exception :: ", e);
            throw e;
        } finally {
            if (t != null) {
                tm.resume(t);
            }
        }
        LOGGER.log(Level.INFO, "User {0} and service {1} moduleID {2} fileId {3} offline reindex start change received", new Object[]{storeName, serviceName, moduleId, uuid});
        // The token is read again from valueMap, so for change types 8 and 18 the stats row gets
        // whatever getReIndexToken finds in CHANGE_DATA, usually null.
        OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, getOfflineChangeType(changeType), 0, 2, getReIndexToken(valueMap));
        sendMailAlertForOffline(serviceName, storeName, moduleId, "Start change received");
    }
    
    /**
     * Moves an offline reindex on from the start-received state. If no start record exists, it
     * only logs and sends mail. Otherwise it clears any long-wait failure flag, marks an empty
     * reindex as failed and stops, or moves the row to PARSING_NOT_INVOLVED for meta-only work and
     * to END_CHANGE_RECEIVED otherwise. Only change types 20, 46 and 42 keep the map's module, and
     * only 42 and 46 carry a token.
     */
    public static void handleOfflineEndChanges(String serviceName, String storeName, HashMap valueMap, int changeType) throws Exception {
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        boolean isMetaReindexing = false;
        String moduleId = (changeType == 20 || changeType == 46 || changeType == 42) ? valueMap.get("MODULE_ID") + "" : "-1";
        String uuid = null;
        if(changeType == 42 || changeType == 46) {
            uuid = getReIndexToken(valueMap);
        }
        //Check if start change received before receiving end change
        boolean isStartChangeReceived = offlineChangeBean.isStartChangeReceived(serviceName, storeName, moduleId, uuid);
        long changesCount = getChangesCount(valueMap);
        // CHANGE_DATA is required. When it is missing, String.valueOf gives "null", which the
        // JSONObject constructor rejects with a JSONException before any state change.
        JSONObject changeData = new JSONObject(String.valueOf(valueMap.get("CHANGE_DATA")));
        if (changeData.has("metaReindexing")) {
            isMetaReindexing  =  Boolean.parseBoolean(""+changeData.get("metaReindexing"));
        }
        if (isStartChangeReceived) {
            Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
            // A blank or null token does not narrow the match, so every row for the store, service
            // and module is affected.
            if (uuid != null && !uuid.trim().isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), uuid, 0));
            }
            Criteria failedStateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), SearchGridConstants.START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME, 0);
            // Affects only matching rows whose FAILED_STATE is the long-wait constant, setting
            // them to 0. This happens before the empty-reindex check, so the reset persists even
            // when the reindex is then marked as failed.
            offlineChangeBean.updateParserProcessingTable(criteria.and(failedStateCriteria), "FAILED_STATE", 0);//reset the failed state of changes marked as waiting too long for reindex notify
            // The empty check belongs to the service's plugin. When it is true, the matching rows
            // get FAILED_DUE_TO_EMPTY_REINDEX, and the method returns without advancing the stage.
            if(isEmptyReindex(serviceName, storeName, moduleId, changeType, uuid)) {
                offlineChangeBean.updateParserProcessingTable(criteria, "FAILED_STATE", SearchGridConstants.FAILED_DUE_TO_EMPTY_REINDEX);
                LOGGER.log(Level.SEVERE, "User {0} and service {1} moduleId {2} fileId {3} changeCount {4} failed due to offline empty reindex", new Object[]{storeName, serviceName, moduleId, uuid, changesCount});
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, getOfflineChangeType(changeType), 3, 2, uuid);
                sendMailAlertForOffline(serviceName, storeName, moduleId, "Failed due to Empty reindex");
                return;
            }
            // The configured list is split on commas with no trimming, so an entry written as "
            // acct" after a comma does not match the store name "acct".
            List<String> metaReindexOnlyAccounts = Arrays.asList(SearchGridUtil.getConfValue("meta-only-reindex-accounts-list", "").split(","));
            // Any one of three conditions skips parsing: a meta-only store, a metaReindexing flag
            // in CHANGE_DATA, or the store name appearing in the configured list.
            if(SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName) || isMetaReindexing || metaReindexOnlyAccounts.contains(storeName)) {
                offlineChangeBean.moveToNextStage(serviceName, storeName, moduleId, changesCount, SearchGridConstants.PARSING_NOT_INVOLVED, uuid);
            } else {
                offlineChangeBean.moveToNextStage(serviceName, storeName, moduleId, changesCount, SearchGridConstants.END_CHANGE_RECEIVED, uuid);
            }
            LOGGER.log(Level.INFO, "User {0} and service {1} moduleId {2} fileId {3} changeCount {4} offline reindex end change received", new Object[]{storeName, serviceName, moduleId, uuid, changesCount});
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, getOfflineChangeType(changeType), 1, 2, uuid);
            sendMailAlertForOffline(serviceName, storeName, moduleId, "End change received");
        } else {
            LOGGER.log(Level.WARNING,"User {0} and service {1} moduleID {2} fileId {3} offline reindex end change received without start change",new Object[]{storeName, serviceName, moduleId, uuid});
            sendMailAlertForOffline(serviceName, storeName, moduleId, " End change received before start change");
        }
    }

    /**
     * Returns -1 when CHANGE_DATA is absent or has no changes_count. The value is parsed through
     * its string form, so {"changes_count":"120"} and {"changes_count":120} both give 120. A
     * non-numeric value throws NumberFormatException.
     */
    private static long getChangesCount(HashMap valueMap) {
        long changesCount = NO_CHANGE_ID;
        if (valueMap.containsKey("CHANGE_DATA")) {
            JSONObject changeData = new JSONObject(String.valueOf(valueMap.get("CHANGE_DATA")));
            if (changeData.has("changes_count")) {
                changesCount = Long.parseLong(changeData.get("changes_count") + "");
            }
        }
        return changesCount;
    }
    
    /**
     * The decision is made entirely by the IndexHelperPlugin registered for the service. This
     * class only forwards the arguments.
     */
    public static boolean isEmptyReindex(String serviceName, String storeName, String moduleId, int changeType, String reIndexToken) throws Exception {
        IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
        return indexHelperPlugin.isEmptyReindex(serviceName, storeName, moduleId, changeType, reIndexToken);        
    }
    
    /**
     * Maps each start and end change type to the chunk op type used for stats and state rows: 8
     * and 10 give 7, 18 and 20 give 16, 40 and 42 give 41, 44 and 46 give 45. Anything else gives
     * -1. The pairs match the sets in isStartChangeType and isEndChangeType.
     */
    public static int getOfflineChangeType(int changeType) {
        if ((changeType == 8) || (changeType == 10)) {
            return 7;
        } else if ((changeType == 18) || (changeType == 20)) {
            return 16;
        } else if ((changeType == 40) || (changeType == 42)) {
            return 41;
        } else if ((changeType == 44) || (changeType == 46)) {
            return 45;
        }
        return -1;
    }
    
    /**
     * Only processState 2 selects the plain rename stage; every other value, including an unknown
     * one, selects the DR rename stage.
     */
    public static int getRenameStage(int processState) {
        if (processState == 2) {
            return SearchGridConstants.OFFLINE_INDEX_RENAME_STAGE;
        } else {
            return SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE;
        }
    }
    
    /**
     * Uses the same split as getRenameStage: 2 selects the plain indexing stage, and any other
     * value selects the DR stage.
     */
    public static int getIndexingStage(int processState) {
        if (processState == 2) {
            return SearchGridConstants.OFFLINE_INDEXING_STAGE;
        } else {
            return SearchGridConstants.OFFLINE_INDEX_DR_STAGE;
        }
    }
    
    /**
     * Only 2 is "main". Client type 3 and any other value give "dr".
     */
    public static String getGridName(int clientType) {
        if(clientType == 2) {
            return "main";
        }
        return "dr";
    }
    
    /**
     * Returns null for "-1", so callers must check for null before combining the result with other
     * criteria. A null moduleId throws a NullPointerException.
     */
    public static Criteria getModuleIdCriteria(String tableName, String moduleId) {
        if(!moduleId.equalsIgnoreCase("-1")) {
            return new Criteria(Column.getColumn(tableName, "MODULE_ID"), moduleId, 0);
        }
        return null;
    }
    
    /**
     * Flattens a row into a map, skipping null columns. CALL_BACK_FIELD_MAP is parsed and its keys
     * merged into the top level, with the raw value also kept under its own name. FILE_FIELD_MAP
     * is stored as a parsed map. VECTOR_SOURCE_FIELD_MAP is stored as a JSONObject under
     * "CHANGE_DATA", not under its own name. Later columns overwrite earlier keys, so the result
     * depends on the order of row.getColumns().
     */
    public static HashMap getValueMapForParse(Row row) throws Exception {
        HashMap valueMap = new HashMap<>();
        List columnList = row.getColumns();
        Iterator itr = columnList.iterator();
        while (itr.hasNext()) {
            String colName = "" + itr.next();
            if (row.get(colName) == null) {
                continue;
            }
            if (colName.equalsIgnoreCase("CALL_BACK_FIELD_MAP")) {
                HashMap callBackFieldMap = IndexUtil.getMapFromJSONObj(new JSONObject("" + row.get(colName)));
                valueMap.putAll(callBackFieldMap);
                valueMap.put(colName, row.get(colName));
            } else if (colName.equalsIgnoreCase("FILE_FIELD_MAP")) {
                HashMap fileFieldMap = IndexUtil.getMapFromJSONObj(new JSONObject("" + row.get(colName)));
                valueMap.put(colName, fileFieldMap);
            } else if (colName.equalsIgnoreCase("VECTOR_SOURCE_FIELD_MAP")) {
                valueMap.put("CHANGE_DATA", new JSONObject(""+row.get(colName)));
            }  else {
                Object value = row.get(colName);
                valueMap.put(colName, value);
            }
        }
        return valueMap;
    }
    
    /**
     * Every element must be a String, otherwise toArray throws ArrayStoreException. An empty list
     * gives an empty array.
     */
    public static String[] arrayListToStringOfArray(ArrayList arrayList) {
        return ((String[]) arrayList.toArray(new String[arrayList.size()]));
    }
    
    /**
     * An empty map gives a fresh empty JSONObject, and any other map is wrapped by the JSONObject
     * map constructor.
     */
    public static JSONObject getJSONObjFromMap(HashMap map) throws Exception {
        if(!map.isEmpty()) {
            return new JSONObject(map);
        }
        return new JSONObject();
    }
    
    /**
     * Reads OFFLINE_APPEND_INDEX_UUID from CHANGE_DATA. In this class the same key supplies the
     * token for both append-index and criteria reindex. CHANGE_DATA may be a String or a
     * JSONObject, since its toString form is parsed again. Returns null when either key is absent.
     * A non-string token makes getString throw a JSONException.
     */
    public static String getReIndexToken(HashMap valueMap) {
        if (valueMap.containsKey("CHANGE_DATA")) {
            String changeData = valueMap.get("CHANGE_DATA").toString();
            JSONObject changeDataObj = new JSONObject(changeData);
            if (changeDataObj.has("OFFLINE_APPEND_INDEX_UUID")) {
                return changeDataObj.getString("OFFLINE_APPEND_INDEX_UUID");
            }
        } 
        return null;
    }
    
    /**
     * Never returns false: a valid token gives true, and an invalid one throws with the token,
     * service and store in the message. The bean takes serviceName before storeName.
     */
    public static boolean isReIndexTokenIsValid(String storeName, String serviceName, String reIndexToken) throws Exception {
        OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
        boolean isUUIDValid = offlineIndexTokenMgmtBean.isUUIDValid(serviceName, storeName, reIndexToken);
        if(isUUIDValid) {
            return isUUIDValid;
        } else {
            throw new Exception("Invalid Offline Index Token - " + reIndexToken + " for serviceName - " + serviceName + " storeName - " + storeName);
        }
    }
    
    /**
     * Only state 2 counts as not reserved. Every other state value, including one the bean returns
     * for an unknown token, is treated as reserved.
     */
    public static boolean isReindexTokenReserved(String storeName, String serviceName, String reindexToken) throws Exception {
        OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
        int state = offlineIndexTokenMgmtBean.getOfflineTokenState(storeName, serviceName, reindexToken);
        if(state == 2) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * The bean takes storeName before serviceName, the reverse of this method's parameters.
     */
    public static void updateReindexTokeState(String serviceName, String storeName, String reindexToken, int state) throws Exception {
        OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
        offlineIndexTokenMgmtBean.updateReIndexTokenState(storeName, serviceName, reindexToken, state);
    }
    
    /**
     * Best effort: any failure, including the bean lookup, is logged at WARNING and swallowed, so
     * the caller continues.
     */
    public static void updateLastNotifyTimeForReindex(String serviceName, String storeName, String moduleId, String changeType, String reIndexToken) {
        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            offlineChangeBean.updateLastNotifyTimeForReindex(serviceName, storeName, moduleId, changeType, reIndexToken);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while updating last notified time to OfflineProcessingState table", e);
        }
    }

    /**
     * Overload that passes a null uuid, so the stats rows written during merge and copy carry no
     * token.
     */
    public static void mergeParallelReindexedBlocks(String serviceName, String storeName, String moduleID, int clientType, int chunkOpTypeInt, String reindexTempPath, boolean isAllReplicaWrite, boolean isSeparatePathReindex, int processingStage) throws Exception {
        mergeParallelReindexedBlocks(serviceName, storeName, moduleID, clientType, chunkOpTypeInt, reindexTempPath, isAllReplicaWrite, isSeparatePathReindex, null, processingStage);
    }

    /**
     * Runs up to two steps on the temporary reindex path. The first merges the parallel chunks
     * into one, and only when both per-service config flags are true, isSeparatePathReindex is set
     * and there is more than one chunk. The second replicates eligible blocks unless
     * isAllReplicaWrite is set or none are eligible. The lock time is refreshed before each step.
     * Any exception is logged with its context and rethrown.
     */
    public static void mergeParallelReindexedBlocks(String serviceName, String storeName, String moduleID, int clientType, int chunkOpTypeInt, String reindexTempPath, boolean isAllReplicaWrite, boolean isSeparatePathReindex, String uuid, int processingStage) throws Exception {
        try {
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, reindexTempPath, false);
            // For example, three chunks with both flags "true" and a separate path are merged. A
            // single chunk, or either flag at its default "false", skips the merge.
            if (Boolean.parseBoolean(SearchGridUtil.getConfValue("parallel-reindex-merge-enabled-for-" + serviceName, "false")) && Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-parallel-reindex-enabled", "false")) && isSeparatePathReindex && fileInfoList.size() > 1) { // merge offline index shard partitions to create a single partition
                LOGGER.log(Level.INFO, "Offline :: Going to merge parallel offline blocks , serviceName= {0}, storeName= {1}, moduleID - {2} tempOfflinePath= {3}, client= {4}", new Object[]{serviceName, storeName, moduleID, reindexTempPath, clientType});
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, chunkOpTypeInt, 16, clientType, uuid);
                OfflineLockUtil.updateOfflineLockTime(serviceName, storeName, moduleID, processingStage);  //Resetting the start time
                long mergeStart = System.currentTimeMillis();
                MergeIndex mergeIndex = getMergeIndexInstance(serviceName, storeName, chunkOpTypeInt, clientType);
                // The shard path comes from getIndexShardPath, so the merge receives null for
                // module "-1" and "" when the bean has no shard info.
                mergeIndex.mergeChunksForDFSPath(serviceName, storeName, getIndexShardPath(serviceName, storeName, moduleID), reindexTempPath);
                LOGGER.log(java.util.logging.Level.INFO, "Offline  :: Time taken to merge parallel offline blocks Time= {0}, serviceName= {1}, storeName= {2}, moduleID= {3} tempOfflinePath= {4}, client= {5}",
                        new Object[]{System.currentTimeMillis() - mergeStart, serviceName, storeName, moduleID, reindexTempPath, clientType});
               	OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, chunkOpTypeInt, 17, clientType, uuid);
            }
            // Eligible blocks are listed after the merge, so replication sees the merged layout.
            ArrayList<BlockInfo> eligibleBlockList = DFSUtil.getEligibleDoCopyBlocks(serviceName, storeName, reindexTempPath, clientType);
            if (!eligibleBlockList.isEmpty() && !isAllReplicaWrite) {
            	OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, chunkOpTypeInt, 18, clientType, uuid);
                OfflineLockUtil.updateOfflineLockTime(serviceName, storeName, moduleID, processingStage);
                BulkIndexImpl bulkIndex = new BulkIndexImpl(clientType);
                bulkIndex.replicateIndexedBlocks(storeName, serviceName, reindexTempPath, eligibleBlockList, moduleID, false, false, false);
                OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleID, chunkOpTypeInt, 19, clientType, uuid);
            }
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, String.format("Offline  :: Exception while parallel reindex merge / copy block :: serviceName= %s, storeName= %s, moduleID= %s, tempOfflinePath= %s, client= %s", serviceName, storeName, moduleID, reindexTempPath, clientType), e);
            throw e;
        }
    }

    /**
     * Only code 7 builds MergeIndex with the Lucene and vector upgrade flags. Every other code
     * uses the client-type-only constructor.
     */
    public static MergeIndex getMergeIndexInstance(String serviceName, String storeName, int chunkOpTypeInt, int clientType) throws Exception{
        if(chunkOpTypeInt == 7) {
            boolean isLuceneUpgradeScheduled = LuceneMigrationUtil.isLuceneUpgradeScheduled(serviceName, storeName, clientType);
            boolean isVectorUpgradeScheduled = LuceneMigrationUtil.isVectorUpgradeScheduled(serviceName, storeName);
            return new MergeIndex(clientType, isLuceneUpgradeScheduled, isVectorUpgradeScheduled);
        } else {
            return new MergeIndex(clientType);
        }
    }
    
    /**
     * True exactly for 8, 18, 40 and 44, the start halves of the pairs mapped in
     * getOfflineChangeType.
     */
    public static boolean isStartChangeType(int changeType) {
        if (changeType == 8 || changeType == 18 || changeType == 40
                || changeType == 44) {
            return true;
        }
        return false;
    }
    
    /**
     * True exactly for 10, 20, 42 and 46, the end halves of those same pairs.
     */
    public static boolean isEndChangeType(int changeType) {
        if (changeType == 10 || changeType == 20
                || changeType == 42 || changeType == 46) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares the string case-insensitively with the toString of four CHANGE_TYPE values. A null
     * changeType gives false.
     */
    public static boolean isReindexChange(String changeType) {
        if (("" + SearchDFSConstants.CHANGE_TYPE.REINDEX_CHANGE).equalsIgnoreCase(changeType) || ("" + SearchDFSConstants.CHANGE_TYPE.MODULE_REINDEX_CHANGE).equalsIgnoreCase(changeType) || ("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_CHANGE).equalsIgnoreCase(changeType)
        || ("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_CHANGE).equalsIgnoreCase(changeType)) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks every key of CHANGE_DATA, apart from changes_count, against the field configuration
     * and throws on the first field that IndexEngineUtil rejects. CHANGE_DATA and MODULE_ID must
     * both be present, or toString throws a NullPointerException. Docs push-model services read
     * the configuration of their category service with module "0" in place of the given module.
     */
    public static void checkIndexAnalysedFields(String serviceName, String storeName, HashMap changeValMap) throws Exception {
        String changeObj = changeValMap.get("CHANGE_DATA").toString();
        String moduleID = changeValMap.get("MODULE_ID").toString();
        JSONObject changeDataObj = new JSONObject(changeObj);
        // Removing the count leaves only criteria fields to iterate. It changes a freshly parsed
        // object, not the caller's map.
        changeDataObj.remove("changes_count");
        Iterator criteriaKeys = changeDataObj.keys();
        FieldDetailsJSON fieldsObject;
        boolean isDocsCategoryService = SearchGridUtil.isDocsPushModelBasedService(serviceName);
        if(isDocsCategoryService) {
            String docsServiceName = SearchGridUtil.getServiceCategoryName(serviceName);
            fieldsObject = FieldUtil.getFieldConfigObj(storeName, docsServiceName, "0");
        } else{
            fieldsObject = FieldUtil.getFieldConfigObj(storeName, serviceName, moduleID);
        }
        while (criteriaKeys.hasNext()) {
            String key = criteriaKeys.next() + "";
            String value = "" + changeDataObj.get(key);
            // A key that is absent from the field configuration gives null here, and that null is
            // passed on to the validator.
            JSONObject indexMeta = fieldsObject.optJSONObject(key);
               boolean isValidField = IndexEngineUtil.isValidFieldForCriteria(serviceName, storeName, moduleID, indexMeta, key, value);
               if (!isValidField) {
                   throw new Exception("Field details are not index not analysed fields and delete criteria will not be performed for storeName-" + storeName + " serviceName" + serviceName + "Invalid Field -" + key);
               }
        }
    }
    
    /**
     * Module "-1" matches chunk op types 7, 16, 45 and 41, and any other module matches 16, 45 and
     * 41. INDEX_OPERATION_LOCK is OR-ed in for both. changeType does not affect the result.
     */
    public static Criteria getOfflineChangesChunkOpCriteria(String moduleID, int changeType, String tableName) throws Exception {
        Criteria chunkOpCriteria;
        if(moduleID.equalsIgnoreCase("-1")) {
            //For all modules, chunk op types 7, 16, 45 and 41
            chunkOpCriteria = new Criteria(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(7), 0);
            chunkOpCriteria = chunkOpCriteria.or(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(16), 0);
            chunkOpCriteria = chunkOpCriteria.or(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(45), 0);
            chunkOpCriteria = chunkOpCriteria.or(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(41), 0);
        } else { //For a single module, chunk op types 16, 45 and 41
            chunkOpCriteria = new Criteria(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(16), 0);
            chunkOpCriteria = chunkOpCriteria.or(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(45), 0);
            chunkOpCriteria = chunkOpCriteria.or(Column.getColumn(tableName, "CHUNK_OP_TYPE"), Integer.valueOf(41), 0);
        }
        chunkOpCriteria = chunkOpCriteria.or(new Criteria(Column.getColumn(tableName, "CHUNK_OP_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.INDEX_OPERATION_LOCK, 0));
        return chunkOpCriteria;
    }
    
    /**
     * Does nothing unless the per-service alert flag is "true". When it is on, each call queries
     * PremiumAccountsValidateDocsInfo, and mail is sent only if a row exists for the store and
     * service.
     */
    public static void sendMailAlertForOffline(String serviceName, String storeName, String moduleID, String message) throws Exception {
        boolean isMailAlertEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-reindex-mail-alert-enabled", "false"));
        if (!isMailAlertEnabled) {
            return;
        }
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PremiumAccountsValidateDocsInfo"));
        selectQuery.addSelectColumn(Column.getColumn("PremiumAccountsValidateDocsInfo", "*"));
        Criteria criteria = new Criteria(Column.getColumn("PremiumAccountsValidateDocsInfo", "STORE_NAME"), storeName, 0);
        criteria = criteria.and(Column.getColumn("PremiumAccountsValidateDocsInfo", "SERVICE_NAME"), serviceName, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            AuditMailUtil.sendOfflineReindexMail(serviceName, storeName, moduleID, message);
            LOGGER.log(Level.INFO, "Reindex audit mail triggered for storeName-{0} serviceName - {1} moduleID - {2}", new Object[]{storeName, serviceName, moduleID});
        }
    }
    
    /**
     * Three possible results: null for module "-1", "" when the bean has no shard info for the
     * module, and the shard path otherwise. Callers such as the merge pass the value on as is.
     */
    public static String getIndexShardPath(String serviceName, String storeName, String moduleID) throws Exception {
        if(moduleID.equalsIgnoreCase("-1")) {
            return null;
        }
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        ShardModulesInfo modulesInfo = indexShardMgmtBean.getIndexShardInfo(storeName, serviceName, moduleID);
        return modulesInfo != null ? modulesInfo.getShardPath() : "";
    }
    
    /**
     * A non-null fileID matches on FILE_ID alone, ignoring service, store and module. Otherwise
     * the match is on service, store and module. Returns the ID of the row getRow gives back, or
     * -1 when nothing matches.
     */
    public static long getOfflineRowID(String serviceName, String storeName, String moduleID, String fileID) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineProcessingState"));
        selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
        Criteria criteria;
        if(fileID != null) {
            criteria = new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
        } else {
            criteria = new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
            criteria = criteria.and(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
            criteria = criteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleID, 0);
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        long rowID = NO_CHANGE_ID;
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("OfflineProcessingState");
            rowID = Long.parseLong("" + row.get("ID"));
        }
        return rowID;
    }

    /**
     * CHANGE_DATA must be a nested JSONObject, or getJSONObject throws. The token is removed from
     * that nested object, so the caller's changeObject no longer carries it and a second call
     * returns null.
     */
    public static String getReIndexTokenFromChangeData(JSONObject changeObject) {
        JSONObject changeDataObj = changeObject.getJSONObject("CHANGE_DATA");
        if (changeDataObj.has("OFFLINE_APPEND_INDEX_UUID")) {
            return changeDataObj.remove("OFFLINE_APPEND_INDEX_UUID").toString();
        }
        return null;
    }
}
