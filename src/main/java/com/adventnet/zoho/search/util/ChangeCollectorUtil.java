/*
 * Turns incoming index changes into rows on change-collector queues, and keeps reindex token state
 * for offline changes. A single change first passes handleOfflineChange, which may reject it or
 * update its token. Its store name then picks both the insert queue and a meta-only or
 * parsing-involved handler. A bulk array is grouped by queue into those two groups, and the whole
 * array is also passed to every delta service. Each group is then written, one thread-pool task
 * per queue when it spans several queues. The remaining methods build insert SQL, cache SERIAL
 * columns per table and delete a change's existing rows by primary key.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.changecollector.ChangeCollectorHandler;
import com.adventnet.zoho.search.changecollector.MetaOnlyChangeCollectorHandler;
import com.adventnet.zoho.search.changecollector.ParsingInvolvedChangeCollectorHandler;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceEngine;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DB Utility class.
 */
@SuppressWarnings({"unchecked", "unused"})
public class ChangeCollectorUtil {

    private static final Logger LOGGER = Logger.getLogger(ChangeCollectorUtil.class.getName());
    // Cache of SERIAL column names keyed by table name; this class only adds entries, in
    // getAutoIncrementedColumns, so each table's metadata is read once per process and later calls
    // return the same list instance.
    public static ConcurrentHashMap<String, List<String>> autoIncreamentColumnMap = new ConcurrentHashMap<String, List<String>>(50);

    // One pool shared by every parallel bulk insert; all per-queue tasks of a call are submitted
    // to it together.
    public static final ZSThreadPool EXECUTOR_THREAD = ExecutorsManager.subscribe("ChangeCollectorUtil"); // No I18N

