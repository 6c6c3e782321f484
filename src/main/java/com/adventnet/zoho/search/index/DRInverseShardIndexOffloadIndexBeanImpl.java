/*
 * Combines the DR inverse offload bean with shard-wise indexing. It inherits the separate-database
 * scope, the refused inserts and the logged removal from DRInverseOffloadIndexBeanImpl. It
 * excludes locked names by SHARD_NAME instead of STORE_NAME.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DRInverseShardIndexOffloadIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRInverseShardIndexOffloadIndexBeanImpl extends DRInverseOffloadIndexBeanImpl implements DRInverseShardIndexOffloadIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRInverseShardIndexOffloadIndexBeanImpl.class.getName());
	
	@Override
	protected int getClientID() 
	{
		// Fixed client ID, same value as the parent.
		return 2;
	}
	
	/**
	 * Same lock set as the inverse shard bean, but overloaded accounts are not added. Returns null
	 * when the set is empty; a failed lookup is rethrown.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));		
			
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
			// getProcessState is not overridden here, so the value comes from the parent chain.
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
				// A non-null column check joined by AND with the comparator-9 test on the lock
				// array; both parts read the column from getStoreNameKey.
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
		// Used as the column name for both parts of the criteria above.
		return "SHARD_NAME";
	}
	
}
