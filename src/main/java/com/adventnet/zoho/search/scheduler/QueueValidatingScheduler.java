/*
 * Scheduled job that moves pending work from the old queue into the new one for each service whose
 * queue group was switched. For every scope of a service, it collects change-collector rows and
 * index-operation rows through a ServicesQueueInfoBean looked up by that scope. It then collects
 * offline reindex accounts through the searchdb bean, and only after that clears the service's
 * switch flag. Any failure stops the loop for the remaining services. Even so, the finally block
 * sets indexing and DR-indexing back to Process for every listed service that has queue-specific
 * locking enabled.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminQueueInfoActionHandler;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueValidatingScheduler extends AbstractRunnableJob{
	
	private static final Logger LOGGER = Logger.getLogger(QueueValidatingScheduler.class.getName());
		
	public void execute(long jobID) throws Exception{
		
		LOGGER.log(Level.FINE, "Executing GroupSwitchHandlingScheduler scheduler task  : jobID : {0}", new Object[]{jobID});
		
		 switchGroup();

	}
	
	/**
	 * The switched-service list is read before the try, so if that read throws, neither the
	 * collection loop nor the finally block runs and the exception goes up to execute. Exceptions
	 * inside the loop are logged here and not rethrown.
	 */
	public void switchGroup() throws Exception
	{
		ArrayList<String> switchedServiceList = ServiceQueueUtil.getGroupSwitchedServiceList();
		try
		{
			
			
			for(int i=0;i<switchedServiceList.size();i++)
			{
				String serviceName = switchedServiceList.get(i);
				
				LOGGER.log(Level.INFO, "MultiQueue :: switchGroup for the serviceName {0}", new Object[]{serviceName});

				ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);	

				for(int scopeIndex=0;scopeIndex<scopeList.size();scopeIndex++)
				{
					String scopeName = scopeList.get(scopeIndex);
					
					// collectOldQueueAccounts rethrows, so a failure in one scope skips the
					// remaining scopes and services and leaves this service's switch flag set.
					collectOldQueueAccounts(serviceName,scopeName);
				}
				LOGGER.log(Level.INFO, "MultiQueue :: Collected old queue changes for the serviceName {0}", new Object[]{serviceName});
			
				collectOldQueueOfflineAccounts(serviceName);
				
				// Reached only after every scope and the offline accounts were collected without
				// an exception, so a service that failed part way keeps its flag set.
				ServiceQueueUtil.resetSwitchFlagForService(serviceName);
				
				
				LOGGER.log(Level.INFO, "MultiQueue :: Collected old queue changes for the serviceName {0}", new Object[]{serviceName});

				
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, "MultiQueue :: Exception during ScopeSwitchHandlingScheduler scheduler task", ex);
		}
		finally
		{
			// Runs on success and failure alike, setting both the Indexing and DR-Indexing
			// controls to Process for each switched service with queue-specific locking enabled.
			AdminQueueInfoActionHandler queueInfo = new AdminQueueInfoActionHandler();
			for(int i=0;i<switchedServiceList.size();i++)
			{
				String serviceName = switchedServiceList.get(i);
				if(SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName))
				{
					queueInfo.setControlProcessing(serviceName,"Indexing","Process");
					queueInfo.setControlProcessing(serviceName,"DR-Indexing","Process");

					LOGGER.log(Level.INFO, "Multiqueue ::  Restarting the queue process in queue validating scheduler");
				}
			}
		}
		

		

	}
	
	/**
	 * Collects one scope's old-queue work in three passes: change-collector rows, then
	 * index-operation rows with a null SHARD_NAME keyed by STORE_NAME, then rows with a non-null
	 * SHARD_NAME keyed by SHARD_NAME. The two SHARD_NAME criteria are complementary, so no
	 * index-operation row is picked up by both passes.
	 */
	private void collectOldQueueAccounts(String serviceName,String scopeName) throws Exception
	{
		try 
		{
			String chngCollTable = SearchGridUtil.getChgCollTblName(serviceName);
			String idxOprTable = SearchGridUtil.getIdxOprsTblName(serviceName);
			String storeNameKey =  IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

			// This lookup passes the scope name, whereas the offline path below looks up the same
			// bean with searchdb.
			ServicesQueueInfoBean serviceQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean",scopeName);


			// No criteria is passed for change-collector rows, and the final argument 1 differs
			// from the 2 and 3 used for index-operation rows.
			serviceQueueInfoBean.collectOldQueueAccounts(serviceName, storeNameKey, chngCollTable, scopeName, null, 1); // collect change collector from old queue

			Criteria storeNameCriteria = new Criteria(new Column(idxOprTable, "SHARD_NAME"), QueryConstants.NullComparators.IS_NULL);

			collectOldAccounts(serviceQueueInfoBean,serviceName, scopeName, "STORE_NAME", idxOprTable ,storeNameCriteria);
			
			Criteria shardNameCriteria = new Criteria(new Column(idxOprTable, "SHARD_NAME"), QueryConstants.NullComparators.IS_NOT_NULL);

			collectOldAccounts(serviceQueueInfoBean,serviceName, scopeName, "SHARD_NAME", idxOprTable ,shardNameCriteria);
		}
		catch(Exception ex)
		{
			// Logged here and rethrown so that switchGroup abandons the remaining scopes and
			// services.
			LOGGER.log(Level.SEVERE, "Execption while locking accounts", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Builds two criteria on IS_PROCESSED_IN_MAIN, one with value 0 and one with value 1, each
	 * ANDed with strCriteria. They are collected with final arguments 2 and 3 respectively. Here
	 * storeNameKey is the column name chosen by the caller (STORE_NAME or SHARD_NAME), not the
	 * configured store name key.
	 */
	private void collectOldAccounts(ServicesQueueInfoBean serviceQueueInfoBean,String serviceName, String scopeName, String storeNameKey , String idxOprTable , Criteria strCriteria) throws Exception
	{
		Criteria criteria;
		criteria = new Criteria(new Column(idxOprTable, "IS_PROCESSED_IN_MAIN"), 0, 0, false);
		criteria = criteria.and(strCriteria);

		serviceQueueInfoBean.collectOldQueueAccounts(serviceName, storeNameKey, idxOprTable, scopeName, criteria, 2);
		
		criteria = new Criteria(new Column(idxOprTable, "IS_PROCESSED_IN_MAIN"), 1, 0, false);
		criteria = criteria.and(strCriteria);

		serviceQueueInfoBean.collectOldQueueAccounts(serviceName, storeNameKey, idxOprTable, scopeName, criteria, 3);
	}
	
	/**
	 * Gathers offline reindex entries for the service from the OfflineProcessingState rows and
	 * hands them to the searchdb ServicesQueueInfoBean as a list of column maps. An empty result
	 * skips the hand-off but still writes the completion log.
	 */
	private void collectOldQueueOfflineAccounts(String serviceName) throws Exception 
	{	
		OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
		ServicesQueueInfoBean serviceQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean","searchdb");
		
		DataObject dataObject = offlineChangeBean.getOfflineAccounts(serviceName, null);
		
		if(!dataObject.isEmpty()) {
		
			Iterator rows = dataObject.getRows("OfflineProcessingState");
			ArrayList<HashMap> offlineAccnts=new ArrayList<>();
			while(rows.hasNext())
			{
				Row row = (Row)rows.next();
				HashMap<String, Object> columnVsValue = new HashMap<>();
				columnVsValue.put("STORE_NAME", row.get("STORE_NAME"));
				columnVsValue.put("CHANGE_ID", row.get("CHANGE_ID"));
				// Each entry's scope is resolved from its store name, and the empty-string
				// concatenation turns a null STORE_NAME into the text null instead of throwing.
				columnVsValue.put("SCOPE_NAME", ServiceQueueUtil.getScope(serviceName, ""+row.get("STORE_NAME")));
				offlineAccnts.add(columnVsValue);
			}
			serviceQueueInfoBean.collectOldQueueOfflineAccounts(serviceName, offlineAccnts);
		}
		
		LOGGER.log(Level.INFO, "MultiQueue :: Collected reindex changes for the serviceName {0} from old Queue", new Object[]{serviceName});
	}

}