    // The store name is read under the service's configured key and cast to String, so a
    // non-string value fails here; that one name picks both the handler type and the insert queue.
    private static void insertSingleChangeToDB(final String serviceName, HashMap singleChangeMap) throws Exception {
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        String storeName = (String) singleChangeMap.get(storeNameKey);
        ChangeCollectorHandler changeCollectorHandler = getChangeCollectorHandler(SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName));
        String queueName = ServiceQueueUtil.getInsertQueueForStoreName(serviceName, storeName);
        changeCollectorHandler.collectSingleChange(serviceName, queueName, singleChangeMap);

    }


    // An empty array is only logged. Otherwise the parsing-involved group is fully written before
    // the meta-only group starts, because the parallel path waits for all of its tasks before
    // returning.
    public static void insertBulkChangesToDB(final String serviceName, final JSONArray bulkChangesArray) throws Exception {
        int size = bulkChangesArray.length();
        if (size > 0) {
            long start = System.currentTimeMillis();
            QueueVsBulkChangeObject queueNameVsChangesArray = getQueueVsBulkChanges(serviceName, bulkChangesArray);
            if (!(queueNameVsChangesArray.getQueueVsParsingInvolvedBulkChangesArray().isEmpty())) {
                ChangeCollectorHandler changeCollectorHandler = getChangeCollectorHandler(false);
                insertBulkChangesToDB(serviceName, queueNameVsChangesArray.getQueueVsParsingInvolvedBulkChangesArray(), changeCollectorHandler);
            }
            if (!(queueNameVsChangesArray.getQueueVsMetaOnlyBulkChangesArray().isEmpty())) {
                ChangeCollectorHandler changeCollectorHandler = getChangeCollectorHandler(true);
                insertBulkChangesToDB(serviceName, queueNameVsChangesArray.getQueueVsMetaOnlyBulkChangesArray(), changeCollectorHandler);
            }
            // JSONObject.length() counts keys, so this totals queues, not changes: 5 changes on
            // parsing queues A and B plus meta-only queue C give 3.
            int totalNoOfBulkChangeArray = queueNameVsChangesArray.getQueueVsParsingInvolvedBulkChangesArray().length() + queueNameVsChangesArray.getQueueVsMetaOnlyBulkChangesArray().length();
            DataCollectionUtil.miBulkChangeParallelInsertQueryTime(serviceName, totalNoOfBulkChangeArray, (System.currentTimeMillis() - start));
        } else {
            LOGGER.log(Level.SEVERE, "Size of bulk Array is {0} no change is received", new Object[]{size});
        }

    }


    // Callers pass only objects with at least one queue key. With exactly one queue the write runs
    // on the calling thread; with more, each queue's array becomes a task on EXECUTOR_THREAD.
    private static void insertBulkChangesToDB(final String serviceName, JSONObject queueNameVsChangesArray, ChangeCollectorHandler changeCollectorHandler) throws Exception {
        if (queueNameVsChangesArray.length() > 1) {
            List callableList = new ArrayList();
            for (int i = 0; i < queueNameVsChangesArray.length(); i++) {
                // names() is read on every pass; each index gives a queue key that is then used to
                // fetch that queue's array.
                String queueName = queueNameVsChangesArray.names().getString(i);
                Callable call = new ChangeCollectorParallelHandler(serviceName, queueName, queueNameVsChangesArray.getJSONArray(queueName), changeCollectorHandler);
                callableList.add(call);
            }
            try {
                // invokeAll blocks until every task has finished, so tasks that failed do not stop
                // the others from running.
                List allresultlist = EXECUTOR_THREAD.invokeAll(callableList);
                for (int k = 0; k < allresultlist.size(); k++) {
                    Future future = (Future) allresultlist.get(k);
                    // get() rethrows a task's failure wrapped in ExecutionException; the first
                    // failing queue in list order is logged and thrown to the caller, even though
                    // the other queues may already have been written.
                    future.get();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while insert using multithread ", ex);
                throw ex;
            }
        } else {
            String queueName = queueNameVsChangesArray.names().getString(0);
            changeCollectorHandler.collectBulkChanges(serviceName, queueName, queueNameVsChangesArray.getJSONArray(queueName));
        }
    }

    // Each change object is added to the meta-only or the parsing-involved map under its insert
    // queue. The store name is built by concatenating with "", so numeric values become text,
    // unlike the cast in the single-change path.
    private static QueueVsBulkChangeObject getQueueVsBulkChanges(String serviceName, JSONArray bulkChangesArray) throws Exception {
        QueueVsBulkChangeObject queueVsBulkChangeObject = new QueueVsBulkChangeObject();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        for (int i = 0; i < bulkChangesArray.length(); i++) {
            String storeName = bulkChangesArray.getJSONObject(i).get(storeNameKey) + "";
            String queueName = ServiceQueueUtil.getInsertQueueForStoreName(serviceName, storeName);
            if (SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName)) {
                queueVsBulkChangeObject.collectMetaOnlyBulkChanges(queueName, bulkChangesArray.get(i));
            } else {
                queueVsBulkChangeObject.collectParsingInvolvedBulkChanges(queueName, bulkChangesArray.get(i));
            }
        }
        // Delta services receive the whole original array, meta-only changes included, while
        // grouping runs and before any queue write, so a later insert failure leaves them already
        // queued there.
        List<String> deltaServicesList = SearchGridUtil.getDeltaServicesList(serviceName);
        if (deltaServicesList != null) {
            for (String deltaService : deltaServicesList) {
                DeltaServiceEngine.addChangeToQueue(serviceName, deltaService, bulkChangesArray);
            }
        }
        return queueVsBulkChangeObject;
    }

    // Binds one queue's changes to a handler so invokeAll can run it. Every task in a call shares
    // the same handler instance, so collectBulkChanges runs concurrently on it.
    private static class ChangeCollectorParallelHandler implements Callable {

        private String serviceName;
        private String queueName;
        private JSONArray bulkChangesArray;
        private ChangeCollectorHandler changeCollectorHandler;

        public ChangeCollectorParallelHandler(String serviceName, String queueName, JSONArray bulkChangesArray, ChangeCollectorHandler changeCollectorHandler) {
            this.serviceName = serviceName;
            this.queueName = queueName;
            this.bulkChangesArray = bulkChangesArray;
            this.changeCollectorHandler = changeCollectorHandler;
        }

        @Override
        public Void call() throws Exception {
            changeCollectorHandler.collectBulkChanges(serviceName, queueName, bulkChangesArray);
            return null;
        }
    }


    // Deletes the change-collector table rows whose primary-key columns match the values in
    // changeValMap, using the persistence bean for the scope of the change's service and store.
    public static void deleteDuplicatesInTable(HashMap changeValMap, String serviceName) throws Exception {
        String[] pkCols = IndexConfigManager.getPKColumns(serviceName);
        String changeCollTblName = SearchGridUtil.getChgCollTblName(serviceName);

        //getting storename
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        String storeName = (String) changeValMap.get(storeNameKey);
        //Getting Scope
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", ServiceQueueUtil.getScope(serviceName, storeName));

        // The criteria is built from the service's PK column list and the matching values in the
        // change map.
        Criteria delChangeCollCriteria = IndexUtil.applyPKColumnsCriteria(pkCols, changeValMap, changeCollTblName);

        persistence.delete(delChangeCollCriteria);
    }

    // Type SERIAL is matched ignoring case. Two threads that miss the cache at once both compute
    // the list; the later put wins with the same content.
    public static List<String> getAutoIncrementedColumns(Connection con, String tableName) throws Exception {
        if (autoIncreamentColumnMap.containsKey(tableName)) {
            return autoIncreamentColumnMap.get(tableName);
        }
        List<String> autoIncrList = new ArrayList<>();
        ResultSet rs = null;
        try {
            TableDefinition tableDefinitionByName = MetaDataUtil.getTableDefinitionByName(tableName);
            List<String> columnNames = tableDefinitionByName.getColumnNames();
            for (String columnName : columnNames) {
                ColumnDefinition columnDefinition = tableDefinitionByName.getColumnDefinitionByName(columnName);
                if (columnDefinition.getDataType().equalsIgnoreCase("SERIAL")) {
                    autoIncrList.add(columnName);
                }
            }
            // The list stored here is the one returned, so a caller that changes it also changes
            // the cached entry.
            autoIncreamentColumnMap.put(tableName, autoIncrList);
            return autoIncrList;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    // Removes auto-increment columns in place from the caller's list, then builds an insert with
    // one placeholder per remaining column. Example: table T, columns [ID, NAME, AGE],
    // auto-increment [ID] gives "insert into T (NAME,AGE) values (?,?)", and the list is left as
    // [NAME, AGE].
    public static String getInsertQueryPrefix(TableDefinition tableDef, List<String> columnNamesListObj, List colAutoIncrColList) {
        if (!colAutoIncrColList.isEmpty()) {
            Iterator itr = columnNamesListObj.iterator();
            while (itr.hasNext()) {
                // Concatenating with "" turns each element into a String, so contains() matches
                // only when the auto-increment list holds Strings.
                String columnName = "" + itr.next();
                if (colAutoIncrColList.contains(columnName)) {
                    itr.remove();
                }
            }
        }

        StringBuilder query = new StringBuilder();
        StringBuilder preparedValues = new StringBuilder();

        query.append("insert into ").append(tableDef.getTableName()).append(" (");
        preparedValues.append("(");
        int colNamesSize = columnNamesListObj.size();
        for (int m = 0; m < colNamesSize; m++) {
            if (m != 0) {
                query.append(",");
                preparedValues.append(",");
            }
            preparedValues.append("?");
            query.append(columnNamesListObj.get(m));
        }
        query.append(") values ");
        preparedValues.append(")");

        String finalInsertQuery = query.toString() + preparedValues.toString();
        LOGGER.log(Level.FINER, "Final insert into query using prepared statement::: {0}", new Object[]{finalInsertQuery});
        return finalInsertQuery;
    }

    // Returns a new handler on every call; nothing is cached.
    public static ChangeCollectorHandler getChangeCollectorHandler(boolean isMetaOnly) {
        return isMetaOnly ? new MetaOnlyChangeCollectorHandler() : new ParsingInvolvedChangeCollectorHandler();
    }

    // Offline checks run first, so any exception from them stops the change from reaching a queue.
    public static void insertSingleChangeToDB(final String serviceName, HashMap changeValMap, String changeType) throws Exception {
        handleOfflineChange(serviceName, changeValMap, changeType);
        insertSingleChangeToDB(serviceName, changeValMap);
    }

    // changeType is compared as text with each CHANGE_TYPE constant, and for start types it is
    // also parsed with Integer.parseInt, so it must be a numeric string. Store name and reindex
    // token come from the change map.
    private static void handleOfflineChange(final String serviceName, HashMap changeValMap, String changeType) throws Exception {

        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        String storeName = (String) changeValMap.get(storeNameKey);
        String reIndexToken = OfflineIndexUtil.getReIndexToken(changeValMap);

        // Full reindex start and end changes are rejected for sharded stores.
        if ((("" + SearchDFSConstants.CHANGE_TYPE.REINDEX_START_CHANGE).equalsIgnoreCase(changeType) || ("" + SearchDFSConstants.CHANGE_TYPE.REINDEX_END_CHANGE).equalsIgnoreCase(changeType))) {
            if (IndexShardUtil.isShardEnabled(storeName, serviceName)) {
                throw new Exception("Full reindex not supported for sharded accounts " + storeName + " serviceName " + serviceName);
            }
        }

        // End of an offline append or criteria-based reindex: the token must be both valid and
        // reserved, and its state is then set to 2.
        if ((("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_END_CHANGE).equalsIgnoreCase(changeType))
                || ("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_END_CHANGE).equalsIgnoreCase(changeType)) {
            if (!(OfflineIndexUtil.isReIndexTokenIsValid(storeName, serviceName, reIndexToken)
                    && OfflineIndexUtil.isReindexTokenReserved(storeName, serviceName, reIndexToken))) {
                throw new Exception("Reindex token - " + reIndexToken + " is already reserved for serviceName - " + serviceName + " storeName - " + storeName);
            }
            OfflineIndexUtil.updateReindexTokeState(serviceName, storeName, reIndexToken, 2);
        }

        // The matching start changes pass the same token check, and the state is set to 1.
        if ((("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_START_CHANGE).equalsIgnoreCase(changeType))
                || ("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)) {
            if (!(OfflineIndexUtil.isReIndexTokenIsValid(storeName, serviceName, reIndexToken)
                    && OfflineIndexUtil.isReindexTokenReserved(storeName, serviceName, reIndexToken))) {
                throw new Exception("Reindex token - " + reIndexToken + " is already reserved for serviceName - " + serviceName + " storeName - " + storeName);
            }
            OfflineIndexUtil.updateReindexTokeState(serviceName, storeName, reIndexToken, 1);
        }

        // All four start types remove duplicate reindex changes first, then write a stats row
        // before and after the change directory is cleaned, and last record a start metric.
        if (("" + SearchDFSConstants.CHANGE_TYPE.REINDEX_START_CHANGE).equalsIgnoreCase(changeType)
                || ("" + SearchDFSConstants.CHANGE_TYPE.MODULE_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)
                || ("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_START_CHANGE).equalsIgnoreCase(changeType)
                || ("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)) {
            // A missing MODULE_ID becomes "-1" for the duplicate check and the stats rows.
            String moduleId = (String) changeValMap.getOrDefault("MODULE_ID", "-1");
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            offlineChangeBean.handleDuplicateReindexChange(serviceName, storeName, moduleId, Integer.parseInt(changeType), reIndexToken);
            // Only criteria-based starts also check the index's analysed fields against the change
            // map, before any cleanup runs.
            if (("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_START_CHANGE).equalsIgnoreCase(changeType)) {
                OfflineIndexUtil.checkIndexAnalysedFields(serviceName, storeName, changeValMap);
            }
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, OfflineIndexUtil.getOfflineChangeType(Integer.parseInt(changeType)), 30, 2, reIndexToken);
            OfflineIndexUtil.cleanChangeDirForOfflineIndex(serviceName, changeValMap, changeType);
            OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, OfflineIndexUtil.getOfflineChangeType(Integer.parseInt(changeType)), 31, 2, reIndexToken);
            DataCollectionUtil.miOfflineReindexStartChangeCount(serviceName);
        }
    }

}
