/*
 * Configures a DR shard-wise bean for separate-database accounts by extending
 * DRSeparateIndexBeanImpl. It inherits the refused inserts, the logged row removal, the DR fetch
 * size, the IS_PROCESSED_IN_MAIN default criteria and process state 3. It replaces the parent's
 * STORE_NAME exclusion with one keyed on SHARD_NAME, built from index locks, old-queue accounts
 * and migration locks.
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

public class DRShardIndexOffloadIndexBeanImpl extends DRSeparateIndexBeanImpl implements ShardIndexOffloadIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRShardIndexOffloadIndexBeanImpl.class.getName());
	
	/**
	 * Overloaded accounts are not added here. Returns null when no lock applies; a failed lookup
	 * is rethrown.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));		
			
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
			// getProcessState resolves to DRSeparateIndexBeanImpl's value here.
			final ArrayList<String> oldQueueAccounts = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), purpose);
			lockList.addAll(oldQueueAccounts);
			
			final Collection<String> migrationLockList = Lock.getLockList(getMigrationOperationLockTableName(), getRedisMigrationOperationLockTable());
			if(!migrationLockList.isEmpty())
			{
				lockList.addAll(migrationLockList);
			}
			String key=getStoreNameKey();			
			if(!lockList.isEmpty())
			{
				String[] lockedArray = lockList.toArray(new String[lockList.size()]);
				// Non-null shard name AND the comparator-9 test against the lock array; unlike the
				// parent, shard-wise store names are not added to the set.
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
		// Column used by both parts of the criteria above.
		return "SHARD_NAME";
	}
	
}
