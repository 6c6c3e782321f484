/*
 * Specialises the index bean for the DR pipeline, so every client-ID-dependent check inherited
 * from IndexBeanImpl uses the fixed ID returned here. Bulk writes go to either a sharded or a
 * non-sharded DR writer. Offline index work is built through OfflineIndexUtil with the store's DR
 * flag and run in place. The change-age threshold is read from configuration, raised to a DR floor
 * and set to zero on DR conflict. DR table changes are handed to the inherited removeDRChanges.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.InverseIndexBean;
import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.offline.OfflineIndexImpl;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InverseIndexBeanImpl extends IndexBeanImpl implements InverseIndexBean {
    private static final Logger LOGGER = Logger.getLogger(InverseIndexBeanImpl.class.getName());


    @Override
    protected IndexResponse writeBulkIndex(String serviceName, String storeName, JSONArray batchJson, ArrayList<String> uniqueModuleIdList) throws Exception {
        long start = System.currentTimeMillis();
        IndexResponse indexResponse;
        // The shard check uses this class's client ID, so a subclass that overrides getClientID
        // also changes which writer is chosen. uniqueModuleIdList reaches only the non-sharded
        // writer; on the sharded path it is only logged.
        if (IndexShardUtil.isShardEnabled(storeName, serviceName, getClientID())) {
            ZSIndexUtil zsIndexUtil = new DRZSIndexUtil();
            indexResponse = zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
        } else {
            DFSIndexUtil dfsIndexUtil = new DRDFSIndexUtil();
            indexResponse = dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, uniqueModuleIdList);
        }
        // Elapsed time covers only the write call, and it is reported with batchJson.length() as
        // the batch count.
        long indexTime = System.currentTimeMillis() - start;
        DataCollectionUtil.miIndexAverageTimeAndBatchCountMain(serviceName, indexTime, batchJson.length());
        LOGGER.log(Level.FINE, " In InverseIndexBeanImpl, Time taken for indexing ( writeBulkIndex ) for serviceName = {0} , storeName = {1} , batchCount {2} is {3} ms, uniqueModuleIdList = {4}", new Object[]{serviceName, storeName, batchJson.length(), indexTime, uniqueModuleIdList});
        return indexResponse;
    }
    
    @Override
    protected IndexResponse doOfflineIndex(String serviceName, String storeName, String indexLockName, JSONObject changeObject, int chunkOpTypeInt, long changeId, boolean isDeltaChangesProcessing) throws Exception {
        // getString throws JSONException when module_id is absent, so nothing is built for such a
        // change.
        String moduleID = changeObject.getString("module_id");
        OfflineIndexImpl offlineIndeximpl = OfflineIndexUtil.getOfflineIndexObject(serviceName, storeName, indexLockName, moduleID, chunkOpTypeInt, changeObject, isDREnabled(storeName), changeId, isDeltaChangesProcessing);
        return offlineIndeximpl.run();
    }
   
    @Override
    protected int getClientID() {
        return 3;
    }
    
    @Override
    protected int getIndexChangesOlderThanTime(String serviceName) throws Exception {
        String key = serviceName + "-" + SearchGridUtil.indexChangesOlderThanTime;
        // The service key's default is the commonIndexTimeCheck sentinel. A missing service entry,
        // or one set to that same value, therefore falls back to the global key, whose default is
        // 0.
        int indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(key, "" + SearchGridConstants.commonIndexTimeCheck));
        if (indexChangesOlderThanTime == SearchGridConstants.commonIndexTimeCheck) {
            indexChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexChangesOlderThanTime, "0"));
        }

        // Values below the DR floor are raised only for services without meta check or with
        // vectors. For example, a global value of 1000 with isMetaCheck false becomes
        // drIndexChangesOlderThanTime when 1000 is below it.
        if ((!SearchGridUtil.isMetaCheck(serviceName) || IndexConfigManager.isVectorInvolvedService(serviceName)) && indexChangesOlderThanTime < SearchGridConstants.drIndexChangesOlderThanTime) {
            LOGGER.log(Level.FINER, "drIndexChangesOlderThanTime is less than 300000. So setting as 300000");
            indexChangesOlderThanTime = SearchGridConstants.drIndexChangesOlderThanTime;
        }
        // This check comes last, so a DR conflict overrides the floor above and the method returns
        // 0.
        if (GridSwitchHandler.isDRConflictOccurs(serviceName)) { //DR conflict is there, so disabling time check
            indexChangesOlderThanTime = 0;
        }
        return indexChangesOlderThanTime;
    }

    @Override
    public void handleChangesInDRTable(String serviceName, String storeName, boolean migrateSelectedShards, String[] moduleArray) throws Exception {
        LOGGER.log(Level.FINEST, "updating changes in IndexOperations storename {0}", storeName);
        removeDRChanges(serviceName, storeName, migrateSelectedShards, moduleArray);
    }
}
