/*
 * Removes stale or orphaned entries from lock tables and from the detail and retry tables that
 * track them. Many methods first read the "enable-redis-lock" setting (default "true"). When it is
 * on, they scan a Redis lock table, whose values Lock parses into type, time and owner IP. When it
 * is off, they delete rows from database tables through a Persistence bean using age-based
 * criteria. The restart sweeps all go through cleanUpAfterRestart, which releases only locks of
 * listed types that this node's IP holds, and records some of them in a detail table before
 * releasing. retryFailedIndexesChanges raises retry counters, releases index operation locks and
 * then re-queues the stores, while cleanUpIndexOperationLockTable spares any lock that still has a
 * retry row.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.offline.OfflineLockUtil;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds only static helpers with no instance state; each method looks up its own Persistence bean
 * or lock table data on every call.
 */
public class CleanUpLockUtil
{
    public static final Logger LOGGER = Logger.getLogger(CleanUpLockUtil.class.getName());
    /**
     * Values of LOCK_TIME that the database branch of cleanUpIndexOperationLockTable excludes with
     * NOT IN. The database tables store lock kinds as negative LOCK_TIME values alongside real
     * timestamps, so a plain "older than" test would otherwise match them all.
     */
    public static final List<Integer> BLACKLISTED_LOCK_TYPES = List.of(-1, -2, -10, -5, -11, -12, -13);

    public CleanUpLockUtil()
    {
    }
    
    /**
     * Retries failed changes: selects retry rows with COUNTER below errorCounter and ERROR_TIME at
     * least scheduleTimeInMins old, bumps their counters, releases their index operation locks,
     * then re-adds the stores to the main index.
     */
    public static void retryFailedIndexesChanges(int scheduleTimeInMins, int errorCounter,String retryFailedIndexTable, String gridName) throws Exception
    {
        LOGGER.log(Level.FINEST, "Sceduler called for retry failed indexes Collector Changes");
        try
        {
            // Cutoff in epoch milliseconds. With scheduleTimeInMins = 5, it is now minus 300000
            // ms, so only rows that failed at least five minutes ago qualify.
            long time = System.currentTimeMillis() - scheduleTimeInMins*60*1000;

            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(retryFailedIndexTable));
            selectQuery.addSelectColumn(new Column(retryFailedIndexTable, "*"));
            // COUNTER < errorCounter caps the retries. With errorCounter = 3, a row at COUNTER 2
            // is retried once more and becomes 3, and then no longer matches.
            Criteria crit = new Criteria(new Column(retryFailedIndexTable, "COUNTER"), errorCounter, QueryConstants.LESS_THAN);
            // ERROR_TIME <= cutoff, together with the reset of ERROR_TIME below, spaces
            // consecutive retries of the same row by at least scheduleTimeInMins.
            crit = crit.and((new Criteria(new Column(retryFailedIndexTable, "ERROR_TIME"), time, QueryConstants.LESS_EQUAL)));
            selectQuery.setCriteria(crit);
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows(retryFailedIndexTable);
            ArrayList<String> indexLockNameList = new ArrayList<>();
            ArrayList<String> servicesList = new ArrayList<>();
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                // ID holds the index lock name; the store name is derived from it, and both are
                // needed later for the lock release and the re-queue.
                String indexLockName = (String) row.get("ID");
                String storeName = ShardWiseIndexingUtil.getStoreName(indexLockName);
                // Concatenating with "" and then parsing accepts whatever numeric type the row
                // returns for COUNTER.
                int counter = Integer.parseInt("" + row.get("COUNTER"));
                String serviceName = (String) row.get("SERVICE_NAME");
                String errorCode = (String) row.get("ERROR_CODE");
                long changeId = (long) row.get("CHANGE_ID");
                // A row without a service name is skipped entirely: its counter is not bumped, its
                // lock is not released and it is not re-queued.
                if(serviceName == null || serviceName.isEmpty())
                {
                    continue;
                }

                // Defaults to true, so every error code other than "29" is retried
                // unconditionally; only the "29" path can set it to false.
                boolean isAccountFailed = true;

                // For error code "29", the change is looked up by CHANGE_ID in the service's index
                // operations table, using the IndexBean for the service and store scope.
                if(errorCode.equals("29"))
                {
                    IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName,storeName));
                    String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
                    DataObject dataObj = indexBean.getChangesBasedOnChangeId(idxOprTbl,changeId);

