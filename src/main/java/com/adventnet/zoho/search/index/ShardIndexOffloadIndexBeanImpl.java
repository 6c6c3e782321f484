/*
 * Shard-level offload index bean built on SeparateIndexBeanImpl that keys change rows by
 * SHARD_NAME and reports the "shard_offload_indexing" engine type. Its store-name criteria
 * combines index operation locks with old-queue rows for other scopes, but does not add overloaded
 * accounts.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.bean.ShardIndexOffloadIndexBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardIndexOffloadIndexBeanImpl extends SeparateIndexBeanImpl implements ShardIndexOffloadIndexBean {
    private static final Logger LOGGER = Logger.getLogger(ShardIndexOffloadIndexBeanImpl.class.getName());

	// Return store/shard name criteria for provided serviceName and tableName
	@Override
	public Criteria getStoreNameCriteria(String serviceName, String tableName, String scopeName) {
		// null is returned only when the combined list is empty; if any step throws, the exception
		// is logged and rethrown so no unfiltered criteria is returned.
		Criteria criteriaLock = null;
		try {
			// The lock list merges the service's lock table with the Redis lock table for this
			// scope. It must accept addAll for the old-queue names added next.
			Collection indexLockList = IndexOperationLock.getLockList(serviceName, scopeName, getIndexOperationLockTableName(serviceName), getRedisIndexOperationLockTable(serviceName, scopeName));
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
			// Old-queue names are filtered by this bean's process state and exclude rows recorded
			// under scopeName itself.
			ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, this.getProcessState(), scopeName);
			indexLockList.addAll(oldQueueStoreNames);
			String storeNameKey = getStoreNameKey();
			// With no locks and no old-queue names, null is returned and the caller gets no
			// store-name condition.
			if (!indexLockList.isEmpty()) {
				String[] indexLocks = (String[]) indexLockList.toArray(new String[indexLockList.size()]);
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
	protected String getStoreNameKey() {
		return "SHARD_NAME";
	}

    @Override
    protected String processEngineType(){
        return "shard_offload_indexing";
    }
}
