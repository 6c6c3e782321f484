/*
 * Scheduled job that clears finished and stale lock entries and retries failed index changes. It
 * runs seven steps in a fixed order, each in its own try block, so a failure in one is logged and
 * the later steps still run. The steps remove crawl lock details from three crawl lock tables,
 * remove processed lock details for each indexing-enabled service, and retry failed index changes.
 * They then clean orphan crawl lock ids, clean index operation lock tables for each service and
 * scope, clear old migration locks, and clean the offline lock table.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.CleanUpLockUtil;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.offline.OfflineLockUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RetryIndexingScheduler extends AbstractRunnableJob{
	
	private static final Logger LOGGER = Logger.getLogger(RetryIndexingScheduler.class.getName());
	
	public void execute(long jobID) throws Exception {
		
		LOGGER.log(Level.FINE,"Executing retry indexing scheduler task: jobID :"+jobID);

		try
		{
			LOGGER.log(Level.FINEST," Removing Processed Lock in locks table in retry index scheduler ");
			
			try
			{
				// Each call pairs a table name with a lowercase identifier; the same three pairs
				// are reused by the orphan crawl lock cleanup further down.
				CleanUpLockUtil.removeCrawlLockDetailsEntry("IndexLockTable","index_lock_table");			
				CleanUpLockUtil.removeCrawlLockDetailsEntry("DeltaIndexLockTable","delta_index_lock_table");
				CleanUpLockUtil.removeCrawlLockDetailsEntry("WorkGraphIndexLockTable","workgraph_index_lock_table");
				
			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during index operation lock clean up scheduler task ",t);
			}

			try
			{
				List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
				Iterator<String> iterator = servicesList.iterator();

				while(iterator.hasNext()) 
				{
					String serviceName = iterator.next();

					// An exception for one service leaves the loop, so the services after it are
					// skipped for this run.
					CleanUpLockUtil.removeProcessedLockDetailsEntry(serviceName);
				}
			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during index operation lock clean up scheduler task ",t);
			}
			
			
			try
			{
				// Both settings come from configuration as strings, with defaults 5 and 40. A
				// non-numeric value makes parseInt throw NumberFormatException, which the catch
				// logs, skipping only this retry step.
				int scheduleTimeInMins = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.retryIndexingCallTime,"5"));
				int errorCounter = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.retryIndexErrorCounter,"40"));

				CleanUpLockUtil.retryFailedIndexesChanges(scheduleTimeInMins, errorCounter, "RetryIndexLockDetails", "main");
			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during index operation lock clean up scheduler task ",t);
			}
			
			try
			{
				// The default is the matching SearchGridConstants value turned into a string, so
				// it goes through the same getConfValue and parseInt path as a configured value.
				int crawlLockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.crawlLockOlderThanTime, ""+SearchGridConstants.crawlLockOlderThanTime));

				CleanUpLockUtil.cleanUpCrawlOrphanIndexLockIds(crawlLockListOlderThanTime, "IndexLockTable","index_lock_table");
				CleanUpLockUtil.cleanUpCrawlOrphanIndexLockIds(crawlLockListOlderThanTime, "DeltaIndexLockTable","delta_index_lock_table");
				CleanUpLockUtil.cleanUpCrawlOrphanIndexLockIds(crawlLockListOlderThanTime, "WorkGraphIndexLockTable","workgraph_index_lock_table");

			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during  indexlock clean up scheduler task ",t);
			}


			try
			{
				int indexLockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexLockListOlderThanTime,""+SearchGridConstants.indexLockListOlderThanTime));
				int tempDisruptionLockOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.tempDisruptionLockOlderThanTime,""+SearchGridConstants.tempDisruptionLockOlderThanTime));


				// Lists lock-table data for main across all services. Each entry supplies its own
				// service, scope, lock table and Redis lock table, while the two age thresholds
				// read above are shared by every entry.
				List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForAllService("main");

				// An exception from any entry leaves the rest of the list uncleaned until the next
				// run.
				for(IndexOperationLockTableData idxOprsLockData: idxOprsLockDataList){
					CleanUpLockUtil.cleanUpIndexOperationLockTable(idxOprsLockData.getServiceName(), idxOprsLockData.getScopeName(), 
							indexLockListOlderThanTime, tempDisruptionLockOlderThanTime, idxOprsLockData.getLockTable(), idxOprsLockData.getRedisLockTable(),
							"RetryIndexLockDetails");
				}

			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during index operation lock clean up scheduler task ",t);
			}

			try
			{

				int migrationLockListOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.migrationLockListOlderThanTime, ""+SearchGridConstants.migrationLockListOlderThanTime));

				// The same age threshold applies to both MigrationOperationLockTable and
				// DRMigrationOperationLockTable; if the first call throws, the second is skipped.
				CleanUpLockUtil.cleanUpMigrationLocksOlderThanTime("MigrationOperationLockTable", "migrationoperation_lock_table", migrationLockListOlderThanTime);
				CleanUpLockUtil.cleanUpMigrationLocksOlderThanTime("DRMigrationOperationLockTable", "dr_migrationoperation_lock_table", migrationLockListOlderThanTime);

			}
			catch (Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during migration operation lock clean up scheduler task ",t);
			}

			try
			{
				OfflineLockUtil.cleanUpOfflineLockTable();
			}
			catch(Throwable t)
			{
				LOGGER.log(Level.SEVERE," Exception during offline lock table clean up scheduler task ",t);
			}
		}
		catch(Throwable t)
		{
			LOGGER.log(Level.SEVERE," Exception during retry indexes from change collector rows scheduler task ",t);
		}
		
	}
	
}
