/*
 * Configures the DR inverse-index bean for shard-wise indexing, where index-operation rows are
 * selected and excluded by their SHARD_NAME column. getStoreNameCriteria builds the exclusion from
 * four lock sources, and getStoreNameKey supplies the column it targets. Query timings go to
 * shard-specific DataCollectionUtil statistics tagged with this bean's grid name.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DRInverseShardIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRInverseShardIndexBeanImpl extends DRInverseIndexBeanImpl implements DRInverseShardIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRInverseShardIndexBeanImpl.class.getName());
	
	@Override
	protected int getClientID() 
	{
		// Same fixed client ID as the other DR inverse beans.
		return 2;
	}
	
	/**
	 * The lock set is index locks, old-queue accounts, overloaded accounts and migration locks.
	 * The shard-wise store list is not added here. Returns null when the set is empty; a failed
	 * lookup is rethrown.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));		
			
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
			final ArrayList<String> oldQueueAccounts = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), purpose);
			lockList.addAll(oldQueueAccounts);
			
			// getOverloadedAccountsList comes from the parent; its names join the set like any
			// other lock.
			lockList.addAll(getOverloadedAccountsList(serviceName));
			
			final Collection<String> migrationLockList = Lock.getLockList(getMigrationOperationLockTableName(), getRedisMigrationOperationLockTable());
			if(!migrationLockList.isEmpty())
			{
				lockList.addAll(migrationLockList);
			}
			// The column is read through getStoreNameKey, so a subclass overriding it changes both
			// parts of the criteria.
			String key=getStoreNameKey();
			if(!lockList.isEmpty())
			{
				String[] lockedArray = lockList.toArray(new String[lockList.size()]);
				// A row must have a non-null value in the column and, joined by AND, pass the
				// comparator-9 test against the lock array; e.g. locks {s1, s2} give SHARD_NAME
				// not null AND SHARD_NAME compared with [s1, s2].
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
		return "SHARD_NAME";
	}
	
	@Override
	protected void updateStoreNameQueryStats(String serviceName, String purpose, long timeTaken,
			boolean isOrderByAscEnabled, boolean  queryStatus)
	{
		// Forwards the timing, whether the store-name query ran ascending, and whether it
		// succeeded.
		DataCollectionUtil.miGetShardNameStats(getGridName(), serviceName, purpose, timeTaken, isOrderByAscEnabled, queryStatus);
	}
	
	@Override
	protected void updateGetChangesQueryStats(String serviceName, String storeName, long timeTaken) throws Exception
	{
		// The shard name is first mapped to its store name, and the changes timing is recorded
		// under that store's scope; any failure propagates to the caller.
		DataCollectionUtil.mGetShardChangesStats(getGridName(), serviceName, ServiceQueueUtil.getScope(serviceName, ShardWiseIndexingUtil.getStoreName(storeName)), timeTaken);
	}
}
