/*
 * Index bean for the DR side that routes work by whether GridSwitchHandler reports a DR conflict
 * for the service. Offline indexing builds either the regular or the DR offline index object and
 * runs it. Bulk writes use the DR-specific ZS or DFS utilities on conflict; otherwise they go
 * through write, which uses the base utilities. In both cases the sharded or non-sharded path is
 * chosen by IndexShardUtil with this bean's client id, 2. Time spent on bulk writes is reported to
 * DataCollectionUtil per batch.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.offline.OfflineIndexImpl;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DRInverseIndexBeanImpl extends DRIndexBeanImpl implements IndexBean
{
   private static final Logger LOGGER = Logger.getLogger(DRInverseIndexBeanImpl.class.getName());

   @Override
   protected IndexResponse doOfflineIndex(String serviceName, String storeName, String indexLockName, JSONObject changeObject, int  chunkOpTypeInt, long changeID,boolean isDeltaChangesProcessing) throws Exception {
       // getString throws if "module_id" is missing, so a change object without it fails before
       // either path runs.
       final String moduleID = changeObject.getString("module_id");
       if (GridSwitchHandler.isDRConflictOccurs(serviceName)) {
           LOGGER.log(Level.FINER, "Applying Index Operations to current DC ");
           // On conflict the regular offline index object is built; otherwise the DR-specific one
           // is built. Both receive the same arguments.
           OfflineIndexImpl offlineIndexImpl = OfflineIndexUtil.getOfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOpTypeInt, changeObject, isDREnabled(storeName), changeID,isDeltaChangesProcessing);
           return offlineIndexImpl.run();
       } else {
           OfflineIndexImpl offlineIndexImpl = OfflineIndexUtil.getDROfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOpTypeInt, changeObject, isDREnabled(storeName), changeID,isDeltaChangesProcessing);
           return offlineIndexImpl.run();
       }
   }
    
    @Override
   protected IndexResponse writeBulkIndex(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
        // Elapsed time covers whichever branch runs and is reported only if it returns, since an
        // exception skips the metrics call.
        long start = System.currentTimeMillis();
        IndexResponse indexResponse;
        if (GridSwitchHandler.isDRConflictOccurs(serviceName)) {
            LOGGER.log(Level.FINER, "Applying Index Operations to current DC ");
            // The shard check uses this bean's client id, 2, not the 3 returned by DRDFSIndexUtil.
            if (IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())) {
                ZSIndexUtil zsIndexUtil = new DRZSIndexUtil();
                indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
            } else {
                DFSIndexUtil dfsIndexUtil = new DRDFSIndexUtil();
                indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
            }
        } else {
            indexResponse = write(serviceName, storeName, batchJson, uniqueModuleIdList);
        }
        long indexTime = System.currentTimeMillis() - start;
        DataCollectionUtil.miIndexAverageTimeAndBatchCountDR(serviceName, indexTime, batchJson.length());
        LOGGER.log(Level.FINE, " In DRInverseIndexBeanImpl, Time taken for indexing ( writeBulkIndex ) for serviceName = {0} , storeName = {1} , batchCount {2} is {3} ms", new Object[]{serviceName, storeName, batchJson.length(), indexTime});
        return indexResponse;
    }

    @Override
    protected IndexResponse write(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
        IndexResponse indexResponse;
        // Without a conflict both utilities are the base classes, not the DR subclasses used in
        // writeBulkIndex.
        if (IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())) {
            ZSIndexUtil zsIndexUtil = new ZSIndexUtil();
            indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
        } else {
            DFSIndexUtil dfsIndexUtil = new DFSIndexUtil();
            indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
        }
        return indexResponse;
    }
    
    @Override
    protected int getClientID() {
        return 2;
    }
    
    @Override
    protected String getStoreNameKey(){
        // Store names for this bean are read under the "SHARD_NAME" key.
        return "SHARD_NAME";
    }

    @Override
    protected int getIndexChangesOlderThanTime(String serviceName) throws Exception {
        // The per-service key is "dr-<service>-" followed by
        // SearchGridUtil.indexChangesOlderThanTime. If the value read equals the common default,
        // whether unset or set to that value, the global DR setting and DR default are used
        // instead.
        String key = "dr" + "-" + serviceName + "-" +  SearchGridUtil.indexChangesOlderThanTime;
        int indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(key,"" + SearchGridConstants.commonIndexTimeCheck));
        if(indexChangesOlderThanTime == SearchGridConstants.commonIndexTimeCheck){
            indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.drIndexChangesOlderThanTime,""+ SearchGridConstants.drIndexChangesOlderThanTime));
        }
        return indexChangesOlderThanTime;
    }
    
    @Override
    public void handleChangesInDRTable(String serviceName, String storeName, boolean migrateSelectedShards, String[] moduleArray) throws Exception {
        LOGGER.log(Level.FINEST, "removing changes from IndexOperations storename {0}", storeName);
        // Passes its arguments unchanged to updateChanges, which clears this store's pending
        // changes as the log line states.
        this.updateChanges(serviceName, storeName, migrateSelectedShards,moduleArray);
    }
}
