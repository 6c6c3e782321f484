/*
 * Shard-level variant of the DR index bean. It switches the store-name key to SHARD_NAME so that
 * inherited queries work on shard names. It builds a criteria from the locked, old-queue and
 * overloaded names, sends query timings to the shard-specific stats collectors, and supplies its
 * own chunk-type criteria and engine type string.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.InverseShardIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InverseShardIndexBeanImpl extends InverseIndexBeanImpl implements InverseShardIndexBean {
    private static final Logger LOGGER = Logger.getLogger(ShardIndexBeanImpl.class.getName());
    
    @Override
    protected int getClientID() {
        return 3;
    }

    /**
     * Returns null when the locked, old-queue and overloaded lists are all empty. A failed lookup
     * is logged and rethrown.
     */
    @Override
    public Criteria getStoreNameCriteria(String serviceName, String tableName, String scopeName) {
        Criteria criteriaLock = null;
        try {
            // Names from the other two sources are appended to the collection returned here
            // without removing duplicates, so a name present in several sources appears several
            // times in the array.
            Collection indexLockList = IndexOperationLock.getLockList(serviceName, scopeName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));

            ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
            ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), scopeName);
            indexLockList.addAll(oldQueueStoreNames);
            indexLockList.addAll(getOverloadedAccountsList(serviceName));
            String storeNameKey = getStoreNameKey();
            if (!indexLockList.isEmpty()) {
                String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
                // Requires SHARD_NAME to be non-null and combines that with a comparison of the
                // column against the whole name array.
                criteriaLock = new Criteria(new Column(tableName, storeNameKey), QueryConstants.NullComparators.IS_NOT_NULL);
                criteriaLock = criteriaLock.and(new Criteria(new Column(tableName, storeNameKey), indexLocks, 9, false));
            }
            return criteriaLock;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing getStoreNameCriteria ", ex);
            // Any failure, including the bean lookup, is wrapped in an unchecked exception, so
            // callers never receive a partial criteria.
            throw new RuntimeException("Unable to build store name criteria", ex);
        }
    }
    
    @Override
    protected void updateStoreNameQueryStats(String serviceName, String scopeName, long timeTaken, boolean isOrderByAscEnabled, boolean queryStatus) {
        DataCollectionUtil.miGetShardNameStats(getGridName(), serviceName, scopeName, timeTaken, isOrderByAscEnabled, queryStatus);
    }
    
    @Override
    protected void updateGetChangesQueryStats(String serviceName, String storeName, long timeTaken) throws Exception {
        // The storeName argument is first passed through ShardWiseIndexingUtil.getStoreName, and
        // the scope for the stats call is looked up from that result.
        DataCollectionUtil.mGetShardChangesStats(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(storeName)), timeTaken);
    }
    
    @Override
    protected String getStoreNameKey() {
        // Inherited code uses this key as the column name, as in getStoreNameCriteria above, so
        // this bean selects and compares shard names rather than store names.
        return "SHARD_NAME";
    }
    
    /**
     * Criteria that leaves the listed chunk operation types out of delta handling.
     *
     * @param indexOperationTblName index operations table name
     */
    @Override
    protected Criteria getChunkTypeForDeltaHandling(String indexOperationTblName) {
        // Seven fixed CHUNK_OP_TYPE values are compared against the column of the given table.
        return new Criteria(Column.getColumn(indexOperationTblName, "CHUNK_OP_TYPE"), new Integer[]{Integer.valueOf(8), Integer.valueOf(30), Integer.valueOf(50), Integer.valueOf(7), Integer.valueOf(16), Integer.valueOf(15), Integer.valueOf(45)}, 9);
    }
    
    @Override
    protected String processEngineType() {
        return "shard_indexing";
    }
}
