/*
 * Configures a DR inverse-index bean for separate-database (offload) accounts on top of
 * DRInverseIndexBeanImpl. Insert requests for end-of-change markers or special-queue data fail
 * with a checked exception. Removal deletes the index-operation row and then its offload account
 * entry. getStoreNameCriteria gathers the store names to keep out of a fetch into one criteria on
 * the STORE_NAME column of the given table. Those names come from index locks, shard-wise stores,
 * old-queue accounts and migration locks.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.bean.DRInverseOffloadIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRInverseOffloadIndexBeanImpl extends DRInverseIndexBeanImpl implements DRInverseOffloadIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRInverseIndexBeanImpl.class.getName());
	@Override
	protected int getClientID() 
	{
		// Fixed client ID; the shard offload subclass returns the same value.
		return 2;
	}

	public String getBeanScope() 
	{
		return OffloadAccountsInfo.SEPARATEDB;
	}
	@Override
	public void insertEOC(String serviceName, String storeName, long offloadRowID) throws Exception
	{
		// Always throws, so no marker can be queued through this bean.
		throw new Exception("Can't able to insert in DR queue");
	}

	@Override
	public void removeEOC(String serviceName, String storeName, long offloadRowID, long idxOperRowID) throws Exception
	{
		try
		{
			Persistence pSql = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT");
			String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
			Criteria cri = new Criteria(new Column(idxOprsTblName,"ID"),idxOperRowID,0,false);
			// The row is deleted before the offload info, so if this delete throws, the offload
			// entry stays in place and the error is only logged.
			pSql.delete(cri);
			OffloadAccountsInfo.deleteOverloadAccountInfo(storeName, serviceName, offloadRowID);
		}
		
		catch( Exception e)
		{
			// Failures are logged and not propagated, so a caller cannot tell a failed removal
			// from a successful one.
			LOGGER.log(Level.WARNING, "Exception in remove from index operation table",e);
		}
	}
	
	@Override
	public void insertDataIntoSpecialQueue(String serviceID,DataObject dObj) throws Exception
	{
		throw new Exception("Can't able to insert in DR queue");
	}
	
	/**
	 * Returns null when no store is locked, so callers must accept a null criteria. Throws an
	 * unchecked exception when any lookup fails.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));
			List<String> shardAccountList=ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(serviceName);
			// Each source is appended into the collection returned by the lock lookup, so the
			// final array holds the names from all four sources in this order.
			lockList.addAll(shardAccountList);
			ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
			final ArrayList<String> oldQueueAccounts = servicesQueueInfoBean.getOldQueueAccounts(serviceName, getProcessState(), purpose);
			lockList.addAll(oldQueueAccounts);
			
			final Collection<String> migrationLockList = Lock.getLockList(getMigrationOperationLockTableName(), getRedisMigrationOperationLockTable());
			if(!migrationLockList.isEmpty())
			{
				lockList.addAll(migrationLockList);
			}
			if(lockList.size()>0)
			{
				String[] lockedArray = lockList.toArray(new String[lockList.size()]);
	    		// All names go into one array criteria with comparator 9 on STORE_NAME; e.g. locks
	    		// {a} plus shard stores {b} give the array [a, b].
	    		indexLockCriteria = new Criteria(new Column(idxOprsTable, "STORE_NAME"), lockedArray, 9 , false);
			}
			return indexLockCriteria;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while forming storeName criteria", e);
			throw new IllegalStateException("Exception while forming storeName criteria", e);
		}
	}
}
