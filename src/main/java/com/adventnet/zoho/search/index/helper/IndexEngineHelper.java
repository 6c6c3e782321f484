package com.adventnet.zoho.search.index.helper;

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
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SeparateIndexBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.DeleteOnCriteriaCommonDFSFilesHandler;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.index.IndexChangeObjData;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexLatencyObject;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.InvalidTrashCallException;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.OfflineChangeBeanImpl;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants.CHUNK_OP_TYPE;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no instance state; every method works from its arguments, configuration lookups and beans
 * fetched through BeanUtil. The processing methods read the grid name, bean types, table names,
 * client ID and delay through the overridable getters below instead of constants, so a subclass
 * that overrides those getters changes which beans, tables and grid checks apply.
 */
public class IndexEngineHelper {

    private static final Logger LOGGER = Logger.getLogger(IndexEngineHelper.class.getName());
    /**
     * Returned by getGridName and compared against it in the shard-lock, delete-on-criteria and
     * update-criteria audit checks; as long as getGridName is not overridden, those comparisons
     * always match.
     */
    private static final String GRID_NAME = "main";

    /**
     * Runs one account's drain loop on the calling thread. Each pass fetches a batch and processes
     * it, and the loop goes on only while process reports that more work can be taken. It stops
     * when getIndexDataObjectToProcess returns null, when process returns false, or on any
     * exception; the exception is logged and not rethrown, so the caller can move on to the next
     * store. On a server that is not an indexing server the method does nothing beyond renaming
     * the thread.
     */
    public void processForAccount(String serviceName, String storeName, String scopeName) {

        // The new thread name is not restored afterwards, so it stays on the thread after this
        // method returns; log lines from the whole loop carry the grid and store.
        Thread.currentThread().setName(getGridName() + "-indexOverload-" + storeName);

        if (SearchGridUtil.isIndexingServer()) {
            boolean canProcessChanges = true;
            while (canProcessChanges) {
                LOGGER.log(Level.INFO, "Processing overloaded storename {0} serviceName {1} ", new Object[]{storeName, serviceName});
                try {
                    IndexDataObject indexDataObject = getIndexDataObjectToProcess(serviceName, storeName, scopeName);
                    if (indexDataObject == null) {
                        break;
                    }
                    // process returns false after a batch that ended with a lock change or a stop
                    // switch, and also when the fetched DataObject is null; either result ends
                    // this loop. It returns true after an ordinary batch, so the next batch is
                    // fetched.
                    canProcessChanges = process(serviceName, storeName, scopeName, indexDataObject.getDataObject(), indexDataObject.getDbQueryMetricsObj());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while processing overloaded account {0} for the serviceName {1}, trying next storeName :: {2}", new Object[]{storeName, serviceName, ex});
                    canProcessChanges = false;
                }
            }
        }
    }

    /**
     * Returns the next batch of change rows, or null when the service's process-changes switch or
     * the name-node state switch is "false". Before the switch check it sleeps for the configured
     * index delay, which throttles every pass of the drain loop. A non-null storeName selects the
     * special-account fetch for that store; a null storeName selects the bulk fetch for the scope.
     * Any exception is logged together with the bean type and rethrown to the caller.
     */
    public IndexDataObject getIndexDataObjectToProcess(String serviceName, String storeName, String scopeName) throws Exception {
        IndexDataObject indexDataObject = null;
        try {
            String serviceProcessChanges = getProcessChangeVariable(serviceName);
            int perDocDelay = getIndexDelayTime();
            // A zero or negative delay (the default is 0) skips the sleep. An interrupted or
            // failed sleep is only logged at FINER, and the method carries on.
            if (perDocDelay > 0) {
                try {
                    Thread.sleep(perDocDelay);
                } catch (Exception e) {
                    LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay", e);
                }
            }
            // Both switches default to "true", so a missing configuration entry never stops
            // processing; only the exact string "false" does, and a value such as "False" does
            // not.
            String serviceConfValues = SearchGridUtil.getConfValue(serviceProcessChanges, "true");
            String nameNodeState = SearchGridUtil.getConfValue(getNameNodeStateConfName(), "true");
            if (nameNodeState.equals("false") || serviceConfValues.equals("false")) {
                LOGGER.log(Level.FINE, "nnState {0} serviceProcessChanges value is {1}.  Processing changes stopped.", new Object[]{nameNodeState, serviceProcessChanges});
                return null;
            }

            IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);

            if (storeName != null) {
                indexDataObject = indexBean.lockAndGetSpecialAccntChanges(serviceName, scopeName, storeName);
            } else {
                indexDataObject = indexBean.lockAndGetBulkChanges(serviceName, scopeName);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while indexing for service : " + serviceName + getIndexBeanType(), ex);
            throw ex;
        }
        return indexDataObject;
    }

