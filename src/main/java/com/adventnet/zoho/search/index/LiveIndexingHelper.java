/*
 * Runs live indexing for accounts that are being indexed offline. For each indexing-enabled
 * service it takes one pending offline change row. When the service, queue and overload checks
 * pass, it takes a parser operation lock under the row's shard name and confirms that the regular
 * index thread holds that shard in one of four lock types. It then fetches delta changes from
 * IndexBean or ShardIndexBean and processes them. After a successful pass, the
 * OfflineProcessingState start change ID moves to the last processed change; on failure, the
 * parser lock is left in place with a changed type instead of being removed.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Processes delta changes of accounts under offline indexing while their index thread is running.
 */
public class LiveIndexingHelper {

    private static final Logger LOGGER = Logger.getLogger(LiveIndexingHelper.class.getName());

    public static void performLiveIndexForOfflineAccount() throws Exception
    {
        // Does nothing on servers that are not indexing servers.
        if(SearchGridUtil.isIndexingServer())
        {
            LOGGER.log(Level.INFO,"LiveIndexingHelper :: Running live index task now");
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            for (String serviceName : SearchGridUtil.getIndexingEnabledServices())
            {
                // The try covers one service at a time, so a bad row, such as a missing
                // CHANGE_TYPE that makes parseInt throw, is logged and the loop moves on to the
                // next service.
                try {
                        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("live-indexing-enabled-for-"+serviceName,"true")))
                        {
                            HashMap<String,String> changeMap = offlineChangeBean.getStoreNameRowForLiveIndexing(serviceName);
                            if(changeMap != null && changeMap.size() > 0)
                            {
                                // Only one row per service is handled per call. SHARD_NAME becomes
                                // the lock name used by every later step.
                                checkAndInvokeLiveIndexing(changeMap.get("SERVICE_NAME"), changeMap.get("STORE_NAME"), changeMap.get("SHARD_NAME"), changeMap.get("MODULE_ID"), Integer.parseInt(changeMap.get("CHANGE_TYPE")), Long.parseLong(changeMap.get("CHANGES_COUNT")), Long.parseLong(changeMap.get("START_CHANGE_ID")));
                            }
                        }
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE, "Exception while performing liveIndexing -> ", ex);
                }
            }
        }
    }

     private static void checkAndInvokeLiveIndexing(String serviceName,String storeName, String indexLockName,String moduleID, int changeType, long offlineChangesCount, long startChangeId) throws Exception
    {
        boolean isShardLockedEnabledAccount = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName);            
        // For shard-wise accounts a module ID of -1 is skipped, and moduleID must be non-null
        // there. Other accounts pass regardless of module ID.
        if(SearchGridUtil.isServiceEnabled(serviceName) && (!isShardLockedEnabledAccount || (isShardLockedEnabledAccount && !moduleID.equalsIgnoreCase("-1"))) && ServiceQueueUtil.isOldQueueEmpty(serviceName) && !OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName))
        {
            boolean locked = false;
            String indexOperationTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
            String serviceProcessChanges = serviceName+"-process-changes";
            String isServiceProcessChange = SearchGridUtil.getConfValue(serviceProcessChanges, "true");
            boolean isIndexExistsInDFS = DFSUtil.isIndexExistsInDFS(storeName, serviceName);
            // The lock is taken before the change-type and thread checks, so it is held briefly
            // even when nothing is processed; finally releases it.
            locked = Lock.insertLock("ParserOperationLockTable", "parseroperation_lock_table", indexLockName);
            try
            {
            // Change type 45 qualifies only through isSeparatePathReindex with client type 2.
            // Because of short-circuit evaluation, that call runs only when the lock was taken and
            // the type is 45.
            if(locked && (changeType == 15 || changeType==7 || 
                    changeType==16 || changeType==41 || 
                    (changeType == 45 && isSeparatePathReindex(storeName,serviceName,offlineChangesCount,2)))
               && isIndexExistsInDFS && isIndexThreadProcessing(serviceName,indexLockName) && isServiceProcessChange.equalsIgnoreCase("true"))
            {
                LOGGER.log(Level.INFO,"LiveIndexing :: Delta changes processing for storename {0}, serviceName {1}, startChangeId {2} ", new Object[]{indexLockName,serviceName, startChangeId});
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                if(isShardLockedEnabledAccount)
                {
                	// Shard-wise accounts read their delta changes through ShardIndexBean in the
                	// same scope.
                	indexBean = (IndexBean) BeanUtil.lookup("ShardIndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                }
                DataObject indexOperationDO = indexBean.getChangesForDeltaHandling(serviceName, indexLockName, indexOperationTblName, startChangeId);
                
                if(!indexOperationDO.isEmpty())
                {
                    try
                    {
                        // updateStartChangeID runs only after processing returns normally, so a
                        // failed pass leaves the start change ID unchanged.
                        IndexEngineProcessUtil.processDeltaChanges(serviceName, indexLockName, indexOperationDO,true);
                        
                        // on successful live indexing, updating START_CHANGE_ID in OfflineProcessingState table
                        updateStartChangeID(indexOperationDO, indexOperationTblName, storeName, indexLockName, startChangeId);
                    }
                    catch(Exception e)
                    {
                        // Clearing the flag keeps finally from removing the lock, so the lock row
                        // stays with the updated lock type.
                        locked = false;
                        LOGGER.log(Level.SEVERE,"LiveIndexing :: Exception occur while processing delta changes for serviceName {0} , storeName {1} => Trace {2}", new Object[]{serviceName,indexLockName,e});
                        Lock.updateLock("ParserOperationLockTable", "parseroperation_lock_table", indexLockName,-6);
                    }
                }
            }
            }
            finally
            {
            if(locked)
			{
				Lock.removeLock("ParserOperationLockTable","parseroperation_lock_table",indexLockName);
			}
            }
        }
    }
    
    private static void updateStartChangeID(DataObject indexOperationDO, String indexOperationTblName, String storeName, String indexLockName, long startChangeId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Row indexOprTblLastRow = null;
        Iterator rowsItr = indexOperationDO.getRows(indexOperationTblName);
        while(rowsItr.hasNext())
        {
            indexOprTblLastRow = (Row)rowsItr.next();
        } 
        // The ID of the last row in iteration order becomes the new start. When the table has no
        // rows, the old startChangeId is written back.
        long endChangeId = indexOprTblLastRow!=null?Long.parseLong(""+indexOprTblLastRow.get("ID")):startChangeId;
        
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
        updateQuery.setCriteria(new Criteria(Column.getColumn("OfflineProcessingState", "SHARD_NAME"), indexLockName, 0));
        updateQuery.setUpdateColumn("START_CHANGE_ID", endChangeId);
        persistence.update(updateQuery);
    }
    
    private static boolean isIndexThreadProcessing(String serviceName,String storeName)throws Exception
    {
        // The scope for the lock lookup comes from the IndexBean registered under searchdb,
        // whatever the store's own scope.
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
        String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
        String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
        String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName);
        JSONObject storeNameVsLockID = IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOpLockTableName, indexOpLockRedisTableName);
        // Returns false when the store has no lock entry. The lock ID is read and classified once
        // per comparison, up to four times.
        if(storeNameVsLockID.has(storeName) && (Lock.getLockType(""+storeNameVsLockID.get(storeName)) == -1
                                             || Lock.getLockType(""+storeNameVsLockID.get(storeName)) == -10
                                             || Lock.getLockType(""+storeNameVsLockID.get(storeName)) == -5
                                             || Lock.getLockType(""+storeNameVsLockID.get(storeName)) == -11))
        {
            return true;
        }
        return false;
    }
    
    public static boolean isSeparatePathReindex(String storeName,String serviceName,long changeCount,int clientType)throws Exception{
        List<BlockInfo> blockList = DFSUtil.getChunkList(clientType,storeName,serviceName);
        boolean isShardEnabledAccount =IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        // Any one condition is enough, checked left to right. For example, a change count above
        // the offline limit returns true without counting documents, but the chunk list and shard
        // check above are always fetched first.
        return changeCount > SearchGridUtil.getofflineChangesLimit() || blockList.size() > 1 || isShardEnabledAccount || ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, clientType,null) == 0;
    }
    
    public static boolean isLiveIndexingRunning(String storeName) throws Exception {
        Collection liveIndexingAccntList = Lock.getLockList("ParserOperationLockTable", "parseroperation_lock_table");
        // True while a parser operation lock exists under this name, which
        // checkAndInvokeLiveIndexing holds for its indexLockName during a pass.
        return liveIndexingAccntList.contains(storeName);
    }
    
}
