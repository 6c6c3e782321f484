/*
 * Timer task that fetches the indexing-enabled services and, for each one, calls the overload
 * handler with argument 3 once per scope read from the database. If fetching the services fails,
 * the error is logged and the empty list is kept, so nothing is processed in that run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.OverloadIndexHandler;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Periodically processes overloaded accounts of the indexing enabled services for DR */
public class DROverloadIndexTimerTask extends TimerTask
{
	
	private static final Logger LOGGER = Logger.getLogger(DROverloadIndexTimerTask.class.getName());
	
	
	/**
	 * Renames the current timer thread, and the name stays after run returns. The first exception
	 * stops work on the remaining services and scopes and is rethrown to run, which logs it.
	 */
	private void spawnOverloadDRJobs(List servicesList) throws Exception
	{
		Thread.currentThread().setName("DRIndexOverloadThread");
		try
		{
			for(int i=0;i<servicesList.size();i++)
			{
				String serviceName = (String)servicesList.get(i);
				List<String> scopeList = null;
				scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
				for(int scopeIndex=0;scopeIndex<scopeList.size();scopeIndex++)
				{
					OverloadIndexHandler.processOverloadAccount(serviceName, 3);
				}
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	public void run()
	{
		List servicesList = new ArrayList();
			
		try
		{
			servicesList = SearchGridUtil.getIndexingEnabledServices();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Exception::: OverloadProcessingTimerTask ",ex);
		}
		
		try
		{
			spawnOverloadDRJobs(servicesList);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Exception::: spawnOverloadJobs ",ex);
		}
		
	}


}
