/*
 * Pulls pending index changes out of a per-service index-operations table, writes them into the
 * index, then deletes or flags the processed rows and records failures in error, lock-details and
 * failed-row tables. A worker first calls lockAndGetBulkChanges. It holds a scope-wide service
 * lock only long enough to pick one eligible store with IS_PROCESSED_IN_MAIN = 0 and take that
 * store's index-operation lock, then reads the store's oldest rows. The batch goes to
 * processBulkChanges or to the offline, trash, refresh or delta paths, most of which end in
 * removeFromIndexOperations. That method deletes the rows, or for stores with a DR index marks
 * them processed so this grid stops selecting them. Grid name, store-name column, lock and error
 * table names, client id and several state values come from protected methods, and the only static
 * mutable state is the counter that spaces out the ascending-ID store pick.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.IndexHintClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.index.helper.DBQueryMetricsObj;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.migration.NewRefreshIndex;
import com.adventnet.zoho.search.offline.OfflineIndexImpl;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.offline.OfflineLockNotAcquiredException;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants.CHUNK_OP_TYPE;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IndexBean implementation whose getGridName returns "main". The protected getters (getGridName,
 * getStoreNameKey, getProcessState, getClientID, getProcessingStage, the lock and error table
 * names, getDefaultCriteria, getChunkTypeForDeltaHandling) feed every query and bookkeeping call
 * below. A subclass that overrides them changes which rows are picked and where failures are
 * written, while the flow through the methods stays the same.
 */
public class IndexBeanImpl implements IndexBean {

    private static final Logger LOGGER = Logger.getLogger(IndexBeanImpl.class.getName());

    /**
     * Static, so one counter is shared by every instance and thread. isOrderByCounterReached
     * increments it on each store-name query that has the grid's ascending-order flag on, and sets
     * it back to 0 when it reaches the configured limit.
     */
    private static AtomicInteger storeNameQueryCounter = new AtomicInteger(0);

    /**
     * Returns null in three cases: the service lock cannot be had within the configured retries,
     * no eligible store row exists, or the chosen store has no pending changes. Otherwise it
     * returns the batch with its store and service names, and that store's index-operation lock is
     * still held on return. The service lock only serialises the pick-and-lock step among workers
     * of the same scope and grid; it is released in the finally before the changes are read, so
     * reads of different stores run in parallel.
     */
    @Override
    public IndexDataObject lockAndGetBulkChanges(String serviceName, String scopeName) throws Exception {
        LOGGER.log(Level.FINEST, "in lockAndGetBulkChanges method {0}", serviceName);
        IndexDataObject indexDataObject = new IndexDataObject();
        DBQueryMetricsObj dbQueryMetricsObj = new DBQueryMetricsObj(serviceName);
        dbQueryMetricsObj.setScopeName(scopeName);
        indexDataObject.setDbQueryMetricsObj(dbQueryMetricsObj);
        boolean locked = false;
        String storeName = null;
        DataObject dataObj = null;
        long start = System.currentTimeMillis();
        // Counts service-lock attempts. The post-increment compares before adding, so with
        // retryCount = 3 failures at counts 1, 2 and 3 each sleep once, and the fourth failure (4
        // > 3) returns null: four refused attempts and three sleeps in all.
        int retryCounter = 1;
        // Read from "service-lock-retry-counter" with SearchGridConstants.serviceLockRetryCounter
        // as default; a non-numeric value makes parseInt throw before any lock is tried.
        int retryCount = Integer.parseInt(SearchGridUtil.getConfValue("service-lock-retry-counter",
                "" + SearchGridConstants.serviceLockRetryCounter));
        // The loop ends only through a return or by setting locked. A failed insertLock on the
        // chosen store means another worker holds it; the loop then starts again from the service
        // lock without advancing retryCounter, which moves only when the service lock itself is
        // refused.
        while (!locked) {
            LOGGER.log(Level.FINER, "in table locking loop for service {0} retryCounter {1} Thread name {2}",
                    new Object[]{serviceName, retryCounter, Thread.currentThread().getName()});
            // The service-lock key joins scope, grid name and "_indexing", so workers of different
            // scopes or grids pick stores in parallel while workers of the same scope and grid
            // take turns.
            boolean serviceLock = ServiceLock.updateServiceLock(serviceName, "ServiceLockTable", "service_lock_table",
                    scopeName + '_' + getGridName() + "_indexing");
            if (!serviceLock) {
                if (retryCounter++ > retryCount) {
                    return null;
                }
                DataCollectionUtil.miWastedServiceLock(getGridName(), serviceName, scopeName);
                // The sleep is read from config on each refusal, with
                // SearchGridConstants.serviceLockSleepTime milliseconds as the default.
                Thread.sleep(Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.serviceLockSleepTime,
                        "" + SearchGridConstants.serviceLockSleepTime)));
                continue;
            } else {
                DataCollectionUtil.miServiceLockObtained(getGridName(), serviceName, scopeName, retryCounter);
            }
            // Measured from method start, so it covers every earlier refused attempt and its
            // sleep, not only the last try.
            long serviceRetryLockTime = System.currentTimeMillis() - start;

