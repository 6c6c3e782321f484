/*
 * Configures the DR index bean for shard-wise indexing on top of DRIndexBeanImpl, keying
 * index-operation rows by SHARD_NAME. getStoreNameCriteria turns index locks, old-queue accounts,
 * overloaded accounts and migration locks into a two-part criteria on that column. Store-name and
 * get-changes query timings go to shard-specific DataCollectionUtil statistics under this bean's
 * grid name.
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

public class DRShardIndexBeanImpl extends DRIndexBeanImpl implements ShardIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRShardIndexBeanImpl.class.getName());
	
	
	/**
	 * The lock set is index locks, old-queue accounts, overloaded accounts and migration locks.
	 * Returns null when the set is empty; a failed lookup is rethrown.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));		
			
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
			// getProcessState comes from the parent, so the old-queue accounts depend on the
			// parent's process state.
			final ArrayList<String> oldQueueAccounts = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), purpose);
			lockList.addAll(oldQueueAccounts);
			
			lockList.addAll(getOverloadedAccountsList(serviceName));
			
			final Collection<String> migrationLockList = Lock.getLockList(getMigrationOperationLockTableName(), getRedisMigrationOperationLockTable());
			if(!migrationLockList.isEmpty())
			{
				lockList.addAll(migrationLockList);
			}
			String key=getStoreNameKey();
			if(!lockList.isEmpty())
			{
				String[] lockedArray = lockList.toArray(new String[lockList.size()]);
				// A row must have a non-null shard name and, joined by AND, pass the comparator-9
				// test against the lock array; e.g. locks {s1} give SHARD_NAME not null AND
				// SHARD_NAME compared with [s1].
				indexLockCriteria=new Criteria(new Column(idxOprsTable,key),QueryConstants.NullComparators.IS_NOT_NULL);
				indexLockCriteria=indexLockCriteria.and(new Criteria(new Column(idxOprsTable, key), lockedArray, 9 , false));
				
			}
			return indexLockCriteria;	
		}
		catch (Exception ex) 
		{
			LOGGER.log(Level.SEVERE, "Exception while forming storeName criteria", ex);
			throw new IllegalStateException("Exception while forming storeName criteria", ex);
		}
	}
	
	
	@Override
	protected String getStoreNameKey()
	{
		// Read by getStoreNameCriteria for both parts of its criteria.
		return "SHARD_NAME";
	}
	
	@Override
	protected void updateStoreNameQueryStats(String serviceName, String purpose, long timeTaken,
			boolean isOrderByAscEnabled, boolean  queryStatus)
	{
		// Reports the timing, sort direction and success flag of the store-name query.
		DataCollectionUtil.miGetShardNameStats(getGridName(), serviceName, purpose, timeTaken, isOrderByAscEnabled, queryStatus);
	}
	
	@Override
	protected void updateGetChangesQueryStats(String serviceName, String storeName, long timeTaken) throws Exception
	{
		// Maps the shard name back to its store name to find the scope the timing is recorded
		// under; failures propagate.
		DataCollectionUtil.mGetShardChangesStats(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(storeName)), timeTaken);
	}
}
