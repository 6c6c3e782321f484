/*
 * Scheduled job that runs three lock maintenance steps over every DR index operation lock entry
 * when DR is enabled. The steps remove processed DR retry locks, retry failed index changes and
 * clean up old lock table entries. Each step catches Throwable on its own, so a failure in one
 * still lets the later steps run. Every step uses the "DRRetryIndexLockDetails" name, and the "dr"
 * lock list is fetched again in the third step rather than reused from the first.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.CleanUpLockUtil;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRRetryIndexingScheduler extends AbstractRunnableJob
{	
	private static final Logger LOGGER = Logger.getLogger(DRRetryIndexingScheduler.class.getName());
	
	public void execute(long jobID) throws Exception
	{
		LOGGER.log(Level.FINE, "Executing dr retry indexing scheduler task: jobID :"+jobID);
		try
		{
			if(SearchGridUtil.isDREnabled)
			{
				LOGGER.log(Level.FINEST, " Removing Processed Lock in locks table in drRetry index scheduler ");
				
				try
				{
					List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForAllService("dr");
					for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) 
					{
						CleanUpLockUtil.removeProcessedDRRetryLock(idxOprsLockData.getServiceName(),idxOprsLockData.getScopeName(),idxOprsLockData.getLockTable(),"DRRetryIndexLockDetails",idxOprsLockData.getRedisLockTable());
					}
				}
				catch(Throwable t)
				{
					LOGGER.log(Level.SEVERE, " Exception during index operation lock clean up scheduler task ", t);
				}

				try
				{
					// Both settings are read on each run, with defaults of 5 minutes and an error
					// count of 20. A non-numeric value throws NumberFormatException, which the
					// catch below logs, and the retry is skipped for this run.
					int scheduleTimeInMins = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.drRetryIndexingCallTime, "5"));
					int errorCounter = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.drRetryIndexErrorCounter, "20"));
					CleanUpLockUtil.retryFailedIndexesChanges(scheduleTimeInMins, errorCounter, "DRRetryIndexLockDetails", "dr");
				}
				catch(Throwable t)
				{
					LOGGER.log(Level.SEVERE, " Exception during index operation lock clean up scheduler task ", t);
				}
				
				try
				{
					// The defaults come from SearchGridConstants and are turned into strings for
					// getConfValue, then parsed back to int.
					int lockOlderThanTime  = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexLockListOlderThanTime,""+SearchGridConstants.indexLockListOlderThanTime));
					int removalTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.tempDisruptionLockOlderThanTime,""+SearchGridConstants.tempDisruptionLockOlderThanTime));
					List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForAllService("dr");
					for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) 
					{
						CleanUpLockUtil.cleanUpIndexOperationLockTable(idxOprsLockData.getServiceName(),idxOprsLockData.getScopeName(),lockOlderThanTime, removalTime,idxOprsLockData.getLockTable(),idxOprsLockData.getRedisLockTable(),"DRRetryIndexLockDetails");
					}
				}
				catch(Throwable t)
				{
					LOGGER.log(Level.SEVERE, " Exception during dr index lock clean up scheduler task ", t);
				}
			}
		}
		catch(Throwable t)
		{
			// This outer catch only covers code outside the three inner try blocks, since each of
			// those catches Throwable itself.
			LOGGER.log(Level.SEVERE, " Exception during dr retry indexes from change collector rows scheduler task ", t);
		}
	}
}
