/*
 * Scheduled job that builds the thread pool usage report and then cleans up the executors info
 * table, but only when generate-thread-usage-report is true in configuration. The setting defaults
 * to false, and any Exception is logged rather than thrown.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadPoolExecutorsScheduler extends AbstractRunnableJob
{	
	private static final Logger LOGGER = Logger.getLogger(ThreadPoolExecutorsScheduler.class.getName());

	@Override
	public void execute(long jobID) throws Exception {
		try
		{
			boolean enableThreadUsageReport = Boolean.parseBoolean(SearchGridUtil.getConfValue("generate-thread-usage-report","false"));
			if(enableThreadUsageReport)
			{
				ExecutorsManager.generateReport();
				ExecutorsManager.cleanUpExecutorsInfoTable();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in Thread pool executors TimerTask ",e);
	
		}
	}
	

}
