/*
 * Scheduled job that cleans up search migration logs on each run. Any Throwable, errors included,
 * is logged at SEVERE and swallowed, so the job ends normally even when the cleanup fails.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMigrationLogsCleanUpScheduler extends AbstractRunnableJob{
	
	private static final Logger LOGGER = Logger.getLogger(SearchMigrationLogsCleanUpScheduler.class.getName());
	
	public void execute(long jobID) throws Exception{
		
		LOGGER.log(Level.INFO,"Executing migration logs clean up scheduler task: jobID : {0} ",jobID); 

		try
		{
			IndexMigrationUtil.cleanUpSearchMigrationLogs();
		}
		catch(Throwable t)
		{
			LOGGER.log(Level.SEVERE," Exception during Migration Logs clean up scheduler task ",t); 
		}
	}
	
}