    /**
     * Reports, for each store, the module IDs touched by the batch, but only when the
     * data-collection search service flag is set. It runs after the batch has been indexed.
     * Failures are logged and swallowed, so a reporting problem never turns a finished batch into
     * an error.
     */
    public void updateIndexModificationInfo(String serviceName, DataObject dataObject) throws Exception {
        if (SearchGridUtil.dataCollectionSearchService) {
            try {
                HashMap<String, Set<String>> storeNamevsModuleId = getListOfModuleIds(dataObject, serviceName);
                Iterator<Map.Entry<String, Set<String>>> itr = storeNamevsModuleId.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Set<String>> entry = itr.next();
                    SearchGridUtil.updateLastModifiedTime(serviceName, entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while producing messages to the kafka for index modification update", e);
            }
        }
    }

    /**
     * Groups module IDs by store name across every row of the service's index-operations table in
     * the DataObject. A store still gets an entry when its rows have no module ID, with an empty
     * set. Example: rows (A,1), (A,2), (A,1), (B,null) give {A=[1,2], B=[]}, because the HashSet
     * collapses the duplicate. A null STORE_NAME becomes the key "null" through string
     * concatenation.
     */
    private HashMap<String, Set<String>> getListOfModuleIds(DataObject dataObject, String serviceName) throws Exception {
        HashMap<String, Set<String>> storenameVsModules = new HashMap<>();
        Iterator rowIter = dataObject.getRows(SearchGridUtil.getIdxOprsTblName(serviceName));
        while (rowIter.hasNext()) {
            Row rw = (Row) rowIter.next();
            Object moduleId = rw.get("MODULE_ID");
            String storeName = "" + rw.get("STORE_NAME");
            Set<String> moduleIds = storenameVsModules.get(storeName);
            if (moduleIds == null) {
                moduleIds = new HashSet<String>();
                storenameVsModules.put(storeName, moduleIds);
            }
            if (moduleId != null) {
                moduleIds.add(String.valueOf(moduleId));
            }
        }
        return storenameVsModules;
    }

    /**
     * Wraps the batch processor for the drain loop and inverts its result. The inner call returns
     * true when the account must stay locked or a stop switch fired, so this method returns false
     * in those cases and processForAccount stops. It returns true after an ordinary batch. When
     * dataObject is null, canProcessChanges keeps its initial true and the method returns false.
     * The modification report runs only when the inner call finishes without throwing.
     */
    public boolean process(String serviceName, String storeName, String scopeName, DataObject dataObject, DBQueryMetricsObj dbQueryMetricsObj) throws Exception {
        boolean canProcessChanges = true;
        try {
            long start = System.currentTimeMillis();
            if (dataObject != null) {
                canProcessChanges = process(serviceName, scopeName, dataObject, false, dbQueryMetricsObj);
                updateIndexModificationInfo(serviceName, dataObject);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while indexing for service : " + serviceName + " , storeName : " + storeName, ex);
            throw ex;
        }
        return !canProcessChanges;
    }

    /**
     * Walks the fetched rows in order, builds a change object from each and hands it to
     * mergeAndProcessChanges, which either merges it into indexChangeObjectData or applies it at
     * once. The loop ends as soon as one row leaves the account locked, and the rows after it are
     * not processed in this call. After the loop, pending merged changes are bulk-indexed, the
     * operation lock is removed unless the account stays locked or this is delta processing, and
     * the number of distinct module IDs is reported. Returns true when the account must stay
     * locked or a stop switch fired.
     */
    public boolean process(String serviceName, String scopeName, DataObject dataObject, boolean isDeltaChangesProcessing, DBQueryMetricsObj dbQueryMetricsObj) throws Exception {

        long start = System.currentTimeMillis();
        // storeName and indexDocLockName are overwritten by every row, so after the loop they hold
        // the last processed row's values; the final flush, the stats and any error record use
        // that store. firstChangeTime starts at the current time and is replaced by the first
        // row's received time.
        String storeName = "";
        String indexDocLockName = "";
        long firstChangeTime = start;
        String serviceProcessChangesConfName = getProcessChangeVariable(serviceName);
        String nameNodeStateConfName = getNameNodeStateConfName();
        int count = 0;

        // Counts ordinary changes per chunk op type across the whole batch for stats reporting.
        // The special branches in mergeAndProcessChanges overwrite their own type's entry with 1
        // before they report.
        HashMap<Integer, Integer> chunkTypeVsCount = new HashMap<Integer, Integer>();
        long changeId;
        int chunkOpTypeInt;

        boolean lockAccount = false;
        // One IndexChangeObjData and one IndexLatencyObject are shared by every row of this call.
        // mergeAndProcessChanges and processMergedChanges read and reset them, so they must be
        // created once per batch and not inside the loop.
        IndexChangeObjData indexChangeObjectData = new IndexChangeObjData();
        IndexLatencyObject indexLatencyObject = new IndexLatencyObject();

        try {
            boolean changeNotificationEnabled = IndexConfigManager.isChangeNotificationEnabled(serviceName);
            Iterator rowIter = dataObject.getRows(SearchGridUtil.getIdxOprsTblName(serviceName));
            // When these per-service flags are "true", UPDATE_ON_CRITERIA and the two
            // delete-on-criteria types are applied one at a time in their own branch. When the
            // flags are off, those types fall through to the merge path together with ordinary
            // changes.
            boolean processUpdateCriteriaSeparately = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-process-update-crteria-separately", "false"));
            boolean processDeleteCriteriaSeparately = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-process-delete-criteria-separately", "false"));
            // The transaction timeout is reset to the default at the start of every batch. The
            // offline-flow, copy and refresh branches raise it for their long operations and set
            // it back afterwards.
            TransactionManager transactionManager = DataAccess.getTransactionManager();
            transactionManager.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);
            Set<Integer> notifyEnabledIds = Collections.emptySet();
            // With change notification disabled, the set stays empty, so no row gets a notify ID.
            // With notification enabled, a row's NOTIFY_ID is used only when its chunk op type is
            // listed in the comma-separated configuration value.
            if (changeNotificationEnabled) {
                String confValue = SearchGridUtil.getConfValue(serviceName + "-notify-enabled-chunk-op-types", "-1"); //Pattern is serviceName-notify-enabled-chunk-op-types
                notifyEnabledIds = CommonUtils.getAsIntSet(confValue, ",");
            }
            // Counts distinct module-ID strings for the report after the loop; a row without a
            // module ID contributes the string "null".
            HashSet uniqueModuleIds = new HashSet();
            while (!lockAccount && rowIter.hasNext()) {

                count++;
                Row rw = (Row) rowIter.next();
                storeName = "" + rw.get("STORE_NAME");
                indexDocLockName = "" + rw.get("SHARD_NAME");
                // Concatenation turns a missing MODULE_ID into the string "null". The merge path
                // checks for exactly that string.
                String moduleId = "" + rw.get("MODULE_ID");
                changeId = (Long) rw.get("ID");
                chunkOpTypeInt = (Integer) rw.get("CHUNK_OP_TYPE");

                long notifyId = -1;
                // A value of 1 marks a change that was already handled by delta processing. Such a
                // change is left out of latency stats by addStatsInfoToLatencyObject.
                int deltaProcessedState = (Integer) rw.get("IS_PROCESSED_IN_DELTA");
                boolean isDeltaProcessedChange = deltaProcessedState == 1;
                // A missing received time or change time falls back to the current time. The row
                // still gets processed, and its measured latency comes out close to zero instead
                // of the code failing on a null.
                Long ioTimeAlone = (Long) rw.get("RECEIVED_TIME");
                if (ioTimeAlone == null) {
                    ioTimeAlone = System.currentTimeMillis();
                }
                Long overallTime = (Long) rw.get("CHANGE_TIME");
                if (overallTime == null) {
                    overallTime = System.currentTimeMillis();
                }

                indexChangeObjectData.setServiceName(serviceName);
                indexChangeObjectData.setStoreName(storeName);
                indexChangeObjectData.setIndexLockName(indexDocLockName);

                // Only the first row after a reset sets firstChangeTime. mergeAndProcessChanges
                // clears the flag after each special operation, so the next row starts a new delay
                // measurement.
                if (!indexChangeObjectData.isFirstChangeTimeCollected()) {
                    firstChangeTime = ioTimeAlone;
                    indexChangeObjectData.setFirstChangeTimeBoolean(true);
                }
                if (changeNotificationEnabled) {
                    if (rw.get("NOTIFY_ID") != null && notifyEnabledIds.contains(chunkOpTypeInt)) {
                        notifyId = (Long) rw.get("NOTIFY_ID");
                    }
                }

                // The stop switches are read again for every row, so a running batch can be halted
                // between rows. The return is immediate: changes merged so far in this call are
                // not flushed, and the operation lock is not removed here.
                String serviceConfValue = SearchGridUtil.getConfValue(serviceProcessChangesConfName, "true");
                String nameNodeState = SearchGridUtil.getConfValue(nameNodeStateConfName, "true");
                if (nameNodeState.equals("false") || serviceConfValue.equals("false")) {
                    LOGGER.log(Level.FINE, " nameNodeState {0} serviceConfValue value is {1}. Processing changes stopped.", new Object[]{nameNodeState, serviceConfValue});
                    return true;
                }
                // Counting happens before processing, so a row that throws is still in the counts,
                // although the counts are not reported when the batch fails.
                checkAndIncreaseChunkType(chunkTypeVsCount, chunkOpTypeInt);
                // count is the row's 1-based position within this batch. The flag tells
                // getChangeObject whether this store is in the configured block-ID-store list.
                JSONObject changeObject = IndexEngineUtil.getChangeObject(
                        rw, serviceName, storeName, chunkOpTypeInt, count,
                        notifyId, isGetBlockFromDFSBlockIDStoreEnabled(storeName));

                lockAccount = mergeAndProcessChanges(serviceName, scopeName, storeName, changeObject,
                        changeId, moduleId, chunkOpTypeInt, firstChangeTime,
                        processUpdateCriteriaSeparately, processDeleteCriteriaSeparately, chunkTypeVsCount,
                        isDeltaChangesProcessing, indexChangeObjectData, false, null,
                        notifyId, indexLatencyObject, dbQueryMetricsObj, isDeltaProcessedChange, overallTime, ioTimeAlone);

                LOGGER.log(Level.FINEST, " changeId {0}  chunkOpTypeInt {1}", new Object[]{changeId, chunkOpTypeInt});
                uniqueModuleIds.add(moduleId);
            }

            // Flushes the ordinary changes that are still merged, including those gathered before
            // a parser-lock row ended the loop. When nothing is merged, this call only runs the
            // pre-index hook and, for vectorization-enabled stores, the clean-up of recorded
            // change IDs.
            processMergedChanges(storeName, serviceName, scopeName, firstChangeTime,
                    chunkTypeVsCount, isDeltaChangesProcessing, indexChangeObjectData, false, null, -1, indexLatencyObject, dbQueryMetricsObj);

            // The lock is removed by the operation lock name held in indexChangeObjectData, not by
            // the store name. The removal is skipped whenever a row asked to keep the account
            // locked.
            if (!lockAccount && !isDeltaChangesProcessing) {

                //If there are no changes left in the lock table for the storename,then we delete the corresponding entry from the operations locktable
                removeFromLockTableAndLockDetailsTable(serviceName, indexChangeObjectData.getIndexOperLockName());
            }

            // Reports how many distinct module IDs this batch touched, counted from rows actually
            // processed before the loop ended.
            DataCollectionUtil.collectModuleUpdateInformation(getGridName(), serviceName, uniqueModuleIds.size());
        } catch (InvalidTrashCallException invalidTrashCallException) {
            LOGGER.log(Level.SEVERE, "Exception occured while trashing DFS index block for service : {0} , storeName : {1} .", new Object[]{serviceName, storeName});
            LOGGER.log(Level.SEVERE, "Exception is : ", invalidTrashCallException);

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            invalidTrashCallException.printStackTrace(pw);
            String errorMessage = sw.toString();
            String errorCode = "" + invalidTrashCallException.getErrorCode();
            long errorTime = System.currentTimeMillis();
            IndexEngineUtil.addToUnknownErrorDetails(getUnknownErrorDetailsTableName(), serviceName, storeName, errorMessage, errorCode, errorTime, null);

            throw invalidTrashCallException;
        } catch (Exception e) {
            long errorTime = System.currentTimeMillis();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String errorMessage = sw.toString();
            String errorCode = "50";
            IndexEngineUtil.addToUnknownErrorDetails(getUnknownErrorDetailsTableName(), serviceName, storeName, errorMessage, errorCode, errorTime, null);

            LOGGER.log(Level.SEVERE, " Exception while processing single row from rowsfetched for storeName " + storeName + " and serviceName " + serviceName, e);
            throw e;
        }

        long time = System.currentTimeMillis() - start;
        LOGGER.log(Level.FINE, "Time taken for processBulkChanges service {0} for {1} changes is {2}", new Object[]{serviceName, count, time});

        return lockAccount;
    }

    /**
     * Adds one change's change and IO times to the batch latency object. Changes already processed
     * in delta are skipped, as are a null change time and a null latency object. A time equal to
     * -1 also skips the change, which keeps the offload path, passing -1L for both times, out of
     * latency stats. Any exception is logged and swallowed, so stats never fail a change.
     */
    private void addStatsInfoToLatencyObject(boolean isChangeProcessedInDelta, Long changeCollectionTime, Long ioCollectionTime, IndexLatencyObject indexLatencyObject) {
        try {
            if (!isChangeProcessedInDelta) {
                if (changeCollectionTime != null) {
                    long changeReceivedTime = changeCollectionTime;
                    long ioReceivedTime = ioCollectionTime;
                    if (changeReceivedTime != -1 && ioReceivedTime != -1) {
                        if (indexLatencyObject != null) {
                            indexLatencyObject.addLatencyInfo(changeReceivedTime, ioReceivedTime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while doing stats collection", e);
        }
    }

    /**
     * Resolves the shard for the store and module under this helper's client ID, and registers the
     * key with indexChangeObjData before returning it. mergeAndProcessChanges calls it for every
     * change, so a shard is recorded even for special operations that never use the key.
     */
    private String getShardKey(String serviceName, String storeName, String moduleID, IndexChangeObjData indexChangeObjData) throws Exception {
        String shardKey = IndexShardUtil.getShardForDFSPath(serviceName, storeName, moduleID, getClientID());
        indexChangeObjData.addShardKeyToShardVsChangeObj(shardKey);
        return shardKey;
    }

    /**
     * True when storeName appears in this grid's comma-separated configured list. Entries are
     * compared exactly, so spaces after commas become part of a name: the list "a, b" matches "a"
     * and " b" but not "b".
     */
    private boolean isGetBlockFromDFSBlockIDStoreEnabled(String storeName) {
        List<String> storeNameList = Arrays.asList(SearchGridUtil.getConfValue(getGridName() + "-" + SearchGridConstants.getBlockIDFromDFSBlockIDStore, "").split(","));
        return (storeNameList != null) && (!storeNameList.isEmpty()) && (storeNameList.contains(storeName));

    }

    /**
     * Routes one change by its chunk op type and returns whether the account must stay locked.
     * Types in the first condition are applied on their own after pending merged changes are
     * flushed. Ordinary document changes are merged by shard and primary key into
     * indexChangeObjectData. An INDEX_OPERATION_LOCK for a store in the reindex-skip list is
     * dropped, and the remaining lock types hold the account with a parser lock. The offload path
     * calls this method for every line of a file, with isOffloadChanges true, a fileID and null
     * latency and metrics objects.
     */
    private boolean mergeAndProcessChanges(String serviceName, String scopeName, String storeName, JSONObject changeObject,
            long changeId, String moduleId, int chunkOpTypeInt, long firstChangeTime,
            boolean processUpdateCriteriaSeparately, boolean processDeleteCriteriaSeparately,
            HashMap<Integer, Integer> chunkTypeVsCount, boolean isDeltaChangesProcessing, IndexChangeObjData indexChangeObjectData,
            boolean isOffloadChanges, String fileID, long currentNotifyId, IndexLatencyObject indexLatencyObject,
            DBQueryMetricsObj dbQueryMetricsObj, boolean isChangeProcessedInDelta, Long overallTime, Long ioTimeAlone) throws Exception {
        boolean lockAccount = false;
        CHUNK_OP_TYPE chunkOpType = SearchDFSConstants.getChunkOpType(chunkOpTypeInt);

        String shardKey = getShardKey(serviceName, storeName, moduleId, indexChangeObjectData);

        // UPDATE_ON_CRITERIA and the two delete-on-criteria types enter this branch only when
        // their process-separately flag is on. Every type accepted by isOfflineFlowChange is also
        // listed here, so the offline-flow branch below can only be reached through this
        // condition.
        if ((chunkOpType.equals(CHUNK_OP_TYPE.UPDATE_ON_CRITERIA) && processUpdateCriteriaSeparately)
                || chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC_CONTENT_UPDATE) || chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC_META)
                || chunkOpType.equals(CHUNK_OP_TYPE.REINDEX) || chunkOpType.equals(CHUNK_OP_TYPE.BULK_INSERT) || chunkOpType.equals(CHUNK_OP_TYPE.BULK_UPDATE)
                || chunkOpType.equals(CHUNK_OP_TYPE.BULK_DELETE) || chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC) || chunkOpType.equals(CHUNK_OP_TYPE.TRASH_INDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.MODULE_REINDEX) || chunkOpType.equals(CHUNK_OP_TYPE.OFFLOAD_INDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.END_OF_CHANGE) || chunkOpType.equals(CHUNK_OP_TYPE.REFRESH_INDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.SHARD_LOCK_DISABLE) || chunkOpType.equals(CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX)
                || ((chunkOpType.equals(CHUNK_OP_TYPE.DELETE_ON_CRITERIA) || chunkOpType.equals(CHUNK_OP_TYPE.PK_BASED_BULK_DELETE)) && processDeleteCriteriaSeparately)
                || chunkOpType.equals(CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.INDEXCOPY)) {

            // Pending ordinary changes are indexed before this operation runs, so changes earlier
            // in the batch land first. On the offload path, the flush also passes
            // isOffloadChanges, fileID and changeId, so the committed offload position is
            // recorded.
            processMergedChanges(storeName, serviceName, scopeName, firstChangeTime,
                    chunkTypeVsCount, isDeltaChangesProcessing, indexChangeObjectData, isOffloadChanges, fileID, changeId, indexLatencyObject, dbQueryMetricsObj);

            // The timeout raised in each inner branch is set back to the default by the shared
            // reset after them, but only when the branch completes; an exception skips that reset.
            if (isOfflineFlowChange(chunkOpType)) {

                // setting timeout for this transaction since it might exceed limit
                TransactionManager tm = DataAccess.getTransactionManager();

                // OFFLOAD_INDEX gets its own, separate timeout value, because the whole offload
                // file is streamed and indexed inside this call.
                if (chunkOpType.equals(CHUNK_OP_TYPE.OFFLOAD_INDEX)) {
                    tm.setTransactionTimeout(SearchGridConstants.dbTranscationTimeoutValueForOffloadIndex);
                    processOffloadIndexChanges(serviceName, scopeName, storeName, moduleId, chunkOpTypeInt,
                            firstChangeTime, isDeltaChangesProcessing, changeId, changeObject, chunkTypeVsCount, chunkOpType,
                            indexChangeObjectData, currentNotifyId);
                } else if (chunkOpType.equals(CHUNK_OP_TYPE.INDEXCOPY)) {
                    // handle the locking here
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -13);
                    tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValueForOfflineIndex);
                    
                    // The operation lock was set to -13 just before this call and is cleared right
                    // after the parent copy. If the copy throws, the clear is skipped and the
                    // exception leaves the batch while the lock still holds -13.
                    IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                    indexBean.doParentIndexCopy(serviceName, storeName, moduleId, changeObject, chunkOpType, changeId);

                    // unlock once the copy is done
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                    tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);
                } else {
                    long time = System.currentTimeMillis();

                    // A store that is in this grid's reindex-skip list and also enabled for
                    // inverse index is rejected before any lock is taken. The exception fails the
                    // whole batch.
                    if (Arrays.asList(SearchGridUtil.getConfValue(getGridName() + "-reindex-skip-accounts", "").split(",")).contains(storeName)
                            && InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName)) {
                        throw new Exception("Reindex with skip option is not functional for inverse enabled account... Kindly disable inverse reindex");
                    }

                    // -5 is held on the operation lock for the length of processOfflineIndex and
                    // is cleared by the updateLock call without a value once processing returns.
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -5);

                    tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValueForOfflineIndex);
                    IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                    IndexResponse indexResponse = indexBean.processOfflineIndex(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(),
                            changeObject, chunkOpTypeInt, changeId, currentNotifyId, isDeltaChangesProcessing);

                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                    
                    time = System.currentTimeMillis() - time;
                    // checkAndIncreaseChunkType never counts offline-flow types, so the entry is
                    // set to 1 here and this operation is reported as a single change.
                    chunkTypeVsCount.put(chunkOpTypeInt, 1);
                    Map<Long, Long> notifyIds = null;
                    // A notify ID is passed to stats only when it is positive. With no notify ID
                    // (-1), or with 0, stats get null.
                    if (currentNotifyId > 0) {
                        notifyIds = new LinkedHashMap<Long, Long>();
                        notifyIds.put(changeId, currentNotifyId);
                    }
                    // The latency and DB-metrics objects are passed as null here, so
                    // collectIndexingStats skips the index-metrics log line for this operation.
                    collectIndexingStats(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(), moduleId, firstChangeTime, chunkTypeVsCount, time, 1,
                            indexResponse.getDocsCount(), indexResponse.getModifiedDocsCount(), notifyIds, null, null);
                }
                // Restores the default timeout after any offline-flow branch, including
                // OFFLOAD_INDEX, which has no reset of its own.
                tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);

            } else if (chunkOpType.equals(CHUNK_OP_TYPE.REFRESH_INDEX)) {
                // Refresh is refused for inverse-enabled accounts before any lock is taken, and
                // the exception fails the batch.
                if (InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName)) {
                    throw new Exception("Refresh is not functional for inverse enabled account... Kindly disable inverse reindex");
                }
                // Lock value -11 stays on while handleRefreshForStoreName runs. The bean's result
                // becomes lockAccount, and that result decides whether the lock is cleared below.
                IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -11);
                TransactionManager tm = DataAccess.getTransactionManager();
                tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValueForOfflineIndex);
                IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                lockAccount = indexBean.handleRefreshForStoreName(serviceName, moduleId, storeName,
                        indexChangeObjectData.getIndexOperLockName(), currentNotifyId, changeId, chunkOpType, changeObject);

                tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);

                if (!lockAccount) {
                    //unlock only when the account is not to be kept locked
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                }
            } else if (chunkOpType.equals(CHUNK_OP_TYPE.UPDATE_ON_CRITERIA) || chunkOpType.equals(CHUNK_OP_TYPE.DELETE_ON_CRITERIA) || chunkOpType.equals(CHUNK_OP_TYPE.PK_BASED_BULK_DELETE)) {
                // update on criteria, delete on criteria or pk based bulk delete
                LOGGER.log(Level.INFO, "  DELETECRITERIA OR UPDATECRITERIA change for storename {0}", new Object[]{storeName});
                // Criteria changes run as a one-element batch. The wrapper is built with a method
                // key, transformed by IndexEngineUtil.handleIndexEngineChanges, and the
                // transformed wrapper is then indexed and also passed to the DFS clean-up and the
                // audit. Those two steps therefore see the processed wrapper and not the raw
                // change.
                int methKey = getMethKey(chunkOpType, serviceName, storeName);
                JSONObject changeObjectWrapper = IndexEngineUtil.getChangeObjectWrapper(changeId, changeObject, chunkOpTypeInt, methKey);
                JSONArray batchJson = new JSONArray();

                JSONObject processedChangeObjectWrapper = IndexEngineUtil.handleIndexEngineChanges(storeName, serviceName, changeObjectWrapper);

                batchJson.put(processedChangeObjectWrapper);
                indexChangeObjectData.addDataToChangeIdMap(changeId, chunkOpType, currentNotifyId);
                indexChangeObjectData.addUniqueModuleId(moduleId);

                // DFS files are removed only for the two delete types, and only when
                // shouldDeleteCommonDFSFilesForCriteriaBasedChange agrees. The lock is set to -12
                // around the deletion and cleared after it; a failed deletion leaves -12 in place
                // and fails the batch.
                if ((chunkOpType.equals(CHUNK_OP_TYPE.DELETE_ON_CRITERIA) || chunkOpType.equals(CHUNK_OP_TYPE.PK_BASED_BULK_DELETE))
                        && shouldDeleteCommonDFSFilesForCriteriaBasedChange(chunkOpTypeInt, serviceName, storeName, moduleId)) {

                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -12);
                    DeleteOnCriteriaCommonDFSFilesHandler.deleteCommonDFSFiles(serviceName, storeName, changeId, getClientID(), processedChangeObjectWrapper);
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                }

                checkAndAuditUpdateBasedOnCriteriaChanges(chunkOpType, serviceName, storeName, processedChangeObjectWrapper, changeId, overallTime);
                // The pre-index hook sees this single-change batch before indexing, just as it
                // sees merged batches in processMergedChanges.
                preIndexProcess(serviceName, storeName, batchJson, isDeltaChangesProcessing);

                long time = System.currentTimeMillis();
                IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                IndexResponse indexResponse = indexBean.processBulkChanges(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(),
                        batchJson, indexChangeObjectData.getChangeIdMap(), isDeltaChangesProcessing, indexChangeObjectData.getUniqueModuleId(), isOffloadChanges, indexChangeObjectData.getNotifyIds());
                Map<Long, Long> notifyIds = indexChangeObjectData.getNotifyIds();

                // For an offload change, this stores changeId as the file's committed position;
                // for an ordinary change it does nothing.
                updateCommittedChangeIDInDB(isOffloadChanges, fileID, changeId);
                time = System.currentTimeMillis() - time;
                chunkTypeVsCount.put(chunkOpTypeInt, 1);
                addStatsInfoToLatencyObject(isChangeProcessedInDelta, overallTime, ioTimeAlone, indexLatencyObject);
                collectIndexingStats(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(), moduleId, firstChangeTime, chunkTypeVsCount,
                        time, batchJson.length(), indexResponse.getDocsCount(), indexResponse.getModifiedDocsCount(), notifyIds, indexLatencyObject, dbQueryMetricsObj);
                // cleanUpIndexStatus is called after each processBulkChanges call in this class,
                // so the shared object is reset between index calls.
                indexChangeObjectData.cleanUpIndexStatus();
            } else if (chunkOpType.equals(CHUNK_OP_TYPE.SHARD_LOCK_DISABLE)) {
                // The lock-details table name always comes from the bean in scope "searchdb",
                // whatever scope the batch itself uses.
                IndexBean indexBeanForRetryLockTable = (IndexBean) BeanUtil.lookup(getIndexBeanType(), "searchdb");
                Map<Long, Long> notifyids = null;
                if (currentNotifyId > 0) {
                    notifyids = new LinkedHashMap<Long, Long>();
                    notifyids.put(changeId, currentNotifyId);
                }
                // When the grid name is "main" and disabling shard-wise indexing fails, the code
                // only logs. Otherwise (the disable succeeded, or the grid is another one), the
                // store-name lock is set to -1, the change row is removed from the index
                // operations, and a temporary lock case with 101 is registered for the store name.
                // In both cases a temporary lock case is then registered for the operation lock
                // name.
                if (getGridName().equalsIgnoreCase(GRID_NAME) && !ShardWiseIndexingUtil.disableShardWiseIndexForAccount(serviceName, storeName)) {
                    LOGGER.log(Level.INFO, "Shard Lock :: Temp disruption added as disabling shard lock failed for {0} under {1}", new Object[]{storeName, serviceName});
                } else {
                    //Freeing up at index operations lock
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getStoreName(), -1);
                    //Changing back to account lock operation and clearing the lock
                    IndexBean indexBeanForBulk = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                    LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<Long, CHUNK_OP_TYPE>();
                    changeIdMap.put(changeId, chunkOpType);
                    indexBeanForBulk.removeFromIndexOperations(serviceName, storeName, changeIdMap);

                    LOGGER.log(Level.INFO, "Shard Lock :: Temp disruption added as we disabled shard lock for {0} under {1}", new Object[]{storeName, serviceName});
                    DFSUtil.handleTemporaryLockCase(serviceName, indexChangeObjectData.getStoreName(), getIndexOperationLockTable(serviceName),
                            getRedisIndexOperationTable(serviceName, scopeName), indexBeanForRetryLockTable.getLockDetailsTableName(), 101, notifyids);
                }
                DFSUtil.handleTemporaryLockCase(serviceName, indexChangeObjectData.getIndexOperLockName(), getIndexOperationLockTable(serviceName),
                        getRedisIndexOperationTable(serviceName, scopeName), indexBeanForRetryLockTable.getLockDetailsTableName(), 101, notifyids);

                // Returning true ends the batch loop in process and skips the lock removal there,
                // so the temporary lock cases registered above stay in place.
                lockAccount = true;
            } else if (chunkOpType.equals(CHUNK_OP_TYPE.TRASH_INDEX)) {
                // Waits the configured delay, 4000 ms by default, before trashing; a non-numeric
                // value throws NumberFormatException and fails the batch. The bean's result
                // becomes lockAccount. Stats report one change with -1 for both document counts.
                int trashDelayTime = Integer.parseInt(SearchGridUtil.getConfValue("index-trash-change-delay-time", "4000"));
                Thread.sleep(trashDelayTime);
                long time = System.currentTimeMillis();
                LinkedHashMap<Long, CHUNK_OP_TYPE> tempChangeIdMap = new LinkedHashMap<Long, CHUNK_OP_TYPE>();
                tempChangeIdMap.put(changeId, chunkOpType);
                IndexBean indexBeanForTrashChange = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
                lockAccount = indexBeanForTrashChange.processTrashIndexChange(serviceName, storeName, tempChangeIdMap);
                time = System.currentTimeMillis() - time;
                chunkTypeVsCount.put(chunkOpTypeInt, 1);
                addStatsInfoToLatencyObject(isChangeProcessedInDelta, overallTime, ioTimeAlone, indexLatencyObject);
                Map<Long, Long> notifyids = null;
                if (currentNotifyId > 0) {
                    notifyids = new LinkedHashMap<Long, Long>();
                    notifyids.put(changeId, currentNotifyId);
                }
                collectIndexingStats(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(), moduleId, firstChangeTime, chunkTypeVsCount, time, 1, -1, -1, notifyids, indexLatencyObject, dbQueryMetricsObj);

            } else if (chunkOpType.equals(CHUNK_OP_TYPE.END_OF_CHANGE)) {
                // The ID inside CHANGE_DATA is turned into a string before parsing, so both
                // numeric and string JSON values work. A missing CHANGE_DATA or ID throws
                // JSONException.
                SeparateIndexBean separateBean = (SeparateIndexBean) BeanUtil.lookup(getSeparateIndexBeanType(), OffloadAccountsInfo.SEPARATEDB);
                separateBean.removeEOC(serviceName, storeName, Long.parseLong("" + changeObject.getJSONObject("CHANGE_DATA").get("ID")), changeId);
            }

            // Clearing the flag makes the next row's received time the start of a new delay
            // measurement, since this operation has already reported its own stats.
            indexChangeObjectData.setFirstChangeTimeBoolean(false);
        } else if (!chunkOpType.equals(CHUNK_OP_TYPE.OFFLOAD_LOCK)
                && !chunkOpType.equals(CHUNK_OP_TYPE.INDEX_OPERATION_LOCK)) {
            // The update is skipped only when the flag is on, the store is vectorization-enabled,
            // the change carries no DFS block ID, and isValidDocumentForVectorIndex returns false.
            // A skipped update is recorded in the change ID map and module set but never merged.
            // When nothing else is merged, processMergedChanges removes those recorded changes
            // from the index operations for vectorization-enabled stores.
            if (chunkOpType.equals(CHUNK_OP_TYPE.UPDATE)) {
                boolean skipEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("skip-meta-only-update-for-vector-data-not-in-index", "false"));
                // skip updates of vectorized stores whose document is neither vectorized nor already indexed
                if (skipEnabled && VectorizerUtil.isVectorizationEnabledStoreName(serviceName, storeName)
                        && !changeObject.has("dfs_block_id")
                        && !isValidDocumentForVectorIndex(serviceName, storeName, moduleId, changeObject)) {
                    LOGGER.log(Level.INFO, "IndexEngineHelper :: Received update for non-vector field not covered in retention policy - service: {0}, storeName: {1}, moduleId: {2}", new Object[]{serviceName, storeName, moduleId});
                    indexChangeObjectData.addDataToChangeIdMap(changeId, chunkOpType, currentNotifyId);
                    indexChangeObjectData.addUniqueModuleId(moduleId);
                    return lockAccount;
                }
            }
            // Merge time is measured in nanoseconds from here to the batch stat at the end of this
            // branch.
            long mergeTime = System.nanoTime();
            addStatsInfoToLatencyObject(isChangeProcessedInDelta, overallTime, ioTimeAlone, indexLatencyObject);
            int methKey = getMethKey(chunkOpType, serviceName, storeName);
            JSONObject changeObjectWrapper = IndexEngineUtil.getChangeObjectWrapper(changeId, changeObject, chunkOpTypeInt, methKey);
            indexChangeObjectData.addDataToChangeIdMap(changeId, chunkOpType, currentNotifyId);
            // The primary key is read with the service's configured unique-key field; a change
            // without that field throws JSONException and fails the batch. The key and the shard
            // key together identify a pending entry, so the same key on two shards is kept and
            // merged separately.
            String pkid = changeObject.getString(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
            // A module ID of "null" (from concatenation in process) or "-1" is recorded as module
            // "1".
            if (moduleId != null && !moduleId.equals("null") && !moduleId.equals("-1")) {
                indexChangeObjectData.addUniqueModuleId(moduleId);
            } else {
                indexChangeObjectData.addUniqueModuleId("1");
                LOGGER.log(Level.INFO, "serviceName= {0}, storeName= {1}, indexChangeObjectData= {2}", new Object[]{serviceName, storeName, indexChangeObjectData});
            }

            // Type 2 bypasses the primary-key map. It is appended straight to the merged array for
            // its shard, and any pending map entry for the same key and shard is then removed. A
            // pending entry is merged with the new change only for the types not listed in the
            // condition below (9, 4, 3 and 18); those types replace the pending entry instead.
            if (chunkOpTypeInt == 2) {
                IndexEngineUtil.addChangeObjWrapperToMergedJsonArray(storeName, serviceName, changeObjectWrapper, indexChangeObjectData, shardKey);
                indexChangeObjectData.removePkidFromMap(pkid, shardKey);
            } else if (indexChangeObjectData.isPkMapContainsPkid(pkid, shardKey) && chunkOpTypeInt != 9
                    && chunkOpTypeInt != 4 && chunkOpTypeInt != 3 && chunkOpTypeInt != 18) {
                // merge with the pending change of the same document
                if (chunkOpTypeInt == 0 && Boolean.parseBoolean(SearchGridUtil.getConfValue("indexing-insert-new-model", "false"))) {
                    // Under the new insert model, an insert of type 0 that meets a pending type 1
                    // passes the pending change as the first argument of mergeJsonObjects. Against
                    // any other pending type, the new change goes first.
                    JSONObject oldChangeObjectWrapper = indexChangeObjectData.getChangeObjForPkid(pkid, shardKey);
                    JSONObject mergedChangeObjectWrapper;
                    if (oldChangeObjectWrapper.getInt("CHUNK_OP_TYPE") == 1) {
                        mergedChangeObjectWrapper = IndexEngineUtil.mergeJsonObjects(oldChangeObjectWrapper, changeObjectWrapper, chunkOpTypeInt);
                    } else {
                        mergedChangeObjectWrapper = IndexEngineUtil.mergeJsonObjects(changeObjectWrapper, oldChangeObjectWrapper, chunkOpTypeInt);
                    }
                    indexChangeObjectData.addChangeObjToPkMap(pkid, shardKey, mergedChangeObjectWrapper);
                } else {
                    // Every other merge passes the new change first and the pending one second,
                    // and the result replaces the pending entry for the key and shard.
                    JSONObject oldChangeObjectWrapper = indexChangeObjectData.getChangeObjForPkid(pkid, shardKey);
                    JSONObject mergedChangeObjectWrapper = IndexEngineUtil.mergeJsonObjects(changeObjectWrapper, oldChangeObjectWrapper, chunkOpTypeInt);
                    indexChangeObjectData.addChangeObjToPkMap(pkid, shardKey, mergedChangeObjectWrapper);
                }
            } else {
                // A change with no pending entry, or of type 9, 4, 3 or 18, is stored under its
                // key and replaces whatever was pending there.
                indexChangeObjectData.addChangeObjToPkMap(pkid, shardKey, changeObjectWrapper);
                // Types 4, 3 and 18 pass the shard's pending entries to
                // iterateAndAddChangesToJsonArray at once instead of leaving them in the map until
                // the flush.
                if (chunkOpTypeInt == 4 || chunkOpTypeInt == 3 || chunkOpTypeInt == 18) {
                    IndexEngineUtil.iterateAndAddChangesToJsonArray(storeName, serviceName, indexChangeObjectData, shardKey);
                }
                // Types 3 and 18 may also delete common DFS files. The deletion is wrapped by lock
                // value -12, which is cleared after it.
                if (shouldDeleteCommonDFSFilesForCriteriaBasedChange(chunkOpTypeInt, serviceName, storeName, moduleId)) {
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -12);
                    DeleteOnCriteriaCommonDFSFilesHandler.deleteCommonDFSFiles(serviceName, storeName, changeId, getClientID(), changeObjectWrapper);
                    IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                }
                checkAndAuditUpdateBasedOnCriteriaChanges(chunkOpType, serviceName, storeName, changeObjectWrapper, changeId, overallTime);
            }
            // Adds this change's merge time to the batch merge statistic.
            DataCollectionUtil.miMergeChangesBatchStat(getGridName(), serviceName, System.nanoTime() - mergeTime);
        } else if (chunkOpType.equals(CHUNK_OP_TYPE.INDEX_OPERATION_LOCK) && Arrays.asList(SearchGridUtil.getConfValue(getGridName() + "-reindex-skip-accounts", "").split(",")).contains(storeName)) {
            // The skip-list check is repeated here together with the inverse-index check, and an
            // inverse-enabled store is rejected. Otherwise the lock change row is removed from the
            // index operations, so lockAccount stays false and the batch goes on.
            if (Arrays.asList(SearchGridUtil.getConfValue(getGridName() + "-reindex-skip-accounts", "").split(",")).contains(storeName) && InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName)) {
                throw new Exception("Reindex with skip option is not functional for inverse enabled account... Kindly disable inverse reindex");
            }
            IndexBean indexBeanForBulk = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
            LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<Long, CHUNK_OP_TYPE>();
            changeIdMap.put(changeId, chunkOpType);
            indexBeanForBulk.removeFromIndexOperations(serviceName, storeName, changeIdMap);
            LOGGER.log(Level.INFO, "Reindex skipped lock change in client- {0}, serviceName- {1}, storeName- {2}, moduleId- {3}", new Object[]{getGridName(), serviceName, storeName, moduleId});

        } else {
            // we ensure parser is completed before queueing in index operation tables with a flag
            // that way only then can it be performed
            LOGGER.log(Level.INFO, "Parsing stage not completed updating parser lock for storename {0} serviceName {1} changeId {2} ", new Object[]{storeName, serviceName, changeId});
            // Parser lock -10 keeps the account locked and ends the batch loop in process.
            lockAccount = true;
            IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName(), -10);
            // If the lock change row has already left the operations table, the parser lock is
            // cleared and processing goes on with the next row.
            if (!isLockChangeAvailable(serviceName, scopeName, changeId)) {
                //The lock change is already gone, so release the parser lock
                lockAccount = false;
                IndexOperationLock.updateLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), indexChangeObjectData.getIndexOperLockName());
                LOGGER.log(Level.INFO, "Parsing stage completed ignoring this change for storename {0} serviceName {1} changeId {2} ", new Object[]{storeName, serviceName, changeId});
            }
        }

        return lockAccount;
    }

    /**
     * Decides whether an update on a vectorization-enabled store should be merged. A change
     * without CHANGE_DATA returns false. A change whose CHANGE_DATA holds one of the module's
     * vector source fields returns true. Any other change returns true only when its document ID,
     * read from pk_fields with the configured unique ID field, already has a row in the
     * DFSBlockIDStore table. For example, an update without vector fields to a document with no
     * such row returns false and is skipped.
     */
    private boolean isValidDocumentForVectorIndex(String serviceName, String storeName, String moduleId, JSONObject changeObject) throws Exception {
        HashSet<String> vectorSourceFieldsMap = VectorizerUtil.getVectorSourceFieldsForModule(serviceName, moduleId);
        JSONObject receivedChangeData = changeObject.optJSONObject("CHANGE_DATA");
        if (receivedChangeData == null) {
            return false;
        }
        boolean isVectorFieldPresent = VectorizerUtil.isVectorFieldInChangeData(receivedChangeData, vectorSourceFieldsMap);
        String documentId = changeObject.getJSONObject("pk_fields").getString(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId));
        if (!isVectorFieldPresent) {
            if (DFSFileStoreUtil.getDFSBlockIdFromDB("DFSBlockIDStore", serviceName, storeName, documentId) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Picks the method key stored in a change wrapper. Only UPDATE_ON_CRITERIA on a meta-only
     * store can switch to the key for updateIndexBasedOnCriteriaNew(JSONObject, Map), and only
     * when this grid's per-service flag is true or the store is in the pipelined-flow account
     * list. Every other case uses the default key for the op type.
     */
    private int getMethKey(CHUNK_OP_TYPE chunkOpType, String serviceName, String storeName) throws Exception {
        int methKey;
     if (chunkOpType.equals(CHUNK_OP_TYPE.UPDATE_ON_CRITERIA) && SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName)) {
            String updateCriteriaPipelinedFlowAccounts = SearchGridUtil.getConfValue(getGridName() + "-update-criteria-pipelined-flow-accounts", "");
            List<String> accountList = Arrays.asList(updateCriteriaPipelinedFlowAccounts.split(","));
            if (Boolean.parseBoolean(SearchGridUtil.getConfValue(getGridName() + "-" + serviceName + "-enable-update-criteria-new-flow", "false")) || accountList.contains(storeName)) {
                Class[] parameterTypes = {JSONObject.class, Map.class};
                methKey = SearchGridUtil.getMethodKey("updateIndexBasedOnCriteriaNew", parameterTypes);
            } else {
                methKey = SearchGridUtil.getMethodKey(chunkOpType);
            }
        } else {
            methKey = SearchGridUtil.getMethodKey(chunkOpType);
        }
        return methKey;
    }

    /**
     * All five conditions must hold: type 3 or 18, the service's handle-delete-criteria flag
     * (default false), grid name "main", a file-involved module for the store, and a store that
     * the index helper plugin does not report as a common index store. The && chain stops at the
     * first false condition, so the module and plugin lookups run only after the cheaper checks
     * pass.
     */
    private boolean shouldDeleteCommonDFSFilesForCriteriaBasedChange(Integer chunkOpTypeInt, String serviceName, String storeName, String moduleId) throws Exception {
        return (chunkOpTypeInt.intValue() == 3 || chunkOpTypeInt.intValue() == 18)
                && Boolean.parseBoolean(SearchGridUtil.getConfValue("handle-delete-criteria-change-at-indexing-stage-" + serviceName, "false"))
                && getGridName().equalsIgnoreCase(GRID_NAME)
                && IndexUtil.isFileInvolvedServiceModule(serviceName, moduleId, storeName)
                && !PluginProvider.getIndexHelperPlugin(serviceName).isCommonIndexStore(serviceName, storeName);
    }

    /**
     * For offload changes only, writes changeId into INDEXED_COUNT of the OfflineProcessingState
     * row whose FILE_ID is fileID. The (int) cast keeps the value unchanged only while it fits in
     * an int. processOffloadChangeObject reads the file's indexed count before it streams the file
     * and skips lines whose ID is at or below that count.
     */
    private void updateCommittedChangeIDInDB(boolean offloadChanges, String fileID, long changeId) throws Exception {
        if (offloadChanges) {
            OfflineChangeBeanImpl offlineChangeBeanImpl = new OfflineChangeBeanImpl();
            Criteria updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
            offlineChangeBeanImpl.updateParserProcessingTable(updateCriteria, "INDEXED_COUNT", (int) changeId);
        }
    }

    /**
     * Bulk-indexes every change pending in indexChangeObjectData in a single call. After a
     * non-empty call it reports stats with module "-1", resets the shared state and, for offload
     * changes, records changeID as the file's committed position. With nothing merged, a
     * non-offload batch on a vectorization-enabled store still removes the recorded change IDs
     * from the index operations, which covers updates skipped at the vector check.
     */
    private void processMergedChanges(String storeName, String serviceName, String scopeName, long firstChangeTime, HashMap<Integer, Integer> chunkTypeVsCount,
            boolean isDeltaChangesProcessing, IndexChangeObjData indexChangeObjectData,
            boolean isOffloadChange, String fileID, long changeID, IndexLatencyObject indexLatencyObject, DBQueryMetricsObj dbQueryMetricsObj) throws Exception {
        // process merged changes
        JSONArray mergedArr = indexChangeObjectData.getAllMergedJsonArray();

        // The pre-index plugin hook is called before the size check, so it also receives an empty
        // array.
        preIndexProcess(serviceName, storeName, mergedArr, isDeltaChangesProcessing);

        int mergedJsonSize = mergedArr.length();
        // An empty merge skips indexing and stats entirely, so no stats entry with zero changes is
        // ever produced.
        if (mergedJsonSize > 0) {
            long time = System.currentTimeMillis();
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
            IndexResponse indexResponse = indexBean.processBulkChanges(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(),
                    mergedArr, indexChangeObjectData.getChangeIdMap(), isDeltaChangesProcessing, indexChangeObjectData.getUniqueModuleId(),
                    isOffloadChange, indexChangeObjectData.getNotifyIds());
            time = System.currentTimeMillis() - time;
            Map<Long, Long> notifyIds = indexChangeObjectData.getNotifyIds();
            collectIndexingStats(serviceName, storeName, indexChangeObjectData.getIndexOperLockName(), "-1", firstChangeTime, chunkTypeVsCount, time, mergedJsonSize,
                    indexResponse.getDocsCount(), indexResponse.getModifiedDocsCount(), notifyIds, indexLatencyObject, dbQueryMetricsObj);
            indexChangeObjectData.cleanUpIndexStatus();
            updateCommittedChangeIDInDB(isOffloadChange, fileID, changeID);
        } else if (!isOffloadChange && !indexChangeObjectData.getChangeIdMap().isEmpty() && VectorizerUtil.isVectorizationEnabledStoreName(serviceName, storeName)) {
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
            indexBean.removeFromIndexOperations(serviceName, storeName, indexChangeObjectData.getChangeIdMap());
        }

    }

    /**
     * Applies an OFFLOAD_INDEX change. The file path, block ID and file ID are read from
     * CHANGE_DATA, and each defaults to an empty string when absent. processOffloadChangeObject
     * streams and indexes the file. Outside delta processing, the offload change row, its
     * processing state and the DFS directory are removed afterwards.
     */
    private void processOffloadIndexChanges(String serviceName, String scopeName, String storeName, String moduleId, int chunkOpTypeInt,
            long firstChangeTime, boolean isDeltaChangesProcessing, long changeId, JSONObject changeObject, HashMap<Integer, Integer> chunkTypeVsCount,
            CHUNK_OP_TYPE chunkOpType, IndexChangeObjData indexChangeObjectData, long currentNotifyId) throws Exception {

        // startTime covers the whole offload, including the deletion steps, and its elapsed value
        // is stored as the indexed duration. start times only the streaming for the log line.
        long startTime = System.currentTimeMillis();

        String filePath = "";
        String blockID = "";
        String fileID = "";

        if (changeObject != null && changeObject.length() > 0 && changeObject.has("CHANGE_DATA")) {
            JSONObject changeData = changeObject.getJSONObject("CHANGE_DATA");
            if (changeData.has("file_path")) {
                filePath = changeData.getString("file_path");
            }

            if (changeData.has("block_id")) {
                blockID = changeData.getString("block_id");
            }

            if (changeData.has("file_id")) {
                fileID = changeData.getString("file_id");
            }
        }

        long start = System.currentTimeMillis();
        processOffloadChangeObject(serviceName, scopeName, storeName, filePath, blockID, fileID, isDeltaChangesProcessing, firstChangeTime, chunkOpTypeInt,
                chunkTypeVsCount, indexChangeObjectData);
        indexChangeObjectData.addDataToChangeIdMap(changeId, chunkOpType, currentNotifyId); // adding and then clearing off the ChangeIdmap

        LOGGER.log(Level.INFO, "Offload completed getGridName === {0} storename ==== {1} fileID === {2} ==== serviceName {3}  ==== time taken {4} ==== isDeltaChangesProcessing {5}", new Object[]{getGridName(), storeName, fileID, serviceName, System.currentTimeMillis() - start, isDeltaChangesProcessing});

        // During delta processing the change row, the processing state and the file are all kept.
        if (!isDeltaChangesProcessing) {
            deleteOffloadIndexChangesFromDB(storeName, serviceName, scopeName, fileID, filePath, blockID, moduleId, chunkOpTypeInt, indexChangeObjectData, System.currentTimeMillis() - startTime);// delete the dfs as well
        }

        // Clearing the map keeps this change's ID out of the next flush in the batch.
        indexChangeObjectData.clearChangeIdMap();
    }

    /**
     * Streams an offload file one JSON line at a time. Lines whose ID is at or below the file's
     * indexed count are skipped, so a restarted file resumes after what was already committed.
     * Kept changes are collected together with their document IDs. Each full batch gets its DFS
     * block IDs in one database lookup and is then merged and indexed by
     * iterateChangeObjAndProcess; a final partial batch is handled after the loop. The stream is
     * closed in finally, and failures are rethrown.
     */
    private void processOffloadChangeObject(String serviceName, String scopeName, String storeName, String filePath,
            String blockID, String fileID, boolean isDeltaChangesProcessing,
            long firstChangeTime, int chunkOpTypeInt, HashMap<Integer, Integer> chunkTypeVsCount, IndexChangeObjData indexChangeObjectData) throws Exception {

        long start = System.currentTimeMillis();

        LOGGER.log(Level.FINE, "Offload :: Processing offload for {0} under the service {1} fileID {2}", new Object[]{storeName, serviceName, fileID});

        // The batch size defaults to 250 per service and must be positive, because the modulo
        // below divides by it.
        int batchDFSBlockIDStoreDBCount = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchForOffloadIndexing + serviceName, "250"));

        ArrayList<JSONObject> changeObjectList = new ArrayList<JSONObject>();
        ArrayList<String> docIdList = new ArrayList<String>();

        InputStream inputStream = null;
        BufferedReader reader = null;
        FSClient dfsClient = null;

        try {
            // count starts at 1 and rises only for kept changes, so with the default size a flush
            // happens when the 250th, 500th, and so on kept change is added. Example: an indexed
            // count of 100 and lines with IDs 1 to 620 keep 520 changes, flushed as 250, 250 and a
            // final 20.
            int count = 1;
            JSONObject changeDataObj = null, changeObject = null;

            // The indexed count is read once, before the file is opened, so commits made while the
            // file is streaming do not change which lines are skipped.
            long indexChangeCount = getIndexedCountForOffloadChanges(fileID);
            inputStream = getInputStreamFromDFS(serviceName, storeName, filePath, fileID, blockID, dfsClient);

            // The stream from DFS is wrapped again for the store before it is read as text.
            inputStream = SearchEARUtil.getCompatibleInputStream(storeName, inputStream);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = reader.readLine()) != null) {

                changeDataObj = new JSONObject(line);

                long currChangeCount = changeDataObj.getLong("ID");
                // IDs are compared numerically. A line without an ID, or with invalid JSON, throws
                // and ends the whole offload.
                if (currChangeCount > indexChangeCount) {
                    changeObject = IndexEngineUtil.getChangeObjForOffload(changeDataObj, serviceName, storeName, chunkOpTypeInt);
                    // A converted change without CHANGE_DATA is dropped and does not advance
                    // count.
                    if (changeObject.has("CHANGE_DATA")) {

                        String pkFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
                        String documentId = (String) changeObject.get(pkFieldName);

                        changeObjectList.add(changeObject);
                        docIdList.add(documentId);

                        // The check runs after the change is added, so each flushed batch contains
                        // exactly the configured number of changes.
                        if (count % batchDFSBlockIDStoreDBCount == 0) {

                            long startIndex = System.currentTimeMillis();

                            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
                            HashMap<String, FileObject> dfsBlockIdMap = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, docIdList, false);

                            LOGGER.log(Level.INFO, "Offload :: Time taken to getDFSBlockID for {0} is {1} count{2}", new Object[]{storeName, System.currentTimeMillis() - startIndex, docIdList.size()});

                            iterateChangeObjAndProcess(changeObjectList, dfsBlockIdMap, serviceName, storeName, firstChangeTime, chunkTypeVsCount, isDeltaChangesProcessing, indexChangeObjectData, fileID, scopeName);

                            LOGGER.log(Level.INFO, "Offload :: Time taken to index for {0} is {1}", new Object[]{storeName, System.currentTimeMillis() - startIndex});

                            // New lists are created after each flush, so the next batch starts
                            // empty.
                            changeObjectList = new ArrayList<>();
                            docIdList = new ArrayList<>();
                        }
                        count++;
                    }
                }
            }

            // Handles the changes left over after the last full batch; an empty remainder skips
            // the lookup.
            if (changeObjectList.size() > 0) {

                long startIndex = System.currentTimeMillis();
                String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
                HashMap<String, FileObject> dfsBlockIdMap = DFSFileStoreUtil.getDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, docIdList, false);

                LOGGER.log(Level.INFO, "Offload :: Time taken to getDFSBlockID for {0} is {1} count{2}", new Object[]{storeName, System.currentTimeMillis() - startIndex, docIdList.size()});

                iterateChangeObjAndProcess(changeObjectList, dfsBlockIdMap, serviceName, storeName, firstChangeTime, chunkTypeVsCount, isDeltaChangesProcessing, indexChangeObjectData, fileID, scopeName);

                LOGGER.log(Level.INFO, "Offload :: Time taken to index for {0} is {1}", new Object[]{storeName, System.currentTimeMillis() - startIndex});

                changeObjectList = new ArrayList<>();
                docIdList = new ArrayList<>();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // A failure while closing is logged and not rethrown, so it does not hide an exception
            // already thrown from the try block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while closing input stream in processFileFieldChangeObject.", e);
                }
            }

            try {
                if (dfsClient != null) {
                    dfsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while return dfs client in processFileFieldChangeObject.", e);
            }
        }

        LOGGER.log(Level.INFO, "Offload :: Timetaken for indexing fileField change for the storeName {0} for the serviceName {1} is {2} ms", new Object[]{storeName, serviceName, System.currentTimeMillis() - start});

    }

    /**
     * Merges one batch of offload changes in file order and then flushes them. Each change gets
     * the document's DFS block ID and encryption flag from dfsBlockIdMap. A change not found in
     * the map keeps its own block ID, except on delta-index stores, where the block fields are
     * removed. CHANGE_TYPE is mapped to a chunk op type, and the change passes through
     * mergeAndProcessChanges as an offload change without latency tracking.
     */
    private void iterateChangeObjAndProcess(ArrayList<JSONObject> changeObjectList, HashMap<String, FileObject> dfsBlockIdMap,
            String serviceName, String storeName, long firstChangeTime, HashMap<Integer, Integer> chunkTypeVsCount,
            boolean isDeltaChangesProcessing, IndexChangeObjData indexChangeObjectData, String fileID, String scopeName) throws Exception {

        // Both process-separately flags are read again for every batch, so a configuration change
        // takes effect in the middle of a file.
        boolean processUpdateCriteriaSeparately = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-process-update-crteria-separately", "false"));
        boolean processDeleteCriteriaSeparately = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-process-delete-criteria-separately", "false"));

        long changeId = -1;
        int changeOrder = 0;
        for (int i = 0; i < changeObjectList.size(); i++) {
            changeOrder++;
            JSONObject changeObject = changeObjectList.get(i);

            String moduleId = changeObject.getString("module_id");
            int changeType = changeObject.getInt("CHANGE_TYPE");
            // changeId keeps the last change's ID after the loop. The final flush records it as
            // the file's committed position.
            changeId = changeObject.getLong("ID");
            long notifyId = -1;

            String pkFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            String documentId = (String) changeObject.get(pkFieldName);

            if (changeObject.has("NOTIFY_ID")) {
                notifyId = changeObject.getLong("NOTIFY_ID");
            }

            // A document that maps to a null FileObject is left unchanged.
            if (dfsBlockIdMap.containsKey(documentId)) {
                FileObject fileObject = dfsBlockIdMap.get(documentId);
                if (fileObject != null) {
                    changeObject.put("dfs_block_id", fileObject.getDfsBlockId());
                    changeObject.put("is_encrypted", fileObject.isEncrypted());
                }
            } else if (changeObject.has("dfs_block_id")) {
                // Only delta-index stores drop a block ID that the lookup did not confirm; on
                // other stores the change keeps the block ID it carried.
                if (DeltaServiceUtil.isDeltaIndexEnabledStoreName(serviceName, storeName)) {
                    changeObject.remove("dfs_block_id");
                    changeObject.remove("is_encrypted");
                    LOGGER.log(Level.INFO, "Offload :: DFS BlockID not found in table for documentId : {0}, storename : {1}, service : {2}. Removing DFS BlockID from changeObject", new Object[]{documentId, storeName, serviceName});
                }
            }

            // Offload lines carry a change type instead of a chunk op type, so the mapping happens
            // here before routing.
            int chunkOpTypeInt = SearchDFSConstants.getChunkOpTypeInt(changeType);

            LOGGER.log(Level.INFO, "Offload Account info : servicename {0} storename {1} changeId {2} moduleId {3} fileId {4} operationType {5} changeOrder {6} timeStamp {7} Notify ID {8} ", new Object[]{serviceName, storeName, changeId, moduleId, fileID, chunkOpTypeInt, changeOrder, System.currentTimeMillis(), notifyId});
            // Both times are passed as -1L, so addStatsInfoToLatencyObject ignores these changes.
            // The latency object and metrics object are null.
            mergeAndProcessChanges(serviceName, scopeName, storeName, changeObject, changeId, moduleId, chunkOpTypeInt, firstChangeTime,
                    processUpdateCriteriaSeparately, processDeleteCriteriaSeparately, chunkTypeVsCount,
                    isDeltaChangesProcessing, indexChangeObjectData, true, fileID, notifyId, null, null, false, -1L, -1L);
        }

        // processMergedChanges
        processMergedChanges(storeName, serviceName, scopeName, firstChangeTime,
                chunkTypeVsCount, isDeltaChangesProcessing, indexChangeObjectData, true, fileID, changeId, null, null);
    }

    /**
     * Opens the offload file through DFS client 2. When that read fails with an FSException and DR
     * is enabled, it retries through client 3 with a rewritten block ID. Any other exception is
     * rethrown, and so is an FSException when DR is disabled. A non-null stream is wrapped so that
     * closing it also closes the client that opened it.
     */
    private InputStream getInputStreamFromDFS(String serviceName, String storeName, String filePath, String fileID, String blockID, FSClient dfsClient) throws Exception {

        InputStream inputStream = null;

        try {

            // If this read fails, the catch below runs, and only FSException leads to the retry.
            dfsClient = DFSUtil.getFSClient(2, serviceName, storeName, filePath);
            inputStream = dfsClient.read(fileID, blockID, false, true);

        } catch (Exception e) {
            // The client whose read failed is not returned, so it is closed here.
            DFSUtil.closeDFSClient(dfsClient);

            /**
             * Connect to remote grid and fetch the file
             */
            if (e instanceof FSException) {
                LOGGER.log(Level.INFO, " Offload Read :: File not available in MAIN grid. Connecting REMOTE grid...");
                if (SearchGridUtil.isDREnabled) {
                    try {
                        // The DR block ID is a fixed prefix plus the second colon-separated part
                        // of blockID; for example "A:B:C" keeps "B".
                        String drBlockID = "NNRSB1:" + blockID.split(":")[1];
                        dfsClient = DFSUtil.getFSClient(3, serviceName, storeName, filePath);
                        inputStream = dfsClient.read(fileID, drBlockID, false, true);
                    } catch (Exception ex) {
                        throw ex;
                    }
                } else {
                    throw new Exception(" Offload Read :: REMOTE Grid is disabled...");
                }
            } else {
                throw e;
            }
        }

        // A null stream is returned unwrapped, so the caller fails when it reads.
        if (inputStream == null) {
            return inputStream;
        }
        // Closing the returned stream also closes the DFS client that opened it.
        final FSClient openedClient = dfsClient;
        // close() closes the underlying stream first and then the client in finally, so the client
        // is closed even when closing the stream throws. Client close errors are only logged.
        return new FilterInputStream(inputStream) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    try {
                        if (openedClient != null) {
                            openedClient.close();
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while closing dfs client in getInputStreamFromDFS.", e);
                    }
                }
            }
        };
    }

    /**
     * True when the store's index exists in either of the two DR DFS locations. In that case
     * deleteOffloadIndexChangesFromDB keeps the offload directory.
     */
    protected boolean isDREnabled(String storeName) throws Exception {
        return SearchGridUtil.isIndexExistsInDRDFS(storeName) || SearchGridUtil.isIndexExistsInDR2DFS(storeName);
    }

    /**
     * Removes the offload change from the index operations, using the change ID map filled in
     * processOffloadIndexChanges, and then removes the file's offline processing state along with
     * the time spent. The DFS directory is deleted through client 2 only when isDREnabled is
     * false. An FSException from that deletion leads to a retry through client 3. Any other
     * failure is logged and rethrown after the database rows have already been removed.
     */
    protected void deleteOffloadIndexChangesFromDB(String storeName, String serviceName, String scopeName,
            String fileID, String filePath, String blockID, String moduleId,
            int chunkOpTypeInt, IndexChangeObjData indexChangeObjectData, long indexedDuration) throws Exception {

        IndexBean indexBean = (IndexBean) BeanUtil.lookup(getIndexBeanType(), scopeName);
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");

        //Remove these entries from the index operations table
        indexBean.removeFromIndexOperations(serviceName, storeName, indexChangeObjectData.getChangeIdMap());
        // indexedDuration is the elapsed time since processOffloadIndexChanges started, which
        // includes the streaming and indexing.
        offlineChangeBean.removeOfflineProcessingState(serviceName, storeName, chunkOpTypeInt, moduleId, fileID, indexedDuration);
        FSClient dfsClient = null;

        try {

            /**
             * Delete the directory where the file is present only when DR is
             * not available
             */
            if (!isDREnabled(storeName)) {
                // The deletion is recursive, so the whole directory at filePath is removed.
                LOGGER.log(Level.INFO, "Offload :: Going to delete path {0} for the storeName {1} service {2}", new Object[]{filePath, storeName, serviceName});
                DFSUtil.deleteDFSDirectory(2, serviceName, storeName, filePath, true);
            }
        } catch (Exception e) {

            // A main-grid failure of type FSException is retried on client 3. A failure of that
            // retry propagates.
            if (e instanceof FSException) {

                LOGGER.log(Level.INFO, " Offload Delete :: File not available in MAIN grid. Connecting REMOTE grid...");
                try {
                    DFSUtil.deleteDFSDirectory(3, serviceName, storeName, filePath, true);
                } catch (Exception ex) {
                    throw ex;
                }
            } else {
                LOGGER.log(Level.SEVERE, "Exception while dfs client in deleteOffloadIndexChangesFromDB.", e);
                throw e;
            }
        } finally {
            try {

                if (dfsClient != null) {
                    dfsClient.close();
                }

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while close dfs client in deleteOffloadIndexChangesFromDB.", e);
                throw e;
            }
        }

    }

    /**
     * Returns whether the change row with this ID is still in the service's index-operations
     * table. The parser-lock path in mergeAndProcessChanges uses it to decide whether the lock it
     * just set is still needed.
     */
    private boolean isLockChangeAvailable(String serviceName, String scopeName, long changeID) throws Exception {
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", scopeName);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        Criteria criteria = new Criteria(Column.getColumn(tableName, "ID"), changeID, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        return !(dataObject.isEmpty());
    }

    /**
     * Returns the count of already indexed changes stored for the offload file.
     * processOffloadChangeObject skips every line whose ID is at or below it.
     */
    private long getIndexedCountForOffloadChanges(String fileID) throws Exception {
        long indexChangeCount;

        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        indexChangeCount = offlineChangeBean.getIndexedChangesCount(fileID);

        return indexChangeCount;
    }

    /**
     * Reports one index call in this order: batch end time, stats handler, latency monitoring, the
     * index-metrics log, and then clearing of the latency object. The clearing must come after the
     * log, which reads the latencies. Notify IDs are passed as a list in the map's iteration
     * order, or null when there are none. Any exception is logged and swallowed, so stats never
     * fail indexing.
     */
    public void collectIndexingStats(String serviceName, String storeName, String indexLockName, String moduleId, long firstChangeTime, HashMap<Integer, Integer> chunkTypeVsCount,
            long indexingTime, int totalChangesCount, int docsCount, int modifiedDocsCount, Map<Long, Long> notifyIds, IndexLatencyObject indexLatencyObject, DBQueryMetricsObj dbQueryMetricsObj) {
        try {
            // The batch end time is set before any reporting, so every consumer below sees the
            // same end time.
            if (indexLatencyObject != null) {
                indexLatencyObject.setBatchEndTime();
            }
            StatsCollectionHandler statsHandler = SearchGridUtil.getStatsHandler(serviceName);
            List<Long> notifyIdList = null;
            // An empty or null notify map becomes null, not an empty list.
            if (notifyIds != null && notifyIds.size() > 0) {
                notifyIdList = new ArrayList<Long>(notifyIds.values());
            }

            statsHandler.collectIndexStats(serviceName, storeName, moduleId, totalChangesCount, chunkTypeVsCount, indexingTime, docsCount, modifiedDocsCount, notifyIdList, indexLatencyObject);

            DataCollectionUtil.miMonitorIndexLatencyTime(getGridName(), serviceName, storeName, indexLatencyObject);

            addIndexMetricsToLogs(serviceName, storeName, indexLockName, modifiedDocsCount, indexingTime, indexLatencyObject, dbQueryMetricsObj);

            // Clearing the object lets the same latency object be reused for the next index call
            // within the batch.
            if (indexLatencyObject != null) {
                indexLatencyObject.clear();
            }

            LOGGER.log(Level.FINE, "Time Taken for completing DFS Request in Grid === {0} First Change Time ==== {1} === {2} ==== delay time {3}", new Object[]{getGridName(), firstChangeTime, indexingTime, System.currentTimeMillis() - firstChangeTime});
            // Integer division: 250 ms over 3 changes reports 83. Every call in this class passes
            // a change count of at least 1.
            DataCollectionUtil.miIndexAvgTime(getGridName(), serviceName, (indexingTime / totalChangesCount));
            DataCollectionUtil.miMonitorDelayTime(getGridName(), serviceName, firstChangeTime, storeName, totalChangesCount);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while collecting data stats for Indexing", e);
        }
    }

    /**
     * Logs an indexmetrics record only when the latency object exists with all three latencies at
     * least 0 and DB query metrics are present. The offline-flow branch and the offload path pass
     * null, so they never log here. Failures are logged at WARNING and dropped.
     */
    public static void addIndexMetricsToLogs(String serviceName, String storeName, String indexLockName, int modifiedDocsCount, long indexingTime, IndexLatencyObject indexLatencyObject, DBQueryMetricsObj dbQueryMetricsObj) {
        try {
            if (indexLatencyObject != null && indexLatencyObject.getIndexLatency() > -1 && indexLatencyObject.getCrawlLatency() > -1 && indexLatencyObject.getOverAllLatency() > -1 && dbQueryMetricsObj != null) {
                HashMap indexMetricsLog = new HashMap();
                indexMetricsLog.put("storeName", storeName);
                indexMetricsLog.put("indexLockName", indexLockName);
                indexMetricsLog.put("serviceName", serviceName);
                indexMetricsLog.put("totalChangesCount", indexLatencyObject.getChangeCount());
                indexMetricsLog.put("indexLatency", indexLatencyObject.getIndexLatency());
                indexMetricsLog.put("overallLatency", indexLatencyObject.getOverAllLatency());
                indexMetricsLog.put("crawllatency", indexLatencyObject.getCrawlLatency());
                indexMetricsLog.put("modifiedDocsCount", modifiedDocsCount);
                indexMetricsLog.put("indexingTime", indexingTime);
                indexMetricsLog.put("getStoreNameQueryTime", dbQueryMetricsObj.getStoreNameQueryTime());
                indexMetricsLog.put("getChangesQueryTime", dbQueryMetricsObj.getChangesQueryTime());
                indexMetricsLog.put("scopeName", dbQueryMetricsObj.getScopeName());
                ZSComponent.getStatsClient().log("indexmetrics", indexMetricsLog);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while addIndexMetricsToLogs", e);
        }
    }

    /**
     * Passes the changes about to be indexed to the change-processor plugin, except during delta
     * processing. Plugin failures are logged and never stop indexing.
     */
    protected void preIndexProcess(String serviceName, String storeName, JSONArray mergedJsonArray, boolean isDeltaChangesProcessing) {
        try {
            if(!isDeltaChangesProcessing){
                IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
                indexChangeProcessorPlugin.preIndexProcess(serviceName, storeName, mergedJsonArray);
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while producing WorkGraph Data to Kafka ", ex);
        }
    }

    /**
     * Overriding this changes the thread name, the configuration keys built from the grid name,
     * and the checks against GRID_NAME.
     */
    public String getGridName() {
        return GRID_NAME;
    }

    /**
     * Lists the twelve types treated as offline flows. Each is also in the first condition of
     * mergeAndProcessChanges, and checkAndIncreaseChunkType does not count them row by row.
     */
    private boolean isOfflineFlowChange(CHUNK_OP_TYPE chunkOpType) {
        return (chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC_CONTENT_UPDATE)
                || chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC_META)
                || chunkOpType.equals(CHUNK_OP_TYPE.REINDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.BULK_INSERT)
                || chunkOpType.equals(CHUNK_OP_TYPE.BULK_UPDATE)
                || chunkOpType.equals(CHUNK_OP_TYPE.BULK_DELETE)
                || chunkOpType.equals(CHUNK_OP_TYPE.INITIAL_SYNC)
                || chunkOpType.equals(CHUNK_OP_TYPE.MODULE_REINDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.OFFLOAD_INDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX)
                || chunkOpType.equals(CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX) 
                || chunkOpType.equals(CHUNK_OP_TYPE.INDEXCOPY));
    }

    /**
     * Adds one to the count for non-offline types, starting at 1 for a new type. Example: rows of
     * types 0, 0 and 1 give {0=2, 1=1}.
     */
    private void checkAndIncreaseChunkType(HashMap<Integer, Integer> chunkTypeVsCount, int chunkOpTypeInt) {
        if (!isOfflineFlowChange(SearchDFSConstants.getChunkOpType(chunkOpTypeInt))) {
            if (chunkTypeVsCount.containsKey(chunkOpTypeInt)) {
                chunkTypeVsCount.put(chunkOpTypeInt, chunkTypeVsCount.get(chunkOpTypeInt) + 1);
            } else {
                chunkTypeVsCount.put(chunkOpTypeInt, 1);
            }
        }
    }

    /**
     * Names the per-service stop switch; for example, service "svc" gives "svc-process-changes".
     */
    public String getProcessChangeVariable(String serviceName) {
        return serviceName + "-process-changes";
    }

    /**
     * The name-node state switch name comes from IndexEngineUtil and is read by both
     * getIndexDataObjectToProcess and process.
     */
    public String getNameNodeStateConfName() {
        return IndexEngineUtil.getNNConfName(true);
    }

    /**
     * process passes the operation lock name from indexChangeObjData as storeName. Elapsed
     * milliseconds are recorded under the RetryIndexLockTableDeleteTime stat.
     */
    public void removeFromLockTableAndLockDetailsTable(String serviceName, String storeName) throws Exception
    {
        LOGGER.log(java.util.logging.Level.FINER, "removing from  index lock table  : {0}", storeName);
        long start = System.currentTimeMillis();

        removeIndexOperationLocks(serviceName, storeName);

        DataCollectionUtil.miLockStats("RetryIndexLockTableDeleteTime", System.currentTimeMillis() - start);
    }

    /**
     * Finds the lock's scope first, because the lock table name passed to
     * IndexOperationLock.removeLock depends on the scope; the removal uses both the lock table and
     * the table from getRedisIndexOperationTable.
     */
    public void removeIndexOperationLocks(String serviceName, String storeName) throws Exception {

        String scopeName = getScopeForLock(serviceName, storeName);
        IndexOperationLock.removeLock(serviceName, getIndexOperationLockTable(serviceName), getRedisIndexOperationTable(serviceName, scopeName), storeName);
    }

    /**
     * Bean type used for every IndexBean lookup in this class, so an override switches all of them
     * at once.
     */
    public String getIndexBeanType() {
        return "IndexBean";
    }

    /**
     * The scope lookup always goes through the bean in scope "searchdb", whatever the batch's own
     * scope is.
     */
    public String getScopeForLock(String serviceName, String storeName) throws Exception {
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup(getIndexBeanType(), "searchdb");
        return indexBeanForGetScope.getScopeForLock(serviceName, storeName);
    }

    public String getSeparateIndexBeanType() {
        return "SeparateIndexBean";
    }

    protected String getIndexOperationLockTable(String serviceName) {
        return SearchGridUtil.getIndexOperationsLockTableName(serviceName);
    }

    protected String getRedisIndexOperationTable(String serviceName, String scopeName) throws Exception {
        return SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
    }

    protected String getUnknownErrorDetailsTableName() {
        return "UnknownErrorDetails";
    }

    /**
     * Milliseconds slept before each fetch, 0 by default. A non-numeric value throws
     * NumberFormatException, which getIndexDataObjectToProcess logs and rethrows.
     */
    protected int getIndexDelayTime() {
        return Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexDelayTime, "0"));
    }

    /**
     * Client ID used here for shard resolution, the common DFS file deletion and the chunk listing
     * in the update-criteria audit.
     */
    protected int getClientID() {
        return 2;
    }

    /**
     * Sends an alert mail when an UPDATE_ON_CRITERIA change matches at least the service's
     * threshold of documents, 100000 by default. It runs only when the grid name is "main" and
     * alerts are enabled (default true). All errors, including a null block list, are logged and
     * swallowed, so the audit never fails indexing.
     */
    private void checkAndAuditUpdateBasedOnCriteriaChanges(CHUNK_OP_TYPE chunkOpType, String serviceName, String storeName, JSONObject changeData, Long changeId, Long overallTime) {
        try {
            if (!chunkOpType.equals(CHUNK_OP_TYPE.UPDATE_ON_CRITERIA)) {
                return;
            }

            // Both checks come before any parsing or DFS call, so a disabled alert costs nothing.
            if (!getGridName().equalsIgnoreCase(GRID_NAME) || !Boolean.parseBoolean(SearchGridUtil.getConfValue("is-alert-mail-enabled-for-update-on-criteria", "true"))) {
                return;
            }

            long start = System.currentTimeMillis();
            // The criteria query is read from CHANGE_DATA_BLOB.criteria.update_criteria. A missing
            // level at any step gives null, which is logged and skipped below.
            JSONObject changeDataBlob = changeData.has("CHANGE_DATA_BLOB") ? changeData.getJSONObject("CHANGE_DATA_BLOB") : null;
            JSONObject criteriaObj = changeDataBlob != null && changeDataBlob.has("criteria") ? changeDataBlob.getJSONObject("criteria") : null;
            String query = criteriaObj != null && criteriaObj.has("update_criteria") ? criteriaObj.getString("update_criteria") : null;

            if (query == null || query.isEmpty()) {
                LOGGER.log(Level.SEVERE, "Empty update criteria issued for update_on_criteria change for store name :: {0} service :: {1}", new Object[]{storeName, serviceName});
                return;
            }

            // The block list for the store is read under this helper's client ID and drives both
            // the size test and the parallel count.
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(getClientID(), storeName, serviceName);
            long singleChunkMinSize = Long.parseLong(SearchGridUtil.getConfValue("update-on-criteria-single-chunk-min-size", "524288000"));
            long matchedDocsCount = 0;

            // The NullPointerException thrown here is caught by this method's own handler and only
            // logged.
            if (fileInfoList == null) {
                throw new NullPointerException("FileInfoList is null");
            }

            // The matched count is computed only for more than one block, or for one block at
            // least the configured minimum size (default 524288000). Otherwise the count stays 0
            // and no mail is sent; for example, a single block below the minimum is never counted.
            if (fileInfoList.size() > 1 || (fileInfoList.size() == 1 && fileInfoList.get(0).getSize() >= singleChunkMinSize)) {
                matchedDocsCount = ValidateDocsCount.getNoOfResultsFromIndexParallel(serviceName, storeName, query, fileInfoList, null, getClientID(), false, new ConcurrentHashMap<>());
            }

            // The comparison uses >=, so a count exactly equal to the threshold also triggers the
            // mail.
            long updateOnCriteriaThreshold = Long.parseLong(SearchGridUtil.getConfValue(serviceName + "-update-on-criteria-alert-mail-threshold", "100000"));

            if (matchedDocsCount >= updateOnCriteriaThreshold) {
                LOGGER.log(Level.INFO, "Update on criteria matched docs count is greater than the threshold for Store name :: {0} service name :: {1} Update criteria :: {2} Matched docs count :: {3} No of blocks :: {4} Time taken to find matched docs count :: {5} ms", new Object[]{storeName, serviceName, query, matchedDocsCount, fileInfoList.size(), (System.currentTimeMillis() - start)});
                MailUtil.sendUpdateOverloadAlertMail(storeName, serviceName, query, matchedDocsCount, changeId, overallTime, fileInfoList.size());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while finding update based on criteria matched docs count for service name :: {0} store name :: {1} message :: {2}", new Object[]{serviceName, storeName, ex.getMessage()});
            LOGGER.log(Level.SEVERE, "Exception is :: ", ex);
        }
    }
}
