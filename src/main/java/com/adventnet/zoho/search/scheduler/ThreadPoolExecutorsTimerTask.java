/*
 * Timer task that collects thread pool executor stats on every run. It then optionally collects
 * usage reports and runs the thread alerting check, each gated by its own configuration flag that
 * defaults to false. An Exception at any step is logged and skips the steps after it.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadPoolExecutorsTimerTask extends TimerTask {
	private static final Logger LOGGER = Logger.getLogger(ThreadPoolExecutorsTimerTask.class.getName());
	
	@Override
	public void run() {
		try {
			ExecutorsManager.collectThreadsPoolExecutorsMiStats();
			boolean enableThreadUsageReport = Boolean.parseBoolean(SearchGridUtil.getConfValue("generate-thread-usage-report","false"));
			if(enableThreadUsageReport)
			{
				ExecutorsManager.collectThreadsPoolExecutorsReports();
			}

			boolean enableThreadAlertMechanism = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-thread-alert-mechanism","false"));
			if(enableThreadAlertMechanism){
				ExecutorsManager.threadAlertingMechanism();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in Thread pool executors TimerTask ",e);

		}
	}
}
