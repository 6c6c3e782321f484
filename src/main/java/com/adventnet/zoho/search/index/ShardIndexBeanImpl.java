/*
 * Shard-level index bean that keys change rows by SHARD_NAME and builds the store-name criteria
 * from three sources. These are shards held by index operation locks, shards parked in
 * OldQueueLockTable for this bean's process state under another scope, and overloaded accounts. It
 * overrides IndexBeanImpl hooks to supply the chunk operation types used for delta handling, the
 * engine type label, and stats callbacks that report query timings to DataCollectionUtil.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.bean.ShardIndexBean;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardIndexBeanImpl extends IndexBeanImpl implements ShardIndexBean {
    private static final Logger LOGGER = Logger.getLogger(ShardIndexBeanImpl.class.getName());

    // Return shard name criteria for provided serviceName and tableName
    @Override
    public Criteria getStoreNameCriteria(String serviceName, String tableName, String scopeName) {
        // null means no lock condition. It is returned only when the combined list is empty; if any
        // step throws, the exception is logged and rethrown so no unfiltered criteria is returned.
        Criteria criteriaLock = null;
        try {
            // Locks come from both the lock table named for the service and the Redis lock table
            // for this scope. The collection is extended by addAll below, so it must be
            // modifiable.
            Collection indexLockList = IndexOperationLock.getLockList(serviceName, scopeName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
            ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
            // Passing scopeName as the excluded scope leaves out old-queue rows recorded under
            // this same scope.
            ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, this.getProcessState(), scopeName);
            indexLockList.addAll(oldQueueStoreNames);
            // Overloaded accounts are added only in this shard bean; the offload variant does not
            // include them.
            indexLockList.addAll(getOverloadedAccountsList(serviceName));
            String storeNameKey = getStoreNameKey();
            if (!indexLockList.isEmpty()) {
                // The raw collection is copied into a String array, so every element must be a
                // String or toArray throws ArrayStoreException.
                String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
                // The non-null test is joined to the list comparison with AND, so rows whose shard
                // column is null never match.
                criteriaLock = new Criteria(new Column(tableName, storeNameKey), QueryConstants.NullComparators.IS_NOT_NULL);
                criteriaLock = criteriaLock.and(new Criteria(new Column(tableName, storeNameKey), indexLocks, 9, false));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing getStoreNameCriteria ", ex);
            throw new RuntimeException("Unable to build store name criteria", ex);
        }
        return criteriaLock;
    }

    @Override
    protected void updateStoreNameQueryStats(String serviceName, String scopeName, long timeTaken, boolean isOrderByAscEnabled, boolean queryStatus) {
        DataCollectionUtil.miGetShardNameStats(getGridName(), serviceName, scopeName, timeTaken, isOrderByAscEnabled, queryStatus);
    }

    @Override
    protected void updateGetChangesQueryStats(String serviceName, String storeName, long timeTaken) throws Exception{
        // The shard name is first mapped through ShardWiseIndexingUtil.getStoreName, and the scope
        // is resolved from that mapped value rather than from the raw shard name.
        DataCollectionUtil.mGetShardChangesStats(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(storeName)), timeTaken);
    }

    @Override
    protected String getStoreNameKey() {
        return "SHARD_NAME";
    }

    @Override
    protected Criteria getChunkTypeForDeltaHandling(String indexOperationTblName) {
        // The chunk operation type codes are passed as given to the list comparison on
        // CHUNK_OP_TYPE.
        return new Criteria(Column.getColumn(indexOperationTblName, "CHUNK_OP_TYPE"), new Integer[]{8, 30,
                50, 7, 16, 15, 45}, 9);
    }

    @Override
    protected String processEngineType() {
        // The label that distinguishes this engine from the "shard_offload_indexing" variant.
        return "shard_indexing";
    }
}