                    if (dataObj != null && !dataObj.isEmpty())
                    {
                        Iterator iterRow = dataObj.getRows(idxOprTbl);
                        // Only the first returned row is read, to get its MODULE_ID.
                        Row rowIter = (Row) iterRow.next();
                        String moduleId =""+ rowIter.get("MODULE_ID");
                        // When MODULE_ID is null, "" + null yields the string "null", so this test
                        // skips the offline check for rows that have no module.
                        if(!moduleId.equalsIgnoreCase("null"))
                        {
                            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                            // When the offline failure was not caused by a temporary exception,
                            // isAccountFailed becomes false, and the row keeps its counter and its
                            // lock. When it was, the failed state is reset first and the retry
                            // then goes ahead.
                            isAccountFailed = offlineChangeBean.isOfflineFailedDueToTempException(serviceName, storeName, moduleId);
                            if(isAccountFailed)
                            {
                                offlineChangeBean.resetFailedStateForTempException(serviceName, storeName, moduleId);
                            }
                        }
                    }
                }
                if(isAccountFailed)
                {
                    // Raising COUNTER and stamping ERROR_TIME with the current time marks this
                    // attempt. The row is only changed in dataObject here; it is written in one
                    // batch after the loop.
                    row.set("COUNTER", counter + 1);
                    row.set("ERROR_TIME", System.currentTimeMillis());
                    dataObject.updateRow(row);
                    // indexLockNameList and servicesList are filled together, so index i in both
                    // lists always refers to the same row.
                    indexLockNameList.add(indexLockName);
                    servicesList.add(serviceName);
                    LOGGER.log(Level.FINER,"store Name is {0}\n Counter is {1}\n service Name is {2}", new Object[]{indexLockName,counter,serviceName});
                }
            }

            // The counter updates are committed before any lock is released. If a later step
            // throws, the bumped counters remain.
            if(!dataObject.isEmpty())
            {
                persistence.update(dataObject);
            }

            if(!indexLockNameList.isEmpty())
            {
                for(int i=0;i<indexLockNameList.size();i++)
                {
                    String serviceName = servicesList.get(i).toString();
                    String indexLockName = indexLockNameList.get(i).toString();
                    String storeName = ShardWiseIndexingUtil.getStoreName(indexLockName);
                    String indexOperationsRedisLockTableName = null;
                    String indexOperationsLockTableName = null;

                    // The match is case-insensitive, so "DR" or "dr" selects the DR bean and the
                    // DR lock table names; any other grid name uses the main index operation
                    // tables.
                    if(gridName.equalsIgnoreCase("DR"))
                    {
                        IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
                        String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName, storeName);
                        indexOperationsRedisLockTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
                        indexOperationsLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
                    }
                    else {
                        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                        String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
                        indexOperationsRedisLockTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                        indexOperationsLockTableName =  SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                    }
                    // The lock is removed from both the database lock table and the Redis lock
                    // table names passed in, keyed by the index lock name.
                    IndexOperationLock.removeLock(serviceName, indexOperationsLockTableName, indexOperationsRedisLockTableName, indexLockName);
                    LOGGER.log(Level.INFO, "storeName {0}  are deleted from table {1} in retryFailedIndexesChanges cleanup scheduler process", new Object[]{indexLockName,indexOperationsRedisLockTableName});
                }
            }

            // The re-queue runs as a separate pass after every lock has been released, so no store
            // is re-added while its lock is still held. If any removal throws, no store is
            // re-queued.
            for(int i=0;i<servicesList.size();i++)
            {
                String serviceName = servicesList.get(i).toString();
                String storeName = ShardWiseIndexingUtil.getStoreName(indexLockNameList.get(i).toString());
                IndexEngineProcessUtil.addDocToMainIndexForStoreName(serviceName,storeName);
            }
        }
        catch(Exception e)
        {
            // The failure is logged and rethrown so the caller's scheduler sees it.
            LOGGER.log(Level.SEVERE, "RetryFailedIndexesChanges :: ", e);
            throw e;
        }
    }

    /**
     * Deletes index locks older than lockListOlderThanTime milliseconds from either the database
     * table or the Redis lock table, depending on "enable-redis-lock".
     */
    public static void cleanUpCrawlOrphanIndexLockIds(int lockListOlderThanTime, String lockTableName, String redisLockTable) throws Exception
    {
        LOGGER.log(Level.FINEST, " cleanUpIndexLockTable called for removing lock which was not removed during app server restarts ");
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        // Database branch: a single criteria delete, with no per-row inspection.
        if(!isRedisEnabled)
        {
            try
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
                long getIndexListBeforeTime = System.currentTimeMillis() - lockListOlderThanTime;
                // Every negative LOCK_TIME is below any real cutoff, so -1, -2 and -4 must be
                // excluded explicitly. Without the exclusions below, those rows would be deleted
                // at every run. Rows with LOCK_TIME 0 also match and are deleted.
                Criteria criteria = new Criteria(new Column(lockTableName, "LOCK_TIME"), getIndexListBeforeTime, QueryConstants.LESS_THAN, false);
                Criteria manualLock = new Criteria(new Column(lockTableName, "LOCK_TIME"), -1, QueryConstants.NOT_EQUAL, false);
                Criteria fileParseLock = new Criteria(new Column(lockTableName, "LOCK_TIME"), -2, QueryConstants.NOT_EQUAL, false);
                Criteria exceptionLock = new Criteria(new Column(lockTableName, "LOCK_TIME"), -4, QueryConstants.NOT_EQUAL, false);
                criteria = criteria.and(manualLock);
                criteria = criteria.and(fileParseLock);
                criteria = criteria.and(exceptionLock);
                persistence.delete(criteria);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "IndexLocks not cleaned up", e);
                throw e;
            }
        }
        else
        {
            JSONObject lockList = RedisLock.getLockTableData(redisLockTable);
            List removeList = new ArrayList();
            Iterator iterator = lockList.keys();
            // Despite its name, currTime is the cutoff timestamp (now minus
            // lockListOlderThanTime), not the current time.
            long currTime = System.currentTimeMillis() - lockListOlderThanTime;
            while(iterator.hasNext())
            {
                String key = (String) iterator.next();
                String value = lockList.getString(key);
                // Only type 0 locks older than the cutoff are removed. Locks of any other type
                // stay, however old they are.
                if(Lock.getLockType(value) == 0 && Lock.getLockTime(value) < currTime)
                {
                    removeList.add(key);
                }
            }
            if (!removeList.isEmpty())
            {
                // All matching keys are removed in one call. The log line always names
                // "index_lock_table", whatever redisLockTable was passed.
                RedisLock.removeLock(redisLockTable,(String[]) removeList.toArray(new String[0]));
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup scheduler process", new Object[]{removeList,"index_lock_table"});
            }
        }
    }

    /**
     * Only type 0 locks held by this node are released from the given table. Their stores are
     * recorded in LockDetailsTable unless already present there.
     */
    public static void cleanUpIndexLockTableAfterRestart(String tableName) throws Exception
    {
        List<Integer> lockTypesToRemove = Arrays.asList(0);
        cleanUpAfterRestart(tableName, "LockDetailsTable", lockTypesToRemove);
    }

    /**
     * Covers every main and DR index operation lock table of normal services. Types 0, -5, -12,
     * -11 and -13 are released when this node holds them, and the retry detail table is chosen per
     * grid.
     */
    public static void cleanUpIndexOperationLockTableAfterRestart() throws Exception
    {
        List<Integer> lockTypesToRemove = Arrays.asList(0, -5, -12, -11, -13);
        List<IndexOperationLockTableData> idxOprsLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService("main");
        for(IndexOperationLockTableData idxOprsLockTableData : idxOprsLockTableDataList)
        {
            // Main-grid tables are checked against RetryIndexLockDetails; the DR loop below uses
            // DRRetryIndexLockDetails instead.
            cleanUpAfterRestart(idxOprsLockTableData.getRedisLockTable(),"RetryIndexLockDetails",lockTypesToRemove);
        }
        List<IndexOperationLockTableData> idxOprsDRLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService("dr");
        for(IndexOperationLockTableData idxOprsLockTableData : idxOprsDRLockTableDataList) 
        {
            cleanUpAfterRestart(idxOprsLockTableData.getRedisLockTable(), "DRRetryIndexLockDetails", lockTypesToRemove);
        }
    }

    public static void cleanUpOfflineOperationLockTableAfterRestart() throws Exception
    {
        // Only locks of type END_CHANGE_RECEIVED are released; they are removed directly, with no
        // detail-table entry.
        List<Integer> lockTypesToRemove = Arrays.asList(SearchGridConstants.END_CHANGE_RECEIVED);
        cleanUpAfterRestart("offline_operation_lock_table", "OfflineOperationLockTable", lockTypesToRemove);
    }

    public static void cleanUpOfflineLockTableAfterRestart() throws Exception
    {
        // Delegates entirely to OfflineLockUtil.
        OfflineLockUtil.cleanUpOfflineLockTableAfterRestart();
    }

    public static void cleanUpDeltaIndexOperationLockTableAfterRestart() throws Exception
    {
        // Uses the same lock types as the normal-service sweep, applied to the delta services'
        // tables.
        List<Integer> lockTypesToRemove = Arrays.asList(0,
                -5,
                -12,
                -11, -13);
        List<IndexOperationLockTableData> idxOprsLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("main");

        for (IndexOperationLockTableData idxOprsLockTableData : idxOprsLockTableDataList)
        {
            cleanUpAfterRestart(idxOprsLockTableData.getRedisLockTable(), "RetryIndexLockDetails", lockTypesToRemove);
        }
        List<IndexOperationLockTableData> idxOprsDRLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("dr");
        for(IndexOperationLockTableData idxOprsLockTableData : idxOprsDRLockTableDataList) {
            cleanUpAfterRestart(idxOprsLockTableData.getRedisLockTable(), "DRRetryIndexLockDetails", lockTypesToRemove);
        }
    }

    /**
     * Releases overload-migrate locks that this node owns, with no age check, in either Redis or
     * the database.
     */
    public static void cleanUpOverloadMigrateLockTableAfterRestart() throws Exception {
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        if(isRedisEnabled)
        {
            JSONObject lockList = RedisLock.getLockTableData("overload_migrate_lock_table");
            Iterator iterator = lockList.keys();
            List<String> orphanOffloadKeyList = new ArrayList<>();
            while(iterator.hasNext())
            {
                String serviceStoreNameKey = (String) iterator.next();
                String value = lockList.getString(serviceStoreNameKey);
                // The owner is the second "_"-separated token of the value. For a value "5_h1", it
                // is "h1", and the key is removed only when "h1" equals localIP. The length check
                // keeps a value without "_" from raising an index error.
                if (value.split("_").length > 1 && (SearchGridUtil.localIP).equals(value.split("_")[1])) {
                    orphanOffloadKeyList.add(serviceStoreNameKey);
                }
            }

            if(!orphanOffloadKeyList.isEmpty()) {
                // Unlike the other sweeps, this one passes the key list to RedisLock.removeLock
                // directly instead of as an array.
                RedisLock.removeLock("overload_migrate_lock_table", orphanOffloadKeyList);
                LOGGER.log(Level.INFO, "CleanUpLockUtil :: cleanUpMigrationOperationLockTableAfterRestart :: orphanOffloadKeyList {0} ", new Object[]{orphanOffloadKeyList});
            }
        }
        else
        {
            // Database branch: every row whose IP equals this node's IP is deleted in one call.
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            Criteria criteria = new Criteria(new Column("OverloadMigrateLockTable", "IP"), SearchGridUtil.localIP, QueryConstants.EQUAL);
            persistence.delete(criteria);
        }
    }

    /**
     * Shared restart sweep: when Redis locking is off it does nothing. Otherwise it selects keys
     * whose type is listed and whose owner IP equals localIP, then decides per table how to record
     * them before removal.
     */
    private static void cleanUpAfterRestart(String redisLockTable, String lockDetailsTableName, List<Integer> lockTypesToRemove) throws Exception
    {
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        if(isRedisEnabled)
        {
            JSONObject lockList = RedisLock.getLockTableData(redisLockTable);
            List removeList = new ArrayList();
            Iterator iterator = lockList.keys();
            while(iterator.hasNext())
            {
                String storeName = (String) iterator.next();
                String value = lockList.getString(storeName);
                int lockType = Lock.getLockType(value);
                if(lockTypesToRemove.contains(lockType)) {
                    String localIp = Lock.getLockIp(value);
                    if((SearchGridUtil.localIP).equals(localIp)) {
                        // Any table name ending in "indexoperation_lock_table" takes this branch,
                        // and the delta and DR variants end that way too. Only names outside that
                        // pattern reach the switch below.
                        if (redisLockTable.endsWith("indexoperation_lock_table") || redisLockTable.endsWith("delta_indexoperation_lock_table") || redisLockTable.endsWith("dr_indexoperation_lock_table") || redisLockTable.endsWith("dr_delta_indexoperation_lock_table")) {
                            // The lock is released only when the store has no row in the retry
                            // detail table, and a row with code "62" is added so that the store
                            // stays tracked. A store that already has a retry row keeps its lock.
                            if(!IndexUtil.isLockAvailableInRetryTable(storeName, lockDetailsTableName)) {
                                removeList.add(storeName);
                                IndexUtil.addToLockDetailsTable(storeName, "62", System.currentTimeMillis(), "", 0L, lockDetailsTableName);
                            }
                        }
                        else {
                            // Other tables are matched by exact name, so a prefixed index lock
                            // table name falls to the default case.
                            switch (redisLockTable) {
                                case "index_lock_table":
                                case "delta_index_lock_table":
                                    // For the plain and delta index lock tables, the lock is
                                    // always released. A "62" entry, with 1 as the last argument,
                                    // is added only if LockDetailsTable does not already hold the
                                    // store.
                                    removeList.add(storeName);
                                    if (!IndexUtil.isLockAvailableInLockDetailsTable(storeName, lockDetailsTableName)) {
                                        IndexUtil.addToLockedAccountDetailsTable(storeName, "62", System.currentTimeMillis(), "", 0L, (byte) 1);
                                    }
                                    break;
                                case "offline_operation_lock_table":
                                    removeList.add(storeName);
                                    break;
                                // For an unknown table, "continue" moves to the next key without
                                // removing anything, and the message is logged once per matching
                                // key.
                                default:
                                    LOGGER.log(Level.INFO, "Unknown RedisLockTableName {0}", redisLockTable);
                                    continue;
                            }
                        }
                    }
                }
            }
            if (!removeList.isEmpty())
            {
                // All selected keys are removed in one batch, after every detail-table write above
                // has been made.
                RedisLock.removeLock(redisLockTable,(String[]) removeList.toArray(new String[0]));
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup after restart process", new Object[]{removeList,redisLockTable});
            }
        }
    }

    /**
     * The file_skip_list hash maps keys to epoch-millisecond times. Entries older than
     * "maximum-lock-time-for-file" minutes (default 30) are dropped from both the file id lock
     * table and the hash.
     */
    public static void clearFileSkippedList() throws Exception
    {
        Map<String,String> allValuesFromHash = FrameworkRedisUtil.getAllValuesFromHash(FrameworkRedisUtil.FrameWorkGroups.FILE_PARSING,"file_skip_list");
        for(Map.Entry<String,String> entry : allValuesFromHash.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // A value that is not a number throws NumberFormatException, which stops the loop and
            // leaves the remaining entries unchecked.
            long timeOfLock = Long.parseLong(value);
            // The limit is re-read from configuration for each entry. With the default "30", it is
            // 1800000 ms.
            long allowedTimeForLockInMillis = (1000 * 60) * Long.parseLong(SearchGridUtil.getConfValue("maximum-lock-time-for-file", "30"));

            // Example: a lock taken at time 1000000 with the 1800000 ms limit is cleared at the
            // first run after 2800000.
            if(timeOfLock + allowedTimeForLockInMillis < System.currentTimeMillis())
            {
                // The lock is removed before the hash entry. If the hash delete fails, the next
                // run removes the lock again and retries the hash delete.
                RedisLock.removeLock("fileid_lock_table", key);
                FrameworkRedisUtil.delValueInHash(FrameworkRedisUtil.FrameWorkGroups.FILE_PARSING, "file_skip_list", key);
            }
        }
    }

    /**
     * Sweeps one index operation lock table using two age limits: indexLockListOlderThanTime for
     * type 0 locks, and tempDisruptionLockOlderThanTime for types -6 and -3 in the Redis branch.
     */
    public static void cleanUpIndexOperationLockTable(String serviceName, String scopeName, int indexLockListOlderThanTime, int tempDisruptionLockOlderThanTime, String indexOperationLockTable, String indexOperationsRedisLockTableName, String retryLockTable) throws Exception
    {
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        LOGGER.log(Level.FINEST, " cleanUpIndexLockTable called for removing lock which was not removed during app server restarts ");
        String id = "ID";
        String lockTime = "LOCK_TIME";
        // Both cutoffs are epoch-millisecond timestamps. A lock is stale when its time is below
        // the cutoff.
        long cleanupTime = System.currentTimeMillis() - indexLockListOlderThanTime;
        long tempDisruptionLockCleanupTime = System.currentTimeMillis() - tempDisruptionLockOlderThanTime;
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

        // Database branch: left-joins the retry table on ID, so that a null retry ID marks a lock
        // that has no retry row.
        if (!isRedisEnabled) {
            SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(indexOperationLockTable));
            Join join = new Join(new Table(indexOperationLockTable), new Table(retryLockTable), new String[]{id}, new String[]{id}, Join.LEFT_JOIN);
            Criteria joinCriteria = new Criteria(new Column(indexOperationLockTable, id), new Column(retryLockTable, id), QueryConstants.EQUAL, false);
            join.setCriteria(joinCriteria);
            indexLockSelectQuery.addJoin(join);
            indexLockSelectQuery.addSelectColumn(new Column(indexOperationLockTable, id));
            indexLockSelectQuery.addSelectColumn(new Column(indexOperationLockTable, lockTime));
            indexLockSelectQuery.addSelectColumn(new Column(indexOperationLockTable, "SERVICE_NAME"));

            Criteria criteria = new Criteria(new Column(indexOperationLockTable, lockTime), cleanupTime, QueryConstants.LESS_THAN, false);
            // The blacklist excludes lock kinds that this sweep must never release, whatever their
            // age.
            criteria = criteria.and(new Criteria(new Column(indexOperationLockTable, lockTime), BLACKLISTED_LOCK_TYPES.toArray(), QueryConstants.NOT_IN, false));
            // Keeps only locks with no matching retry row, so that stores still awaiting retry are
            // never unlocked here.
            criteria = criteria.and(new Criteria(new Column(retryLockTable, id), null, QueryConstants.EQUAL, false));

            indexLockSelectQuery.setCriteria(criteria);
            DataObject indexLockDataObject = persistence.get(indexLockSelectQuery);
            Iterator iterator = indexLockDataObject.getRows(indexOperationLockTable);
            ArrayList<String> indexLockList = new ArrayList<>();
            ArrayList<String> servicesList = new ArrayList<>();
            while (iterator.hasNext()) {
                Row rw = (Row) iterator.next();
                String indexLockName = (String) rw.get(id);
                String service = (String) rw.get("SERVICE_NAME");
                long currLockTime = (long) rw.get(lockTime);
                // Of the rows that pass, only LOCK_TIME -6, -3 or 0 are removed; positive
                // timestamps are kept. Since any negative value is below cleanupTime, -6 and -3
                // rows pass the age test whatever their age.
                if ((currLockTime == -6L) || (currLockTime == -3L) || (currLockTime == 0L)) {
                    indexLockList.add(indexLockName);
                    servicesList.add(service);
                }
            }

            if(!indexLockList.isEmpty())
            {
                // servicesList and indexLockList are parallel, so index i in both lists refers to
                // the same row.
                for(int i=0; i<servicesList.size(); i++)
                {
                    String service = servicesList.get(i);
                    String indexName = indexLockList.get(i).toString();
                    // Each lock row is removed individually with its own service name. The
                    // LockDetailsTable rows are then removed in one batch.
                    IndexOperationLock.removeLockTable(service, indexOperationLockTable, indexName);
                    LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup scheduler process", new Object[]{indexLockList, indexOperationLockTable});
                }

                //Delete LockDetailsTable entries
                deleteFromLockDetails(persistence,indexLockList);
            }
        }
        else
        {
            // Redis branch: reads the current locks for this service and scope, keyed by store
            // name.
            JSONObject lockList = IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOperationLockTable, indexOperationsRedisLockTableName);
            List removeList = new ArrayList();
            List tempDisruption = new ArrayList();
            Iterator iterator = lockList.keys();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                String value = lockList.getString(key);
                // Type 0 locks older than cleanupTime become candidates. They are still checked
                // against the retry table below.
                if (Lock.getLockType(value) == 0 && Lock.getLockTime(value) < cleanupTime) {
                    removeList.add(key);
                }
                // Type -6 and -3 locks older than the separate cutoff go to their own list, which
                // bypasses the retry-table check.
                if((Lock.getLockType(value) == -6 || Lock.getLockType(value) == -3) && Lock.getLockTime(value) < tempDisruptionLockCleanupTime) {
                    tempDisruption.add(key);
                }
            }

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(retryLockTable));
            selectQuery.addSelectColumn(new Column(retryLockTable, id));
            // Fetches the retry rows whose IDs are among the type 0 candidates, so that those
            // stores can be spared.
            Criteria criteria = new Criteria(new Column(retryLockTable, id), removeList.toArray(new String[0]), QueryConstants.IN);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            Iterator rows = dataObject.getRows(retryLockTable);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                String indexLockName = (String) row.get(id);
                // Any candidate that still has a retry row is dropped from removal and keeps its
                // lock.
                removeList.remove(indexLockName);
            }

            //Add temp disruption failed accounts which should be removed
            removeList.addAll(tempDisruption);

            if (!removeList.isEmpty())
            {
                // The Redis keys are removed first; their LockDetailsTable rows are then deleted
                // with the same list.
                RedisLock.removeLock(indexOperationsRedisLockTableName,(String[]) removeList.toArray(new String[0]));
                //Delete LockDetailsTable entries
                deleteFromLockDetails(persistence,removeList);
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup scheduler process", new Object[]{removeList, indexOperationsRedisLockTableName});
            }
        }
    }

    /**
     * Deletes the LockDetailsTable rows whose STORE_NAME is in lockList. The size check makes an
     * empty list a no-op, so no delete is issued with an empty IN set.
     */
    private static void deleteFromLockDetails(Persistence persistence, List<String> lockList) throws DataAccessException
    {
        if(lockList.size() > 0) {
            Criteria tempDisruptionLockDelCriteria = new Criteria(new Column("LockDetailsTable", "STORE_NAME"), lockList.toArray(new String[0]), QueryConstants.IN, false);
            persistence.delete(tempDisruptionLockDelCriteria);
        }
    }

    /**
     * Deletes stage 1 LockDetailsTable rows for stores that no longer appear in the given lock
     * table. Stores that still hold a lock keep their detail rows.
     */
    public static void removeCrawlLockDetailsEntry(String indexLockTableName, String redisTableName) throws Exception
    {
        try
        {
            // Reads the set of currently locked names from the lock table.
            Collection indexLocksFromRedis = Lock.getLockList(indexLockTableName,redisTableName);
            String[] indexLockArr = (String []) indexLocksFromRedis.toArray(new String[indexLocksFromRedis.size()]);

            LOGGER.log(Level.FINER,"removing processed lock from LockDetails table in crawl state");
            // The NOT IN against the current locks selects detail rows whose lock is gone. The
            // STAGE = 1 condition below leaves rows of other stages alone.
            Criteria critRemoveFromLockDetailsTable = new Criteria(new Column("LockDetailsTable", "STORE_NAME"), indexLockArr, QueryConstants.NOT_IN, false);
            critRemoveFromLockDetailsTable =  critRemoveFromLockDetailsTable.and(new Criteria(new Column("LockDetailsTable", "STAGE"), (byte) 1, QueryConstants.EQUAL, false));

            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            persistence.delete(critRemoveFromLockDetailsTable);
        }
        catch (Exception ex)
        {
            // The failure is logged at FINER only, but it is rethrown, so the caller still sees
            // it.
            LOGGER.log(Level.FINER, "Exception in removing processed lock from lockdetails table ", ex);
            throw ex;
        }
    }

    /**
     * Clears retry and stage 2 detail rows for a service's stores whose retried change no longer
     * exists in the service's index operations table.
     */
    public static void removeProcessedLockDetailsEntry( String serviceName) throws Exception
    {
        try
        {
            List<String> lockList = new ArrayList<>();
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("RetryIndexLockDetails"));
            selectQuery.addSelectColumn(new Column("RetryIndexLockDetails", "*"));
            Criteria criteria = new Criteria(new Column("RetryIndexLockDetails", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            Iterator<Row> rows = dataObject.getRows("RetryIndexLockDetails");
            while(rows.hasNext())
            {
                Row row = rows.next();
                String storeName = (String) row.get("ID");
                long changeId = (long) row.get("CHANGE_ID");

                // The IndexBean is looked up per row, because the scope depends on both the
                // service and the store.
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
                DataObject dataObj = indexBean.getChangesBasedOnChangeId(idxOprTbl,changeId);
                // If the change for CHANGE_ID is still present, the store is not yet processed and
                // its rows are kept.
                if(dataObj!= null && !dataObj.isEmpty())
                {
                    continue;
                }
                lockList.add(storeName);
            }

            String [] indexOperLockArr = lockList.toArray(new String[lockList.size()]);

            LOGGER.log(Level.FINER,"removing processed lock from RetryLockDetails table in process state");
            // The retry rows for processed stores are deleted by ID.
            Criteria critRemoveFromRetryLockTable = new Criteria(new Column("RetryIndexLockDetails", "ID"), indexOperLockArr, QueryConstants.IN, false);
            persistence.delete(critRemoveFromRetryLockTable);

            LOGGER.log(Level.FINER,"removing processed lock from LockDetails table in process state");
            Criteria critRemoveFromLockDetailsTable = new Criteria(new Column("LockDetailsTable", "STORE_NAME"), indexOperLockArr, QueryConstants.IN, false);
            // Only stage 2 detail rows are deleted here; removeCrawlLockDetailsEntry handles stage
            // 1.
            critRemoveFromLockDetailsTable =  critRemoveFromLockDetailsTable.and(new Criteria(new Column("LockDetailsTable", "STAGE"), (byte) 2, QueryConstants.EQUAL, false));
            persistence.delete(critRemoveFromLockDetailsTable);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINER, "Exception in removing processed lock from lockdetails table ", ex);
            throw ex;
        }
    }

    /**
     * Deletes every row of retryLockTable whose ID is not currently locked in the given lock table
     * and pool.
     */
    public static void removeProcessedDRRetryLock(String serviceName, String scopeName, String indexOperationLockTable, String retryLockTable, String poolName) throws Exception
    {
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            Collection drindexLocksFromRedis = IndexOperationLock.getLockList(serviceName,scopeName,indexOperationLockTable,poolName);
            String[] drIndexLockArr = (String[]) drindexLocksFromRedis.toArray(new String[drindexLocksFromRedis.size()]);

            // The criteria has no service filter, so rows of any service in retryLockTable whose
            // ID is not in this service's lock list are also deleted.
            Criteria critRemoveFromdRRetryLockTable = new Criteria(new Column(retryLockTable, "ID"), drIndexLockArr, QueryConstants.NOT_IN, false);
            persistence.delete(critRemoveFromdRRetryLockTable);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINER, "Exception in removing lock from drRetryIndexLockDetails table ", ex);
            throw ex;
        }
    }

    public static void cleanUpOCRLockTable() throws Exception {
        // The default allowed time is 300000 ms (five minutes); RedisLock.cleanUpRedisLock applies
        // the age removal itself.
        int lockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("ocr-parsing-allowed-time","300000"));
        RedisLock.cleanUpRedisLock("ocr_lock_table",lockListOlderThanTime);
    }

    public static void cleanUpInverseIndexMigrationLockTable() throws Exception
    {
        // The default allowed time is 1800000 ms (thirty minutes).
        int lockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("inverse-index-migration-lock-allowed-time","1800000"));
        RedisLock.cleanUpRedisLock("inverse_index_migrate_lock_table",lockListOlderThanTime);
    }

    public static void cleanUpParserOperationLockTable() throws Exception
    {
        LOGGER.log(Level.FINEST, " cleanUpParserOperationLockTable called for removing lock which was not removed during app server restarts ");
        
        // The default is 3600000 ms (one hour). The value is read from the key
        // "parser-operation-lock-table" and applied to ParserOperationLockTable or its Redis
        // table.
        int LockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("parser-operation-lock-table","3600000"));
        cleanUpParserLockTableLock("ParserOperationLockTable","LOCK_TIME","parseroperation_lock_table",LockListOlderThanTime);
    }

    public static void cleanUpLockForConnector() throws Exception
    {
        // The sitesearch plugin is cleaned first, then the connector plugin. If the first call
        // throws, the second is not run.
        IndexHelperPlugin cleanLock = PluginProvider.getIndexHelperPlugin("sitesearch");
        cleanLock.cleanUpLock();
        cleanLock = PluginProvider.getIndexHelperPlugin("connector");
        cleanLock.cleanUpLock();
    }

    /**
     * Removes stale parser locks. The database branch deletes every row whose columnName is below
     * the cutoff. The Redis branch removes type 0 locks past lockListOlderThanTime and type -6
     * locks past the temporary-disruption limit.
     */
    public static void cleanUpParserLockTableLock(String tableName, String columnName,String redisTableName, int lockListOlderThanTime) throws Exception
    {
        // The limit is read as a string whose default is built from the SearchGridConstants value,
        // so a non-numeric setting throws here.
        int tempDisruptionLockOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.tempDisruptionLockOlderThanTime, ""+SearchGridConstants.tempDisruptionLockOlderThanTime));
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        if (!isRedisEnabled)
        {
            try
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
                long getIndexListBeforeTime = System.currentTimeMillis() - lockListOlderThanTime;
                // No lock kinds are excluded here, so rows whose time column holds a negative
                // value are also deleted.
                Criteria criteria = new Criteria(new Column(tableName, columnName), getIndexListBeforeTime, QueryConstants.LESS_THAN, false);
                persistence.delete(criteria);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "IndexLocks not cleaned up", e);
                throw e;
            }
        }
        else
        {
            //lock time - the time when the lock is aquired
            JSONObject lockList = RedisLock.getLockTableData(redisTableName);
            List removeList = new ArrayList();
            Iterator iterator = lockList.keys();
            // Despite the "Duration" names, both variables are cutoff timestamps: now minus each
            // allowed age.
            long normalLockDuration = System.currentTimeMillis() - lockListOlderThanTime;
            long disruptLockDuration = System.currentTimeMillis() - tempDisruptionLockOlderThanTime;
            while(iterator.hasNext())
            {
                String key = (String) iterator.next();
                String value = lockList.getString(key);
                //removing locks of type 0 held for longer than normalLockDuration
                if(Lock.getLockType(value) == 0 && Lock.getLockTime(value) < normalLockDuration)
                {
                    removeList.add(key);
                }
                // A key cannot be added by both tests, because the two tests require different
                // lock types.
                if(Lock.getLockType(value) == -6 && Lock.getLockTime(value) < disruptLockDuration)
                {
                    removeList.add(key);
                }
            }
            if (!removeList.isEmpty())
            {
                RedisLock.removeLock(redisTableName,(String[]) removeList.toArray(new String[0]));
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup scheduler process", new Object[]{removeList, redisTableName});
            }
        }
    }

    public static void cleanUpInactiveReindexLockTable() throws Exception {
        // The default allowed time is 600000 ms (ten minutes).
        int lockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("inactive-reindex-lock-allowed-time","600000"));
        RedisLock.cleanUpRedisLock("inactive_reindex_lock_table",lockListOlderThanTime);
    }

    /**
     *It will delete all the crawl locks olderThan lockListOlderThanTime.
     */
    public static void cleanUpCrawlLockOlderThanTime(String lockTableName, String redisTableName, int lockListOlderThanTime) throws Exception
    {
        //lock time - the time when the lock is aquired
        long cleanUpTime = System.currentTimeMillis() - lockListOlderThanTime;

        // The cutoff is taken before the configuration read, so both branches compare against the
        // same instant.
        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        if (isRedisEnabled)
        {
            JSONObject lockList = RedisLock.getLockTableData(redisTableName);
            List removeList = new ArrayList();
            Iterator iterator = lockList.keys();
            while(iterator.hasNext())
            {
                String key = (String) iterator.next();
                String value = lockList.getString(key);
                // Unlike the other Redis sweeps, this one ignores the lock type: any lock whose
                // time is below the cutoff is removed.
                if(Lock.getLockTime(value) < cleanUpTime)
                {
                    removeList.add(key);
                }
            }
            if (!removeList.isEmpty())
            {
                RedisLock.removeLock(redisTableName,(String[]) removeList.toArray(new String[0]));
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from table {1} in cleanup scheduler process", new Object[]{removeList, redisTableName});
            }
        }
        else
        {
            try
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
                // Deletes rows whose LOCK_TIME is below the cutoff, or whose LOCK_TIME is null,
                // because a row without a time would otherwise never age out.
                Criteria orCriteria = new Criteria(new Column(lockTableName, "LOCK_TIME"), cleanUpTime, QueryConstants.LESS_THAN);
                orCriteria = orCriteria.or(new Column(lockTableName, "LOCK_TIME"), null, QueryConstants.EQUAL);
                persistence.delete(orCriteria);
            }
            catch (Exception ex)
            {
                // The failure is logged with the table name at FINER, then rethrown.
                LOGGER.log(Level.FINER, "Exception in remove from " + lockTableName, ex);
                throw ex;
            }
        }
    }
    /**
     *It will delete all migration locks olderThan migrationLockListOlderThanTime.
     */
    public static void cleanUpMigrationLocksOlderThanTime(String migrationOperationLockTable, String migrationOperationRedisTable, int migrationLockListOlderThanTime) throws Exception
    {
        //lock time - the time when the lock is aquired
        long cleanupTime = System.currentTimeMillis() - migrationLockListOlderThanTime;

        String redisLockEnable = SearchGridUtil.getConfValue("enable-redis-lock", "true");
        boolean isRedisEnabled = Boolean.parseBoolean(redisLockEnable);
        if (isRedisEnabled)
        {
            List removeList = new ArrayList();
            // The locks are read through Lock.getLockedIDs, keyed by ID.
            JSONObject lockList = Lock.getLockedIDs(migrationOperationLockTable, migrationOperationRedisTable);
            Iterator iterator = lockList.keys();

            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                // Each value is parsed as a bare millisecond timestamp, not through
                // Lock.getLockTime. A non-numeric value throws NumberFormatException and ends the
                // sweep.
                if (lockList.getString(key) == null || Long.parseLong(lockList.getString(key)) < cleanupTime)
                {
                    removeList.add(key);
                }
            }
            if (!removeList.isEmpty())
            {
                RedisLock.removeLock(migrationOperationRedisTable, (String[]) removeList.toArray(new String[0]));
                // The second log argument is the age limit in milliseconds, even though the
                // message text labels it as a table.
                LOGGER.log(Level.INFO, "storeNames {0} are deleted from MIGRATIONPERATION_LOCK_TABLE {1} in cleanup scheduler process", new Object[]{removeList, migrationLockListOlderThanTime});
            }
        }
        else
        {
            try
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
                // As in the crawl sweep, rows older than the cutoff or with a null LOCK_TIME are
                // deleted in one call.
                Criteria orCriteria = new Criteria(new Column(migrationOperationLockTable, "LOCK_TIME"), cleanupTime, QueryConstants.LESS_THAN);
                orCriteria = orCriteria.or(new Column(migrationOperationLockTable, "LOCK_TIME"), null, QueryConstants.EQUAL);
                persistence.delete(orCriteria);
            }
            catch (Exception ex)
            {
                // The exception is logged with the table name, then rethrown to the caller.
                LOGGER.log(Level.FINER, "Exception in remove from " + migrationOperationLockTable, ex);
                throw ex;
            }
        }
    }
}
