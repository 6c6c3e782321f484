/*
 * Runs the separate-database variant of offload index processing on top of IndexBeanImpl, using
 * the SEPARATEDB scope for its scope-dependent lookups. getStoreNameCriteria collects store names
 * from several lock and queue sources and builds a STORE_NAME criteria from them.
 * insertDataIntoSpecialQueue re-queues rows of an index operations table through the crawl bean,
 * then points offline-processing rows at the IDs it gets back. insertEOC adds a single EOC change.
 * removeEOC and handleChangesInDRTable update rows when DR is enabled for the store and delete
 * them otherwise.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.SeparateIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.helper.OffloadIndexEngine;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SeparateIndexBeanImpl extends IndexBeanImpl implements SeparateIndexBean
{
    private static final Logger LOGGER = Logger.getLogger(SeparateIndexBeanImpl.class.getName());
    @Override
    public Criteria getStoreNameCriteria(String softwareName, String tableName, String beanScope)
    {
        Criteria criteriaLock = null;
        try
        {
            // The lock list is the base collection; the shard-wise, old-queue and migration names
            // below are appended to it, so duplicates across sources are kept.
            Collection indexLockList = IndexOperationLock.getLockList(softwareName, beanScope, this.getIndexOperationLockTableName(softwareName), this.getRedisIndexOperationLockTable(softwareName, beanScope));
            List<String> shardAccountsInfoList = ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(softwareName);
            indexLockList.addAll(shardAccountsInfoList);
            ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
            // Old-queue accounts are picked by this bean's process state and the caller's scope,
            // so two scopes sharing a service get different sets.
            ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(softwareName, this.getProcessState(), beanScope);
            indexLockList.addAll(oldQueueStoreNames);
            Collection migrationLockList = Lock.getLockList(this.getMigrationOperationLockTableName(), this.getRedisMigrationOperationLockTable());

            if (!migrationLockList.isEmpty()) {
                indexLockList.addAll(migrationLockList);
            }
            if(indexLockList.size() > 0)
            {
                // Every collected element must be a String. Any other type makes toArray throw,
                // and the method then throws as well.
                String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
                // A single criteria lists every collected name; the operator code passed here is
                // used as given.
                criteriaLock = new Criteria(new Column(tableName, "STORE_NAME"), indexLocks, 9, false);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception at getStoreNameCriteria ",ex);
            throw new RuntimeException(ex);
        }
        // Null is returned only when no source supplied a name, and callers must handle that case.
        return criteriaLock;
    }

    @Override
    public void insertDataIntoSpecialQueue(String softwareName, DataObject oldDataObject) throws Exception{
        try
        {
            String tableName = SearchGridUtil.getIdxOprsTblName(softwareName);
            // The column list comes from the first row and is applied to every row, so all rows
            // are assumed to share those columns.
            Iterator iterator = oldDataObject.getRows(tableName);
            List<String> columnNameList = oldDataObject.getFirstRow(tableName).getColumns(); 
            CrawlStatus crawlStatus = new CrawlStatus();
            HashMap indexVsRowID= new HashMap();
            // Counts every row, recorded or not, so it matches the row's position in the change
            // list sent to the crawl bean.
            long index = 0;
            while(iterator.hasNext())
            {
                Row oldRow = (Row) iterator.next();
                HashMap changeObjMap = new HashMap();
                for(String columnName : columnNameList)
                {
                    Object columnValue = oldRow.get(columnName);
                    // The old ID is never copied into the change, so the queue assigns a new one.
                    // Its position is remembered only for CHUNK_OP_TYPE "30" or "8", which are
                    // compared as strings.
                    if(columnName.equalsIgnoreCase("ID"))
                    {
                        if(("" + oldRow.get("CHUNK_OP_TYPE")).equalsIgnoreCase("30") || ("" + oldRow.get("CHUNK_OP_TYPE")).equalsIgnoreCase("8"))
                            indexVsRowID.put(index,columnValue);
                        continue;
                    }
                    // Skips both Java null and values whose text is "null" in any case, so such
                    // columns are absent from the re-queued change.
                    if(columnValue != null && ! ("" + columnValue).equalsIgnoreCase("null")) {
                        changeObjMap.put(columnName,columnValue);
                    }
                }
                index++;
                crawlStatus.addProcessedChange(changeObjMap);
            }
            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(softwareName, OffloadAccountsInfo.SEPARATEDB);
            // The returned ID list is read by position in handleOffloadChanges, so it must be in
            // the same order as the changes were added.
            ArrayList<Long> IdList = crawlBean.notifyOffloadToIndxOperTable(ServiceQueueUtil.getQueueInfoForScope(softwareName, getBeanScope()), crawlStatus);
            handleOffloadChanges(indexVsRowID,IdList);
        }catch(Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while processing getStoreNameCriteria ",ex);
            throw ex;
        }
}
    @Override
    protected int getRowsToFetch(String softwareName)
    {
        // The service-specific key falls back to commonRowsFetchCheck when unset, and that same
        // value is treated below as "not configured".
        String key = softwareName + "-" + SearchGridUtil.getNoOfRowsToFetchForSeparateDb;
        int rowsfetched = Integer.parseInt(SearchGridUtil.getConfValue(key, "" + SearchGridConstants.commonRowsFetchCheck));
        // Example: a missing service key yields commonRowsFetchCheck, so the global key is read,
        // and if that is also missing the result is 50. A service value explicitly equal to the
        // check value also falls through.
        if (rowsfetched == SearchGridConstants.commonRowsFetchCheck) 
        {
            key = SearchGridUtil.noOfRowsToFetch;
            rowsfetched = Integer.parseInt(SearchGridUtil.getConfValue(key, "50"));
        }
        return rowsfetched;
    }

    @Override
    public void removeEOC(String serviceName, String storeName, long offloadRowID, long indexRowID) throws Exception
    {
        // DR-enabled stores keep their index-operations row, updated in place, while other stores
        // have it deleted.
        if(isDREnabled(storeName))
        {
            LOGGER.log(Level.FINEST,"updating changes in IndexOperations storeName {0}",storeName);
            updateEOCChanges(serviceName, storeName, offloadRowID, indexRowID);
        }
        else
        {
            LOGGER.log(Level.FINEST, "removing changes from IndexOperations storeName {0}",storeName);
            removeEOCChanges(serviceName, storeName, offloadRowID, indexRowID);
        }
    }

    /**
     * Both deletes share one try, so if the index-operations delete fails the offload account row
     * is left in place. Errors are logged and not rethrown.
     */
    private void removeEOCChanges(String serviceName, String storeName, long offloadRowId, long idxOperRowID)
    {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria criteria = new Criteria(new Column(tableName, "ID"), idxOperRowID, 0, false);
            persistence.delete(criteria);
            OffloadAccountsInfo.deleteOverloadAccountInfo(storeName, serviceName, offloadRowId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while deleting the EOC change for the serviceName -{0} storeName{1} :: {2}", new Object[] {serviceName, storeName, ex});
        }
    }

    private void updateEOCChanges(String serviceName, String storeName, long offloadRowID, long idxOperRowID) throws Exception
    {
        try
        {
            LOGGER.log(Level.INFO,"Updating EOC change in index operation table for StoreName -{0} ServiceName -{1} - IndexOperation table RowID-{2}",new Object[]{storeName, serviceName, idxOperRowID});
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
            Criteria criteria = new Criteria(new Column(tableName, "ID"), idxOperRowID, 0, false);
            updateQuery.setCriteria(criteria);
            // IS_PROCESSED_IN_MAIN is set only when the index exists in DR DFS; otherwise the
            // update runs with just the ID criteria.
            if(SearchGridUtil.isIndexExistsInDRDFS(storeName))
                updateQuery.setUpdateColumn("IS_PROCESSED_IN_MAIN", 1);
            LOGGER.log(Level.FINE, "Update query --> {0}", new Object[]{updateQuery.toString()});
            persistence.update(updateQuery);
            // Only the offload row whose ID matches and that is still in this bean's process state
            // moves to PROCESS_STATE 3. Any failure in this method is logged as a warning and not
            // rethrown.
            Criteria offloadCriteria = new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), this.getProcessState(), 0, false);
            offloadCriteria = offloadCriteria.and(new Criteria(new Column("OffloadAccountsInfo", "ID"), offloadRowID, 0, false));
            OffloadAccountsInfo.updateOverloadAccountInfo(offloadCriteria, "PROCESS_STATE", 3);
        }catch (Exception ex)
        {
            LOGGER.log(Level.WARNING,"Exception in remove from index operation table",ex);
        }
    }

    @Override
    public void insertEOC(String serviceName, String storeName, long offloadRowID) throws Exception
    {
        // Built outside the try, so a failure while building the change propagates to the caller,
        // while failures after it are only logged.
        CrawlStatus crawlStatus = getIndexTableChangeMap(serviceName,storeName, offloadRowID);
        try
        {
            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, getBeanScope());
            crawlBean.notifyOffloadToIndxOperTable(ServiceQueueUtil.getQueueInfoForScope(serviceName, getBeanScope()), crawlStatus);
            // Runs after the EOC change is queued, and is skipped if queuing throws.
            OffloadIndexEngine.addDocToMainIndex(serviceName);
        }catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE,"SeparateQueue :: Issue while adding EOC change in IndexOperation table ",ex);
        }
    }



    public String getBeanScope() {
        return OffloadAccountsInfo.SEPARATEDB;
    }
    /**
     * Builds one change whose CHANGE_DATA is JSON holding the service name and offload row ID.
     * CHANGE_TYPE and CHUNK_OP_TYPE are both "50", with ENTITY_ID "-1" and MODULE_ID "0".
     */
    private CrawlStatus getIndexTableChangeMap(String serviceName, String storeName, long offloadRowID) throws Exception {
        CrawlStatus crawlData = new CrawlStatus();
        JSONObject changeMap = new JSONObject();
        changeMap.put("SERVICE_NAME",serviceName);
        changeMap.put("ID",offloadRowID);
        HashMap indexData  = new HashMap();
        indexData.put("CHANGE_TYPE", Integer.toString(50));
        indexData.put("ENTITY_ID","-1");
        // The shard check uses the name returned by getStoreName for the given name, while
        // SHARD_NAME keeps the name exactly as passed in.
        if(ShardWiseIndexingUtil.isShardWiseIndexEnabled(ShardWiseIndexingUtil.getStoreName(storeName), serviceName))
            indexData.put("SHARD_NAME",storeName);
        storeName = ShardWiseIndexingUtil.getStoreName(storeName);
        indexData.put("STORE_NAME",storeName);
        indexData.put("CHANGE_DATA",changeMap.toString());
        indexData.put("CHUNK_OP_TYPE",Integer.toString(50));
        // ZSOID takes the store name only when it is an integer with an optional leading minus.
        // For example "12345" stays "12345", while "abc" or "12a" becomes "-1".
        storeName = storeName.matches("-?\\d+") ? storeName : "-1";
        indexData.put("ZSOID",storeName);
        indexData.put("MODULE_ID","0");
        crawlData.addProcessedChange(indexData);
        return crawlData;
    }
    /**
     * Each recorded row position selects the new ID at that position in idList.
     * OfflineProcessingState rows whose CHANGE_ID equals the old ID get SPECIAL_CHANGE_ID set to
     * the new ID. A shorter idList makes get throw.
     */
    private void handleOffloadChanges(HashMap indexVsRowID,ArrayList<Long> idList) throws Exception {
        OfflineChangeBeanImpl offlineChangeBeanImpl = new OfflineChangeBeanImpl();
        for (Object index : indexVsRowID.keySet()) {
            Object oldID = indexVsRowID.get(index);
            // Keys were boxed from a long counter, so they are unboxed as long before narrowing to
            // an int index.
            Object newID = idList.get((int) (long) index);
            Criteria updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_ID"), oldID, 0);
            offlineChangeBeanImpl.updateParserProcessingTable(updateCriteria, "SPECIAL_CHANGE_ID", newID);
        }
    }

    @Override
    protected String processEngineType() {
        return "offload_indexing";
    }

    @Override
    public void handleChangesInDRTable(String softwareName, String storeName, boolean ismigration, String[] statusGroups) throws Exception
    {
        // DR is checked against the name getStoreName returns, but the full store name is what
        // gets passed on to the update and remove calls.
        if(isDREnabled(ShardWiseIndexingUtil.getStoreName(storeName)))
        {
            LOGGER.log(Level.FINEST,"updating changes in IndexOperations storename {0}",storeName);
            super.updateChanges(softwareName, storeName, ismigration, statusGroups);
            OffloadAccountsInfo.updateOverloadAccountInfoForDR(storeName, softwareName);
        }
        else
        {
            LOGGER.log(Level.FINEST,"removing changes from IndexOperations storename {0}",storeName);
            super.removeDRChanges(softwareName, storeName, ismigration, statusGroups);
            OffloadAccountsInfo.deleteOverloadAccountInfoForDR(storeName, softwareName);
        }
    }
}