            // Both values are read once per pass. The pick uses indexChangesOlderThanTime plus
            // batchDelay, while the read in getChanges uses only indexChangesOlderThanTime. The
            // read is the looser bound, so the picked store can return rows newer than the row
            // that made it eligible.
            int indexChangesOlderThanTime = getIndexChangesOlderThanTime(serviceName);
            int batchDelay = getBatchDelay(serviceName);
            // Looked up on every pass; the same bean serves the store pick and the change read.
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            try {
                Row row = getStoreNameToProcess(persistence, serviceName, scopeName, indexChangesOlderThanTime,
                        batchDelay, dbQueryMetricsObj);
                // No row means every pending store is excluded or too recent; the finally still
                // releases the service lock before null is returned.
                if (row == null) {
                    DataCollectionUtil.miWastedGetStoreNameCallsToDB(getGridName(), serviceName, scopeName);
                    return null;
                }
                String storeNameKey = getStoreNameKey();
                // String concatenation turns the column value into text; a null value would become
                // the text "null".
                storeName = "" + row.get(storeNameKey);
                dbQueryMetricsObj.setStoreName(storeName);
                // The lock scope comes from getScopeForLock, so migrated or migrating accounts
                // lock in the SEPARATEDB table and others in their regular scope table. Removal
                // must use the same scope, as done below.
                String scopeForLock = getScopeForLock(serviceName, storeName);
                // insertLock returns false when another worker already holds this store; the loop
                // then tries again.
                locked = IndexOperationLock.insertLock(serviceName, scopeForLock, getIndexOperationLockTableName(serviceName),
                        getRedisIndexOperationLockTable(serviceName, scopeForLock), storeName);
            } finally {
                // Released in finally, so an exception from the store pick or the lock insert does
                // not leave the whole scope blocked for other workers.
                ServiceLock.removeServiceLock(serviceName, "ServiceLockTable", "service_lock_table",
                        scopeName + '_' + getGridName() + "_indexing");
            }
            if (locked) {
                DataCollectionUtil.miStatsForGettingLock(getGridName(), serviceName, scopeName, retryCounter, serviceRetryLockTime);
                dataObj = getChanges(persistence, serviceName, scopeName, storeName, indexChangesOlderThanTime,
                        dbQueryMetricsObj);
                // With locked now true, continue only re-tests the loop condition and falls out to
                // build the result below.
                if (!dataObj.isEmpty()) {
                    continue;
                } else {
                    // An empty read drops the store lock at once. getStoreNameCriteria excludes
                    // locked store names, so keeping the lock would keep the store out of later
                    // picks.
                    String scopeForLock = getScopeForLock(serviceName, storeName);
                    IndexOperationLock.removeLock(serviceName, getIndexOperationLockTableName(serviceName),
                            getRedisIndexOperationLockTable(serviceName, scopeForLock), storeName);
                    return null;
                }
            }
            // Reached only when insertLock failed: it counts the wasted database round trip before
            // the next pass.
            DataCollectionUtil.miWastedCallsToDB(getGridName(), serviceName, scopeName);
        }
        indexDataObject.setDataObject(dataObj);
        indexDataObject.setStoreName(storeName);
        indexDataObject.setServiceName(serviceName);
        return indexDataObject;
    }

    /**
     * Reads changes for one named store without the service lock or the store pick. Stores with
     * shard-wise indexing get null, and the warning asks for the shard name instead. The store
     * lock is tried up to index-overload-max-retry times (default 10), with
     * index-overload-lock-sleep-time ms (default 1000) slept after every failed try, the last one
     * included. With the defaults, a store that stays locked costs about 10 s before null is
     * returned.
     */
    @Override
    public IndexDataObject lockAndGetSpecialAccntChanges(String serviceName, String scopeName, String storeName) throws Exception {
        long start = System.currentTimeMillis();
        LOGGER.log(Level.FINEST, "in getBulkChanges method {0}", serviceName);
        IndexDataObject indexDataObject = new IndexDataObject();
        DBQueryMetricsObj dbQueryMetricsObj = new DBQueryMetricsObj(serviceName);
        indexDataObject.setDbQueryMetricsObj(dbQueryMetricsObj);
        dbQueryMetricsObj.setStoreName(storeName);
        DataObject dataObj = null;
        boolean locked = false;
        if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
            LOGGER.log(Level.WARNING, "ShardLock enabled account, kindly provide, shardName directly for processing");
            return null;
        }
        // The lock table comes from getScopeForLock while insertLock receives the caller's
        // scopeName. removeLock below uses the same table, so the insert and the remove address
        // the same place.
        String indexOprsRedisLockTable = getRedisIndexOperationLockTable(serviceName, getScopeForLock(serviceName, storeName));
        long sleepTime = Long.parseLong(SearchGridUtil.getConfValue("index-overload-lock-sleep-time", "1000"));
        int maxRetry = Integer.parseInt(SearchGridUtil.getConfValue("index-overload-max-retry", "10"));
        for (int i = 0; i < maxRetry; i++) {
            locked = IndexOperationLock.insertLock(serviceName, scopeName, getIndexOperationLockTableName(serviceName),
                    indexOprsRedisLockTable, storeName);
            if (locked) {
                break;
            }
            Thread.sleep(sleepTime);
        }
        if (locked) {
            int indexChangesOlderThanTime = getIndexChangesOlderThanTime(serviceName);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            dataObj = getChanges(persistence, serviceName, scopeName, storeName, indexChangesOlderThanTime, dbQueryMetricsObj);
            // No pending rows: the lock is dropped and null returned, so a held lock is only ever
            // handed back together with a non-empty batch.
            if (dataObj.isEmpty()) {
                IndexOperationLock.removeLock(serviceName, getIndexOperationLockTableName(serviceName),
                        indexOprsRedisLockTable, storeName);
                return null;
            }
            DataCollectionUtil.miGetChangesForSpecialAccTime(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName,
                    storeName), System.currentTimeMillis() - start);
            indexDataObject.setDataObject(dataObj);
            indexDataObject.setStoreName(storeName);
            indexDataObject.setServiceName(serviceName);

            return indexDataObject;
        }
        LOGGER.log(Level.INFO, "Index Overload :: Lock not obtained after max retry for storeName {0}, serviceName {1}", new Object[]{
            storeName, serviceName
        });
        return null;
    }

    /**
     * Builds the store exclusions for the scope and delegates to the eight-argument overload. A
     * failure while collecting exclusions surfaces as the RuntimeException thrown by
     * getStoreNameCriteria.
     */
    protected Row getStoreNameToProcess(Persistence persistence, String serviceName, String scopeName, int indexChangesOlderThanTime,
            int batchDelay, DBQueryMetricsObj dbQueryMetricsObj) throws Exception {
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria storeNameCriteria = getStoreNameCriteria(serviceName, tableName, scopeName);
        return getStoreNameToProcess(persistence, serviceName, scopeName, tableName, storeNameCriteria, indexChangesOlderThanTime, batchDelay, dbQueryMetricsObj);
    }

    /**
     * Chooses the WHERE clause shape for the store pick from per service-and-scope config.
     * "<service>-<scope>-getstorename-criteria-indexorder-type" equal to 1 selects the type-1
     * builder, and any other number the default one.
     * "<service>-<scope>-enable-index-hints-getstorename" decides whether a FORCE index hint is
     * attached. A non-numeric type value makes parseInt throw.
     */
    public Criteria getStoreNameCriteriaIndexOrder(SelectQueryImpl selectQuery,
            String serviceName, String scopeName, String tableName, Criteria storeNameCriteria, int indexChangesOlderThanTime, int batchDelay) {
        boolean isEnabledIndexHints = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + '-' + scopeName
                + "-enable-index-hints-getstorename", "false"));
        int changeIndex = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + '-' + scopeName
                + "-getstorename-criteria-indexorder-type", "0"));
        if (changeIndex == 1) {
            return getStoreNameCriteriaIndexOrderType1(selectQuery, isEnabledIndexHints, tableName,
                    storeNameCriteria, indexChangesOlderThanTime, batchDelay);
        }
        return getDefaultIndexOrderCriteria(serviceName, selectQuery, isEnabledIndexHints, tableName,
                storeNameCriteria, indexChangesOlderThanTime, batchDelay, scopeName);
    }

    /**
     * Joins IS_PROCESSED_IN_MAIN = 0, the store exclusions and an age bound in that order, may
     * force the index "default_index_order", and then applies any configured ad-hoc hint. Compared
     * with the type-1 builder, the exclusions come before the age bound, and only this builder
     * applies the ad-hoc hint.
     */
    public Criteria getDefaultIndexOrderCriteria(String serviceName, SelectQueryImpl selectQuery,
            boolean isEnabledIndexHints, String tableName, Criteria storeNameCriteria, int indexChangesOlderThanTime, int batchDelay, String scopeName) {

        Criteria criteria = getDefaultCriteria(tableName);
        if (storeNameCriteria != null) {
            criteria = criteria.and(storeNameCriteria);
        }
        
        // The age bound is added when either delay is positive. Example: now = 1,000,000 ms,
        // indexChangesOlderThanTime 5000 and batchDelay 2000 give CHANGE_TIME < 993,000, so only a
        // store with a change more than 7 s old qualifies. When both are 0 there is no age bound.
        if ((indexChangesOlderThanTime > 0) || (batchDelay > 0)) {
            long currTime = System.currentTimeMillis();
            long processChgBeforeTime = currTime - indexChangesOlderThanTime - batchDelay;
            Criteria timecriteria = new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime,
                    QueryConstants.LESS_THAN, false);
            criteria = criteria.and(timecriteria);
        }
        if (isEnabledIndexHints) {
            List<String> idxList = Arrays.asList("default_index_order");
            IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
            selectQuery.addIndexHint(Table.getTable(tableName), hint);
        }

         // true selects the "getstorename" config keys for the ad-hoc hint.
         checkAndAddAdhocIndexHint(serviceName, selectQuery, tableName, scopeName, true);
        return criteria;
    }

    /**
     * Attaches FORCE hints named in config to the query. The key part "getstorename" or
     * "getchanges" comes from isStoreName. getStoreNameKey picks the list: STORE_NAME reads the
     * -storename- list, SHARD_NAME the -shardname- list, and any other key adds nothing. The list
     * is comma-separated, so "idx_a,idx_b" forces two indexes. Any exception is logged and
     * swallowed, so a bad hint setting never stops the query from running.
     */
    private void checkAndAddAdhocIndexHint(String serviceName, SelectQueryImpl selectQuery, String tableName, String scopeName, boolean isStoreName) {
        try {
            String key = isStoreName ? "getstorename" : "getchanges";
            boolean hintEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + '-' + scopeName + '-' + key + "-enable-adhoc-index-hints", "false"));
            if (hintEnabled) {
                String storeNameKey = getStoreNameKey();
                if (storeNameKey.equals("STORE_NAME")) {
                    String storeNameIdx = SearchGridUtil.getConfValue(serviceName + '-' + scopeName + '-' + key + "-storename-adhoc-index-hint", "null");
                    // The config default is the literal text "null", which counts as unset just
                    // like a real null.
                    if (storeNameIdx != null && !storeNameIdx.equals("null")) {
                        List<String> idxList = Arrays.asList(storeNameIdx.split(","));
                        IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
                        selectQuery.addIndexHint(Table.getTable(tableName), hint);
                    }

                } else if (storeNameKey.equals("SHARD_NAME")) {
                    String shardNameIdx = SearchGridUtil.getConfValue(serviceName + '-' + scopeName + '-' + key + "-shardname-adhoc-index-hint", "null");
                    if (shardNameIdx != null && !shardNameIdx.equals("null")) {
                        List<String> idxList = Arrays.asList(shardNameIdx.split(","));
                        IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
                        selectQuery.addIndexHint(Table.getTable(tableName), hint);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding adhoc index hint ", ex);
        }
    }

    /**
     * Has the same parts as the default builder, but puts the age bound before the exclusions,
     * uses the hint index "index_order1" and adds no ad-hoc hint.
     */
    public Criteria getStoreNameCriteriaIndexOrderType1(SelectQueryImpl selectQuery, boolean isEnabledIndexHints,
            String tableName, Criteria storeNameCriteria, int indexChangesOlderThanTime, int batchDelay) {
        Criteria criteria = getDefaultCriteria(tableName);
        if ((indexChangesOlderThanTime > 0) || (batchDelay > 0)) {
            long currTime = System.currentTimeMillis();
            long processChgBeforeTime = currTime - indexChangesOlderThanTime - batchDelay;
            Criteria timecriteria = new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime,
                    QueryConstants.LESS_THAN, false);
            criteria = criteria.and(timecriteria);
        }
        if (storeNameCriteria != null) {
            criteria = criteria.and(storeNameCriteria);
        }

        if (isEnabledIndexHints) {
            List<String> idxList = Arrays.asList("index_order1");
            IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
            selectQuery.addIndexHint(Table.getTable(tableName), hint);
        }
        return criteria;
    }

    /**
     * Runs a one-row query for ID and the store-name column under the chosen criteria and returns
     * that row, or null when nothing matches. The millisecond time goes into dbQueryMetricsObj.
     * Both the millisecond and the nanosecond times go into statistics tagged hit or miss.
     */
    protected Row getStoreNameToProcess(Persistence persistence, String serviceName, String scopeName, String tableName, Criteria storeNameCriteria,
            int indexChangesOlderThanTime, int batchDelay, DBQueryMetricsObj dbQueryMetricsObj) throws Exception {
        String storeNameKey = getStoreNameKey();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(new Column(tableName, "ID"));
        selectQuery.addSelectColumn(new Column(tableName, storeNameKey));
        // Read from "<grid>-enable-order-by-asc", default false.
        boolean isOrderByAscEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(getGridName() + "-enable-order-by-asc", "false"));
        // && short-circuits, so the shared counter advances only when the grid flag is on. With
        // the flag on and the default limit 100, one store pick in every 100 sorts by ID ascending
        // and so lands on the store of the oldest eligible row. The other picks carry no sort.
        isOrderByAscEnabled = isOrderByAscEnabled && isOrderByCounterReached();
        if (isOrderByAscEnabled) {
            selectQuery.addSortColumn(new SortColumn(new Column(tableName, "ID"), true));
        }
        // Only the first row is requested; without a sort column, which eligible row that is
        // depends on the database.
        selectQuery.setRange(new Range(1, 1));
        Criteria criteria = getStoreNameCriteriaIndexOrder(selectQuery, serviceName, scopeName, tableName,
                storeNameCriteria, indexChangesOlderThanTime, batchDelay);
        selectQuery.setCriteria(criteria);
        long start = System.currentTimeMillis();
        long startInNanos = System.nanoTime();
        DataObject dataObject = persistence.get(selectQuery);
        long getStoreNameQueryTime = System.currentTimeMillis() - start;
        dbQueryMetricsObj.setStoreNameQueryTime(getStoreNameQueryTime);
        long getStoreNameQueryTimeInNanos = System.nanoTime() - startInNanos;
        LOGGER.log(Level.FINE, "Time taken to getStoreNameToProcess  {0} :: criteria {1} ", new Object[]{
            System.currentTimeMillis() - start, criteria.toString()
        });
        // At most one row can be present because of the one-row range.
        Iterator iterator = dataObject.getRows(tableName);
        if (iterator.hasNext()) {
            Row rw = (Row) iterator.next();
            updateStoreNameQueryStats(serviceName, scopeName, getStoreNameQueryTime, isOrderByAscEnabled, true);
            updateStoreNameQueryStatsInNanos(serviceName, scopeName, getStoreNameQueryTimeInNanos, isOrderByAscEnabled, true);
            return rw;
        }
        updateStoreNameQueryStats(serviceName, scopeName, getStoreNameQueryTime, isOrderByAscEnabled, false);
        updateStoreNameQueryStatsInNanos(serviceName, scopeName, getStoreNameQueryTimeInNanos, isOrderByAscEnabled, false);
        return null;
    }

    /**
     * Tags the statistic "hit" when a store row was found and "miss" otherwise, together with
     * whether the ascending sort was used; the nanosecond variant below works the same way.
     */
    protected void updateStoreNameQueryStats(String serviceName, String scopeName, long timeTaken,
            boolean isOrderByAscEnabled, boolean queryStatus) {
        DataCollectionUtil.miGetStoreNameStats(getGridName(), serviceName, scopeName, timeTaken, isOrderByAscEnabled, queryStatus ? "hit" : "miss");
    }

    protected void updateStoreNameQueryStatsInNanos(String serviceName, String scopeName, long timeTakenInNanos,
            boolean isOrderByAscEnabled, boolean queryStatus) {
        DataCollectionUtil.miGetStoreNameStatsInNanos(getGridName(), serviceName, scopeName, timeTakenInNanos, isOrderByAscEnabled, queryStatus ? "hit" : "miss");
    }

    /**
     * getChanges statistics are keyed by the store's own scope from ServiceQueueUtil.getScope, not
     * by the scope the caller passed.
     */
    protected void updateGetChangesQueryStats(String serviceName, String storeName, long timeTaken) throws Exception {
        DataCollectionUtil.mGetChangesStats(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, storeName), timeTaken);
    }

    protected void updateGetChangesQueryStatsInNanos(String serviceName, String storeName, long timeTakenInNanos) throws Exception {
        DataCollectionUtil.mGetChangesStatsInNanos(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, storeName), timeTakenInNanos);
    }

    /**
     * Returns true once per order-by-asc-query-counter-limit calls (default 100) and resets the
     * shared counter to 0 at that moment. Example with limit 3: successive calls return false,
     * false, true, false, false, true. A limit of 0 makes the % throw ArithmeticException, and a
     * non-numeric value makes parseInt throw.
     */
    protected static boolean isOrderByCounterReached() {
        int getStoreNameCounterValue = Integer.parseInt(SearchGridUtil.getConfValue("order-by-asc-query-counter-limit", "100"));
        if (storeNameQueryCounter.incrementAndGet() % getStoreNameCounterValue == 0) {
            storeNameQueryCounter.set(0);
            return true;
        }
        return false;
    }

    /**
     * Builds a NOT IN on the store-name column listing every store that must not be picked. These
     * are stores with an index-operation lock in this scope, stores with shard-wise indexing,
     * old-queue accounts for getProcessState(), overloaded accounts and stores under a migration
     * lock. All sources are added into the collection returned by getLockList, and a name listed
     * by several sources simply appears several times.
     */
    public Criteria getStoreNameCriteria(String serviceName, String tableName, String scopeName) {
        Criteria criteriaLock = null;
        try {
            Collection indexLockList = IndexOperationLock.getLockList(serviceName, scopeName,
                    getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
            // Overloaded accounts come through getOverloadedAccountsList, which a subclass can
            // override.
            List<String> overloadedStoreNames = getOverloadedAccountsList(serviceName);

            ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
            ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), scopeName);
            // Shard-wise indexed stores are left out of the pick; lockAndGetSpecialAccntChanges
            // refuses them as well.
            List<String> shardAccountsInfoList = ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(serviceName);
            indexLockList.addAll(shardAccountsInfoList);
            if (!oldQueueStoreNames.isEmpty()) {
                indexLockList.addAll(oldQueueStoreNames);
            }
            indexLockList.addAll(overloadedStoreNames);
            String storeNameKey = getStoreNameKey();
            // The migration lock tables have fixed names that do not depend on service or scope,
            // so a migration lock excludes the store from every scope's pick.
            Collection migrationLockList = Lock.getLockList(getMigrationOperationLockTableName(), getRedisMigrationOperationLockTable());
            if (!migrationLockList.isEmpty()) {
                indexLockList.addAll(migrationLockList);
            }

            // Returns null when nothing is excluded. A failed lookup is logged and rethrown, so
            // callers never select without the exclusions.
            if (indexLockList.size() > 0) {
                String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
                criteriaLock = new Criteria(new Column(tableName, storeNameKey), indexLocks, QueryConstants.NOT_IN, false);
            }
        } catch (Exception ex) {
            Logger.getLogger(IndexBeanImpl.class.getName()).log(Level.SEVERE,
                    null, ex);
            throw new RuntimeException(ex);
        }
        return criteriaLock;
    }

    /**
     * Asks OffloadAccountsInfo for accounts in any of three states: offload found, changes
     * migrated or index overload.
     */
    public List<String> getOverloadedAccountsList(String serviceName) throws Exception {
        return OffloadAccountsInfo.getOverloadAccountList(2, serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OFFLOAD_FOUND,
                OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_OVERLOAD);
    }

    /**
     * Reads "<service>-" plus the older-than key with SearchGridConstants.commonIndexTimeCheck as
     * default. That default also serves as a marker for "not set for this service", so the global
     * key is then read with default 0. A service value set exactly equal to the marker therefore
     * falls back to the global value too.
     */
    protected int getIndexChangesOlderThanTime(String serviceName) throws Exception {
        String key = serviceName + '-' + SearchGridUtil.indexChangesOlderThanTime;
        int indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(key, "" + SearchGridConstants.commonIndexTimeCheck));
        if (indexChangesOlderThanTime == SearchGridConstants.commonIndexTimeCheck) {
            indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexChangesOlderThanTime, "0"));
        }
        return indexChangesOlderThanTime;
    }

    /**
     * IS_PROCESSED_IN_MAIN = 0 marks rows this grid has not yet processed. The store pick, change
     * reads, existence checks, counts and delta pages all start from it, and
     * updateIndexOperationTable sets the column to 1 to take rows out of it.
     */
    protected Criteria getDefaultCriteria(String tableName) {
        Criteria criteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), 0, QueryConstants.EQUAL, false);
        return criteria;
    }

    /**
     * The per-service key falls back to the global key, which falls back to
     * SearchGridConstants.batchDelay. The inner lookup runs even when the service key is set.
     */
    protected int getBatchDelay(String serviceName) {
        int batchDelay = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + '-' + SearchGridUtil.batchDelay,
                SearchGridUtil.getConfValue(SearchGridUtil.batchDelay, "" + SearchGridConstants.batchDelay)));
        return batchDelay;
    }

    /**
     * Checks every store of the service.
     */
    @Override
    public boolean doesIdxOperationChangesExistsInDB(String serviceName) throws Exception {
        return doesIdxOperationChangesExistsInDB(serviceName, null);
    }

    /**
     * Looks for at least one unprocessed row, optionally for one store, by fetching a single row
     * rather than counting. It uses the "PurePersistenceLite" lookup, not the bean used by the
     * indexing path.
     */
    @Override
    public boolean doesIdxOperationChangesExistsInDB(String serviceName, String storeName) throws Exception {
        LOGGER.log(Level.FINEST, "In checkIndex Operations Exists in DB with serviceName:{0} ", serviceName);
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(new Column(tableName, "*"));
        selectQuery.setRange(new Range(1, 1));
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
        // No exclusions or age bound apply here, unlike the store pick: a locked or too-recent
        // store still counts as having changes.
        Criteria criteria = getDefaultCriteria(tableName);        
        if (storeName != null) {
            Criteria storeNameCriteria = new Criteria(new Column(tableName, getStoreNameKey()), storeName, QueryConstants.EQUAL, false);
            criteria = criteria.and(storeNameCriteria);
        }
        selectQuery.setCriteria(criteria);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        DataObject dataObj = persistence.get(selectQuery);
        if (!dataObj.isEmpty()) {
            LOGGER.log(Level.FINEST, "index in DB for the serviceName : {0}", serviceName);
            return true;
        }
        return false;
    }

    /**
     * Maps a store to the scope whose lock table guards it. The store name first passes through
     * ShardWiseIndexingUtil.getStoreName, and a service name containing "_" is reduced through
     * ServiceQueueUtil.getServiceName. Accounts migrated on the "main" grid or currently in
     * migration map to OffloadAccountsInfo.SEPARATEDB, and all others to their ServiceQueueUtil
     * scope. Taking and removing a lock for one store must both use this result, or they would
     * address different tables.
     */
    @Override
    public String getScopeForLock(String serviceName, String storeName) throws Exception {
        storeName = ShardWiseIndexingUtil.getStoreName(storeName);
        if (serviceName != null && serviceName.contains("_")) {
            serviceName = ServiceQueueUtil.getServiceName(serviceName);
        }
        if (OffloadAccountsInfo.isAccountGotMigrated(serviceName, storeName, "main") || OffloadAccountsInfo.isAccountInMigration(
                serviceName,storeName)) {
            return OffloadAccountsInfo.SEPARATEDB;
        }
        return ServiceQueueUtil.getScope(serviceName, storeName);
    }

    /**
     * Name of the scope-specific lock table handed to IndexOperationLock together with the
     * database lock table from getIndexOperationLockTableName.
     */
    protected String getRedisIndexOperationLockTable(String serviceName, String scopeName) throws Exception {
        return SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
    }

    /**
     * Fixed names here and in getMigrationOperationLockTableName, so every service and scope reads
     * the same migration locks.
     */
    protected String getRedisMigrationOperationLockTable() {
        return "migrationoperation_lock_table";
    }

    protected String getIndexOperationLockTableName(String serviceName) {
        return SearchGridUtil.getIndexOperationsLockTableName(serviceName);
    }

    protected String getMigrationOperationLockTableName() {
        return "MigrationOperationLockTable";
    }

    /**
     * Reads a batch for one store with indexChangesOlderThanTime -1. The criteria builders add the
     * age bound only for positive values, so -1 means no age bound. It takes no lock and records
     * metrics into a throwaway object.
     */
    @Override
    public DataObject getChangesListToProcess(String serviceName, String storeName) throws Exception {
        String scopeName = ServiceQueueUtil.getScope(serviceName, storeName);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        return getChanges(persistence, serviceName, scopeName, storeName, -1, new DBQueryMetricsObj(serviceName));
    }

    /**
     * Uses the same switch as the store pick, but on keys containing "getChanges" with a capital
     * C. These keys are distinct from the lower-case "getstorename" ones, and are separate again
     * from the lower-case "getchanges" keys used for ad-hoc hints.
     */
    public Criteria getChangesCriteriaIndexOrder(SelectQueryImpl selectQuery, String serviceName, String scopeName, String tableName, Criteria storeNameCriteria,
            int indexChangesOlderThanTime, boolean enableChangeTimeCriteria) {
        boolean isEnabledIndexHints = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + '-' + scopeName
                + "-enable-index-hints-getChanges", "false"));
        int changeIndex = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + '-' + scopeName
                + "-getChanges-criteria-indexorder-type", "0"));
        if (changeIndex == 1) {
            return getChangesCriteriaIndexOrderType1(tableName, selectQuery, isEnabledIndexHints, storeNameCriteria, indexChangesOlderThanTime, enableChangeTimeCriteria);
        }
        return getChangesCriteriaIndexOrderDefault(tableName, selectQuery, isEnabledIndexHints, storeNameCriteria, indexChangesOlderThanTime, enableChangeTimeCriteria);
    }

    /**
     * The age bound (now minus indexChangesOlderThanTime, with no batch delay) comes before the
     * store equality. It is added only when enableChangeTimeCriteria is true and the age is
     * positive. "index_order1" is forced when hints are on.
     */
    public Criteria getChangesCriteriaIndexOrderType1(String tableName, SelectQueryImpl selectQuery, boolean isEnabledIndexHints,
            Criteria storeNameCriteria, int indexChangesOlderThanTime, boolean enableChangeTimeCriteria) {
        long currTime = System.currentTimeMillis();
        Criteria criteria = getDefaultCriteria(tableName);
        if (enableChangeTimeCriteria && indexChangesOlderThanTime > 0) {
            long processChgBeforeTime = currTime - indexChangesOlderThanTime;
            criteria = criteria.and(new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime,
                    QueryConstants.LESS_THAN, false));
        }
        criteria = criteria.and(storeNameCriteria);
        if (isEnabledIndexHints) {
            List<String> idxList = Arrays.asList("index_order1");
            IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
            selectQuery.addIndexHint(Table.getTable(tableName), hint);
        }
        return criteria;
    }

    /**
     * Store equality comes first, then the optional age bound, and "default_index_order" is forced
     * when hints are on. Example: with an age of 5000 at now = 1,000,000 ms, only rows with
     * CHANGE_TIME < 995,000 are read.
     */
    public Criteria getChangesCriteriaIndexOrderDefault(String tableName,
            SelectQueryImpl selectQuery, boolean isEnabledIndexHints, Criteria storeNameCriteria, int indexChangesOlderThanTime,
            boolean enableChangeTimeCriteria) {
        long currTime = System.currentTimeMillis();
        Criteria criteria = getDefaultCriteria(tableName);
        criteria = criteria.and(storeNameCriteria);
        if (enableChangeTimeCriteria && indexChangesOlderThanTime > 0) {
            long processChgBeforeTime = currTime - indexChangesOlderThanTime;
            criteria = criteria.and(new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime,
                    QueryConstants.LESS_THAN, false));
        }
        if (isEnabledIndexHints) {
            List<String> idxList = Arrays.asList("default_index_order");
            IndexHintClause hint = new IndexHintClause(IndexHintClause.IndexHint.FORCE, idxList);
            selectQuery.addIndexHint(Table.getTable(tableName), hint);
        }
        return criteria;
    }

    /**
     * Reads up to getRowsToFetch rows for exactly one store that are unprocessed and, by default,
     * older than the age bound. Rows are ordered by ID ascending, so the batch holds the lowest
     * matching IDs. Ad-hoc hints use the "getchanges" keys. Query time goes into dbQueryMetricsObj
     * and the getChanges statistics, and any exception is logged and rethrown unchanged.
     */
    public DataObject getChanges(Persistence persistence, String serviceName, String scopeName, String storeName, int indexChangesOlderThanTime,
            DBQueryMetricsObj dbQueryMetricsObj) throws Exception {
        LOGGER.log(Level.FINEST, " in getBulkChanges method ");
        try {
            int rowsfetched = getRowsToFetch(serviceName);
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            long currTime = System.currentTimeMillis();
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            // Together with the ID sort below this caps the batch; for example, with 50 as the
            // limit and 120 pending rows, the 50 lowest IDs come back.
            selectQuery.setRange(new Range(1, rowsfetched));
            String storeNameKey = getStoreNameKey();
            Criteria storeNameCriteria = new Criteria(new Column(tableName, storeNameKey), storeName, QueryConstants.EQUAL, false);
            // Switch for the age bound, default true; when false, rows of any age are read.
            boolean enableChangeTimeCriteria = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-timeCriteria-in-getChanges",
                    "true"));
            Criteria criteria = getChangesCriteriaIndexOrder(selectQuery, serviceName, scopeName, tableName, storeNameCriteria,
                    indexChangesOlderThanTime, enableChangeTimeCriteria);
            selectQuery.setCriteria(criteria);
            SortColumn sortColumn = new SortColumn(new Column(tableName, "ID"), true);
            selectQuery.addSortColumn(sortColumn);
            checkAndAddAdhocIndexHint(serviceName, selectQuery, tableName, scopeName, false);
            long start = System.currentTimeMillis();
            long startInNanos = System.nanoTime();
            DataObject dataObject = persistence.get(selectQuery);
            long timeTaken = System.currentTimeMillis() - start;
            dbQueryMetricsObj.setGetChangesQueryTime(timeTaken);
            updateGetChangesQueryStats(serviceName, storeName, timeTaken);
            updateGetChangesQueryStatsInNanos(serviceName, storeName, System.nanoTime() - startInNanos);
            LOGGER.log(Level.FINE, "TIme taken to getChanges {0}", (System.currentTimeMillis() - currTime) + getDefaultCriteria(tableName).toString());
            return dataObject;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception happened while getting row from Index Operations Table ", e);
            throw e;
        }
    }

    /**
     * Column that names the unit of work in the index-operations table. A subclass that returns
     * "SHARD_NAME" switches picks, reads, exclusions and ad-hoc hints to that column.
     */
    protected String getStoreNameKey() {
        return "STORE_NAME";
    }

    /**
     * Used in lock keys, metrics, config keys and the reindex-skip key, and compared with "main"
     * in handleException to choose the lock table.
     */
    protected String getGridName() {
        return "main";
    }

    /**
     * Passed to getOldQueueAccounts when the store exclusions are built.
     */
    protected int getProcessState() {
        return 2;
    }

    /**
     * Passed to the shard check in writeBulkIndex, to TrashIndexHandler and to the offline stats
     * table.
     */
    protected int getClientID() {
        return 2;
    }

    /**
     * Uses the same marker scheme as getIndexChangesOlderThanTime. The service key defaults to
     * SearchGridConstants.commonRowsFetchCheck, and when that value comes back the global key is
     * read with default 50. The result is the upper end of the range in getChanges.
     */
    protected int getRowsToFetch(String serviceName) {
        String key = serviceName + '-' + SearchGridUtil.noOfRowsToFetch;
        int rowsfetched = Integer.parseInt(SearchGridUtil.getConfValue(key, "" + SearchGridConstants.commonRowsFetchCheck));
        if (rowsfetched == SearchGridConstants.commonRowsFetchCheck) {
            key = SearchGridUtil.noOfRowsToFetch;
            rowsfetched = Integer.parseInt(SearchGridUtil.getConfValue(key, "50"));
        }
        return rowsfetched;
    }

    /**
     * Runs one offline change and, on success, deletes or flags its row through
     * removeFromIndexOperations. Every failure is rethrown after bookkeeping, and the row is left
     * in place. The scope is resolved before the try, so an error while resolving it escapes
     * without any of the handling below.
     */
    @Override
    public IndexResponse processOfflineIndex(String serviceName, String storeName, String indexLockName, JSONObject changeObject, int chunkOpTypeInt,
            long changeId, long notifyId, boolean isDeltaChangesProcessing) throws Exception {
        String uuid = null;
        // A file id under CHANGE_DATA, when present, narrows the failed-state update further down
        // to that file's processing row.
        if (changeObject.has("CHANGE_DATA")) {
            JSONObject changeData = (JSONObject) changeObject.get("CHANGE_DATA");
            uuid = changeData.optString("OFFLINE_APPEND_INDEX_UUID", null);
        }

        String scopeName = getScopeForLock(serviceName, storeName);
        IndexResponse response = new IndexResponse();
        try {
            LOGGER.log(Level.INFO, "Offline index change for storename {0} and chunkOpType {1}", new Object[]{storeName, chunkOpTypeInt});
            SearchGridUtil.checkAndAddStoreNameDetails(storeName, serviceName);
            // The change map holds only this change, so exactly one row is deleted or flagged
            // afterwards.
            response = doOfflineIndex(serviceName, storeName, indexLockName, changeObject, chunkOpTypeInt, changeId, isDeltaChangesProcessing);
            LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<>();
            changeIdMap.put(changeId, SearchDFSConstants.getChunkOpType(chunkOpTypeInt));
            removeFromIndexOperations(serviceName, storeName, changeIdMap);
            return response;
        } catch (OfflineLockNotAcquiredException e) {
            // Another thread holds the offline lock. The store's index-operation lock is updated
            // with the value -5 and the exception is rethrown so this caller stops.
            IndexOperationLock.updateLock(serviceName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName),
                    indexLockName, -5);
            LOGGER.log(Level.INFO, "Offline lock already held for storeName {0}, concurrent thread exiting silently", new Object[]{indexLockName});
            throw e;
        } catch (Exception e) {
            // FSException 97 and IndexException 26 go through
            // DFSUtil.handleOfflineTemporaryLockCase and write no unknown-error record.
            // FSException 63, handled further down, takes the same lock step but still gets that
            // record.
            if ((e instanceof FSException) && (((FSException) e).getErrorCode() == 97)) {
                DFSUtil.handleOfflineTemporaryLockCase(serviceName, indexLockName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
                LOGGER.log(Level.INFO, " Exception happened during doOfflineIndex for storeName " + indexLockName, e);
            } else if ((e instanceof IndexException) && (((IndexException) e).getErrorCode() == 26)) {
                DFSUtil.handleOfflineTemporaryLockCase(serviceName, indexLockName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
                LOGGER.log(Level.INFO, " Exception happened during doOfflineIndex for storeName " + indexLockName, e);
            } else {
                long errorTime = System.currentTimeMillis();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String errorMessage = sw.toString();
                String errorCode = "29";
                if ((e instanceof FSException) && (((FSException) e).getErrorCode() == 63)) {
                    DFSUtil.handleOfflineTemporaryLockCase(serviceName, indexLockName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
                    LOGGER.log(Level.INFO, " Exception happened during doOfflineIndex for storeName {0} errorMessage {1}", new Object[]{indexLockName, errorMessage});
                } else {
                    // Any other error marks the module's OfflineProcessingState row failed (only
                    // the file's row when uuid is set). It then adds an offline stats entry and a
                    // lock-details row with code 29; the notify id goes into that row only when it
                    // is positive.
                    LOGGER.log(Level.SEVERE, " Exception happened during doOfflineIndex for storeName {0} errorMessage {1}", new Object[]{indexLockName, errorMessage});
                    String moduleId = changeObject.getString("module_id");
                    OfflineChangeBean offlineChangeBean = (OfflineChangeBean)
                            BeanUtil.lookup("OfflineChangeBean", "searchdb");
                    Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, QueryConstants.EQUAL);
                    criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));
                    criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, QueryConstants.EQUAL));
                    if (uuid != null) {
                        criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), uuid, QueryConstants.EQUAL));
                    }
                    offlineChangeBean.updateParserProcessingTable(criteria, "FAILED_STATE", SearchGridConstants.FAILED_DUE_TO_TEMPORARY_EXCEPTION);
                    OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, chunkOpTypeInt, 15, getClientID(), uuid);
                    List<Long> notifyIds = null;
                    if (notifyId > 0) {
                        notifyIds = new ArrayList();
                        notifyIds.add(notifyId);
                    }
                    IndexUtil.addToLockDetailsTable(indexLockName, errorCode, errorTime, serviceName, changeId, notifyIds, getLockDetailsTableName());
                }
                // Written for every error that reaches this branch, FSException 63 included, with
                // the full stack trace as message.
                addToUnknownErrorDetails(serviceName, indexLockName, errorMessage, errorCode, errorTime);
            }
            throw e;
        }
    }

    /**
     * Refuses inverse-index accounts that are on the "<grid>-reindex-skip-accounts" list. It then
     * builds the offline job for the module with the store's DR flag and runs it in the calling
     * thread, returning its response.
     */
    protected IndexResponse doOfflineIndex(String serviceName, String storeName, String indexLockName, JSONObject changeObject, int chunkOpTypeInt, long changeID,
            boolean isDeltaChangesProcessing) throws Exception {
        if (InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName) && IndexEngineUtil.isReindexSkipAccount(storeName, serviceName,
                getGridName() + "-reindex-skip-accounts")) {
            throw new Exception("Skip reindex is not functional for inverse enabled account");
        }
        // getString throws JSONException when module_id is missing.
        String moduleID = changeObject.getString("module_id");
        OfflineIndexImpl offlineIndeximpl = OfflineIndexUtil.getOfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOpTypeInt, changeObject, isDREnabled(storeName), changeID, isDeltaChangesProcessing);
        return offlineIndeximpl.run();
    }

    /**
     * Builds a delete-by-criteria change rather than a per-document one. The unique key field is
     * set to "-1" and named in pk_field, and the criteria object carries the search text plus,
     * only when non-empty, the numeric fields under "nf". The module-id key depends on whether the
     * service uses the new field model. The result is wrapped with change id -1 and the method key
     * for DELETE_ON_CRITERIA.
     */
    @Override
    public JSONObject formChangeObjForDeleteCriteria(String serviceName, String storeName, String moduleId, String uniqueKeyInIndex, String searchCriteriaToDelete,
            JSONObject numericFieldsInCriteria) throws Exception {
        boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel(serviceName);
        String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldFlow);

        JSONObject criteria = new JSONObject();
        criteria.put("delete_criteria", searchCriteriaToDelete);
        if (numericFieldsInCriteria != null && numericFieldsInCriteria.length() > 0) {
            criteria.put("nf", numericFieldsInCriteria);
        }
        JSONObject changeObjectForDel = new JSONObject();
        changeObjectForDel.put(moduleIdKey, moduleId);
        changeObjectForDel.put("pk_field", uniqueKeyInIndex);
        changeObjectForDel.put(uniqueKeyInIndex, "-1");
        changeObjectForDel.put("store_name", storeName);
        changeObjectForDel.put("service", serviceName);
        changeObjectForDel.put("criteria", criteria);
        int methKeyForDelCriteria = SearchGridUtil.getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
        return IndexEngineUtil.getChangeObjectWrapper(-1L, changeObjectForDel, 3, methKeyForDelCriteria);
    }

    /**
     * Writes a batch, then records per-change minor errors and field mismatches without failing
     * the batch. On success the finally deletes the rows in normal mode or flags them
     * IS_PROCESSED_IN_DELTA in delta mode. Every catch sets lockAccount, which suppresses both, so
     * a failed batch stays in the table; isOffloadChanges suppresses both in any case. notifyIds
     * is changed in place, because each entry is removed when a change uses it.
     */
    @Override
    public IndexResponse processBulkChanges(String serviceName, String storeName, String indexLockName, JSONArray batchJson,
            LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap, boolean isDeltaChangesProcessing,
            ArrayList<String> uniqueModuleIdList, boolean isOffloadChanges, Map<Long, Long> notifyIds) throws Exception {
        LOGGER.log(Level.FINEST, " in processRow method ");
        boolean lockAccount = false;
        try {
            // An exception from the write goes to the catches below; minor per-change errors come
            // back inside the response instead.
            IndexResponse indexResponse = writeBulkIndex(serviceName, storeName, batchJson, uniqueModuleIdList);
            long errorHandlingTime = System.currentTimeMillis();
            HashMap minorErrorCodesMap = indexResponse.minorErrorCodesMap;
            JSONObject fieldMismatchObj = indexResponse.fieldMismatchObj;
            LOGGER.log(Level.FINEST, "minorErrorCodesMap = {0}", minorErrorCodesMap);
            // The per-change loop runs only when some change has a minor error or a field
            // mismatch, and one change can go through both branches.
            if (!minorErrorCodesMap.isEmpty() || fieldMismatchObj.length() > 0) {
                for (int i = 0; i < batchJson.length(); i++) {
                    JSONObject change = batchJson.getJSONObject(i);
                    long changeId = change.getLong("CHANGE_ID");
                    // remove reads and drops the entry at once, so a notify id is attached to at
                    // most one failed-row record. Changes without one get -1.
                    long notifyId = (notifyIds != null && notifyIds.containsKey(changeId)) ? notifyIds.remove(changeId) : -1;
                    LOGGER.log(Level.FINEST, "changeId = {0}", changeId);
                    if (minorErrorCodesMap.containsKey("" + changeId)) {
                        int errorCode = (int) minorErrorCodesMap.get("" + changeId);
                        JSONObject changeDataObject = (JSONObject) change.get("CHANGE_DATA_BLOB");
                        if (22 == errorCode) {
                            // Error code 22: the bulk update change is stored in BulkUpdateIndexOperations
                            String moduleId = changeDataObject.getString("module_id");
                            JSONObject criteriaObj = changeDataObject.getJSONObject("criteria");
                            String criteria = criteriaObj.getString("update_criteria");
                            collectBulkUpdateChanges(serviceName, storeName, moduleId, criteria, changeDataObject);
                        } else if (!isDeltaChangesProcessing) {
                            // In delta mode no failed row is written; the change is still flagged
                            // as delta-processed by the finally.
                            addToFailedRowsForDFS(changeDataObject, storeName, serviceName, "" + changeId, notifyId, "" + errorCode);
                        }
                    }
                    if (fieldMismatchObj.has("" + changeId)) {
                        JSONArray mismatchedFieldListarr = (JSONArray) fieldMismatchObj.get("" + changeId);
                        // Each mismatch entry goes to the field-mismatch table with the same type
                        // passed as both types, and a failure on one entry is logged while the
                        // rest continue. The change then becomes a single failed row with code 57.
                        int errorCode = 57;
                        for (int num = 0; num < mismatchedFieldListarr.length(); num++) {
                            JSONObject fieldMismatchDetail = mismatchedFieldListarr.getJSONObject(num);
                            String fieldName = fieldMismatchDetail.getString("FIELDNAME");
                            String fieldValue = fieldMismatchDetail.getString("FIELDVALUE");
                            String moduleId = fieldMismatchDetail.getString("MODULE_ID");
                            String documentId = fieldMismatchDetail.getString("DOCUMENT_ID");
                            int fieldType = Integer.valueOf(fieldMismatchDetail.get("FIELDTYPE").toString());
                            try {
                                IndexUtil.checkAndAddInFieldMismatchTable(serviceName, fieldName, fieldValue, fieldType, fieldType, moduleId, storeName, documentId);
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception while inserting in fieldMmismatch table for  storeName: {0} serviceName: {1} FieldName: {2} FieldType: {3} FieldValue: {4} documentId: {5}",
                                        new Object[]{indexLockName, serviceName, fieldName, fieldType, fieldValue, documentId});
                            }
                        }
                        try {
                            JSONObject changeDataObject = (JSONObject) change.get("CHANGE_DATA_BLOB");
                            if (!isDeltaChangesProcessing) {
                                addToFailedRowsForDFS(changeDataObject, storeName, serviceName, "" + changeId, notifyId, "" + errorCode);
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception while inserting in failedrows for  storeName: {0} serviceName: {1}", new Object[]{indexLockName, serviceName});
                        }
                    }
                }
            }
            DataCollectionUtil.miErrorHandlingTime(serviceName, (System.currentTimeMillis() - errorHandlingTime));
            return indexResponse;
        } catch (JSONException e) {
            // A malformed change locks the whole index lock name. It gets a locked-account record
            // with code 80 and change id 0, plus the full stack trace in the unknown-error table,
            // and the batch stays in the table.
            long errorTime = System.currentTimeMillis();
            LOGGER.log(Level.SEVERE, " JSONException happened for storename " + indexLockName, e);
            lockAccount = true;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            IndexUtil.addToLockedAccountDetailsTable(indexLockName, "80", System.currentTimeMillis(), serviceName, 0L,
                    (byte) 1);
            addToUnknownErrorDetails(serviceName, indexLockName, sw.toString(), "80", errorTime);
            throw e;
        } catch (FSException e) {
            // Decides the code and whether lock details are written. 97: temporary lock, then
            // rethrow at once. 98: temporary lock, then handleException without lock details, so
            // only failed rows for INSERT changes are written. 104: temporary lock, then rethrow.
            // A message containing "ErrorChangeId::" keeps its code and supplies the change id.
            // 103: error mail, then rethrow. Any other code becomes 90.
            boolean addLockDetails = true;
            long errorChangeId = 0;
            int errorCode = e.getErrorCode();
            String errorChangeIdMsg = e.getMessage();
            boolean isNodeDownCase = false;
            String scopeName = getScopeForLock(serviceName, storeName);
            if (errorCode == 97 || errorCode == 98) {
                isNodeDownCase = true;
                DFSUtil.handleTemporaryLockCase(serviceName, indexLockName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName), getLockDetailsTableName(), errorCode, notifyIds);
                if (errorCode == 97) {
                    lockAccount = true;
                    throw e;
                }
                addLockDetails = false;
            } else if (errorCode == 104) {
                LOGGER.log(Level.SEVERE, "Remote Call Exception to DFS " + indexLockName, e);
                lockAccount = true;
                DFSUtil.handleTemporaryLockCase(serviceName, indexLockName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName), getLockDetailsTableName(), 104, notifyIds);

                throw e;
            } else if (errorChangeIdMsg.contains("ErrorChangeId::")) {
                // Checked before the 103 branch, so a 103 whose message carries the marker takes
                // this path. Example: "... ErrorChangeId:: 4521" yields the text after the last
                // ':', which is trimmed and parsed to 4521.
                String errorChangeIdStr = errorChangeIdMsg.substring(errorChangeIdMsg.lastIndexOf(":") + 1);
                errorChangeId = Long.parseLong(errorChangeIdStr.trim());
            } else if (errorCode == 103) {
                lockAccount = true;
                String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
                MailUtil mailUtil = new MailUtil();
                mailUtil.errorMailDespatch("PII migration account update Failed", mailId, errorChangeIdMsg, "text/html", "en", "Index_Update_Failed");

                throw e;

            } else {
                errorCode = 90;
            }
            String errorCodeString = "" + errorCode;
            LOGGER.log(Level.FINEST, "errorCodeString = {0}  errorCodes = {1}", new Object[]{errorCodeString, errorCode});

            // Reached for 98, for marker messages and for code 90; all of them also skip the
            // removal in the finally.
            lockAccount = true;
            if (!isNodeDownCase) {
                LOGGER.log(Level.SEVERE, "Exception handling the process changes for storename " + indexLockName + " ErrorCode::", e);

            }
            handleException(errorChangeIdMsg, serviceName, indexLockName, batchJson, errorCodeString, errorChangeId,
                    notifyIds, changeIdMap, addLockDetails, isDeltaChangesProcessing);
            throw e;
        } catch (Exception e) {
            // Any other exception is treated as code 90, with its stack trace as the message and
            // full lock details.
            long errorChangeId = 0;
            String errorCodeString = "90";
            LOGGER.log(Level.SEVERE, "Exception handling the process changes for storename " + indexLockName + " ErrorCode::", e);
            lockAccount = true;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            handleException(sw.toString(), serviceName, indexLockName, batchJson, errorCodeString, errorChangeId, notifyIds,
                    changeIdMap, true, isDeltaChangesProcessing);
            throw e;
        } finally {
            // The two flags select between flagging for delta and deleting; only a batch that
            // finished without an exception gets here with lockAccount false.
            if (!isOffloadChanges && !lockAccount && isDeltaChangesProcessing) {
                updateDeltaProcessingStateInIOTable(serviceName, changeIdMap);
            }
            LOGGER.log(Level.FINEST, "Inside removeFromChangeCollTable FINALLY");
            if (!isOffloadChanges && !lockAccount && !isDeltaChangesProcessing) {
                removeFromIndexOperations(serviceName, storeName, changeIdMap);
            }
        }
    }

    /**
     * Saves the change as one BulkUpdateIndexOperations row holding service, store, module, the
     * update criteria text, the whole change JSON and the current time. The row goes through the
     * persistence bean looked up for "searchdb".
     */
    private void collectBulkUpdateChanges(String serviceName, String storeName, String moduleId, String criteria, JSONObject changeDataObject) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObject = persistence.constructDataObject();
        Row row = new Row("BulkUpdateIndexOperations");
        row.set("SERVICE_NAME", serviceName);
        row.set("STORE_NAME", storeName);
        row.set("MODULE_ID", moduleId);
        row.set("CRITERIA", criteria);
        row.set("CHANGE_DATA", changeDataObject.toString());
        row.set("CHANGE_TIME", System.currentTimeMillis());
        dataObject.addRow(row);
        persistence.add(dataObject);
        LOGGER.log(Level.INFO, "collectBulkUpdateChanges service {0} and storeName {1} ", new Object[]{
            serviceName, storeName
        });
    }

    /**
     * When addLockDetails is set, the error goes to the unknown-error table and, outside delta
     * mode, to one of two tables. Codes not in SearchDFSConstants.getMajorExceptions() on the
     * "main" grid go to the locked-account table with errorChangeId. Otherwise the lock-details
     * table gets all remaining notify ids, and notifyIds is then cleared. Next, outside delta
     * mode, every INSERT change of the batch becomes a failed row.
     */
    private void handleException(String errorMessage, String serviceName, String indexLockName, JSONArray batchJson, String errorCodeString,
            long errorChangeId, Map<Long, Long> notifyIds, LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap, boolean addLockDetails, boolean isDeltaChangesProcessing) throws Exception {
        if (addLockDetails) {
            long errorTime = System.currentTimeMillis();
            addToUnknownErrorDetails(serviceName, indexLockName, errorMessage, errorCodeString, errorTime);
            if (!isDeltaChangesProcessing) {
                String tableName = getLockDetailsTableName();
                // Both conditions must hold for the locked-account table; any other grid name
                // always uses the lock-details table.
                if (!SearchDFSConstants.getMajorExceptions().contains(errorCodeString) && getGridName().equalsIgnoreCase("main")) {
                    IndexUtil.addToLockedAccountDetailsTable(indexLockName, "" + errorCodeString, System.currentTimeMillis(), serviceName, errorChangeId, (byte) 2);
                } else {
                    // Clearing the map afterwards means the failed rows written below get notify
                    // id -1 in this branch, because the ids already went into the lock-details
                    // row.
                    Collection<Long> values = (notifyIds != null) ? notifyIds.values() : null;
                    IndexUtil.addToLockDetailsTable(indexLockName, errorCodeString, errorTime, serviceName, errorChangeId, values, tableName);
                    if (notifyIds != null) {
                        notifyIds.clear();
                    }
                }
            }
        }
        for (int i = 0; i < batchJson.length(); i++) {
            JSONObject change = batchJson.getJSONObject(i);
            JSONObject changeDataObject = (JSONObject) change.get("CHANGE_DATA_BLOB");
            long changeId = change.getLong("CHANGE_ID");
            // Only INSERT changes get a failed-row record here; other operation types in the batch
            // get none.
            if (changeIdMap.get(changeId) == CHUNK_OP_TYPE.INSERT) {
                long notifyId = (notifyIds != null && notifyIds.containsKey(changeId)) ? notifyIds.remove(changeId) : -1;
                if (!isDeltaChangesProcessing) {
                    // The store name stored with the failed row is derived from indexLockName
                    // through ShardWiseIndexingUtil.getStoreName.
                    addToFailedRowsForDFS(changeDataObject, ShardWiseIndexingUtil.getStoreName(indexLockName), serviceName, "" + changeId, notifyId, errorCodeString);
                }
            }
        }
    }

    /**
     * Stores with a DR index keep their rows: the rows are flagged and passed on through
     * processDRChanges. For other stores the rows are deleted. Only the map's keys are used, and
     * completion time is recorded in metrics.
     */
    @Override
    public void removeFromIndexOperations(String serviceName, String storeName, LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap) throws Exception {
        long start = System.currentTimeMillis();
        Long[] changeIdArray = changeIdMap.keySet().toArray(new Long[changeIdMap.size()]);
        if (isDREnabled(storeName)) {
            LOGGER.log(Level.FINER, "updating in IndexOperations table :: storename {0}; servicename {1}; changeIds {2}; timeStamp {3}", new Object[]{
                storeName, serviceName, changeIdMap.keySet(), System.currentTimeMillis()
            });
            updateIndexOperationTable(storeName, serviceName, changeIdArray);
        } else {
            LOGGER.log(Level.FINER, "removing from IndexOperations table :: storename {0}; servicename {1}; changeIds {2}; timeStamp {3}", new Object[]{
                storeName, serviceName, changeIdMap.keySet(), System.currentTimeMillis()
            });
            deleteFromIndexOperations(storeName, serviceName, changeIdArray);
        }
        DataCollectionUtil.miIOCompletionUpdateTime(serviceName, getGridName(), ServiceQueueUtil.getScope(serviceName, storeName),
                (System.currentTimeMillis() - start));
    }

    /**
     * Always deletes, without the DR check or metrics of the map overload.
     */
    @Override
    public void removeFromIndexOperations(String serviceName, String storeName, Set<Long> changeIdMap) throws Exception {
        deleteFromIndexOperations(storeName, serviceName, changeIdMap.toArray(new Long[changeIdMap.size()]));
    }

    /**
     * True when the store has an index in either of the two DR DFS locations.
     */
    protected boolean isDREnabled(String storeName) throws Exception {
        return SearchGridUtil.isIndexExistsInDRDFS(storeName) || SearchGridUtil.isIndexExistsInDR2DFS(storeName);
    }

    /**
     * Sets IS_PROCESSED_IN_MAIN = 1 when the store is in the DR DFS and DR2_STATE = 1 when it is
     * in the DR2 DFS. Setting IS_PROCESSED_IN_MAIN to 1 takes the row out of getDefaultCriteria's
     * = 0 filter, so this grid stops selecting it.
     * IndexEngineProcessUtil.addDocToDRIndexForStoreName is called afterwards.
     */
    protected void updateIndexOperationTable(String storeName, String serviceName, Long[] changeIdArray) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
        Criteria criteria = new Criteria(new Column(tableName, "ID"), changeIdArray, QueryConstants.IN, false);
        updateQuery.setCriteria(criteria);
        if (SearchGridUtil.isIndexExistsInDRDFS(storeName)) {
            updateQuery.setUpdateColumn("IS_PROCESSED_IN_MAIN", 1);
        }
        if (SearchGridUtil.isIndexExistsInDR2DFS(storeName)) {
            updateQuery.setUpdateColumn("DR2_STATE", 1);
        }
        long start = System.currentTimeMillis();
        persistence.update(updateQuery);
        DataCollectionUtil.miIndexTableUpdateQueryTime(serviceName, ServiceQueueUtil.getScope(serviceName, storeName), System.currentTimeMillis() - start);
        processDRChanges(serviceName, storeName);
    }

    /**
     * Marks rows as done by delta processing without deleting them or touching
     * IS_PROCESSED_IN_MAIN, so they still match getDefaultCriteria.
     */
    protected void updateDeltaProcessingStateInIOTable(String serviceName, LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap) throws Exception {
        Long[] changeIdArray = changeIdMap.keySet().toArray(new Long[changeIdMap.size()]);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
        Criteria criteria = new Criteria(new Column(tableName, "ID"), changeIdArray, QueryConstants.IN, false);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("IS_PROCESSED_IN_DELTA", 1);
        persistence.update(updateQuery);
    }

    private void processDRChanges(String serviceName, String storeName) throws Exception {
        IndexEngineProcessUtil.addDocToDRIndexForStoreName(serviceName, storeName);
    }

    /**
     * Builds the column map for one failed row. Every field named in the service's
     * fieldsNeededForRequestForFullChange config gets a value. The unique Lucene id field takes it
     * from the change's unique key, and MODULE_ID from module_id. Any other field comes from the
     * change's "fields" object, or from "CHANGE_DATA" when "fields" is absent, and is null when
     * missing there. Fixed columns follow: the store name under the configured key, change id,
     * CHANGE_TYPE 1, the full change JSON and CHANGE_DATA_MODIFIED 1.
     */
    public void addToFailedRowsForDFS(JSONObject changeDataObject, String storeName, String serviceName, String changeId, Long notifyId, String errorCode) throws Exception {
        String pkId = null;
        HashMap valueMap = new HashMap();
        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
        HashMap requiredFields = IndexConfigManager.getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForRequestForFullChange);
        Iterator iter = requiredFields.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = "";
            if (key.equals(uniqueLuceneId)) {
                pkId = IndexEngineUtil.getFieldValue(changeDataObject, uniqueKeyInIndex);
                // Keeps the text after the first character with code 95; when there is none,
                // indexOf gives -1 and substring(0) keeps the whole id.
                value = pkId.substring(pkId.indexOf(95) + 1);
            } else if (key.equals("MODULE_ID")) {
                value = IndexEngineUtil.getFieldValue(changeDataObject, "module_id");
            } else {
                JSONObject allFieldsObject;
                if (changeDataObject.has("fields")) {
                    allFieldsObject = changeDataObject.getJSONObject("fields");
                } else {
                    allFieldsObject = changeDataObject.getJSONObject("CHANGE_DATA");
                }
                value = null;
                if (allFieldsObject.has(key)) {
                    value = IndexEngineUtil.getFieldValue(allFieldsObject, key);
                }
            }
            valueMap.put(key, value);
        }
        // Replaces any MODULE_ID value computed above with the raw module_id when the change has
        // one.
        if (changeDataObject.has("module_id")) {
            valueMap.put("MODULE_ID", changeDataObject.get("module_id"));
        }
        valueMap.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey), storeName);
        valueMap.put("CHANGE_ID", changeId);
        valueMap.put("CHANGE_TYPE", 1);
        valueMap.put("CHANGE_DATA", changeDataObject.toString());
        valueMap.put("CHANGE_DATA_MODIFIED", 1);
        LOGGER.log(Level.INFO, "in addToFailedRows storeName {0} service {1} changeId {2} errorCode {3} pkid {4}", new Object[]{
            storeName, serviceName, changeId, errorCode, pkId
        });
        // notifyId is unboxed here; the callers in this class always pass a number, -1 when there
        // is none.
        IndexUtil.addToFailedRows(valueMap, "ErrorCode ", serviceName, null, Integer.parseInt(errorCode), storeName, getProcessingStage(), notifyId.longValue());
    }

    /**
     * Stage value handed to IndexUtil.addToFailedRows with each failed row.
     */
    protected int getProcessingStage() {
        return 3;
    }

    /**
     * Sends the batch to ZSIndexUtil when IndexShardUtil reports the store as sharded for
     * getClientID(), and otherwise to DFSIndexUtil. Only the non-sharded path receives the module
     * id list. Elapsed time and batch size go to metrics.
     */
    protected IndexResponse writeBulkIndex(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
        long start = System.currentTimeMillis();
        IndexResponse indexResponse;
        if (IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())) {
            ZSIndexUtil zsIndexUtil = new ZSIndexUtil();
            indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
        } else {
            DFSIndexUtil dfsIndexUtil = new DFSIndexUtil();
            indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
        }
        long indexTime = System.currentTimeMillis() - start;
        DataCollectionUtil.miIndexAverageTimeAndBatchCountMain(serviceName, indexTime, batchJson.length());
        LOGGER.log(Level.FINE, " In IndexBeanImpl, Time taken for indexing ( writeBulkIndex ) for serviceName = {0} , "
                + "storeName = {1} , batchCount {2} is {3} ms, uniqueModuleIdList = {4}", new Object[]{
                    serviceName, storeName, batchJson.length(), indexTime, uniqueModuleIdList
                });
        return indexResponse;
    }

    /**
     * Every caller in this class passes the index lock name as storeName. It is written both as
     * ZSOID and PK_COLUMNS, together with the full error trace.
     */
    private void addToUnknownErrorDetails(String serviceName, String storeName, String errorMessage, String errorCode, long errorTime) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject mainDataObj = persistence.constructDataObject();
        String tableName = getUnknownErrorDetailsTableName();
        Row row = new Row(tableName);
        row.set("SERVICE_NAME", serviceName);
        row.set("ZSOID", storeName);
        row.set("ERROR_CODE", errorCode);
        row.set("ERROR_TIME", errorTime);
        row.set("PK_COLUMNS", storeName);
        row.set("EXCEPTION_TRACE", errorMessage);
        mainDataObj.addRow(row);
        persistence.add(mainDataObj);
        LOGGER.log(Level.SEVERE, "Error trace for storeName {0}, serviceName {1} is {2} ", new Object[]{
            storeName, serviceName, errorMessage
        });
    }

    protected String getUnknownErrorDetailsTableName() {
        return "UnknownErrorDetails";
    }

    /**
     * Lock-details table written by handleException, processOfflineIndex and
     * handleRefreshForStoreName, and passed to DFSUtil.handleTemporaryLockCase.
     */
    @Override
    public String getLockDetailsTableName() {
        return "RetryIndexLockDetails";
    }

    /**
     * Deletes the given IDs with one IN query. Errors are logged as warnings and not rethrown, so
     * callers such as the finally of processBulkChanges carry on, and the rows stay in the table
     * with their current state.
     */
    protected void deleteFromIndexOperations(String storeName, String serviceName, Long[] changeIdArray) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria criteria = new Criteria(new Column(indexOperationTableName, "ID"),
                    changeIdArray, QueryConstants.IN, false);
            long start = System.currentTimeMillis();
            persistence.delete(criteria);
            DataCollectionUtil.miIndexTableDeleteQueryTime(serviceName, ServiceQueueUtil.getScope(serviceName, storeName), System.currentTimeMillis() - start);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in remove from change collection table", ex);
        }
    }

    /**
     * Purges rows whose IS_PROCESSED_IN_MAIN and DR2_STATE are both 2. The three-argument overload
     * already swallows delete errors, so this catch only sees errors from building the criteria.
     */
    @Override
    public void removeChanges(String serviceName) throws Exception {
        try {
            String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria criteria = new Criteria(new Column(idxOprsTblName, "IS_PROCESSED_IN_MAIN"), 2, QueryConstants.EQUAL, false);
            criteria = criteria.and(new Criteria(new Column(idxOprsTblName, "DR2_STATE"), 2, QueryConstants.EQUAL, false));
            this.removeChanges(serviceName, criteria, "ZSPurePersistenceLite-NT");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in remove from index operation table", ex);
        }
    }

    /**
     * Deletes whatever rows match criteria through the named persistence bean; failures are logged
     * and never thrown.
     */
    @Override
    public void removeChanges(String serviceName, Criteria criteria, String persistenceType) throws Exception {
        try {
            LOGGER.log(Level.FINEST, "removing from index operation table");
            Persistence persistence = (Persistence) BeanUtil.lookup(persistenceType);
            persistence.delete(criteria);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception in remove from index operation table", ex);
        }
    }

    /**
     * Deletes at most one row: the row with this ID, and only if its CHUNK_OP_TYPE is
     * INDEX_OPERATION_LOCK or OFFLOAD_LOCK, so a regular change with that ID stays. Errors are
     * logged and rethrown.
     */
    @Override
    public void removeOperationLockFromDB(String serviceName, String indexLockName, long changeID) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(idxOprTbl);
            Criteria criteria = new Criteria(Column.getColumn(idxOprTbl, "ID"), changeID, QueryConstants.EQUAL);
            Criteria orCriteria = new Criteria(Column.getColumn(idxOprTbl, "CHUNK_OP_TYPE"), CHUNK_OP_TYPE.INDEX_OPERATION_LOCK,
                    QueryConstants.EQUAL);
            orCriteria = orCriteria.or(new Criteria(Column.getColumn(idxOprTbl, "CHUNK_OP_TYPE"), CHUNK_OP_TYPE.OFFLOAD_LOCK,
                    QueryConstants.EQUAL));
            criteria = criteria.and(orCriteria);
            deleteQuery.setCriteria(criteria);
            deleteQuery.setLimit(1);
            SearchGridUtil.checkAndAppendSortColumn(deleteQuery, idxOprTbl);
            persistence.delete(deleteQuery);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while remove operation locks from DB for " + indexLockName + " ", e);
            throw e;
        }
    }

    /**
     * Rewrites the store's pending rows with CHUNK_OP_TYPE 0 to 9, for one module or for all when
     * moduleId is "-1". Pages hold noOfRowsToFetchForHandleDuplicateInsert rows (default 10000),
     * each after the last ID seen. limit is checked only between pages: with limit 15000 and pages
     * of 10000, up to 20000 rows can change. Errors are logged and the method returns normally.
     */
    @Override
    public void handleDuplicateInsert(String serviceName, String indexLockName, String moduleId, int limit) {
        boolean haveChanges = true;
        String indexOprTblId = "0";
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            int rowsFetchedForDuplicateInsert = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchForHandleDuplicateInsert,
                    "10000"));
            int fetchedCount = 0;
            String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
            String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(indexOperationTblName));
            selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, "ID"));
            selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, "CHUNK_OP_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, uniqueLuceneId));
            while (haveChanges && fetchedCount < limit) {
                Criteria criteria = getDefaultCriteria(indexOperationTblName);
                criteria = criteria.and(Column.getColumn(indexOperationTblName, getStoreNameKey()), indexLockName, QueryConstants.EQUAL);
                // Converted rows no longer match this filter, so they cannot come back in a later
                // page.
                criteria = criteria.and(new Criteria(Column.getColumn(indexOperationTblName, "CHUNK_OP_TYPE"), 0, QueryConstants.EQUAL));
                if (!moduleId.equalsIgnoreCase("-1")) {
                    criteria = criteria.and(new Criteria(Column.getColumn(indexOperationTblName, "MODULE_ID"), moduleId, QueryConstants.EQUAL));
                }
                selectQuery.setRange(new Range(0, rowsFetchedForDuplicateInsert));
                criteria = criteria.and(new Criteria(Column.getColumn(indexOperationTblName, "ID"), indexOprTblId, QueryConstants.GREATER_THAN));
                selectQuery.setCriteria(criteria);
                DataObject dataObject = persistence.get(selectQuery);
                if (!dataObject.isEmpty()) {
                    Iterator rowsItr = dataObject.getRows(indexOperationTblName);
                    while (rowsItr.hasNext()) {
                        Row row = (Row) rowsItr.next();
                        indexOprTblId = "" + row.get("ID");
                        // Changed on the fetched row and saved for the whole page by the update
                        // below.
                        row.set("CHUNK_OP_TYPE", 9);
                        dataObject.updateRow(row);
                        String pkID = "" + row.get(uniqueLuceneId);
                        LOGGER.log(Level.INFO, "insert operation changed as delete and add operation for service name {0} store name {1} and {2} is {3}", new Object[]{
                            serviceName, indexLockName, uniqueLuceneId, pkID
                        });
                        fetchedCount++;
                    }
                    persistence.update(dataObject);
                } else {
                    haveChanges = false;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding duplicate insert changes in failed rows for service name {0} store name {1} , {2}", new Object[]{
                serviceName, indexLockName, e
            });
        }
    }

    /**
     * Returns true only for FSException 96, and then the finally leaves the row in the table.
     * Every other outcome deletes the row and returns false, including other exceptions, which are
     * logged and swallowed. Trash handling runs only when "<service>-trash-api-enabled" is true,
     * which is the default.
     */
    @Override
    public boolean processTrashIndexChange(String serviceName, String storeName,
            LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap) throws Exception {
        boolean isTempLock = false;
        try {
            boolean isTrashEnabledService = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-trash-api-enabled", "true"));
            if (isTrashEnabledService) {
                TrashIndexHandler.handleIndexData(serviceName, storeName, getClientID());
            } else {
                LOGGER.log(Level.INFO, "Trash might be disabled or Service has single index data");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processTrashIndexChange", ex);
            if ((ex instanceof FSException) && (((FSException) ex).getErrorCode() == 96)) {
                isTempLock = true;
                // The finally still runs after this return, but it sees isTempLock and skips the
                // removal.
                return true;
            }
        } finally {
            if (!isTempLock) {
                LOGGER.log(Level.INFO, "removing trash index change from IndexOperation table ");
                removeFromIndexOperations(serviceName, storeName, changeIdMap);
            }
        }
        return false;
    }

    /**
     * Reads the next page of pending rows for one lock name after startChangeId, ascending by ID,
     * with at most noOfRowsToFetchForDeltaChanges rows (default 50). Chunk types from
     * getChunkTypeForDeltaHandling are left out. Rows with CHUNK_OP_TYPE 0 are rewritten to 9 and
     * saved before the page is returned, so the caller sees the new values. The persistence bean
     * is looked up for the store's scope.
     */
    @Override
    public DataObject getChangesForDeltaHandling(String serviceName, String indexLocKName, String indexOperationTblName, long startChangeId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", ServiceQueueUtil.getScope(serviceName,
                ShardWiseIndexingUtil.getStoreName(indexLocKName)));
        int rowsFetchedForDeltaChanges = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchForDeltaChanges,
                "50"));
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(indexOperationTblName));
        selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, "*"));
        Criteria criteria = new Criteria(Column.getColumn(indexOperationTblName, "ID"), startChangeId, QueryConstants.GREATER_THAN);
        criteria = criteria.and(getDefaultCriteria(indexOperationTblName));
        criteria = criteria.and(Column.getColumn(indexOperationTblName, getStoreNameKey()), indexLocKName, QueryConstants.EQUAL);
        // Leaves out the chunk types listed by getChunkTypeForDeltaHandling.
        criteria = criteria.and(getChunkTypeForDeltaHandling(indexOperationTblName));
        SortColumn sortColumn = new SortColumn(Column.getColumn(indexOperationTblName, "ID"), true);
        selectQuery.addSortColumn(sortColumn);
        selectQuery.setCriteria(criteria);
        selectQuery.setRange(new Range(1, rowsFetchedForDeltaChanges));
        DataObject updateDataObj = persistence.get(selectQuery);
        if (!updateDataObj.isEmpty()) {
            Iterator iterRow = updateDataObj.getRows(indexOperationTblName);
            while (iterRow.hasNext()) {
                Row row = (Row) iterRow.next();
                String chunkOpType = "" + row.get("CHUNK_OP_TYPE");
                if (chunkOpType.equalsIgnoreCase("0")) {
                    row.set("CHUNK_OP_TYPE", 9);
                    updateDataObj.updateRow(row);
                }
            }
            persistence.update(updateDataObj);
        }
        return updateDataObj;
    }

    /**
     * Chunk types excluded from delta pages; a subclass can override this to change the set.
     */
    protected Criteria getChunkTypeForDeltaHandling(String indexOperationTblName) {
        return new Criteria(Column.getColumn(indexOperationTblName, "CHUNK_OP_TYPE"), new Integer[]{
            8, 30, 7, 16, 15, 41, 45
        }, QueryConstants.NOT_IN);
    }

    /**
     * Reads one row by ID from any table, without the processed filter.
     */
    @Override
    public DataObject getChangesBasedOnChangeId(String tableName, long changeId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        Criteria criteria = new Criteria(Column.getColumn(tableName, "ID"), changeId, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        DataObject dataObj = persistence.get(selectQuery);
        return dataObj;
    }

    /**
     * Runs the service plugin's refresher for one store and module. Status 1 or 11 removes the
     * change row, and any other status becomes an IndexException caught below. Every failure
     * writes a lock-details row and makes the method return true instead of rethrowing. An
     * FSException keeps its code except 98, which is recorded as 90; all other exceptions use 90.
     */
    @Override
    public boolean handleRefreshForStoreName(String serviceName, String moduleId, String storeName, String indexLockName, long notifyId, long changeId, CHUNK_OP_TYPE chunkOpType, JSONObject changeData) throws Exception {
        boolean lockAccount = false;
        try {
            IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
            NewRefreshIndex refresherInstance = indexHelperPlugin.getRefresherInstance(serviceName, storeName, moduleId, 2, changeData);
            int status = refresherInstance.handleRefreshForStoreName(serviceName, moduleId, storeName, notifyId, changeId);
            if (status == 1 || status == 11) {
                LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<>();
                changeIdMap.put(changeId, chunkOpType);
                removeFromIndexOperations(serviceName, storeName, changeIdMap);
            } else {
                throw new IndexException("Refresh Index failed for storename : " + indexLockName + " with index lock name : " + status);
            }
        } catch (Exception e) {
            lockAccount = true;
            long errorTime = System.currentTimeMillis();
            String errorCodeString;
            if (e instanceof FSException) {
                FSException dfsException = (FSException) e;
                int errorCode = dfsException.getErrorCode();
                if (errorCode != 97 && errorCode == 98) {
                    errorCode = 90;
                }
                errorCodeString = "" + errorCode;
                LOGGER.log(Level.FINEST, "errorCodeString = {0}  errorCodes = {1}", new Object[]{
                    errorCodeString, errorCode
                });
            } else {
                errorCodeString = "90";
            }
            LOGGER.log(Level.SEVERE, "Exception in refresh index storename:" + indexLockName, e);
            List<Long> notifyIds = null;
            // The notify id goes into the lock-details row only when it is positive.
            if (notifyId > 0) {
                notifyIds = new ArrayList();
                notifyIds.add(notifyId);
            }
            IndexUtil.addToLockDetailsTable(indexLockName, errorCodeString, errorTime, serviceName, changeId, notifyIds, getLockDetailsTableName());
        }
        return lockAccount;
    }

    /**
     * Deletes, in one unlimited query, every row of the store and module that matches the offline
     * chunk criteria for changeType.
     */
    @Override
    public void deleteReindexChange(String serviceName, String storeName, String moduleId, int changeType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(idxOprTbl);
        Criteria delCriteria = new Criteria(Column.getColumn(idxOprTbl, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        delCriteria = delCriteria.and(OfflineIndexUtil.getModuleIdCriteria(idxOprTbl, moduleId));
        delCriteria = delCriteria.and(OfflineIndexUtil.getOfflineChangesChunkOpCriteria(moduleId, changeType, idxOprTbl));
        deleteQuery.setCriteria(delCriteria);
        persistence.delete(deleteQuery);
    }

    /**
     * Finds the single row whose chunk type text equals getChunkOpType(changeType) and whose
     * OFFLINE_APPEND_INDEX_UUID equals fileId, then deletes it together with the lockChangeID row.
     * Only the first noOfRowsToFetchForDeltaChanges (default 50) matching rows are examined, and
     * rows with empty change data are skipped. It throws when no rows match at all or none of them
     * fits.
     */
    @Override
    public void deleteReindexChange(String serviceName, String storeName, String moduleId, int changeType, String fileId, String lockChangeID) throws Exception {
        int rowsFetchedForDeltaChanges = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchForDeltaChanges,
                "50"));
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(idxOprTbl));
        selectQuery.addSelectColumn(Column.getColumn(idxOprTbl, "*"));
        Criteria criteria = new Criteria(Column.getColumn(idxOprTbl, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(OfflineIndexUtil.getModuleIdCriteria(idxOprTbl, moduleId));
        criteria = criteria.and(OfflineIndexUtil.getOfflineChangesChunkOpCriteria(moduleId, changeType, idxOprTbl));
        selectQuery.setCriteria(criteria);
        selectQuery.setRange(new Range(1, rowsFetchedForDeltaChanges));
        DataObject dataObj = persistence.get(selectQuery);
        String changeRowId = null;
        String chunkOpType;
        if (!dataObj.isEmpty()) {
            Iterator iterRow = dataObj.getRows(idxOprTbl);
            chunkOpType = "";
            while (iterRow.hasNext()) {
                Row row = (Row) iterRow.next();
                chunkOpType = "" + row.get("CHUNK_OP_TYPE");
                if (chunkOpType.equals(SearchDFSConstants.getChunkOpType(changeType).toString())) {
                    String storeNameIO = "" + row.get("STORE_NAME");
                    JSONObject changeData = IndexEngineUtil.getChangeData(storeNameIO, row);
                    if (changeData.isEmpty()) {
                        continue;
                    }
                    // A row without a file id never fits, even when fileId is null, because
                    // fileIdIO must be non-null.
                    String fileIdIO = changeData.has("OFFLINE_APPEND_INDEX_UUID") ? changeData.getString("OFFLINE_APPEND_INDEX_UUID") : null;
                    if (fileIdIO != null && fileIdIO.equals(fileId)) {
                        changeRowId = "" + row.get("ID");
                        break;
                    }
                }
            }
            // Reached when rows exist but none has both the right type and the file id.
            if (changeRowId == null) {
                throw new Exception("Reindex change not found in IO Table");
            }
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(idxOprTbl);
            Criteria delCriteria = new Criteria(Column.getColumn(idxOprTbl, "ID"), changeRowId, QueryConstants.EQUAL);
            // The OR removes both rows in one statement, whichever of them still exist.
            delCriteria = delCriteria.or(new Criteria(Column.getColumn(idxOprTbl, "ID"), lockChangeID, QueryConstants.EQUAL));
            deleteQuery.setCriteria(delCriteria);
            persistence.delete(deleteQuery);
            LOGGER.log(Level.INFO, "Deleted Offline reindex entry from {0} IO table for LockChange rowId {1} and ReindexChange rowId {2}", new Object[]{
                serviceName, lockChangeID, changeRowId
            });
        } else {
            throw new Exception("Reindex change not found in IO table");
        }
    }

    /**
     * Counts unprocessed rows through SearchGridUtil.getNoOfRowsByCriteriaInSlave.
     */
    @Override
    public int getIndexOperationCount(String indexOperationTableName) throws Exception {
        return SearchGridUtil.getNoOfRowsByCriteriaInSlave(indexOperationTableName, getDefaultCriteria(indexOperationTableName));
    }

    /**
     * Uses two AdminMgmtBean lookups. The default one ranks stores by pending unprocessed rows
     * within the two limits, and the "searchdb" one adds offload counts to that list.
     */
    @Override
    public ArrayList<JSONObject> getTopLoadedAccounts(String serviceName, int accountsLimit, int changesLimit) throws Exception {
        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean");
        String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria gridCriteria = getDefaultCriteria(indexOperationTableName);
        ArrayList<JSONObject> storeNameVsChangesCount = adminMgmtBean.getAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName, gridCriteria,
                getStoreNameKey(), changesLimit, accountsLimit);
        adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
        return adminMgmtBean.getOffloadCountForService(serviceName, storeNameVsChangesCount);
    }

    /**
     * Lists stores with delayed unprocessed rows, using the time argument passed to AdminMgmtBean;
     * no offload counts are added.
     */
    @Override
    public ArrayList<JSONObject> getIndexDelayTopLoadedAccounts(String serviceName, int accountsLimit, long time) throws Exception {
        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean");
        String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria gridCriteria = getDefaultCriteria(indexOperationTableName);
        ArrayList<JSONObject> storeNameVsChangesCount = adminMgmtBean.getIndexDelayAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName,
                accountsLimit, gridCriteria, time);
        return storeNameVsChangesCount;
    }

    /**
     * Delegates to updateChanges, which puts the store's processed rows back under
     * getDefaultCriteria.
     */
    @Override
    public void handleChangesInDRTable(String serviceName, String storeName, boolean migrateSelectedShards, String[] moduleArray) throws Exception {
        LOGGER.log(Level.FINEST, "removing changes from IndexOperations storename {0}", storeName);
        updateChanges(serviceName, storeName, migrateSelectedShards, moduleArray);
    }

    /**
     * Deletes the store's rows with IS_PROCESSED_IN_MAIN = 1, or only the listed modules' rows, in
     * chunks of 1000 with a 50 ms sleep after each. It stops after a chunk removes fewer than
     * 1000. Example: 2500 rows take deletes of 1000, 1000 and 500, while exactly 2000 rows take a
     * third delete that removes 0.
     */
    protected void removeDRChanges(String serviceName, String storeName, boolean migrateSelectedShards, String[] moduleArray) throws Exception {
        String indexOprTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        Criteria isProcessedInMainCriteria = new Criteria(new Column(indexOprTableName, "IS_PROCESSED_IN_MAIN"), 1, QueryConstants.EQUAL, false);
        Criteria criteria = new Criteria(new Column(indexOprTableName, "STORE_NAME"), storeName, QueryConstants.EQUAL, false);
        // The module filter applies only when migrateSelectedShards is true and the array is
        // non-null; otherwise all the store's flagged rows go.
        if (migrateSelectedShards && (moduleArray != null)) {
            criteria = criteria.and(new Criteria(new Column(indexOprTableName, "MODULE_ID"), moduleArray, QueryConstants.IN, false));
        }
        Criteria finalCriteria = isProcessedInMainCriteria.and(criteria);
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(indexOprTableName);
        deleteQuery.setCriteria(finalCriteria);
        deleteQuery.setLimit(1000);
        SearchGridUtil.checkAndAppendSortColumn(deleteQuery, indexOprTableName);
        int noOfRows;
        do {
            noOfRows = persistence.delete(deleteQuery);
            Thread.sleep(50);
        } while (noOfRows >= 1000);
    }

    /**
     * Sets IS_PROCESSED_IN_MAIN from 1 back to 0 for the store, or only for the listed modules
     * when migrateSelectedShards is true and the array is non-null. This makes the rows eligible
     * for this grid's picks again, and IndexEngineProcessUtil.addDocToMainIndexForStoreName is
     * then called. The persistence bean is looked up for the store's scope.
     */
    protected void updateChanges(String serviceName, String storeName, boolean migrateSelectedShards,
            String[] moduleArray) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", ServiceQueueUtil.getScope(serviceName,
                storeName));
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
        Criteria criteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), 1, QueryConstants.EQUAL, false);
        criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, QueryConstants.EQUAL, false));
        if (migrateSelectedShards && (moduleArray != null)) {
            criteria = criteria.and(new Criteria(new Column(tableName, "MODULE_ID"), moduleArray, QueryConstants.IN, false));
        }
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("IS_PROCESSED_IN_MAIN", 0);
        persistence.update(updateQuery);
        IndexEngineProcessUtil.addDocToMainIndexForStoreName(serviceName, storeName);
    }

    /**
     * Base value null; a subclass can override it.
     */
    protected String getDRColumnName() {
        return null;
    }

    /**
     * Assigns shardName only to the store's rows within moduleIDCriteria that have no shard yet,
     * so rows already carrying one keep it.
     */
    @Override
    public void updateShardNameForStoreName(String serviceName, String storeName, String shardName, Criteria moduleIDCriteria) throws Exception {
        String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria criteria = new Criteria(Column.getColumn(indexOperationTblName, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn(indexOperationTblName, "SHARD_NAME"), QueryConstants.NullComparators.IS_NULL));
        criteria = criteria.and(moduleIDCriteria);
        updateShardName(serviceName, shardName, criteria);
    }

    /**
     * Clears SHARD_NAME on every row of the store that has one.
     */
    @Override
    public void revertShardNameForStoreName(String serviceName, String storeName) throws Exception {
        String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Criteria criteria = new Criteria(Column.getColumn(indexOperationTblName, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn(indexOperationTblName, "SHARD_NAME"), QueryConstants.NullComparators.IS_NOT_NULL));
        updateShardName(serviceName, null, criteria);
    }

    /**
     * Updates matching rows in pages of 500. The loop ends only when a query returns nothing,
     * which relies on updated rows leaving the criteria: setting a shard takes rows out of
     * IS_NULL, and clearing it takes them out of IS_NOT_NULL. Errors are logged and rethrown.
     */
    private void updateShardName(String serviceName, String shardName, Criteria criteria) throws Exception {
        boolean haveChanges = true;
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            int rowsFetchedForUpdate = 500;
            String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(indexOperationTblName));
            selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, "*"));

            while (haveChanges) {
                selectQuery.setRange(new Range(0, rowsFetchedForUpdate));
                SearchGridUtil.checkAndAppendSortColumn(selectQuery, indexOperationTblName);
                {

                    selectQuery.setCriteria(criteria);
                    DataObject dataObject = persistence.get(selectQuery);
                    if (!dataObject.isEmpty()) {
                        Iterator rowsItr = dataObject.getRows(indexOperationTblName);
                        while (rowsItr.hasNext()) {
                            Row row = (Row) rowsItr.next();
                            row.set("SHARD_NAME", shardName);
                            dataObject.updateRow(row);
                        }
                        persistence.update(dataObject);
                    } else {
                        haveChanges = false;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating SHARD_NAME for service name {0} store name {2}", new Object[]{
                serviceName, e
            });
            throw e;
        }
    }

    /**
     * Deletes all the store's rows for the module whose chunk type is the one
     * IndexUtil.getChunkOpTypeForChangeType gives for change type 25, processed or not.
     */
    @Override
    public void deleteIndexCopyChange(String serviceName, String storeName, String moduleID) throws Exception {
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn(tableName, "MODULE_ID"), moduleID, QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn(tableName, "CHUNK_OP_TYPE"), IndexUtil.getChunkOpTypeForChangeType(25), QueryConstants.EQUAL);
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(tableName);
        deleteQuery.setCriteria(criteria);
        persistence.delete(deleteQuery);
        LOGGER.log(Level.INFO, "Deleted Index Copy entry in IndexOperations table for storeName - {0} serviceName- {1} moduleID - {2}", new Object[]{
            storeName, serviceName, moduleID
        });
    }

    /**
     * Maps row ID to OFFLINE_APPEND_INDEX_UUID for unprocessed rows of one store and module with
     * IDs from startChangeID to endChangeID inclusive, in ascending ID order. If any row in the
     * range has a chunk type other than 41, the result is null. Rows without a UUID are skipped,
     * and an empty range gives an empty map. Example: IDs 10, 11 and 12, all type 41 with UUIDs,
     * give three entries; if 11 has another type, the result is null.
     */
    @Override
    public Map<Long, String> getIDvsAppendData(String serviceName, String storeName, String moduleID, long startChangeID, long endChangeID) throws Exception {
        LinkedHashMap<Long, String> idVsTokenStrMap = new LinkedHashMap<>();
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(indexOperationTblName));
        selectQuery.addSelectColumn(Column.getColumn(indexOperationTblName, "*"));
        Criteria criteria = getDefaultCriteria(indexOperationTblName);
        criteria = criteria.and(Column.getColumn(indexOperationTblName, "ID"), startChangeID, QueryConstants.GREATER_EQUAL);
        criteria = criteria.and(Column.getColumn(indexOperationTblName, "ID"), endChangeID, QueryConstants.LESS_EQUAL);
        criteria = criteria.and(Column.getColumn(indexOperationTblName, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn(indexOperationTblName, "MODULE_ID"), moduleID, QueryConstants.EQUAL);
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, indexOperationTblName);
        selectQuery.addSortColumn(new SortColumn(new Column(indexOperationTblName, "ID"), true));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator iterRow = dataObject.getRows(indexOperationTblName);
            int chunkOpType;
            Long id;
            while (iterRow.hasNext()) {
                Row row = (Row) iterRow.next();
                chunkOpType = Integer.parseInt("" + row.get("CHUNK_OP_TYPE"));
                // Checked for each row before its UUID is read, so a non-41 row anywhere in the
                // range discards the entries already collected.
                if (chunkOpType != 41) {
                    return null;
                }
                JSONObject changeData = IndexEngineUtil.getChangeData(storeName, row);
                id = Long.parseLong("" + row.get("ID"));
                if (changeData.has("OFFLINE_APPEND_INDEX_UUID")) {
                    idVsTokenStrMap.put(id, "" + changeData.remove("OFFLINE_APPEND_INDEX_UUID"));
                }
            }
        }
        return idVsTokenStrMap;
    }

    /**
     * Only deletes, or for DR stores flags, the change row through removeFromIndexOperations.
     */
    @Override
    public void doParentIndexCopy(String serviceName, String storeName, String moduleID, JSONObject changeData, CHUNK_OP_TYPE chunkOpType, long changeID) throws Exception {
        LinkedHashMap<Long, CHUNK_OP_TYPE> changeIdMap = new LinkedHashMap<>();
        changeIdMap.put(changeID, chunkOpType);
        removeFromIndexOperations(serviceName, storeName, changeIdMap);
    }

    /**
     * Engine type label of this implementation; a subclass can override it.
     */
    protected String processEngineType() {
        return "normal_indexing";
    }

}
