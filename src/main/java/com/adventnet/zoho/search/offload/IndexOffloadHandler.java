/*
 * Moves the queued index changes of overloaded accounts out of their normal index queues and into
 * a separate database. processOverloadedAccount walks the account records it is given and waits
 * until no index-operation lock is held on the store. It then takes a per-account migrate lock
 * and, unless the record is already marked migrated, calls processOffloadedChanges. That method
 * migrates DR changes and then main changes through migrateData, which has insertData copy a batch
 * into the separate database's special queue and then deletes the copied rows from the source
 * table, repeating until done. Finally the account record is either deleted or marked
 * INDEX_CHANGES_MIGRATED.
 */
package com.adventnet.zoho.search.offload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SeparateIndexBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.helper.OffloadIndexEngine;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IndexOffloadHandler {

    private static final Logger LOGGER = Logger.getLogger(CrawlOffloadHandler.class.getName());

    /**
     * Each map must hold STORE_NAME, CHANGE_COUNT as an Integer and ID as a Long, because later
     * lines cast them to int and long through unboxing. A failure on one account is logged, and
     * the loop moves on to the next account.
     */
    public static void processOverloadedAccount(String serviceName, List<HashMap> indexOverloadStoreNameList) throws Exception {
        if (indexOverloadStoreNameList.size() > 0) {
            for (HashMap accountInfoMap : indexOverloadStoreNameList) {
                boolean isLockObtained = false;
                boolean isLongRunningJobProcess = true;
                String indexLockName = (String) accountInfoMap.get(OffloadAccountsInfo.STORE_NAME);
                String indexOperationLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                String scopeName = ServiceQueueUtil.getScope(serviceName, indexLockName);
                String indexOperationRedisLockTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                try {
                    int maxRetryLimit = Integer.parseInt(SearchGridUtil.getConfValue("lock-retry-limit", "30"));
                    // Polls the lock list up to lock-retry-limit times (default 30) and sleeps
                    // index-offload-migration-lock-sleep-time (default 10000 ms) after each check
                    // that still finds the store locked. With the defaults, one busy account can
                    // hold this thread for about 300 seconds. A limit of 0 or less skips the loop,
                    // so the account stays treated as busy and is skipped.
                    for (int retryLockCounter = 0; retryLockCounter < maxRetryLimit; retryLockCounter++) {
                        Collection locks = IndexOperationLock.getLockList(serviceName, scopeName, indexOperationLockTableName, indexOperationRedisLockTableName);
                        if (!locks.contains(indexLockName)) {
                            isLongRunningJobProcess = false;
                            break;
                        }
                        Thread.sleep(Long.parseLong(SearchGridUtil.getConfValue("index-offload-migration-lock-sleep-time", "10000"))); // No i18n
                    }
                    if (isLongRunningJobProcess) {
                        LOGGER.log(Level.INFO, "Offload :: Unable to offload migrate , Long Running job are processing for this account {0}", new Object[]{indexLockName}); //No I18N
                    } else {
                        // The key is serviceName + "_" + store name, the same format that
                        // isAccountInMigration checks. The continue below still runs the finally
                        // block, but isLockObtained is false there, so a lock held by another
                        // worker is not removed.
                        isLockObtained = OffloadAccountsInfo.addOverloadMigrateLock(serviceName +"_"+ indexLockName);
                        LOGGER.log(Level.INFO, "Offload :: Lock value for storeName- {0} serviceName - {1} isLockObtained - {2}", new Object[]{indexLockName, serviceName, isLockObtained}); //No I18N
                        if (!isLockObtained) {
                            continue;
                        }
                        // The change count caps how many rows are moved for this account;
                        // processOffloadedChanges takes the smaller of it and the configured
                        // maximum.
                        int fetchLimit = (int) accountInfoMap.get(OffloadAccountsInfo.CHANGE_COUNT);
                        long offloadRowID = (long) accountInfoMap.get(OffloadAccountsInfo.ID);
                        if (OffloadAccountsInfo.isAlreadyMigrated(offloadRowID)) {
                            LOGGER.log(Level.INFO, "Offload :: Account {0} with offloadRowID {1} already migrated ", new Object[]{indexLockName, offloadRowID});  //No I18N
                            // This continue, and a blank store name, both still pass through
                            // finally, which releases the lock taken above.
                            continue;
                        }
                        if (indexLockName != null && !indexLockName.trim().equalsIgnoreCase("")) {
                            LOGGER.log(Level.INFO, "Offload :: Going to process {0} for the storeName {1} in Automatic offline flow", new Object[]{serviceName, indexLockName});  //No I18N
                            try {
                                // Errors from the migration are logged and swallowed here, so the
                                // account record keeps its current status and the lock is still
                                // released.
                                processOffloadedChanges(offloadRowID, indexLockName, serviceName, fetchLimit);
                            } catch (Exception ex) {
                                LOGGER.log(Level.SEVERE, "Exception while pushing changes to Offline flow :: {0} for the storeName {1}", new Object[]{ex, indexLockName});  //No I18N
                            }
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while lock storeName :: {0} for the storeName {1}", new Object[]{ex, indexLockName});  //No I18N
                } finally {
                    if (isLockObtained) {
                        LOGGER.log(Level.INFO, "Offload :: Going to remove lock for storeName {0} serviceName {1} from overload migrate lock table", new Object[]{indexLockName, serviceName});  //No I18N
                        OffloadAccountsInfo.removeFromOverloadMigrateLockTable(serviceName +"_"+ indexLockName);
                    }
                }
            }
        }
    }

    /**
     * DR changes are migrated before main changes, and both steps run even if DR finds nothing.
     * Each step gets the same limit on its own, so up to twice maxMigrateLimit rows can move in
     * one call.
     */
    private static void processOffloadedChanges(long offloadRowID, String indexLockName, String serviceName, long fetchLimit) throws Exception {
        long maxMigrateLimit = Long.parseLong(SearchGridUtil.getConfValue("max-limit-for-offload-migrate", "50000"));
        // Takes the smaller of the two values. With the default maximum of 50000, a change count
        // of 12000 gives 12000, and a change count of 80000 gives 50000.
        maxMigrateLimit = maxMigrateLimit < fetchLimit ? maxMigrateLimit : fetchLimit;
        boolean isDRMigrated = migrateDRData(indexLockName, serviceName, maxMigrateLimit);
        boolean isMainMigrated = migrateMainData(indexLockName, serviceName, maxMigrateLimit);
        // When neither queue had any rows, the account record is deleted. Otherwise insertEOC is
        // called on the separate database for this row ID, and the record's STATUS column is set
        // to the ordinal of INDEX_CHANGES_MIGRATED, which is 2. Reordering that enum would
        // therefore change what stored values mean.
        if (!(isDRMigrated || isMainMigrated)) {
            OffloadAccountsInfo.deleteOverloadAccountInfo(indexLockName, serviceName, offloadRowID);
        } else {
            SeparateIndexBean separateBean = (SeparateIndexBean) BeanUtil.lookup("SeparateIndexBean", OffloadAccountsInfo.SEPARATEDB);  //No I18N
            separateBean.insertEOC(serviceName, indexLockName, offloadRowID);
            // comparator 0: equal
            Criteria offloadCriteria = new Criteria(new Column(OffloadAccountsInfo.TABLE_NAME, OffloadAccountsInfo.ID), offloadRowID, 0, false);
            OffloadAccountsInfo.updateOverloadAccountInfo(offloadCriteria, OffloadAccountsInfo.OVERLOAD_TYPE, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED.ordinal());
        }
        LOGGER.log(Level.INFO, "Offload :: User data has been migrated to separate db {0} {1} {2} with main {3} and DR {4}", new Object[]{indexLockName, serviceName, offloadRowID, isMainMigrated, isDRMigrated}); //No I18N
    }

    private static boolean migrateMainData(String indexLockName, String serviceName, long fetchLimit) throws Exception {
        boolean isMigrated = true;
        String key = serviceName + "-" + SearchGridUtil.noOfRowsToFetch;
        // This is twice the rows-to-fetch value configured for the service, falling back to
        // commonRowsFetchCheck when unset. It is passed as the last argument to
        // handleDuplicateInsert.
        int rowsfetched = 2 * Integer.parseInt(SearchGridUtil.getConfValue(key, SearchGridConstants.commonRowsFetchCheck + ""));
        // The first bean reads from the scope of the account's store. The second lookup uses the
        // separate database scope, so duplicate handling runs on the destination after the copy,
        // and addDocToMainIndex follows it.
        IndexBean indexBean = getMainBeanType(indexLockName, serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName)));
        isMigrated = migrateData(indexLockName, serviceName, fetchLimit, indexBean);
        indexBean = getMainBeanType(indexLockName, serviceName, OffloadAccountsInfo.SEPARATEDB);
        indexBean.handleDuplicateInsert(serviceName, indexLockName, "-1", rowsfetched); //No I18N
        OffloadIndexEngine.addDocToMainIndex(serviceName);
        return isMigrated;
    }

    private static boolean migrateDRData(String indexLockName, String serviceName, long limit) throws Exception {
        boolean isMigrated = true;
        // Same steps as migrateMainData, but with a "dr-" prefixed config key, DR bean types and
        // addDocToDRIndex.
        String key = "dr" + "-" + serviceName + "-" + SearchGridUtil.noOfRowsToFetch;
        int rowsfetched = 2 * Integer.parseInt(SearchGridUtil.getConfValue(key, SearchGridConstants.commonRowsFetchCheck + "")); //No I18N
        IndexBean indexbean = getDRBeanType(indexLockName, serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName)));
        isMigrated = migrateData(indexLockName, serviceName, limit, indexbean);
        indexbean = getDRBeanType(indexLockName, serviceName, OffloadAccountsInfo.SEPARATEDB);
        indexbean.handleDuplicateInsert(serviceName, indexLockName, "-1", rowsfetched); //No I18N
        OffloadIndexEngine.addDocToDRIndex(serviceName);
        return isMigrated;
    }

    /**
     * If getStoreName returns the lock name unchanged (ignoring case), the plain IndexBean for the
     * scope is used; otherwise ShardIndexBean is used. getDRBeanType makes the same choice between
     * DRIndexBean and DRShardIndexBean.
     */
    private static IndexBean getMainBeanType(String indexLockName, String serviceName, String scopeName) throws Exception {
        String storeName = ShardWiseIndexingUtil.getStoreName(indexLockName);
        if (storeName.equalsIgnoreCase(indexLockName)) {
            return (IndexBean) BeanUtil.lookup("IndexBean", scopeName);  //No I18N
        } else {
            return (IndexBean) BeanUtil.lookup("ShardIndexBean", scopeName);  //No I18N
        }
    }

    private static IndexBean getDRBeanType(String indexLockName, String serviceName, String scopeName) throws Exception {
        String storeName = ShardWiseIndexingUtil.getStoreName(indexLockName);
        if (storeName.equalsIgnoreCase(indexLockName)) {
            return (IndexBean) BeanUtil.lookup("DRIndexBean", scopeName);  //No I18N
        } else {
            return (IndexBean) BeanUtil.lookup("DRShardIndexBean", scopeName);  //No I18N
        }
    }

    /**
     * Each pass copies one batch into the separate database before deleting it from the source. A
     * failure in between therefore leaves the rows in the source instead of losing them. The limit
     * is checked only after a whole batch, so the count can overshoot: with a limit of 12000 and
     * batches of 5000, the loop stops after 15000 rows.
     */
    private static boolean migrateData(String indexLockName, String serviceName, long limit, IndexBean indexBean) throws Exception {
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        boolean hasData = false;
        int fetchCount = 0;
        while (true) {
            Long[] rowIDArray = insertData(indexLockName, serviceName, indexBean);
            if (rowIDArray == null || rowIDArray.length == 0) {
                break;
            }
            hasData = true;
            // Delete that rows from table (comparator 8: in)
            Criteria criteria = new Criteria(new Column(tableName, "ID"), rowIDArray, 8, false); //No I18N
            long startTime = System.currentTimeMillis();
            // Deletes by an "in" criterion on the ID column of the same index-operations table
            // that insertData read the IDs from. The time taken is recorded for data collection.
            indexBean.removeChanges(serviceName, criteria, "ZSPurePersistenceLite-NT"); //No I18N
            DataCollectionUtil.miMigrateDeleteTime(serviceName, System.currentTimeMillis() - startTime);
            fetchCount = fetchCount + rowIDArray.length;
            if (fetchCount >= limit) {
                LOGGER.log(Level.INFO, "Offload :: No of row migrated for storeName {0} is {1} ", new Object[]{indexLockName, fetchCount});  //No I18N
                return hasData;
            }
        }
        LOGGER.log(Level.INFO, "Offload :: No of row migrated for storeName {0} is {1} ", new Object[]{indexLockName, fetchCount});  //No I18N
        return hasData;
    }

    /**
     * Returns an empty array when there are no pending changes, and never returns null. Otherwise
     * it copies the whole DataObject into the special queue and returns the ID of every row of the
     * index-operations table in it.
     */
    private static Long[] insertData(String indexLockName, String serviceName, IndexBean indexBean) throws Exception {
        long startTime = System.currentTimeMillis();
        DataObject dataObject = indexBean.getChangesListToProcess(serviceName, indexLockName);
        DataCollectionUtil.miMigrateGetChanges(serviceName, System.currentTimeMillis() - startTime);
        Long[] rowIDArray = new Long[0];
        if (!dataObject.isEmpty()) {
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            SeparateIndexBean separateIndexBean = (SeparateIndexBean) BeanUtil.lookup("SeparateIndexBean", OffloadAccountsInfo.SEPARATEDB);
            startTime = System.currentTimeMillis();
            separateIndexBean.insertDataIntoSpecialQueue(serviceName, dataObject);
            DataCollectionUtil.miMigrateInsertTime(serviceName, System.currentTimeMillis() - startTime);
            List<Long> rowID = new LinkedList<>();
            Iterator rowsItr = dataObject.getRows(tableName);
            while (rowsItr.hasNext()) {
                Row row = (Row) rowsItr.next();
                rowID.add((Long) row.get("ID"));
            }
            rowIDArray = rowID.toArray(new Long[rowID.size()]);
        }
        return rowIDArray;
    }

}
