/*
 * Configures a DR index bean for separate-database (offload) accounts on top of DRIndexBeanImpl.
 * It refuses end-of-change and special-queue inserts and removes an index-operation row together
 * with its offload account entry. Its fetch size comes from DR-specific configuration. Fetches are
 * narrowed by a default criteria on IS_PROCESSED_IN_MAIN and by a STORE_NAME exclusion built from
 * four lock sources. getProcessState feeds the old-queue lookup in that build.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.bean.SeparateIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRSeparateIndexBeanImpl extends DRIndexBeanImpl implements SeparateIndexBean
{
	private static final Logger LOGGER = Logger.getLogger(DRSeparateIndexBeanImpl.class.getName());
	
	public String getBeanScope() 
	{
		return OffloadAccountsInfo.SEPARATEDB;
	}
	
	@Override
	public void insertEOC(String serviceName, String storeName, long offloadRowID) throws Exception
	{
		// Always throws, so nothing is queued through this bean.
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
			// The delete by row ID comes first; if it throws, the offload account entry is not
			// deleted and the error is only logged.
			pSql.delete(cri);
			OffloadAccountsInfo.deleteOverloadAccountInfo(storeName, serviceName, offloadRowID);
		}
		
		catch( Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception in remove from index operation table",e);
		}
	}
	@Override
	protected int getRowsToFetch(String serviceID)
	{
		// The per-service key is tried first; e.g. for service svc1 the key is dr-svc1- followed
		// by the configured suffix field.
		String key="dr-"+serviceID+"-"+SearchGridUtil.getNoOfRowsToFetchForSeparateDb;
		int rowsfetched=Integer.parseInt(SearchGridUtil.getConfValue(key, ""+SearchGridConstants.commonRowsFetchCheck));
		// Getting back the sentinel commonRowsFetchCheck means the per-service key was unset or
		// held that same value. The grid-wide DR key is then read with 50 as its fallback. A
		// non-numeric value makes parseInt throw NumberFormatException.
		if(rowsfetched==SearchGridConstants.commonRowsFetchCheck)
		{
			key="dr-"+SearchGridUtil.noOfRowsToFetch;
			rowsfetched=Integer.parseInt(SearchGridUtil.getConfValue(key, "50"));
		}
		
		return rowsfetched;
	}
	
	@Override
	public void insertDataIntoSpecialQueue(String serviceID,DataObject dObj) throws Exception
	{
		throw new Exception("Can't able to insert in DR queue");
	}

	/**
	 * The criteria on STORE_NAME covers index locks, shard-wise stores, old-queue accounts and
	 * migration locks. Returns null if that set is empty; a failed lookup throws IllegalStateException.
	 */
	@Override
	public Criteria getStoreNameCriteria(String serviceName,String idxOprsTable, String purpose)
	{
		Criteria indexLockCriteria = null;
		try
		{
			Collection<String> lockList = IndexOperationLock.getLockList(serviceName,purpose, getIndexOperationLockTableName(serviceName),getRedisIndexOperationLockTable(serviceName, purpose));
			List<String> shardAccountList=ShardWiseIndexingUtil.getShardWiseIndexEnabledStoreNameList(serviceName);
			// Shard-wise enabled stores are excluded here too, unlike in the shard offload
			// subclass, which builds its own set.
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
				// All collected names go into one criteria with comparator 9 on STORE_NAME.
				indexLockCriteria = new Criteria(new Column(idxOprsTable,"STORE_NAME"), lockedArray, 9 , false);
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
	protected int getProcessState()
	{
		// Passed to getOldQueueAccounts when the lock set is built;
		// DRShardIndexOffloadIndexBeanImpl inherits this value.
		return 3;
	}
	@Override
	protected Criteria getDefaultCriteria(String idxOprsTable)
	{
		// Compares IS_PROCESSED_IN_MAIN with 1 using comparator 0; the table name comes from the
		// caller.
		Criteria cri  = new Criteria(new Column(idxOprsTable,"IS_PROCESSED_IN_MAIN"),1,0,false);
		return cri; 
	}
}
