/*
 * Scheduled job that deletes trashed indexes, first retrying failed trash entries when
 * trash-failed-retry-enabled is true. Both steps share one try block, so a failure while retrying
 * skips the deletion for that run, and any Throwable is logged and swallowed.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TrashedIndexDeleteScheduler extends AbstractRunnableJob{
	
	private static final Logger LOGGER = Logger.getLogger(TrashedIndexDeleteScheduler.class.getName());
	
	@Override
	public void execute(long jobID) throws Exception
	{
		try 
		{
			boolean isTrashFailureRetryEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("trash-failed-retry-enabled", "false"));
			if(isTrashFailureRetryEnabled) {
				TrashIndexHandler.retryFailedEntries();
			}
			
			TrashIndexHandler.deleteTrashedIndex();
		}
		catch (Throwable e) 
		{
			LOGGER.log(Level.SEVERE, " Exception while deleting trashed index task ", e);

		}
	}
}
